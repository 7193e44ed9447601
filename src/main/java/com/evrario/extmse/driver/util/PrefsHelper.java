/*
 * Reads and writes string values in two app-private SharedPreferences files, one for addresses and
 * one for settings, both opened through openPrefs. Methods without a Context parameter use the
 * application instance from SfApplication. Key checks differ: the getters return null on an empty
 * key, putSettingValue silently skips it, and the save and remove methods throw through
 * requireKey. The save and remove methods use commit and return whether the write reached storage,
 * while putSettingValue uses apply, which writes in the background and reports nothing.
 */
package com.evrario.extmse.driver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrario.extmse.driver.SfApplication;

public class PrefsHelper {

    public static SharedPreferences getAddressPrefs(Context context) {
        return openPrefs(context, "SHAREDPREF_ADDRESS");
    }

    /**
     * Returns null for a null context or empty name, so callers that call methods on the result
     * need a non-null context.
     */
    private static SharedPreferences openPrefs(Context context, String name) {
        if ((context == null) || (TextUtils.isEmpty(name))) {
            return null;
        }
        // Only this app can read the file.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * An empty key returns null rather than the default; an absent key returns the default.
     */
    public static String getAddressValue(String key, String defalut) {

        if (TextUtils.isEmpty(key)) {
            return null;
        }
        SharedPreferences sp = getAddressPrefs(SfApplication.Companion.getInstance());
        return sp.getString(key, defalut);
    }

    public static void putSettingValue(Context context, String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = getSettingPrefs(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void requireKey(String key) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key should not be null or empty");
        }
    }

    public static SharedPreferences getSettingPrefs(Context context) {
        return openPrefs(context, "SHAREDPREF_SETTING");
    }

    public static String getSettingValue(String key, String defalut) {

        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return getSettingPrefs(SfApplication.Companion.getInstance()).getString(key, defalut);
    }

    public static boolean removeSettingValue(String key) {
        requireKey(key);
        SharedPreferences.Editor editor = getSettingPrefs(SfApplication.Companion.getInstance()).edit();
        editor.remove(key);
        return editor.commit();
    }

    public static boolean saveAddressValue(String key, String value) {
        requireKey(key);
        SharedPreferences.Editor editor = getAddressPrefs(SfApplication.Companion.getInstance()).edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean saveSettingValue(String key, String value) {
        requireKey(key);
        SharedPreferences.Editor editor = getSettingPrefs(SfApplication.Companion.getInstance()).edit();
        editor.putString(key, value);
        return editor.commit();
    }

}
