package com.eltabex.sdk;

/**
 * 多账号登陆回调
 */
public interface YwSyMoreAccountListener {

    /**
     * 选定用户 账号
     * @param name 用户名
     * @param pw 密码
     */
    public void onSelected(String name, String pw);

    /**
     * 新增账号
     */
    public void onNewAccount();

    /**
     * 删除账号
     * @param name 用户名
     */
    public void onDelAccount(String name);


    /**
     * 绑定账号
     * @param name 用户名
     * @param password 密码
     */
    public void onBindAccount(String name, String password);

    /**
     * Takes no arguments, unlike onSelected, onDelAccount and onBindAccount, so no account name
     * reaches the implementer.
     */
    public void onCancel();

}
