/*
 * Converts between JSON text and objects with Gson while swallowing errors: a null or unparsable
 * input gives null, and a null value or failed serialization gives an empty string.
 */
package com.evrario.lib.support.websdk.utils

import com.google.gson.Gson
import java.lang.reflect.Type

class GsonConverter<T> : Converter<T> {
    companion object {
        /**
         * Turns a null into an empty string, so to never returns null.
         */
        fun avoidNull(text: String?) = text ?: ""
    }

    override fun from(json: String?, clazz: Class<out T>): T? {
        return if (json == null) {
            null
        } else {
            try {
                Gson().fromJson<T>(json, clazz as Type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    override fun to(value: T?): String =
        if (value == null) ""
        else try {
            avoidNull(Gson().toJson(value))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
}
