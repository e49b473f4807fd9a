/*
 * Appends exception stack traces to one log file on external storage and can read or delete that
 * file. The folder is created when the class loads. init switches the file name from baseerr to a
 * package-prefixed name, so calls made before init use baseerr. saveException limits growth by
 * deleting the file once it passes 60 KB.
 */
package com.eltabex.sdk;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Date;

public class SLog {
	private static String SAVE_FILE = "baseerr";
	private static final String SAVE_FILE_NAME = "baseerr";
	private static final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ywsy/"
			+ "sdklog/";

	static {
		try {
			File folder = new File(SAVE_PATH);
			if (!folder.exists()) {
				folder.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null context keeps the current name.
	 */
	public static void init(Context context) {
		if (context != null) {
			try {
				SAVE_FILE = (context.getPackageName() + "." + SAVE_FILE_NAME);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void e(Exception e) {
		saveException(e);
	}

	public static String getSave() {
		String path = SAVE_PATH + SAVE_FILE;
		String ret = "";
		try {
			// Mode rw creates an empty file when none exists; any IOException yields "".
			RandomAccessFile file = new RandomAccessFile(path, "rw");
			try {
				// The whole file is read into one buffer and decoded with the platform default
				// charset.
				byte[] buf = new byte[(int) file.length()];
				file.read(buf);
				ret = new String(buf);
			} finally {
				file.close();
			}
		} catch (IOException e) {

		}
		return ret;
	}

	public static void clearSave() {
		String path = SAVE_PATH + SAVE_FILE;
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 保存异常到指定文件
	 * 
	 * @param e
	 */
	private static void saveException(Exception e) {
		FileWriter fw = null;
		PrintWriter pw = null;
		try {
			File logFile = new File(SAVE_PATH + SAVE_FILE);

			// 大于60k则删除
			if (logFile.exists() && logFile.length() > 60 * 1024) {
				logFile.delete();
			}
			// 不存在则新建,存在则在结尾追加
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			fw = new FileWriter(logFile, true);
			pw = new PrintWriter(fw);
			// Each entry starts with a dated header line, followed by the stack trace.
			pw.println("===== " + (new Date()).toLocaleString() + " =====");
			e.printStackTrace(pw);
		} catch (Exception error) {
		} finally {
			if (pw != null) {
				pw.close();
			}
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e1) {
				}
			}
		}
	}

}
