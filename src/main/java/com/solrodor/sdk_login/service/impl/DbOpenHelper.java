/*
 * Creates the SQLite database login_db with a single table, fgDeviceId, that has _id, name and
 * fgDeviceId columns. FgDeviceIdProvider opens this database and serves it to the other classes.
 */
package com.solrodor.sdk_login.service.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * 数据库名
     */
    public static final String DB_NAME = "login_db";

    /**
     * 表名
     */
    public static final String TABLE_NAME = "fgDeviceId";

    /**
     * 版本号
     */
    public static final int DB_VERSION = 1;

    /**
     * 建表语句
     */
    private String createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + "_id INTEGER PRIMARY KEY," +
            "name TEXT," + "fgDeviceId TEXT" + ")";

    /**
     * 构造方法
     */
    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The name and version arguments are not used. DB_NAME and DB_VERSION are always passed,
        // so every instance opens the same database.
        super(context, DB_NAME, factory, DB_VERSION);
    }

    //第一次调用getWritableDatabase()时才会走这里
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createTableSql);
    }

    /**
     * Not called while DB_VERSION stays at 1, because an upgrade runs only when the version rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
