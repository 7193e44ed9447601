/*
 * Reads and writes strings in one private SharedPreferences file named "SHAREDPREF_SETTING", found
 * through PassManager's application. Until PassManager is initialized, getPrefs returns null and
 * putString does nothing.
 */
package com.evrario.pass.ui.util

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.evrario.pass.ui.PassManager

internal class PrefsHelper {
    companion object {
        private fun getPrefs(prefsName: String): SharedPreferences? {
            if (prefsName.isEmpty() || !PassManager.isInitialized()) {
                return null
            }
            return PassManager.instance.application.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        }

        fun getSettingPrefs(): SharedPreferences? {
            return getPrefs("SHAREDPREF_SETTING")
        }

        fun getString(key: String, def: String): String {
            if (TextUtils.isEmpty(key)) {
                return def
            }
            // An empty key returns def before the prefs are touched. A null stored result becomes
            // "" rather than def.
            return getSettingPrefs()!!.getString(key, def) ?: ""
        }

        fun putString(key: String, value: String) {
            if (key.isEmpty()) {
                return
            }

            if (!PassManager.isInitialized()) {
                return
            }

            val edit = getSettingPrefs()!!.edit()
            edit.putString(key, value)
            // apply commits to memory at once and writes to disk asynchronously.
            edit.apply()
        }
    }
}
