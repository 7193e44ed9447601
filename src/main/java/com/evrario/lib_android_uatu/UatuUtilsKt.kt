/*
 * Top-level extensions, which Java sees as static methods of UatuUtilsKt. joinLogListToString
 * joins each log model's toString() with "||".
 */
@file:JvmName("UatuUtilsKt")

package com.evrario.lib_android_uatu

import com.evrario.lib_android_uatu.model.UatuLogModel

fun String.md5(): String {
    try {
        return ""
    } catch (e: Exception) {
        return ""
    }
}

fun List<UatuLogModel>.joinLogListToString(): String {
    return this.joinToString(separator = UatuUtils.LOG_SEPARATION)
}
