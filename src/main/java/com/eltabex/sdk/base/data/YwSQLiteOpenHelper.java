/*
 * Opens a SQLite database at a caller-given directory instead of the app's default database
 * location. getWritableDatabase creates missing folders, opens or creates the file and caches it.
 * On first open or a version mismatch it runs the subclass's onCreate or onUpgrade inside one
 * transaction and then stores the new version.
 */
package com.eltabex.sdk.base.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 在指定目录下打开或创建数据库的 SQLiteOpenHelper
 */
public abstract class YwSQLiteOpenHelper {

    private final String mPath;
    private final SQLiteDatabase.CursorFactory mFactory;
    private final int mVersion;
    private SQLiteDatabase mDatabase;

    public YwSQLiteOpenHelper(Context context, String dirPath, String dbName,
                              SQLiteDatabase.CursorFactory factory, int version) {
        mPath = new File(dirPath, dbName).getAbsolutePath();
        mFactory = factory;
        mVersion = version;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        // Synchronized so concurrent callers share one open instance; a closed cached database is
        // reopened.
        if (mDatabase != null && mDatabase.isOpen()) {
            return mDatabase;
        }
        File parent = new File(mPath).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mPath, mFactory);
        int version = db.getVersion();
        // Stored version 0 means a new file and runs onCreate; any other mismatch, lower or
        // higher, runs onUpgrade. If either throws, the transaction rolls back, no version is
        // stored and nothing is cached, so the next call tries again.
        if (version != mVersion) {
            db.beginTransaction();
            try {
                if (version == 0) {
                    onCreate(db);
                } else {
                    onUpgrade(db, version, mVersion);
                }
                db.setVersion(mVersion);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        mDatabase = db;
        return db;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
