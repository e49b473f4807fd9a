/*
 * Keeps saved login accounts in one SQLite table, "dn", inside a database file whose name comes
 * from device details and whose folder is in app-private storage. init must be called once with a
 * Context before getDB returns a database. Until then getDB logs and returns null, and most
 * helpers that take a db return null, an empty list or nothing when the db is null. Rows map to
 * AccountItem through parse and toContentValues. Saves upsert by suid, and findAutoLoginUser picks
 * the newest row by the time column, optionally limited to one game package.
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
import android.telephony.TelephonyManager;

import com.eltabex.net.YwSyLog;
import com.eltabex.sdk.Utility;

import java.io.File;
import java.util.ArrayList;

public class AccountDataHelper {
	
	/**
	 * Raising this value makes onUpgrade drop and recreate the table, which discards every saved
	 * account.
	 */
	private static final int DB_VERSION = 3;
	
    public static final String TABLE_NAME 			= "dn";
    public static final String COL_ROWID 			= "rowid";
    public static final String COL_SUID 			= "suid";
	public static final String COL_USER_NAME 		= "user_name";

    public static final String COL_TIME				= "time";
    public static final String COL_LAST_GAME_NAME	= "last_game_name";
	public static final String COL_LAST_GAME_PKG	= "last_game_pkg";

	public static final String COL_IS_TEMP_ACCOUNT	= "is_temp_account";
	public static final String COL_VERIFY_STR		= "verify_str";

	public static final String COL_AUTO_STR			= "auto_str";

	/**
	 * Computed by getDeviceInfoStr on its first call and reused for the life of the process, so
	 * the database name stays fixed even if device details change later.
	 */
	private static String mDeviceInfoStr = null;
	/**
	 * Shared helper. It stays null until init runs, and getDB checks it before every use.
	 */
	private static AccountSQLiteOpenHelper mAccountSQLiteOpenHelper = null;
	
	
	private static class AccountSQLiteOpenHelper extends YwSQLiteOpenHelper {

		public AccountSQLiteOpenHelper(Context context) {
			// Path and name are worked out once, when the helper is built. getDBName reads AppInfo
			// through getDeviceInfoStr, so AppInfo.initByContext must already have run before
			// init.
			super(context, getDBPath(context), getDBName(context), null,
					DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// There is no migration. Any version change loses all stored rows and then recreates
			// the current schema.
			dropTable(db);
			onCreate(db);
		}
		
	}
	
	/**
	 * Only the first Context is kept. Later calls do nothing, even with a different Context.
	 */
	public static void init(Context c) {
		if( mAccountSQLiteOpenHelper==null ) {
			mAccountSQLiteOpenHelper = new AccountSQLiteOpenHelper(c);
		}
	}
	
	public static SQLiteDatabase getDB() {
        SQLiteDatabase db = null;
        if( mAccountSQLiteOpenHelper==null ) {
        	YwSyLog.i("#ERROR 25842: not call factory for db!");
        } else {
        	// The first call opens or creates the file, which runs onCreate or onUpgrade as
        	// needed.
        	db = mAccountSQLiteOpenHelper.getWritableDatabase();
        }
        return db;
    }

	public static void close() {
		// All exceptions are swallowed, so close is harmless when init was never called.
		try {
			SQLiteDatabase db = getDB();
			if( db!=null ) {
				db.close();
			}
		} catch(Exception e) {
		}
	}
	
	/**
	 * 生成数据库的文件名
	 * @return
	 */
	private static String getDBName(Context c) {
		
		// The name depends only on the cached device string, so the same device keeps opening the
		// same file.
		String unique = getDeviceInfoStr(c);
		String dbName = ""+ Utility.md5(unique+"8c");
		// Keeps the last 25 characters. For example, a 32-character digest becomes its final 25
		// characters, and adding ".0" gives a 27-character name.
		if (dbName.length() > 25) {
			dbName = dbName.substring(dbName.length() - 25);
		}
		dbName += ".0";

		return dbName;
	}
	
	private static String getDBPath(Context c) {
		
		String sdPath = "";
		String path = "/ywsy/bin/";
		// The store holds auto-login and verify strings, so it stays in the app's own files even
		// where shared storage is mounted and writable.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && Utility.getTargetSdkVersion(c)>=Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(c, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
					sdPath = c.getFilesDir().getAbsolutePath(); 
				} else{  
					sdPath="/data/data/"+ c.getPackageName()+"/";
				}
			} else {
				sdPath = c.getFilesDir().getAbsolutePath();
			}
		} else {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				sdPath = c.getFilesDir().getAbsolutePath(); 
			} else {
				sdPath="/data/data/"+ c.getPackageName()+"/";
			}
		}

		// The subfolder is appended as-is, so the returned path always ends with a slash.
		sdPath = sdPath + path;
		
		File f = new File(sdPath);
		// Creates the whole folder chain on first run. The boolean result is not checked.
		if(!f.exists()) {
			f.mkdirs();
		}
		
		return sdPath;
	}
	
	private static void createTable(SQLiteDatabase db) {

	    // Every column is text and there is no key or unique constraint, so several rows can share
	    // a suid. SQLite still gives each row its implicit rowid, which is used by loadAccounts
	    // and removeAccountByRowid.
	    String sql = "create table if not exists "+ TABLE_NAME 
	            + " ("
	            + COL_IS_TEMP_ACCOUNT  +" text,"
	            + COL_SUID +" text," 
	            + COL_TIME +" text,"
	            + COL_LAST_GAME_NAME +" text,"
	            + COL_VERIFY_STR +" text,"
	            + COL_AUTO_STR +" text,"
	            + COL_LAST_GAME_PKG +" text,"
	            + COL_USER_NAME +" text)";

	    db.execSQL(sql);
	}
	
	
	private static void dropTable(SQLiteDatabase db) {
	    String sql = "drop table if exists "+ TABLE_NAME;
	    db.execSQL(sql);
	}
	
	
	/**
	 * Reads the row the cursor is already on, so callers must move it to a row first. It returns
	 * null for an empty cursor, and also when any column lookup or read throws, because that
	 * exception is caught. The rowid column is never read, so a parsed item's rowid stays 0.
	 */
	public static AccountItem parse(Cursor cur) {
		AccountItem item = null;
		if (cur == null || cur.getCount() == 0)
			return item;
		try {
			item = new AccountItem();
			
			item.is_tmp_account = (cur.getString(cur.getColumnIndex(COL_IS_TEMP_ACCOUNT)));
			item.suid = (cur.getString(cur.getColumnIndex(COL_SUID)));
			item.timestamp = (cur.getString(cur.getColumnIndex(COL_TIME)));
			item.lastGameName = (cur.getString(cur.getColumnIndex(COL_LAST_GAME_NAME)));
			item.verifyStr = (cur.getString(cur.getColumnIndex(COL_VERIFY_STR)));
			item.auto = (cur.getString(cur.getColumnIndex(COL_AUTO_STR)));
			item.lastGamePkg = (cur.getString(cur.getColumnIndex(COL_LAST_GAME_PKG)));
			item.userName = (cur.getString(cur.getColumnIndex(COL_USER_NAME)));
			
		} catch (Exception e) {
			e.printStackTrace();
			item = null;
		}
		return item;
	}
	
	/**
	 * accessToken, rowid, userType and slideView are not written, so they do not survive a save
	 * and reload.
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
		ArrayList<AccountItem> ret = new ArrayList<AccountItem>();
		if( db!=null ) {
			// The extra rowid column is selected, but parse ignores it.
			String sql = "select "+ COL_ROWID +", * from "+ TABLE_NAME;
			Cursor cur = db.rawQuery(sql, null);
			if( cur!=null ) {
				while(cur.moveToNext()){
					AccountItem item = parse(cur);
					// Rows that fail to parse are skipped instead of stopping the load.
					if( item!=null ) {
						ret.add(item);
					}
				}
				cur.close();
				cur = null;
			}
		}
		return ret;
	}
	
	public static AccountItem getAccountByName(SQLiteDatabase db, String userName) {

		if (null == db) {
			return null;
		}
		AccountItem item = null;
	    String whereClause = COL_USER_NAME+"=?";
	    String[] whereArgs = {userName};
		// If several rows share the name, only the first is returned. The result is null when none
		// match.
		Cursor cur = db.query(TABLE_NAME, null, whereClause, whereArgs, null, null, null);
		if( cur!=null ) {
			if(cur.moveToFirst()){
				item = parse(cur);
			}
			cur.close();
			cur = null;
		}
		return item;
	}
	
	public static AccountItem getAccountBySuid(SQLiteDatabase db, String suid) {

		if (null == db) {
			return null;
		}
		AccountItem item = null;
	    String whereClause = COL_SUID+"=?";
	    String[] whereArgs = {suid};
		Cursor cur = db.query(TABLE_NAME, null, whereClause, whereArgs, null, null, null);
		if( cur!=null ) {
			if(cur.moveToFirst()){
				item = parse(cur);
			}
			cur.close();
			cur = null;
		}
		return item;
	}
	
	/**
	 * Upserts by suid. Exactly one match is updated in place, and no match leads to an insert.
	 * More than one match deletes all of them and then inserts a fresh row, so two rows with suid
	 * "a" collapse into one.
	 */
	public static void saveAccount(SQLiteDatabase db, AccountItem item) { 

	    if (null == db || null==item) {
	        return;
	    }
	    boolean findSame = false;
	    String whereClause = COL_SUID+"=?";
	    String[] whereArgs = {item.suid};
		Cursor cur = db.query(TABLE_NAME, null, whereClause, whereArgs, null, null, null);
		if( cur!=null ) {
			if( cur.getCount()>1 ) {
				removeAccount(db,item.suid);
			} else if(cur.moveToFirst()){
				db.update(TABLE_NAME, toContentValues(item), whereClause, whereArgs);
				findSame = true;
			}
			cur.close();
			cur = null;
		}
	    
		if( !findSame ) {
		    // SQLiteDatabase.insert returns -1 on failure, and that value lands in item.rowid.
		    item.rowid = db.insert(TABLE_NAME, null, toContentValues(item));
		}
	}
	
	/**
	 * Applies the same per-item upsert rule as saveAccount, but null items and items whose
	 * userType is "TMP" are skipped and never stored. There is no transaction, so each item is
	 * written on its own.
	 */
	public static void saveAccounts(SQLiteDatabase db, ArrayList<AccountItem> values) {
		
		if( db==null || values==null )return;
		
		for( AccountItem item:values ) {
			if(item==null)continue;
			if(item.isTempAccount())continue;
			
		    boolean findSame = false;
		    String whereClause = COL_SUID+"=?";
		    String[] whereArgs = {item.suid};
			Cursor cur = db.query(TABLE_NAME, null, whereClause, whereArgs, null, null, null);
			if( cur!=null ) {
				if(cur.getCount()==0) {					
				} else if( cur.getCount()>1 ) {
					removeAccount(db,item.suid);
				} else if(cur.moveToFirst()){
					db.update(TABLE_NAME, toContentValues(item), whereClause, whereArgs);
					findSame = true;
				}
				cur.close();
				cur = null;
			}
			
			if( !findSame ) {
			    item.rowid = db.insert(TABLE_NAME, null, toContentValues(item));
			}
		}
	}

	
	/**
	 * Deletes by SQLite's implicit rowid, passed in as a string argument.
	 */
	public static void removeAccountByRowid(SQLiteDatabase db, String rowid) {
		
		if( db!=null ) {
		    String whereClause = COL_ROWID+"=?";
		    String[] whereArgs = {rowid};
		    db.delete(TABLE_NAME, whereClause, whereArgs);
		}
	}
	
	/**
	 * Removes every row with this suid, including duplicates.
	 */
	public static void removeAccount(SQLiteDatabase db, String suid) {
		
		if( db!=null ) {
		    String whereClause = COL_SUID+"=?";
		    String[] whereArgs = {suid};
		    db.delete(TABLE_NAME, whereClause, whereArgs);
		}
	}
	
	public static AccountItem findAutoLoginUser(SQLiteDatabase db, String packageName) {

		AccountItem ret = null;
	    if (null==db) {
	        return ret;
	    }
	    String sel = COL_LAST_GAME_PKG+"=?";
	    String[] sel_value = {packageName};
	    // A null or blank package turns off the filter, so the newest account for any game is
	    // returned.
	    if(packageName==null || packageName.trim().length()==0) {
	    	sel =  null;  //空值不过滤
	    	sel_value = null;
	    }
	    String[] columns = {COL_ROWID, "*"};
	    // time is a text column, so it sorts by characters rather than by number. For example, "9"
	    // sorts after "10", and the row with "9" wins.
	    String orderBy = COL_TIME+" desc";
    	String limit = "1";
        Cursor cur = db.query(TABLE_NAME, columns, sel, sel_value, null, null, orderBy, limit);
		if( cur!=null ) {
            if(cur.moveToFirst()){
				ret = parse(cur);
            }
			cur.close();
	        cur = null;
		}
        
	    return ret;
	}
	
	/**
	 * db must not be null here, since this method has no null check.
	 */
	public static int getCount(SQLiteDatabase db) {
		
		int ret = 0;
	    String sql = "select "+ COL_ROWID +" from "+ TABLE_NAME;
    	Cursor cur = db.rawQuery(sql, null);
    	if( cur!=null ) {
    		ret = cur.getCount();
    		cur.close();
    		cur = null;
    	}
    	return ret;
	}

	/**
	 * Builds a device fingerprint from three parts: the device id (kept as a zero string if
	 * reading it throws), the screen size with the larger side first, and the model. The result
	 * comes from Utility.md5 and is cached. Because the larger side goes first, a 1080x1920 screen
	 * gives "1920*1080" in either orientation.
	 */
	public static String getDeviceInfoStr(Context c) {
		if (mDeviceInfoStr == null) {
			AppInfo apInfo = AppInfo.getDefault(c);
			String did = "0000000000000";
			String screenStr = "0*0";
			if( apInfo.screenWidth > apInfo.screenHeight ) {
				screenStr = apInfo.screenWidth+"*"+apInfo.screenHeight;
			} else {
				screenStr = apInfo.screenHeight+"*"+apInfo.screenWidth;
			}
			try {
				TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
				did = tm.getDeviceId();
				// As a side effect, also writes the id into the shared AppInfo.
				apInfo.did = did;
				apInfo.deviceId = did;
			} catch(Exception e) {
			}
			
			String unique = did+screenStr;
			String model = android.os.Build.MODEL;
			unique += model;
			
			mDeviceInfoStr = ""+ Utility.md5(unique);
			// Any result shorter than 3 characters is replaced by three spaces.
			if(mDeviceInfoStr.length()<3) {
				mDeviceInfoStr = "   ";
			}
		}
		return mDeviceInfoStr;
	}

}
