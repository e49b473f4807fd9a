/*
 * Holds one saved account, with fields that mirror the account table's columns. It also carries
 * fields the table never stores (accessToken, rowid, userType, slideView), which live only in
 * memory.
 */
package com.eltabex.sdk.base.data;

import com.eltabex.sdk.base.ui.SlideView;

/**
 * 用户的信息
 */
public class AccountItem {
	//fields correspond column in table
	
	/** 普通帐号、游客帐号  
	 *  在游戏中表现为 是否临时帐号*/
	public String is_tmp_account = "";
	
	/** 同步时间 */
	public String timestamp = "";
	
	/** suid */
	public String suid = "";
	
	/** userName */
	public String userName = "";
	
	/** 授权码 */
	public String accessToken = "";
	
	/** 自动登录字串 */
	public String auto = "";
	
	/** 上次玩的游戏名 */
	public String lastGameName = "";
	
	/** 上次玩的游戏包名 */
	public String lastGamePkg;
	
	/** 验证用户是否存在的字串 */
	public String verifyStr = "";
	
	//generate field
	
	/** rowid */
	public long rowid = 0;

	/** 类别  普通、游客TMP */
	public String userType = "";
	
	/** 滑动视图 */
	public SlideView slideView;

	public AccountItem(){
		userType = "";
	}
	/**
	 * Copies the stored fields plus accessToken and rowid, but resets userType to "" and leaves
	 * slideView null, so a copy is never treated as temporary.
	 */
	public AccountItem(AccountItem user) {
		is_tmp_account = user.is_tmp_account;

		timestamp = user.timestamp;
		suid = user.suid;
		userName = user.userName;
		accessToken = user.accessToken;
		auto = user.auto;
		lastGameName = user.lastGameName;
		lastGamePkg = user.lastGamePkg;
		verifyStr = user.verifyStr;
		rowid     = user.rowid;
		userType = "";
	}

	/**
	 * Temporary status comes from userType, not from the stored is_tmp_account field.
	 */
	public boolean isTempAccount() {
		return userType.equals("TMP");
	}
	
	public String toString() {
		return suid +"-"+ userName +"-"+ accessToken +"-"+ auto +"-"+ is_tmp_account +"-"+ timestamp;
	}
}
