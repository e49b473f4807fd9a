/*
 * Static debug switches and helpers that log or toast only when the matching flag is on. debug
 * starts false and is toggled by openDebug and closeDebug, and enabling debugDev also turns on the
 * debug() output. The tag arguments are ignored, and messages go to YwSyLog.
 */
package com.eltabex.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.eltabex.net.YwSyLog;

public class DebugUtil {

	private static final boolean DEBUG_TOGGLE = false;
	private static boolean debug = DEBUG_TOGGLE;

	public static boolean debugToast = false;
	public static boolean debugDev = false;
	/**
	 * Only stored and read by this class.
	 */
	private static boolean debugLog = false;

	public static void debug(String tag, String msg) {
		if (debug || debugDev) {
			YwSyLog.d(msg);
		}
	}

	public static boolean isDebugLog() {
		return debugLog;
	}

	public static void openDebugLog(boolean debug) {
		debugLog = debug;
	}

	/**
	 * Returns the flag so callers can skip building extra output when it is off.
	 */
	public static boolean dev(String tag, String msg) {
		if (debugDev) {
			YwSyLog.i(msg);
		}
		return debugDev;
	}

	protected static void openDevLog(boolean debug) {
		debugDev = debug;
	}

	public static void openDebug() {
		debug = true;
	}

	public static void closeDebug() {
		debug = false;
	}

	public static void toast(Context context, String msg) {
		if (debugToast)
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}


	/**
	 * Shown regardless of any switch, with a single button that dismisses it.
	 */
	public static void showDialog(Context context, String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setMessage(message);
		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.show();
	}

}
