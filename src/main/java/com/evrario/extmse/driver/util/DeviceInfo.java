/*
 * Gathers device details once per process. The first getInstance call builds the singleton and
 * runs init, which reads Wi-Fi, telephony and settings data to settle deviceId; later calls return
 * that instance and ignore their Context. getVersionName, getModel and getSystemVersion read fresh
 * values on every call.
 */
package com.evrario.extmse.driver.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceInfo {
    private static DeviceInfo instance;
    private Context context;

    private String deviceId;
    private String imei;
    private String androidId;
    private String macAddress;

    private DeviceInfo(Context context) {
        // Keeps the application context rather than the caller's, so the static instance does not
        // hold an Activity alive.
        this.context = context.getApplicationContext();
        this.init();
    }

    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    private void init() {
        // Must run before loadDeviceIds, because macAddress is the last fallback for deviceId and
        // would still be null otherwise.
        this.loadWifiInfo();
        this.loadDeviceIds();
        this.loadPackageInfo();
        this.loadAppLabel();
        this.loadNetworkInfo();
    }

    private void loadAppLabel() {
        final PackageManager pm = context.getPackageManager();
        try {
            String appLabel = (String)pm
                .getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadDeviceIds() {
            this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    // Throws SecurityException without the phone-state permission; the catch
                    // swallows it and leaves imei null, so the fallback moves on to the next
                    // source.
                    imei = tm.getDeviceId();
                } catch (Exception e) {
                } 
            }
            // fall back from IMEI to Android ID to MAC address
           if (TextUtils.isEmpty(deviceId)) {
               deviceId = imei;
           }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = androidId;
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = macAddress;
            }
    }

    private void loadWifiInfo() {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo != null) {
            macAddress = wifiInfo.getMacAddress();
            int ip = wifiInfo.getIpAddress();
        }
    }

    private void loadPackageInfo() {
        final PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                String name = info.packageName;
                int versionCode = info.versionCode;
                String versionName = info.versionName;
            }
        } catch (Exception e) {
        }
    }

    private void loadNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns null when no network is active, hence the check.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            info.getType();
        }

    }

    /**
     * Looks the version up again on each call and returns "1.0.0" if the lookup throws.
     */
    public String getVersionName() {
        try {
            PackageInfo info  = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "1.0.0";
        }
    }

    public String getModel() {
        return android.os.Build.MODEL;
    }

    public String getSystemVersion() {
        // Joins the API level and the release name with a comma; for example, API 30 on Android 11
        // gives "30,11".
        return Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
    }
}
