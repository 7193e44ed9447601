package com.evrario.upgrade.network.gsonadapter

import com.google.gson.Gson

/**
 * The one Gson instance of the upgrade library.
 */
object GsonProvider {
    private val gson = Gson()

    fun getGson(): Gson = gson
}
