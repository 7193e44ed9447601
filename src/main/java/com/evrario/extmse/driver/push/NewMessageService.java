/*
 * Runs the service that owns the push connection and holds a partial wake lock for it. Bound
 * clients send Messenger messages to MessageHandler, where what 1 connects PushConnection and what
 * 2 disconnects it. onStartCommand acquires the wake lock once, however many starts arrive.
 * Unbinding disconnects the push connection, and destroying the service disconnects it and
 * releases the lock.
 */
package com.evrario.extmse.driver.push;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.util.Log;

import com.solrodor.ghostinmatrix.lib_android_shadow.CoreService;
import com.evrario.extmse.driver.R;

public final class NewMessageService extends CoreService {
    /**
     * Handler() binds to the looper of the thread that constructs the service, so incoming
     * Messenger calls run on that thread in order.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    @Override
    public String getNotificationContent() {
        return getResources().getString(R.string.app_name) + getString(R.string.at_your_service);
    }

    @Override
    public String getNotificationTitle() {
        String string = getResources().getString(R.string.app_name);
        return string;
    }

    @Override
    public int getNotificationIcon() {
        // Devices on API 21 or later get the ic_logo drawable, and older ones get the app_logo
        // mipmap.
        return Build.VERSION.SDK_INT >= 21 ? R.drawable.ic_logo : R.mipmap.app_logo;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same Messenger binder, so all of them reach the one
        // MessageHandler.
        return this.messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        PushConnection.INSTANCE.disconnect();
        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock != null) {
            // The lock is released before the field is cleared, so a later start acquires a fresh
            // lock instead of reusing a released one.
            wakeLock.release();
        }
        this.wakeLock = null;
        this.powerManager = null;
        super.onDestroy();
    }

    @SuppressLint({"InvalidWakeLockTag"})
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            super.onStartCommand(intent, flags, startId);
            Log.d("msgsvc", "onStartCommand:" + intent);
            // The null check makes repeated starts reuse the held lock, so each start does not
            // acquire it again.
            if (this.wakeLock == null) {
                if (this.powerManager == null) {
                    this.powerManager = (PowerManager) getSystemService("power");
                }
                // 1 = PowerManager.PARTIAL_WAKE_LOCK
                this.wakeLock = this.powerManager != null ? this.powerManager.newWakeLock(1, "NewMessageServiceWakeLock") : null;
                if (this.wakeLock != null) {
                    this.wakeLock.acquire();
                }
            }
        } catch (Exception e) {
            // Any failure, including one from super.onStartCommand, is only logged, so the sticky
            // result below is still returned.
            Log.d("msgsvc", "onStartCommand:" + e.toString());
        }
        // START_STICKY
        return 1;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Disconnects on unbind, so the connection stays open only while a client is bound.
        PushConnection.INSTANCE.disconnect();
        return super.onUnbind(intent);
    }

    public final class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Only codes 1 and 2 do anything, and every other what value is ignored.
            int what = message.what;
            if (what == 1) {
                PushConnection.INSTANCE.connect();
            } else if (what == 2) {
                PushConnection.INSTANCE.disconnect();
            }
        }
    }
}
