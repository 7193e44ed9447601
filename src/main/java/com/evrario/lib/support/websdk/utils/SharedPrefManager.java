package com.evrario.lib.support.websdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrario.lib.support.websdk.NXWebManager;

public class SharedPrefManager {
    private static final String EXPIRED_KEY = "expired";
    private static final String SHAREDPREF_SETTING = "SHAREDPREF_SETTING";

    /**
     * Throws on a null or empty key. Only the String methods that return commit()'s result call
     * it; the others return silently instead.
     */
    public static void checkKey(String str) {
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException("key should not be null or empty");
        }
    }

    /**
     * Removes every key in the given file and blocks until commit() finishes; null is ignored.
     */
    public static void clearSharedPref(SharedPreferences sharedPreferences) {
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.clear();
        edit.commit();
    }

    /**
     * A null preferences object or an empty key returns the supplied default. A value stored under
     * another type still throws ClassCastException.
     */
    public static boolean getBoolean(SharedPreferences sharedPreferences, String str, boolean z) {
        return (sharedPreferences == null || TextUtils.isEmpty(str)) ? z : sharedPreferences.getBoolean(str, z);
    }

    public static int getInt(SharedPreferences sharedPreferences, String str, int i) {
        return (sharedPreferences == null || TextUtils.isEmpty(str)) ? i : sharedPreferences.getInt(str, i);
    }

    public static long getLong(SharedPreferences sharedPreferences, String str, long j) {
        return (sharedPreferences == null || TextUtils.isEmpty(str)) ? j : sharedPreferences.getLong(str, j);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. A null context or empty name yields null, not an exception.
     */
    private static SharedPreferences getSharedPreferences(Context context, String str) {
        if (context == null || TextUtils.isEmpty(str)) {
            return null;
        }
        return context.getSharedPreferences(str, 0);
    }

    public static String getStringInSharePref(String str, String str2) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // An empty key returns null even when str2 is non-null. Otherwise it reads the
        // SHAREDPREF_SETTING file through NXWebManager.instance.
        return getSystemSharedPref(NXWebManager.instance).getString(str, str2);
    }

    public static SharedPreferences getSystemSharedPref(Context context) {
        return getSharedPreferences(context, SHAREDPREF_SETTING);
    }

    public static void removeStringInSharedPref(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences.Editor edit = getSystemSharedPref(context).edit();
        edit.remove(str);
        edit.commit();
    }

    /**
     * Unlike removeStringInSharedPref, an empty key throws. Returns true only when commit() wrote
     * the change to storage.
     */
    public static boolean removeSync(String str) {
        checkKey(str);
        SharedPreferences.Editor edit = getSystemSharedPref(NXWebManager.instance).edit();
        edit.remove(str);
        return edit.commit();
    }

    public static void saveBooleanInSharePref(SharedPreferences sharedPreferences, String str, boolean z) {
        if (sharedPreferences == null || TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(str, z);
        // apply() updates memory at once and writes to disk later with no result. The Sync
        // variants use commit(), which blocks and reports success.
        edit.apply();
    }

    public static boolean saveBooleanInSharePrefSync(SharedPreferences sharedPreferences, String str, boolean z) {
        if (sharedPreferences == null || TextUtils.isEmpty(str)) {
            return false;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(str, z);
        return edit.commit();
    }

    /**
     * Blocks on commit() but discards its result.
     */
    public static void saveFloatInSharePrefSync(SharedPreferences sharedPreferences, String str, float f) {
        if (sharedPreferences == null || TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putFloat(str, f);
        edit.commit();
    }

    public static void saveIntInSharePref(SharedPreferences sharedPreferences, String str, int i) {
        if (sharedPreferences == null || TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(str, i);
        edit.apply();
    }

    public static void saveIntInSharePrefSync(SharedPreferences sharedPreferences, String str, int i) {
        if (sharedPreferences == null || TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(str, i);
        edit.commit();
    }

    /**
     * Only a null preferences object is skipped; the key is passed on unchecked, and the write
     * blocks on commit().
     */
    public static void saveLong(SharedPreferences sharedPreferences, String str, long j) {
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(str, j);
        edit.commit();
    }

    public static void saveLongInSharePref(SharedPreferences sharedPreferences, String str, long j) {
        if (sharedPreferences == null || TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(str, j);
        edit.apply();
    }

    public static void saveLongInSharePrefSync(SharedPreferences sharedPreferences, String str, long j) {
        if (sharedPreferences == null || TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(str, j);
        edit.commit();
    }

    /**
     * Uses apply(), so a failed write is not reported to the caller.
     */
    public static void saveStringInSharedPref(Context context, String str, String str2) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences.Editor edit = getSystemSharedPref(context).edit();
        edit.putString(str, str2);
        edit.apply();
    }

    /**
     * An empty key throws; returns commit()'s success flag.
     */
    public static boolean saveStringInSharedPrefSync(String str, String str2) {
        checkKey(str);
        SharedPreferences.Editor edit = getSystemSharedPref(NXWebManager.instance).edit();
        edit.putString(str, str2);
        return edit.commit();
    }
}
