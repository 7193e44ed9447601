/*
 * Reads a string field, turning any exception, such as a missing key, into null.
 */
package com.evrario.lib.support.websdk.exception

import org.json.JSONObject

/**
 * 获取字符串或返回null
 */
internal fun JSONObject.getStringOrNull(key: String): String? {
    return try {
        this.getString(key)
    } catch (e: Exception) {
        null
    }
}
