/*
 * Writes API call names with timestamps to a per-package text file, on external storage when
 * mounted and otherwise under the app's data folder. Logging happens only while the file already
 * exists: logValue never creates it, and reset deletes and recreates it only if it is present.
 */
package com.eltabex.sdk;

import android.content.Context;
import android.os.Environment;

import com.eltabex.net.YwSyLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TestAPILog {

	private static String saveName = "";
	private static SimpleDateFormat format = new SimpleDateFormat(" HH:mm:ss.SSS");

	private static String getFileName(Context context) {
		// The path is computed once, from the first non-null context, and cached in saveName.
		if ((saveName == null || saveName.trim().length() == 0) && context != null) {
			try {
				String path;
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					path = Environment.getExternalStorageDirectory().getAbsolutePath();
				} else {
					path = "/data/data/" + context.getPackageName() + "/";
				}
				path += "/ywsy/";
				saveName = path + "/" + context.getPackageName() + ".base.api.log";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return saveName;
	}

	public static void reset(Context context) {
		String fileName = getFileName(context);
		if (fileName == null || fileName.trim().length() == 0) {
			return;
		}
		File file = new File(fileName);
		if (file.exists()) {
			if (file.exists()) {
				file.delete();
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Writing "" at offset 0 adds no bytes to the recreated empty file.
			logValue(context, "", false);
		}
	}

	public static void logApi(Context context, String apiName) {
		// Example: apiName "login" at 12:03:04.567 gives "login \t  12:03:04.567\n"; the pattern
		// itself starts with a space.
		String val = format.format(new Date().getTime());
		val = apiName + " \t " + val + "\n";
		logValue(context, val, true);
	}

	public static void logValue(Context context, String val) {
		logValue(context, val, true);
	}

	private static void logValue(Context context, String val, boolean isAdd) {
		String fileName = getFileName(context);
		if (fileName == null || fileName.trim().length() == 0) {
			return;
		}
		File file = new File(fileName);
		// A null value or a missing file ends the call silently; IOExceptions are swallowed as
		// well.
		if (val == null || !file.exists()) {
			return;
		}
		try {
			YwSyLog.i(val + "");
			RandomAccessFile mFile = new RandomAccessFile(fileName, "rw");
			try {
				long len = mFile.length();
				// Without isAdd, writing starts at offset 0 and overwrites in place without
				// truncating.
				if (isAdd) {
					mFile.seek(len);
				}
				// Past 65 KB (66560 bytes), the file is emptied and writing restarts at offset 0.
				if (len > 65 * 1024) {
					len = 0;
					mFile.setLength(len);
					mFile.seek(len);
				}
				mFile.write(val.getBytes("utf-8"));
			} finally {
				mFile.close();
			}
		} catch (IOException e) {
		}
	}
}
