package com.eltabex.sdk.base.ctrl;

import android.content.Context;

import com.eltabex.sdk.DebugUtil;
import com.eltabex.sdk.YwSyBase;

/**
 * 外部调用的接口列表
 *
 */
public class ExInvokeCtrl {

	private static final String TAG = "sdk";

	/**
	 * 调用插件的方法, 返回false表示调用错误, 不能执行对应的方法
	 * @param context 上下文
	 * @param action 方法名
	 * @param params 参数
	 * @return 对应方法的返回值; action为空或不支持时返回false
	 */
	public static Object invokePlugin(Context context, String action, Object params) {

		// Null, empty or whitespace-only actions return Boolean false, the same value an
		// unsupported action gets.
		if (action == null || action.trim().length() == 0) {
			return false;
		}

		// Trimmed first, so " OpenDebugLog " still matches, since matching ignores case.
		action = action.trim();	// 去除字符串首尾的空格

		// 方法名不区分大小写
		if(action.equalsIgnoreCase("onDestroy")) {
			// SDK销毁所有的资源文件
			return doOnDestroy(context, action, params);

		} else if(action.equalsIgnoreCase("openDebugLog")) {
			// SDK输出调试日志的开关， 分别对应Debug 和 release模式
			return doDebugLog(context, action, params);

		} else if(action.equalsIgnoreCase("yourAction")) {
			// 预留的扩展动作
		}

		return false;
	}


	/**
	 * 日志开关
	 * @param context 上下文
	 * @param action 方法
	 * @param params 参数
	 * @return 返回
	 */
	private static Object doDebugLog(Context context, String action, Object params) {
		// params must be a Boolean; any other type throws ClassCastException here instead of
		// returning false.
		DebugUtil.openDebugLog((Boolean) params);
		return true;
	}

	/**
	 * SDK销毁所有的资源文件
	 * @param context　上下文
	 * @param action　方法
	 * @param params 参数
	 * @return 返回
	 */
	private static Object doOnDestroy(Context context, String action, Object params) {
		YwSyBase.getInstance().onDestroy();
		return true;
	}

}
