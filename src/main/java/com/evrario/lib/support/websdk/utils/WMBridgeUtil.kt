/*
 * Reads a text file from the app's assets into one string.
 */
package com.evrario.lib.support.websdk.utils

import android.content.Context
import android.content.res.AssetManager
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

object WMBridgeUtil {

    /**
     * Lines are joined without their line terminators, so an asset containing "a\nb" comes back as
     * "ab". If opening or reading throws, the exception is discarded and whatever was read so far
     * is returned, which is an empty string when the asset cannot be opened.
     */
    fun readFromAssert(fileName: String, context: Context): String {
        val stringBuilder = StringBuilder()
        var inputStream: InputStream? = null
        var inputStreamReader: InputStreamReader? = null
        var bufferedReader: BufferedReader? = null
        try {
            inputStream = context.resources.assets.open(fileName, AssetManager.ACCESS_RANDOM)
            inputStreamReader = InputStreamReader(inputStream)
            bufferedReader = BufferedReader(inputStreamReader)

            var s = bufferedReader.readLine()
            while (s != null) {
                stringBuilder.append(s)
                s = bufferedReader.readLine()
            }
        } catch (e: Exception) {
            e.message
        } finally {
            try {
                inputStreamReader?.close()
                inputStream?.close()
                bufferedReader?.close()
            } catch (e: Exception) {
                e.message
            }
        }
        return stringBuilder.toString()
    }
}
