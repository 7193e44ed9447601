/*
 * Exposes the fgDeviceId table through a content provider whose authority is the package name plus
 * .login.provider, which is the URI the handler and the receiver query. onCreate builds the URI
 * matcher, opens the database and empties the table, so an id stored earlier does not outlive a
 * new provider instance. Query, insert, update and delete each map the URI to the table through
 * getTableName and run on the single database handle opened in onCreate. Writes notify observers
 * of the URI.
 */
package com.solrodor.sdk_login.service.impl;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class FgDeviceIdProvider extends ContentProvider {

    private static final String LOG_TAG = "FgDeviceIdProvider";
    //匹配码
    public static final int MATCH_CODE = 0;
    private DbOpenHelper dbHelper;
    private SQLiteDatabase database;
    private Context context;
    /**
     * Static and shared by all instances. onCreate adds the rule at runtime because the authority
     * depends on the package name.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH); //匹配规则类
    /**
     * authority and contentUri are set in onCreate and stay null until the provider has been
     * created.
     */
    public static String authority;
    public static Uri contentUri;
    /**
     * 表名,根据uri返回不同的操作表
     */
    private String getTableName(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case MATCH_CODE:
                return DbOpenHelper.TABLE_NAME;
            default:
                return "";
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        int delete = database.delete(tableName, selection, selectionArgs);
        if (delete > 0) {
            //如果删除成功，系统就会发布一个数据更新的通知
            context.getContentResolver().notifyChange(uri, null);
        }
        return delete;
    }

    @Override
    public String getType(Uri uri) {
        // 暂不需要实现
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        String tableName = getTableName(uri);
        // Observers are notified and the request URI, not a row URI, is returned whatever the
        // insert's outcome.
        database.insert(tableName, null, contentValues);
        //如果增加成功，系统就会发布一个数据更新的通知
        context.getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public boolean onCreate() {
        // 1.初始化Context对象
        context = getContext();
        //2. 获取provider的Authorities
        authority = getContext().getPackageName() + ".login.provider";
        Log.e(LOG_TAG, "onCreate: AUTHORITIES: " + authority);
        contentUri = Uri.parse("content://" + authority + "/" + DbOpenHelper.TABLE_NAME);
        // 3.添加匹配规则
        uriMatcher.addURI(authority, DbOpenHelper.TABLE_NAME, MATCH_CODE);
        // 4.创建DBOpenHelper
        dbHelper = new DbOpenHelper(getContext(), "", null, 1);
        // 5.创建数据库
        database = dbHelper.getWritableDatabase();
        // Deletes every row each time the provider is created.
        String sql = "delete from " + DbOpenHelper.TABLE_NAME;
        database.execSQL(sql);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Returns the database cursor directly, and the caller must close it.
        String tableName = getTableName(uri);
        //返回一个Cursor
        return database.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (tableName == null) {
            return 0;
        }
        int update = database.update(tableName, contentValues, selection, selectionArgs);
        if (update > 0) {
            //如果修改成功，系统就会发布一个数据更新的通知
            context.getContentResolver().notifyChange(uri, null);
        }
        return update;
    }

}
