/*
 * Static helpers over Android SharedPreferences. Methods that take a SharedPreferences instance
 * return the default value or do nothing when that instance is null or the key is null or empty.
 * Methods that take a Context, or use NXWebManager.instance, target the private SHAREDPREF_SETTING
 * file opened by getSystemSharedPref. Writes ending in apply queue the change and return at once.
 * Writes ending in commit block until the change is stored, and some of them return that outcome.
 */
package com.evrario.lib.support.websdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrario.lib.support.websdk.NXWebManager;

public class SharedPrefManager {
    private static final String EXPIRED_KEY = "expired";
    /**
     * Name of the settings file that getSystemSharedPref opens in MODE_PRIVATE.
     */
    private static final String SHAREDPREF_SETTING = "SHAREDPREF_SETTING";

    /**
     * TextUtils.isEmpty counts both null and "" as empty, so either value throws. This lets the
     * sync methods that call it fail loudly instead of silently returning.
     */
    public static void checkKey(String key) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key should not be null or empty");
        }
    }

    /**
     * A null instance is a no-op. Otherwise clear plus commit removes every key in that file
     * synchronously.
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
     * Readers like this one and the next two return defaultValue without touching storage when the
     * instance is null or the key is empty. For example, getInt(prefs, "", 5) gives 5. Otherwise
     * they return the stored value, or defaultValue if the key is absent.
     */
    public static boolean getBoolean(SharedPreferences sharedPreferences, String key, boolean defaultValue) {
        return (sharedPreferences == null || TextUtils.isEmpty(key)) ? defaultValue : sharedPreferences.getBoolean(key, defaultValue);
    }

    public static int getInt(SharedPreferences sharedPreferences, String key, int defaultValue) {
        return (sharedPreferences == null || TextUtils.isEmpty(key)) ? defaultValue : sharedPreferences.getInt(key, defaultValue);
    }

    public static long getLong(SharedPreferences sharedPreferences, String key, long defaultValue) {
        return (sharedPreferences == null || TextUtils.isEmpty(key)) ? defaultValue : sharedPreferences.getLong(key, defaultValue);
    }

    /**
     * A null context or empty name yields null, not an exception.
     */
    private static SharedPreferences getSharedPreferences(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getStringInSharePref(String key, String defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // An empty key returns null even when defaultValue is non-null. Otherwise it reads the
        // SHAREDPREF_SETTING file through NXWebManager.instance.
        return getSystemSharedPref(NXWebManager.instance).getString(key, defaultValue);
    }

    /**
     * Resolves the shared settings file; a null context yields null through getSharedPreferences.
     */
    public static SharedPreferences getSystemSharedPref(Context context) {
        return getSharedPreferences(context, SHAREDPREF_SETTING);
    }

    /**
     * An empty key is a no-op. Otherwise the key is removed from the settings file with a blocking
     * commit.
     */
    public static void removeStringInSharedPref(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor edit = getSystemSharedPref(context).edit();
        edit.remove(key);
        edit.commit();
    }

    /**
     * Unlike removeStringInSharedPref, an empty key throws instead of returning. The method
     * returns commit's result, which is true when the removal was written to storage.
     */
    public static boolean removeSync(String key) {
        checkKey(key);
        SharedPreferences.Editor edit = getSystemSharedPref(NXWebManager.instance).edit();
        edit.remove(key);
        return edit.commit();
    }

    /**
     * apply gives no success flag, so this returns void. The Sync variant below uses commit and
     * returns false for a null instance or empty key.
     */
    public static void saveBooleanInSharePref(SharedPreferences sharedPreferences, String key, boolean value) {
        if (sharedPreferences == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static boolean saveBooleanInSharePrefSync(SharedPreferences sharedPreferences, String key, boolean value) {
        if (sharedPreferences == null || TextUtils.isEmpty(key)) {
            return false;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, value);
        return edit.commit();
    }

    /**
     * The write is blocking through commit, but its boolean result is discarded.
     */
    public static void saveFloatInSharePrefSync(SharedPreferences sharedPreferences, String key, float value) {
        if (sharedPreferences == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putFloat(key, value);
        edit.commit();
    }

    /**
     * Asynchronous int write; the next method performs the same write with a blocking commit.
     */
    public static void saveIntInSharePref(SharedPreferences sharedPreferences, String key, int value) {
        if (sharedPreferences == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static void saveIntInSharePrefSync(SharedPreferences sharedPreferences, String key, int value) {
        if (sharedPreferences == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Only a null instance is checked here. The key goes to putLong unchecked, unlike
     * saveLongInSharePref and saveLongInSharePrefSync, which also reject an empty key.
     */
    public static void saveLong(SharedPreferences sharedPreferences, String key, long value) {
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    /**
     * Asynchronous long write through apply.
     */
    public static void saveLongInSharePref(SharedPreferences sharedPreferences, String key, long value) {
        if (sharedPreferences == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    /**
     * Blocking long write through commit; the result is not returned.
     */
    public static void saveLongInSharePrefSync(SharedPreferences sharedPreferences, String key, long value) {
        if (sharedPreferences == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    /**
     * An empty key is a no-op. Otherwise the value is written to the settings file through the
     * given context, asynchronously with apply.
     */
    public static void saveStringInSharedPref(Context context, String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor edit = getSystemSharedPref(context).edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * Uses NXWebManager.instance as the context. An empty key throws through checkKey. The method
     * returns commit's result.
     */
    public static boolean saveStringInSharedPrefSync(String key, String value) {
        checkKey(key);
        SharedPreferences.Editor edit = getSystemSharedPref(NXWebManager.instance).edit();
        edit.putString(key, value);
        return edit.commit();
    }
}
