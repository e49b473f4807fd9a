/*
 * Gates log output and debug toasts behind static flags read from DebugUtil when the class loads;
 * only the log flag can be changed later, through openLog.
 */
package com.eltabex.sdk.base.util;

import android.content.Context;
import android.widget.Toast;

import com.eltabex.net.YwSyLog;
import com.eltabex.sdk.DebugUtil;

/**
 * 类描述：日志类
 */

public class LogUtil {

	private static boolean isLog = DebugUtil.debugDev;
	private static boolean isToast = DebugUtil.debugToast;


	public static void openLog(boolean isOpen) {
		isLog = isOpen;
	}


	public static void i(String tag, String msg){
		if(isLog) {
			// Tag and message are joined with " : " into a single string.
			YwSyLog.i(tag + " : " + msg);
		}
	}

	public static void e(String tag, String msg){
		if(isLog) {
			YwSyLog.e(tag + " : " + msg);
		}
	}

	public static void toast(Context context, String msg) {
		if(isToast) {
			Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
		}
	}

}
