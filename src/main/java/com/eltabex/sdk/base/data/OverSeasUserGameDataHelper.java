/*
 * Stores, for each pair of account suid and game id, the user name and last server, in its own
 * SQLite table. It follows the account helper's lifecycle: init builds a single open helper, getDB
 * returns its writable database or null with a log line, and each query method takes that database
 * and does nothing when it is null. saveUserGameData keeps at most one row per pair, updating in
 * place when exactly one exists. The file name comes from a digest of screen resolution and model
 * only, and the folder comes from the region.
 */
package com.eltabex.sdk.base.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import com.eltabex.net.YwSyLog;
import com.eltabex.sdk.Utility;
import com.eltabex.sdk.YwSyBase;

import java.io.File;

public class OverSeasUserGameDataHelper {
    /**
     * Bumping this drops and recreates the table in onUpgrade, losing every stored entry.
     */
    private static final int DB_VERSION = 3;
    private static OverSeasUserGameSQLiteOpenHelper mOverSeasUserGameSQLiteOpenHelper = null;
    /**
     * A separate cache from the account helper's, computed once per process from a different
     * device string.
     */
    private static String mDeviceInfoStr = null;

    public static void init(Context context) {
        if (mOverSeasUserGameSQLiteOpenHelper == null) {
            mOverSeasUserGameSQLiteOpenHelper = new OverSeasUserGameSQLiteOpenHelper(context);
        }
    }

    public static SQLiteDatabase getDB() {
        SQLiteDatabase sdb = null;
        if (mOverSeasUserGameSQLiteOpenHelper == null) {
            // The log text matches the account helper's, so the message alone does not tell which
            // helper was not initialised.
            YwSyLog.i("#ERROR 25842: not call factory for db!");
        } else {
            sdb = mOverSeasUserGameSQLiteOpenHelper.getWritableDatabase();
        }
        return sdb;
    }

    public static void close() {
        SQLiteDatabase sdb = getDB();
        if (sdb != null) {
            sdb.close();
        }
    }

    public static final String TABLE_NAME = "ug";
    /**
     * The table declares no column for rowid, and no query here selects it, so parse never reads
     * it.
     */
    public static final String COL_ROWID = "rowid";
    public static final String COL_SUID = "td";
    public static final String COL_USER_NAME = "tu";
    public static final String COL_LAST_GAME_ID = "tg";
    public static final String COL_LAST_GAME_SERVER = "ts";

    private static void createTable(SQLiteDatabase db) {
        String sb = "CREATE TABLE IF NOT EXISTS " +
                TABLE_NAME +
                "(" + COL_SUID + " text," +
                COL_LAST_GAME_ID + " text," +
                COL_LAST_GAME_SERVER + " text," +
                COL_USER_NAME + " text)";
        db.execSQL(sb);
    }

    private static void dropTable(SQLiteDatabase db) {
        String sb = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sb);
    }

    public static UserGameDataItem parse(Cursor cur) {
        UserGameDataItem item = null;
        // Returns null for a null or empty cursor, or when reading any column throws; the caller
        // must already have positioned the cursor on a row.
        if (cur != null && cur.getCount() != 0) {
            try {
                item = new UserGameDataItem();
                item.suid = cur.getString(cur.getColumnIndex(COL_SUID));
                item.userName = cur.getString(cur.getColumnIndex(COL_USER_NAME));
                item.gameId = cur.getString(cur.getColumnIndex(COL_LAST_GAME_ID));
                item.serverId = cur.getString(cur.getColumnIndex(COL_LAST_GAME_SERVER));
            } catch (Exception ex) {
                ex.printStackTrace();
                item = null;
            }
        }
        return item;
    }

    public static ContentValues toContentValues(UserGameDataItem data) {
        ContentValues values = new ContentValues();
        values.put(COL_USER_NAME, data.userName);
        values.put(COL_SUID, data.suid);
        values.put(COL_LAST_GAME_ID, data.gameId);
        values.put(COL_LAST_GAME_SERVER, data.serverId);
        return values;
    }

    public static UserGameDataItem getUserGameData(SQLiteDatabase db, String suid, String gameId) {
        UserGameDataItem ret = null;
        if (db != null) {
            // The pair of suid and game id is the lookup key; user name and server are only
            // payload.
            String sW = COL_SUID + "=? and " + COL_LAST_GAME_ID + "=?";
            String[] sA = {suid, gameId};
            Cursor cur = db.query(TABLE_NAME, null, sW, sA, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    ret = parse(cur);
                }
                cur.close();
            }
        }
        return ret;
    }

    public static void saveUserGameData(SQLiteDatabase db, UserGameDataItem item) {
        if (db != null && item != null) {
            boolean hasUdate = false;
            String sW = COL_SUID + "=? and " + COL_LAST_GAME_ID + "=?";
            String[] sA = {item.suid, item.gameId};
            Cursor cur = db.query(TABLE_NAME, null, sW, sA, null, null, null);
            if (cur != null) {
                // More than one row for the pair: all are deleted and one fresh row is inserted.
                // Exactly one: it is updated in place with no insert. None: a row is inserted. For
                // example, two rows for ("u1","g1") collapse into one.
                if (cur.getCount() > 1) {
                    removeAccount(db, item.suid, item.gameId);
                } else {
                    if (cur.moveToFirst()) {
                        // Reuses sW and sA, so every matching row is rewritten; item.rowid is left
                        // unchanged on this path.
                        db.update(TABLE_NAME, toContentValues(item), sW, sA);
                        hasUdate = true;
                    }
                }
                cur.close();
            }
            if (!hasUdate) {
                // rowid is assigned only on this path, and it is -1 if the insert fails.
                item.rowid = db.insert(TABLE_NAME, null, toContentValues(item));
            }
        }
    }

    /**
     * Deletes every row for this suid and game id pair; saveUserGameData uses it to collapse
     * duplicates before inserting.
     */
    public static void removeAccount(SQLiteDatabase db, String suid, String gameId) {
        if (db != null) {
            String sW = COL_SUID + "=? and " + COL_LAST_GAME_ID + "=?";
            String[] sA = {suid, gameId};
            db.delete(TABLE_NAME, sW, sA);
        }
    }

    private static String getDBName(Context ctx) {
        String ret = getDeviceInfoStr(ctx);
        // Same derivation as the account helper's: a digest of the device string plus a fixed
        // suffix, cut to the last 25 characters, then ".0" appended.
        ret = "" + Utility.md5(ret + "8c");
        if (ret.length() > 25) {
            ret = ret.substring(ret.length() - 25);
        }
        ret += ".0";
        return ret;
    }

    private static String getDBPath(Context ctx) {
        // Same folder layout as the account helper: one subfolder per region under the chosen
        // root.
        String dbPath = "/ywsy/bin/" + YwSyBase.mRegion + "/";
        // The store holds account names and ids, so it stays in the app's own files even where
        // shared storage is mounted and writable.
        String sdRoot;
        int systemVersion = Build.VERSION.SDK_INT;
        if (systemVersion >= 23 && Utility.getTargetSdkVersion(ctx) >= 23) {   //如果系统版本大于等于6.0
            int hasWriteExternalStorage = ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteExternalStorage == PackageManager.PERMISSION_GRANTED) {  //如果有读写SD卡权限
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    sdRoot = ctx.getFilesDir().getAbsolutePath();
                else
                    sdRoot = "/data/data/" + ctx.getPackageName() + "/";
            } else {
                sdRoot = ctx.getFilesDir().getAbsolutePath();
            }
        } else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                sdRoot = ctx.getFilesDir().getAbsolutePath();
            else
                sdRoot = "/data/data/" + ctx.getPackageName() + "/";
        }
        String path = sdRoot + dbPath;
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return path;
    }

    private static class OverSeasUserGameSQLiteOpenHelper extends YwSQLiteOpenHelper {
        public OverSeasUserGameSQLiteOpenHelper(Context context) {
            // Runs getDBPath and getDBName first, so the folder exists and the device string is
            // cached before the superclass sees them.
            super(context,getDBPath(context), getDBName(context), null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // There is no migration: any upgrade clears all rows.
            dropTable(db);
            onCreate(db);
        }
    }

    /**
     * 获取device info string.
     * resolution + model
     *
     * @return device info string.
     */
    public static String getDeviceInfoStr(Context ctx) {
        if (mDeviceInfoStr == null) {
            AppInfo apInfo = AppInfo.getDefault(ctx);
            String resolutionStr;
            // The longer side comes first, so 1080 by 1920 in either orientation gives
            // "1920*1080".
            if (apInfo.screenWidth > apInfo.screenHeight) {
                resolutionStr = apInfo.screenWidth + "*" + apInfo.screenHeight;
            } else {
                resolutionStr = apInfo.screenHeight + "*" + apInfo.screenWidth;
            }
            // No device id is included, so devices with the same resolution and model get the same
            // file name.
            String temp = resolutionStr;
            temp += Build.MODEL;
            mDeviceInfoStr = "" + Utility.md5(temp);
            if (mDeviceInfoStr.length() < 3) {
                mDeviceInfoStr = "   ";
            }
        }
        return mDeviceInfoStr;
    }
}
