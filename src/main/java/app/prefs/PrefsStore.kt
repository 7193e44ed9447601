/*
 * Wraps one named SharedPreferences file in private mode; the context defaults to
 * BaseApplication.context. Reads go straight to prefs. Writes go through one Editor that is made
 * at construction and kept for the store's life, and each put ends in apply. The new value is
 * visible to reads at once and is written to disk in the background.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.base.BaseApplication

class PrefsStore(context: Context = BaseApplication.context, spName: String) {
    private val prefs: SharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
    private val editor: SharedPreferences.Editor = prefs.edit()

    init {
        editor.apply()
    }

    fun getLong(key: String, defValue: Long) = prefs.getLong(key, defValue)

    fun getString(key: String, defValue: String? = null) = prefs.getString(key, defValue)

    fun getBoolean(key: String, defValue: Boolean) = prefs.getBoolean(key, defValue)

    /**
     * apply returns Unit, so these setters give the caller no success flag, unlike commit.
     */
    fun putLong(key: String, value: Long) = editor.putLong(key, value).apply()

    fun putString(key: String, value: String?) = editor.putString(key, value).apply()

    fun putBoolean(key: String, value: Boolean) = editor.putBoolean(key, value).apply()

}
