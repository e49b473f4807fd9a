/*
 * Records named timing groups: start opens a group with a first mark, each toc adds a mark holding
 * the milliseconds since the previous one, and getFormatStr or log prints the marks with a total.
 * The lists live in mLogMap, and mHasLogMap notes whether a group has been formatted since its
 * start. Each mark is also written to a per-group file under the sdklog folder on external
 * storage; start rewrites that file with a header unless the persist_log preference keeps it. init
 * should run first so file names carry the package name and the preference can be read.
 */
package com.eltabex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.eltabex.net.YwSyLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class TimeLog {

    /**
     * isRecord gates start and toc, isSaveToFile gates file writes, and isLog gates output through
     * YwSyLog.
     */
    private static boolean isRecord = true;
    private static boolean isSaveToFile = true;
    private static boolean isLog = false;
    /**
     * Also set by getAllSave and clearAllSave; while null, file names lack the package prefix and
     * saveStart always deletes the old file.
     */
    private static Context mContext = null;
    private static final String TAG = "time_line";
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

    public static void init(Context context) {
        mContext = context;
    }

    /**
     * One mark: time is the wall-clock milliseconds, delta the gap to the previous mark (0 for the
     * first), tag its label.
     */
    public static class TimeItem {
        long delta = 0;
        long time = 0;
        String tag = "";

        TimeItem() {
            
        }
        
        TimeItem(long time, String tag) {
            this.time = time;
            this.tag = tag;
        }
    }
    
    private static HashMap<String, ArrayList<TimeItem>> mLogMap = new HashMap<String, ArrayList<TimeItem>>();
    private static HashMap<String, Boolean> mHasLogMap = new HashMap<String, Boolean>();
    
    /**
     * Counts the group's marks, including the start mark; an unknown group gives 0.
     */
    public static int size(String group) {
        try {
          if (mLogMap.containsKey(group)) {
              return mLogMap.get(group).size();
          }
      } catch (Exception e) {
          e.printStackTrace();
      }
        return 0;
    }

    /**
     * True only after getFormatStr has run for the group since its last start.
     */
    public static boolean hasLog(String group) {
        try {
          if (mHasLogMap.containsKey(group)) {
              return mHasLogMap.get(group);
          }
      } catch (Exception e) {
          e.printStackTrace();
      }
        return false;
    }

    public static ArrayList<TimeItem>  start(String group) {
        return start(group, "start");
    }
    
    /**
     * Replaces any earlier list for the group, dropping its old marks, and returns the live list
     * that later toc calls extend.
     */
    public static ArrayList<TimeItem>  start(String group, String tag) {
        // Returns null when recording is off, so callers must allow for it.
        if (!isRecord) {
            return null;
        }
        ArrayList<TimeItem>  list = new ArrayList<TimeItem>();
        try {
            mLogMap.put(group, list);
            mHasLogMap.put(group, false);
            list.add(new TimeItem(System.currentTimeMillis(), tag));
            
            String txt = "[" + group + "]";
            saveStart(group, txt);
            if (isLog) {
                YwSyLog.i(txt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<TimeItem>  toc(String group) {
    	YwSyLog.d("group:"+group);
        return toc(group, "");
    }
    
    public static ArrayList<TimeItem>  toc(String group, String tag) {
        if (!isRecord) {
            return null;
        }
        ArrayList<TimeItem> list = null;
        try {
            if (mLogMap.containsKey(group)) {
                list = mLogMap.get(group);
            } else {
                // An unknown group is opened on the spot with a "start" mark, so its first toc
                // shows a delta near 0.
                list = TimeLog.start(group);
            }
            // Callers hold the live list and may empty it; a seed mark at the current time keeps
            // the previous-mark lookup below in range.
            if (list.size() == 0) {
                list.add(new TimeItem(System.currentTimeMillis(), tag));
            }
    
            TimeItem item = new TimeItem();
            item.time = System.currentTimeMillis();
            if (list.size() > 0) {
                // Example: a previous mark at 1000 ms and this one at 1350 give delta 350, written
                // as "\n350    load" with the number left-justified in 7 columns.
                item.delta = item.time - list.get(list.size() - 1).time;
            }
            item.tag = tag;
            list.add(item);
            
    
            String txt = String.format("\n%-7d%s", item.delta, item.tag);
            saveAppend(group, txt);
            if (isLog) {
                YwSyLog.i(txt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    public static void log (String group) {
        if (isLog) {
            String msg = getFormatStr(group);
            YwSyLog.i(msg);
        }
    }

    private static void saveStart (String group, String val) {
        if (isSaveToFile) {
            File file = new File(getSaveFileName(group));
            if (file.exists()) {
                if (mContext != null) {
                    // Mode 0 is Context.MODE_PRIVATE.
                    SharedPreferences squaresharedpreferences = mContext.getSharedPreferences("saveLog",
                            0);
                    boolean persistlog = squaresharedpreferences.getBoolean("persist_log", false);
                    // When persist_log is true the file is kept, and the header is appended to it.
                    if (!persistlog){
                        file.delete();
                    }
                }else{
                    file.delete();
                }
            }
            // exists() is checked after the possible delete, so a kept file gets the header
            // appended and a deleted one is written fresh.
            saveToFile(group, val, file.exists());
        }
    }

    private static void saveAppend (String group, String val) {
        if (isSaveToFile) {
            saveToFile(group, val, true);
        }
    }

    /**
     * Example: package a.b and group pay_show give SAVE_PATH followed by a.b.pay_show; without a
     * context the name is SAVE_PATH followed by pay_show.
     */
    private static String getSaveFileName (String group) {
        String ret = "";
        if (mContext != null) {
            ret = SAVE_PATH + mContext.getPackageName() + "." + group;
        } else {
            ret = SAVE_PATH + group;
        }
        return ret;
    }
    
    private static void saveToFile (String group, String val, boolean isAdd) {
        String path = getSaveFileName(group);
        try {
            // Mode rw creates the file if needed; IOExceptions are dropped, so a failed write just
            // loses the entry.
            RandomAccessFile mFile = new RandomAccessFile(path, "rw");
            try {
                if (isAdd) {
                    mFile.seek(mFile.length());
                }

                mFile.write(val.getBytes("utf-8"));
            } finally {
                mFile.close();
            }
        } catch (IOException e) {
        }
    }

    public static String  getSave (String group) {
        String path = getSaveFileName(group);
        String ret = "";
        try {
            // Opening in rw creates an empty file for a group never saved, so the read returns "".
            RandomAccessFile file = new RandomAccessFile(path, "rw");
            byte[] buf = new byte[(int) file.length()];
            file.read(buf);
            ret = new String(buf, "utf-8");
            file.close();
        } catch (IOException e) {
        }
        return ret;
    }

    
    public static String getAllSave(Context context) {
    	// Stores the context so getSaveFileName adds the package prefix.
    	mContext = context;
        // Only these three fixed groups are read; each file's text is followed by a newline, so
        // groups with no file add blank lines.
        String[] groups = {"baselog", "pay_dialog", "pay_show"};
        StringBuffer steps = new StringBuffer();
        for(String group : groups) {
            String path = getSaveFileName(group);
            String ret = "";
            try {
                RandomAccessFile file = new RandomAccessFile(path, "rw");
                byte[] buf = new byte[(int) file.length()];
                file.read(buf);
                ret = new String(buf, "utf-8");
                file.close();
            } catch (IOException e) {
            }
            steps.append(ret).append("\n");
        }
        return steps.toString();
    }
  
    public static void clearAllSave(Context context) {
    	mContext = context;
        // Deletes the same three group files that getAllSave reads.
        String[] groups = {"baselog", "pay_dialog", "pay_show"};
        for(String group : groups) {
            String path = getSaveFileName(group);
            File file = new File(path);
            if(file.exists()) {
                file.delete();
            }
        }
    }

    public static void clearSave(String group) {
        String path = getSaveFileName(group);
        File file = new File(path);
        if(file.exists()) {
            file.delete();
        }
    }
    

    
    public static String getFormatStr(String group) {
        try {
            ArrayList<TimeItem>  list = null;
            if (mLogMap.containsKey(group)) {
                list = mLogMap.get(group);
            }
            StringBuilder sb = new StringBuilder(1024);
            sb.append("[" + group + "]");
            if (list == null) {
                sb.append("\nno this group");
            } else {
                for (TimeItem item : list) {
                    sb.append(String.format("\n%-7d%s", item.delta, item.tag));
                }
                long total = 0;
                // total is the last mark's time minus the first's, so marks at 1000 and 1350 give
                // [350]; an emptied list makes get throw, which the catch below turns into
                // "error".
                total = list.get(list.size() - 1).time - list.get(0).time;
                sb.append("\n[" + total + "] \t total");
                // Marks the group as printed for hasLog.
                mHasLogMap.put(group, true);
            }
            
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "error";
      }
}
