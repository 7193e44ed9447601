/*
 * Watches connectivity broadcasts and asks CasLoginSdk to run initDeviceFinger again when the
 * network drops or switches, but only while no valid device id is stored in the login provider.
 * init records the current active network and, on Wi-Fi, its WifiInfo, then registers one shared
 * receiver instance. On repeat calls it unregisters that instance first. onReceive reads the new
 * active network and passes it to checkConnectionInfo, which compares it with the recorded state
 * through isNetworkChanged. The static fields hold that state between broadcasts, and
 * isNetworkChanged overwrites them whenever it reports a change.
 */
package com.solrodor.sdk_login.service.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "NetworkChangeReceiver";

    /**
     * The last network recorded. It is null after a disconnect, which makes the next comparison
     * report a change.
     */
    public static NetworkInfo currentNetworkInfo;
    public static WifiInfo currentWifiInfo;
    /**
     * Starts true so the first non-connected broadcast after init triggers initDeviceFinger. Later
     * ones trigger it only after a connected broadcast has set this back to true.
     */
    public static boolean wasConnected = true;
    /**
     * init sets this before registering the receiver, and checkConnectionInfo uses it to build the
     * provider URI.
     */
    private static Context appContext;
    /**
     * Kept so that repeated init calls can unregister it before registering it again, which keeps
     * a single registration.
     */
    private static NetworkChangeReceiver instance;

    public static void init(Context context) {
        appContext = context;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A failure here is only logged, and currentNetworkInfo keeps its previous value.
        try {
            currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            Log.e(LOG_TAG, "init: error: " + e);
        }
        // Wi-Fi details are captured only when the active network is Wi-Fi. Otherwise
        // currentWifiInfo keeps any earlier value.
        boolean isWifiEnabled = currentNetworkInfo != null && currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        if (isWifiEnabled) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            currentWifiInfo = wifiManager.getConnectionInfo();
        }
        if (null == instance) {
            instance = new NetworkChangeReceiver();
        } else {
            try {
                // Unregistering a receiver that is not registered throws an exception, which is
                // caught and logged here.
                context.unregisterReceiver(instance);
            } catch (Exception e) {
                Log.e(LOG_TAG, "init: e: " + e.getMessage());
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(instance, filter);
    }

    /**
     * Reads the stored id first and returns at once when it is valid, so network events have no
     * effect once an id is saved. Otherwise there are three triggers: no active network, a network
     * not in the CONNECTED state right after a connected one, or a connected network that
     * isNetworkChanged reports as new. A connected network with no change only sets wasConnected.
     */
    public void checkConnectionInfo(NetworkInfo networkInfo) {
        Uri uri = Uri.parse("content://" + appContext.getPackageName() + ".login.provider/" + DbOpenHelper.TABLE_NAME);
        Log.e(LOG_TAG, "checkConnInfo: uri: " + uri);
        Cursor cursor = appContext.getContentResolver().query(uri, new String[]{"_id", "name",
                "fgDeviceId"}, null, null, null);
        // The last row wins, as in CasLoginTaskHandlerNew.
        String fgDeviceId = "";
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id_ = cursor.getInt(0); //id
                String name = cursor.getString(1);
                fgDeviceId = cursor.getString(2);
                Log.e(LOG_TAG, "checkConnInfo: id: " + id_ + " name: " + name + " fgDeviceId: " + fgDeviceId);
            }
            cursor.close();
        }
        if (!CasLoginTaskHandlerNew.isInvalidDeviceId(fgDeviceId)) {//已拿到，不需要再去改变getDeviceId
            return;
        }
        if (networkInfo == null) {
            //断网的情况
            NetworkChangeReceiver.currentNetworkInfo = null;
            NetworkChangeReceiver.currentWifiInfo = null;
            Log.e(LOG_TAG, "checkConnInfo: ========================>1");
            CasLoginSdk.getInstance().initDeviceFinger();
        } else if (networkInfo.getDetailedState() != NetworkInfo.DetailedState.CONNECTED) {
            //断网的情况
            if (wasConnected) {
                NetworkChangeReceiver.currentNetworkInfo = null;
                NetworkChangeReceiver.currentWifiInfo = null;
                Log.e(LOG_TAG, "checkConnInfo: ========================>2");
                CasLoginSdk.getInstance().initDeviceFinger();
            }
            // Set after the check so that only the first of several non-connected broadcasts in a
            // row triggers.
            wasConnected = false;
        } else if (isNetworkChanged(appContext, networkInfo)) {
            Log.e(LOG_TAG, "checkConnInfo: ========================>3");
            CasLoginSdk.getInstance().initDeviceFinger();
            wasConnected = true;
        } else {
            wasConnected = true;
        }
    }

    /**
     * Returns false only when the new network matches the recorded one, and records the new
     * network each time it returns true. For Wi-Fi, a match needs the same BSSID, SSID and network
     * id, and a null on either side of a null WifiInfo counts as a change. Example: same SSID and
     * BSSID but network id 3 versus 5 returns true and stores the new WifiInfo. A change on
     * another network type leaves currentWifiInfo as it was.
     */
    public boolean isNetworkChanged(Context context, NetworkInfo networkInfo) {
        boolean isWifiEnabled = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        if (isWifiEnabled) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo newWifiInfo = wifiManager.getConnectionInfo();
            if (newWifiInfo != null && currentWifiInfo != null) {
                String currentBSSID = currentWifiInfo.getBSSID();
                String newBSSID = newWifiInfo.getBSSID();
                String currentSSID = currentWifiInfo.getSSID();
                String newSSID = newWifiInfo.getSSID();
                int currentNetworkId = currentWifiInfo.getNetworkId();
                int newNetworkId = newWifiInfo.getNetworkId();

                // These nested checks compare nullable strings so that null matches only null.
                if (currentBSSID != null) {
                    if (currentBSSID.equals(newBSSID)) {
                        if (currentSSID != null) {
                            if (currentSSID.equals(newSSID)) {
                                if (currentNetworkId == newNetworkId) {
                                    return false;
                                }
                            }
                        } else {
                            if (newSSID == null) {
                                if (currentNetworkId == newNetworkId) {
                                    return false;
                                }
                            }
                        }
                    }
                } else {
                    if (newBSSID == null) {
                        if (currentSSID != null) {
                            if (currentSSID.equals(newSSID)) {
                                if (currentNetworkId == newNetworkId) {
                                    return false;
                                }
                            }
                        } else {
                            if (newSSID == null) {
                                if (currentNetworkId == newNetworkId) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
            currentWifiInfo = newWifiInfo;
            currentNetworkInfo = networkInfo;
            return true;
        }
        // For networks other than Wi-Fi, a match needs the same type and subtype, and extra info
        // that is either equal or null on both sides. A null currentNetworkInfo makes both tests
        // false, so the first network after a disconnect always counts as changed.
        boolean extraNotChanged = currentNetworkInfo != null && currentNetworkInfo.getExtraInfo() != null &&
                networkInfo.getExtraInfo() != null && currentNetworkInfo.getExtraInfo().equals(networkInfo.getExtraInfo()) &&
                currentNetworkInfo.getSubtype() == networkInfo.getSubtype() && currentNetworkInfo.getType() == networkInfo.getType();
        if (extraNotChanged) {
            return false;
        } else {
            extraNotChanged = currentNetworkInfo != null && currentNetworkInfo.getExtraInfo() == null &&
                    networkInfo.getExtraInfo() == null &&
                    currentNetworkInfo.getSubtype() == networkInfo.getSubtype() && currentNetworkInfo.getType() == networkInfo.getType();
            if (extraNotChanged) {
                return false;
            } else {
                currentNetworkInfo = networkInfo;
                return true;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Skips the sticky broadcast delivered right after registration, because init has just
        // recorded the current state itself.
        if (isInitialStickyBroadcast()) {
            return;
        }
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) && context != null) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
                    (Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            try {
                // A failure leaves networkInfo null, which checkConnectionInfo treats as having no
                // network.
                networkInfo = connectivityManager.getActiveNetworkInfo();
            } catch (Exception e) {
                Log.e(LOG_TAG, "onReceive: e: " + e);
            }
            checkConnectionInfo(networkInfo);
        }
    }

}
