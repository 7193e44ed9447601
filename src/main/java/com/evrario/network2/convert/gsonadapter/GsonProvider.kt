/*
 * Holds the single Gson instance the network module shares.
 */
package com.evrario.network2.convert.gsonadapter

import com.google.gson.Gson

/**
 * 网络模块共用的 Gson
 */
object GsonProvider {
    @JvmStatic
    val gson: Gson = Gson()
}
