/*
 * Push message model that serializes through the shared Gson provider. ext holds JSON decoded on
 * demand into a caller-chosen type.
 */
package com.evrario.sfmixpush.modle

import com.google.gson.Gson
import com.evrario.network2.convert.gsonadapter.GsonProvider
import java.io.Serializable

class Message : Serializable {
    var title: String? = null
    var sound: String? = null
    var mid: String? = null
    var message: String? = null
    var ext: String? = null

    override fun toString(): String {
        return gson.toJson(this)
    }

    companion object {
        private val gson: Gson by lazy {
            GsonProvider.gson
        }

        /**
         * Any exception while parsing yields null instead of propagating.
         */
        fun fromJson(json: String?): Message? {
            return try {
                return gson.fromJson(json, Message::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }


    /**
     * A missing or malformed ext yields null, so callers must handle absence.
     */
    fun <T> getTheExtSafely(clazz: Class<T>): T? {
        return try {
            gson.fromJson(ext, clazz)
        } catch (e: Exception) {
            null
        }
    }
}
