/*
 * Persists objects as JSON in a preference store named lib_websdk via Gson, both created lazily;
 * read needs the key and a class matching what write stored.
 */
package com.evrario.lib.support.websdk

import android.util.Log
import app.prefs.PrefsStore
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

object Repository {

    private val sharedPreference by lazy {
        PrefsStore(spName = "lib_websdk")
    }

    private val gson by lazy {
        Gson()
    }

    fun <T> read(key: String, clazz: Class<T>): T? {
        val data = sharedPreference.getString(key)
        var result: T? = null
        try {
            // Malformed JSON is logged and read returns null rather than throwing.
            result = gson.fromJson<T>(data, clazz)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            Log.e("Repository read error", "${e.message}")
        }
        return result
    }

    fun <T> write(key: String, data: T) {
        val value = gson.toJson(data)
        sharedPreference.putString(key, value)
    }
}
