package com.evrario.lib.support.websdk.utils

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * Converts between JSON strings and T with Gson; failures never throw, they come back as null or
 * "".
 */
class GsonConverter<T> : Converter<T> {
    companion object {
        fun avoidNull(str: String?) = str ?: ""
    }

    override fun from(str: String?, clazz: Class<out T>): T? {
        return if (str == null) {
            null
        } else {
            try {
                // Any parse error yields null, same as null input.
                Gson().fromJson<T>(str, clazz as Type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    override fun to(t: T?): String =
        if (t == null) ""
        else try {
            avoidNull(Gson().toJson(t))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
}
