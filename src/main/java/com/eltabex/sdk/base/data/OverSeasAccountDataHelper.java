/*
 * Keeps a per-device SQLite store of saved accounts in one table, holding at most one row per user
 * name, for later auto-login. init must run first to build the single open helper. getDB then
 * hands out its writable database, which every query method takes as a parameter and null-checks,
 * so a missing init shows up as empty or null results plus a log line. The file name is derived
 * from a device string and the folder from the region, so the same device and region reopen the
 * same file. Rows go in from AccountItem through toContentValues and come back out through parse.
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
import java.util.ArrayList;

public class OverSeasAccountDataHelper {
    /**
     * Raising this runs onUpgrade, which drops the table and recreates it, so every saved account
     * is lost on a version bump.
     */
    private static final int DB_VERSION = 3;
    /**
     * Built once by init and shared by every static method; it stays null until then, and a later
     * init call with another Context keeps the first helper.
     */
    private static OverSeasAccountSQLiteOpenHelper mOverSeasAccountSQLiteOpenHelper = null;
    /**
     * Cached result of getDeviceInfoStr for the life of the process, so the database name derived
     * from it stays fixed even if its inputs change later.
     */
    private static String mDeviceInfoStr = null;

    public static void init(Context context) {
        if (mOverSeasAccountSQLiteOpenHelper == null) {
            mOverSeasAccountSQLiteOpenHelper = new OverSeasAccountSQLiteOpenHelper(context);
        }
    }

    public static SQLiteDatabase getDB() {
        SQLiteDatabase sdb = null;
        // When init was never called, only a log line is written and null is returned; callers get
        // no exception, and the null-checking queries quietly return nothing.
        if (mOverSeasAccountSQLiteOpenHelper == null) {
            YwSyLog.i("#ERROR 25842: not call factory for db!");
        } else {
            sdb = mOverSeasAccountSQLiteOpenHelper.getWritableDatabase();
        }
        return sdb;
    }

    public static void close() {
        SQLiteDatabase sdb = getDB();
        if (sdb != null) {
            sdb.close();
        }
    }

    public static final String TABLE_NAME = "dn";
    /**
     * rowid is SQLite's implicit row id; createTable declares no such column, so it only appears
     * in results when a query selects it by name.
     */
    public static final String COL_ROWID = "rowid";
    public static final String COL_SUID = "suid";
    public static final String COL_TIME = "time";
    public static final String COL_LAST_GAME_NAME = "last_game_name";
    public static final String COL_LAST_GAME_PKG = "last_game_pkg";
    public static final String COL_USER_NAME = "user_name";
    public static final String COL_VERIFY_STR = "verify_str";
    public static final String COL_USER_TYPE = "user_type";
    public static final String COL_AUTO_STR = "auto_str";
    public static final String COL_IS_TEMP_ACCOUNT = "is_temp_account";

    public static String getDBName(Context ctx) {
        String ret = getDeviceInfoStr(ctx);
        // The name is a digest of the device string plus a fixed suffix, so any change in
        // getDeviceInfoStr's output means a different file, and an empty store, on the next
        // launch.
        ret = "" + Utility.md5(ret + "8c");
        // Keeps only the last 25 characters; for a 32-character digest, substring(7) drops the
        // first seven, and appending ".0" gives a 27-character name.
        if (ret.length() > 25) {
            ret = ret.substring(ret.length() - 25);
        }
        ret += ".0";
        return ret;
    }

    private static String getDBPath(Context ctx) {
        // Each region gets its own subfolder, so switching YwSyBase.mRegion opens a separate
        // database.
        String dbPath = "/ywsy/bin/" + YwSyBase.mRegion + "/";
        // The store holds auto-login and verify strings, so it stays in the app's own files even
        // where shared storage is mounted and writable.
        String sdRoot;
        int systemVersion = Build.VERSION.SDK_INT;
        // The permission branch is taken only when both the device and the app's target SDK are 23
        // or higher; otherwise only the storage mount state decides.
        if (systemVersion >= 23 && Utility.getTargetSdkVersion(ctx) >= 23) {   //如果系统版本大于等于6.0
            int hasWriteExternalStorage = ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteExternalStorage == PackageManager.PERMISSION_GRANTED) {  //如果有读写SD卡权限
                // With storage mounted the root is getFilesDir(); when it is not mounted, the path
                // is built by hand from the package name under /data/data/.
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
        // Creates the whole folder chain on first use so the open helper can place its file there.
        if (!f.exists()) {
            f.mkdirs();
        }
        return path;
    }

    private static void createTable(SQLiteDatabase db) {
        // Every column is text, including time and is_temp_account, so any filtering or ordering
        // on them compares strings.
        String sb = "CREATE TABLE IF NOT EXISTS " +
                TABLE_NAME +
                "(" + COL_IS_TEMP_ACCOUNT + " text," +
                COL_SUID + " text," +
                COL_TIME + " text," +   // last login time
                COL_LAST_GAME_NAME + " text," + // last login game name
                COL_VERIFY_STR + " text," + // verify str
                COL_AUTO_STR + " text," +  //auto str
                COL_LAST_GAME_PKG + " text," + // last play game's pkg name
                COL_USER_NAME + " text," +  //user name
                COL_USER_TYPE + " text)"; //account type
        db.execSQL(sb);
    }

    private static void dropTable(SQLiteDatabase db) {
        String sb = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sb);
    }

    /**
     * Reads the cursor's current row into a new AccountItem; the caller must already have moved
     * the cursor onto a row. A null or empty cursor, or any exception while reading a column,
     * yields null.
     */
    public static AccountItem parse(Cursor cur) {
        AccountItem item = null;
        if (cur != null && cur.getCount() != 0) {
            try {
                item = new AccountItem();
                item.is_tmp_account = cur.getString(cur.getColumnIndex(COL_IS_TEMP_ACCOUNT));
                item.suid = cur.getString(cur.getColumnIndex(COL_SUID));
                item.timestamp = cur.getString(cur.getColumnIndex(COL_TIME));
                item.lastGameName = cur.getString(cur.getColumnIndex(COL_LAST_GAME_NAME));
                item.verifyStr = cur.getString(cur.getColumnIndex(COL_VERIFY_STR));
                item.auto = cur.getString(cur.getColumnIndex(COL_AUTO_STR));
                item.lastGamePkg = cur.getString(cur.getColumnIndex(COL_LAST_GAME_PKG));
                item.userName = cur.getString(cur.getColumnIndex(COL_USER_NAME));
            } catch (Exception ex) {
                ex.printStackTrace();
                item = null;
            }
        }
        return item;
    }

    /**
     * rowid is not written; SQLite assigns it on insert.
     */
    public static ContentValues toContentValues(AccountItem data) {
        ContentValues values = new ContentValues();
        values.put(COL_USER_NAME, data.userName);
        values.put(COL_IS_TEMP_ACCOUNT, data.is_tmp_account);
        values.put(COL_SUID, data.suid);
        values.put(COL_TIME, data.timestamp);
        values.put(COL_LAST_GAME_NAME, data.lastGameName);
        values.put(COL_LAST_GAME_PKG, data.lastGamePkg);
        values.put(COL_VERIFY_STR, data.verifyStr);
        values.put(COL_AUTO_STR, data.auto);
        return values;
    }

    public static ArrayList<AccountItem> loadAccounts(SQLiteDatabase db) {
        ArrayList<AccountItem> ret = new ArrayList<>();
        if (db != null) {
            // rowid is named explicitly because "*" does not include the implicit row id.
            String sql = "select " + COL_ROWID + ", * from " + TABLE_NAME;

            Cursor cur = db.rawQuery(sql, null);
            if (cur != null) {
                // Rows that fail to parse are skipped, so the list can be shorter than getCount
                // reports; a null db or an empty table gives an empty list, never null.
                while (cur.moveToNext()) {
                    AccountItem item = parse(cur);
                    if (item != null) {
                        ret.add(item);
                    }
                }
                cur.close();
            }
        }
        return ret;
    }

    public static AccountItem getAccountByName(SQLiteDatabase db, String accountName) {
        AccountItem ret = null;
        if (db != null) {
            String sW = COL_USER_NAME + "=?";
            String[] sA = {accountName};
            // Returns only the first row with that name; since saveAccount replaces rows by name,
            // there is normally at most one.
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

    /**
     * 根据suid查询之前保存的账号
     */
    public static AccountItem getAccountBySuid(SQLiteDatabase db, String suid) {
        AccountItem ret = null;
        if (db != null) {
            String sW = COL_SUID + "=?";
            String[] sA = {suid};
            // If several rows share one suid, whichever row the query returns first wins.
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

    /**
     * 保存账号
     */
    public static void saveAccount(SQLiteDatabase db, AccountItem item) {
        // Acts as an upsert keyed on user name: every existing row with that name is deleted, then
        // a fresh row is inserted, so the account gets a new rowid each save.
        if (db != null && item != null) {
            String sW = COL_USER_NAME + "=?";
            String[] sA = {item.userName};
            Cursor cur = db.query(TABLE_NAME, null, sW, sA, null, null, null);
            if (cur != null) {
                if (cur.getCount() >= 1) {
                    removeAccount(db, item.userName);
                }
                cur.close();
            }
            // insert returns the new row id, or -1 on failure, and that value is stored back on
            // the item.
            item.rowid = db.insert(TABLE_NAME, null, toContentValues(item));

        }
    }

    /**
     * Deletes the single row whose rowid matches, as reported by a query that selects rowid or by
     * saveAccount.
     */
    public static void removeAccountByRowid(SQLiteDatabase db, String rowid) {
        if (db != null) {
            String sW = COL_ROWID + "=?";
            String[] sA = {rowid};
            db.delete(TABLE_NAME, sW, sA);
        }
    }

    /**
     * Deletes every row with exactly this user name; saveAccount relies on it to clear the old
     * entry before inserting.
     */
    public static void removeAccount(SQLiteDatabase db, String userName) {
        if (db != null) {
            String sW = COL_USER_NAME + "=?";
            String[] sA = {userName};
            db.delete(TABLE_NAME, sW, sA);
        }
    }

    public static AccountItem findAutoLoginUser(SQLiteDatabase db, String pkgName) {
        AccountItem ret = null;
        if (db != null) {
            String sW = COL_LAST_GAME_PKG + "=?";
            String[] sA = {pkgName};
            // A null, empty or whitespace-only package drops the filter, so the latest login
            // across all games is returned; for example, "  " sets sW and sA to null.
            if (pkgName != null && pkgName.trim().length() != 0) {
            } else {
                sW = null;
                sA = null;
            }

            String[] column = {COL_ROWID, "*"};
            // Descending order on the text time column, with limit 1, picks the greatest string,
            // so times must share one format and width for that to be the latest login.
            String orderByDesc = COL_TIME + " desc";
            String limit = "1";
            Cursor cur = db.query(TABLE_NAME, column, sW, sA, null, null, orderByDesc, limit);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    ret = parse(cur);
                }
                cur.close();
            }
        }
        return ret;
    }

    /**
     * db must be non-null here, because rawQuery is called on it directly, unlike the other
     * queries.
     */
    public static int getCount(SQLiteDatabase db) {
        int ret = 0;
        String sql = "select " + COL_ROWID + " from " + TABLE_NAME;
        Cursor cur = db.rawQuery(sql, null);
        if (cur != null) {
            ret = cur.getCount();
            cur.close();
        }
        return ret;
    }

    /**
     * 获取device info string.
     * device id + resolution + model
     *
     * @return device info string.
     */
    public static String getDeviceInfoStr(Context ctx) {
        // Computed only on the first call; later calls return the cached string.
        if (mDeviceInfoStr == null) {
            AppInfo apInfo = AppInfo.getDefault(ctx);
            String resolutionStr;
            // The longer side always comes first, so orientation does not matter: 1080 by 1920 in
            // either order yields "1920*1080".
            if (apInfo.screenWidth > apInfo.screenHeight) {
                resolutionStr = apInfo.screenWidth + "*" + apInfo.screenHeight;
            } else {
                resolutionStr = apInfo.screenHeight + "*" + apInfo.screenWidth;
            }

            String temp;
            // When Utility.dynamicPermissionsVersion is true, apInfo.did is not read and a fixed
            // zero string is prefixed instead, so the result depends only on resolution and model.
            if (Utility.dynamicPermissionsVersion(ctx)) {
                temp = "0000000000000" + resolutionStr;
            } else {
                temp = apInfo.did + resolutionStr;
            }
            temp += Build.MODEL;
            mDeviceInfoStr = "" + Utility.md5(temp);
            // Ensures the cached value always has at least three characters.
            if (mDeviceInfoStr.length() < 3) {
                mDeviceInfoStr = "   ";
            }
        }
        return mDeviceInfoStr;
    }

    private static class OverSeasAccountSQLiteOpenHelper extends YwSQLiteOpenHelper {
        public OverSeasAccountSQLiteOpenHelper(Context context) {
            // getDBPath and getDBName run before the superclass receives their results, so the
            // folder exists and the device string is cached by the time the helper is built.
            super(context,getDBPath(context), getDBName(context), null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // There is no migration: an upgrade from any older version clears all rows.
            dropTable(db);
            onCreate(db);
        }
    }
}
