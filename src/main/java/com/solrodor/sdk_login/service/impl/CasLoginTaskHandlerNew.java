/*
 * Obtains a device id through Main.getQueryID, stores it in the table served by the app's own
 * .login.provider content provider, and reports it to the handler that CasLoginSdk returns.
 * startFetchThread runs handleTask on a new thread. handleTask reads the stored id and, when it is
 * missing or invalid, calls requireDeviceId up to three times, one second apart. The callback
 * given to getQueryID saves a valid id through saveDeviceId and notifies success. The fields
 * retryCount, deviceIdFetched, appTaskRunning and resultDelivered are shared between the retry
 * loop and that callback, and they decide when the loop stops and whether a final result is still
 * owed.
 */
package com.solrodor.sdk_login.service.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.shuzilm.core.Main;

import com.solrodor.sdk_login.service.impl.linstener.AuthFetchDeviceIdHandler;

public class CasLoginTaskHandlerNew {

    private static final String LOG_TAG = "CasLoginTaskHandlerNew";

    /**
     * Action strings accepted by startFetchThread. DEVICE_ID_TASK fetches only when nothing valid
     * is stored. APP_DEVICE_ID_TASK always fetches, and it reports success or failure itself when
     * no callback has reported success.
     */
    public static final String DEVICE_ID_TASK = "com.sf-express.com.login.sdk.task.handler.device.id";
    public static final String APP_DEVICE_ID_TASK = "com.sf-express.com.login.sdk.task.handler.app.device.id";

    /**
     * Read again from CasLoginSdk before each notification instead of being cached once, so a
     * handler set later is still reached.
     */
    private AuthFetchDeviceIdHandler authHandler;

    /**
     * Counts getQueryID requests and is incremented inside requireDeviceId, so both loops stop
     * after three attempts. DEVICE_ID_TASK never resets it, so once three attempts are used that
     * task makes no more requests until an APP_DEVICE_ID_TASK resets the count.
     */
    private int retryCount = 0;
    /**
     * Set by the callback on the first valid id, and it ends either retry loop at its next check.
     */
    private boolean deviceIdFetched = false;
    /**
     * A second APP_DEVICE_ID_TASK that finds this true does nothing and returns.
     */
    private boolean appTaskRunning = false;
    /**
     * True once the callback has already reported success, so the final poll in APP_DEVICE_ID_TASK
     * does not report a second time. It is reset at the end of that task.
     */
    private boolean resultDelivered = false;

    private void retryRequireDeviceId(Context context) {
        requireDeviceId(context);
    }

    /**
     * Works as an upsert keyed on the name column. If the provider's query returns any row, the
     * value is written with an update where name equals TABLE_NAME. Otherwise a row named
     * TABLE_NAME is inserted, so repeated saves from this class keep a single row.
     */
    private void saveDeviceId(Context context, String fgDeviceId) {
        boolean isUpdate = false;
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".login.provider/" + DbOpenHelper.TABLE_NAME);
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id", "name", "fgDeviceId"}, null, null,
                null);  //需要各个表的具体字段名称
        if (cursor != null) {
            if (cursor.moveToNext()) { //如果数据存在了则更新
                isUpdate = true;
            }
            cursor.close();
        }
        ContentValues contentValue = new ContentValues();
        contentValue.put("fgDeviceId", fgDeviceId);  //后面为具体字段值
        contentValue.put("name", DbOpenHelper.TABLE_NAME);
        if (isUpdate) {
            int rows = context.getContentResolver().update(uri, contentValue, "name=?",
                    new String[]{DbOpenHelper.TABLE_NAME});  //这里我直接用name作为更新的条件
            if (rows > 0) {
                Log.e(LOG_TAG, "doInsertOrUpdate: update success row: " + rows);
            }
        } else {
            Uri insertedUri = context.getContentResolver().insert(uri, contentValue);
            Log.e(LOG_TAG, "doInsertOrUpdate: insert success uri: " + insertedUri);
        }
        // 查询并打印
        cursor = context.getContentResolver().query(uri, new String[]{"_id", "name", "fgDeviceId"}, null, null,
                null);  //需要各个表的具体字段名称
        // Reads the table again and logs every row after the write.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Log.e(LOG_TAG, "doInsertOrUpdate: id: " + cursor.getInt(0) + " name: " + cursor.getString(1) + " fgDeviceId: " + cursor.getString(2));
            }
            cursor.close();
        }
    }

    private void handleTask(final String action, final Context context) {
        if (DEVICE_ID_TASK.equals(action)) {
            Uri uri = Uri.parse("content://" + context.getPackageName() + ".login.provider/" + DbOpenHelper.TABLE_NAME);
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id", "name", "fgDeviceId"}, null,
                    null, null);
            // Stays empty when the cursor is null or has no rows. The loop keeps the value of the
            // last row, so when there are several rows the last one wins.
            String fgDeviceId = "";
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id_ = cursor.getInt(0); //id
                    String name = cursor.getString(1);
                    fgDeviceId = cursor.getString(2);
                    Log.e(LOG_TAG, "onHandleIntent: id: " + id_ + " name: " + name + " fgDeviceId: " + fgDeviceId);
                }
                cursor.close();
            }
            Log.e(LOG_TAG, "startFGDeviceIDThread: ====================>fgDeviceId: " + fgDeviceId);
            // Fetches only when the stored value is invalid. A valid stored id ends the task
            // without any notification.
            if (CasLoginTaskHandlerNew.isInvalidDeviceId(fgDeviceId)) {
                // The loop only checks the flags, and the one-second sleep gives the callback time
                // to set deviceIdFetched before the next attempt. Because retryCount is not reset
                // here, the loop runs at most 3 minus retryCount more times.
                while (retryCount < 3 && !deviceIdFetched) {
                    Log.e(LOG_TAG, "onHandleIntent: run-------------------->");
                    retryRequireDeviceId(context);
                    try {
                        //等待接口回调后，执行后续操作
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (APP_DEVICE_ID_TASK.equals(action)) {
            if (!appTaskRunning) {
                appTaskRunning = true;
                // Resetting the counters gives this task three fresh attempts, for example after
                // an earlier DEVICE_ID_TASK has used all three.
                retryCount = 0;
                deviceIdFetched = false;
                while (retryCount < 3 && !deviceIdFetched) {
                    appTaskRunning = true;
                    retryRequireDeviceId(context);
                    try {
                        //等待接口回调后，执行后续操作
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // 最后轮循拿数据
                if (!resultDelivered) {
                    // If the callback never reported success, the table is read once more and the
                    // stored value decides between success and failure. An empty or invalid value
                    // is passed unchanged to onFetchDeviceIdFailed.
                    String fgDeviceId = "";
                    Uri uri = Uri.parse("content://" + context.getPackageName() + ".login.provider/" + DbOpenHelper.TABLE_NAME);
                    Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id", "name", "fgDeviceId"}, null,
                            null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int id_ = cursor.getInt(0); //id
                            String name = cursor.getString(1);
                            fgDeviceId = cursor.getString(2);
                            Log.e(LOG_TAG, "onHandleIntent: id: " + id_ + " name: " + name + " fgDeviceId: " + fgDeviceId);
                        }
                        cursor.close();
                    }
                    if (!CasLoginTaskHandlerNew.isInvalidDeviceId(fgDeviceId)) {
                        notifyFetchSuccess(fgDeviceId);
                    } else {
                        notifyFetchFailed(fgDeviceId);
                    }
                }
                // Cleared so that the next APP_DEVICE_ID_TASK starts fresh.
                appTaskRunning = false;
                resultDelivered = false;
            }
        }
    }

    /**
     * An id is invalid when it is null or empty, is the literal text null in all lower or all
     * upper case, or contains twelve zeros in a row anywhere. Mixed case such as Null counts as
     * valid.
     */
    public static boolean isInvalidDeviceId(String fgDeviceId) {
        return TextUtils.isEmpty(fgDeviceId)
                || fgDeviceId.contains("000000000000")
                || fgDeviceId.equals("null")
                || fgDeviceId.equals("NULL");
    }

    /**
     * retryCount rises before the request, so every attempt counts even when no callback arrives.
     * An invalid id in the callback is ignored, which leaves deviceIdFetched false so the caller's
     * loop tries again.
     */
    private void requireDeviceId(final Context context) {
        Log.e(LOG_TAG, "requireDeviceId: =====================>start! ");
        retryCount++;
        Main.getQueryID(context, "channel", "message", 1, (deviceId) -> {
            Log.e(LOG_TAG, "requireDeviceId: =====================>s: " + deviceId);
            if (!isInvalidDeviceId(deviceId)) {

                // Set before saving and notifying so the waiting loop can stop at its next check.
                deviceIdFetched = true;

                // 保存到本地
                saveDeviceId(context, deviceId);

                // Records that success has been reported, so APP_DEVICE_ID_TASK skips its final
                // poll.
                resultDelivered = true;
                // 回调
                notifyFetchSuccess(deviceId);
            }
        });
    }

    private void notifyFetchSuccess(String deviceId) {
        authHandler = CasLoginSdk.getInstance().getAuthFetchDeviceIdHandler();
        if (authHandler != null) {
            authHandler.onFetchDeviceIdSuccess(deviceId);
        }
    }

    private void notifyFetchFailed(String deviceId) {
        authHandler = CasLoginSdk.getInstance().getAuthFetchDeviceIdHandler();
        if (authHandler != null) {
            authHandler.onFetchDeviceIdFailed(deviceId);
        }
    }

    /**
     * A null or empty action is ignored, and any other unknown action starts a thread that does
     * nothing. Each call creates its own thread, and all of them share this object's fields.
     */
    public void startFetchThread(final Context context, String action) {
        Log.e(LOG_TAG, "startFGDeviceIDThread: action: " + action);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        new Thread(() -> handleTask(action, context)).start();
    }

}
