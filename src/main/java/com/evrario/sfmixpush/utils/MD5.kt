/*
 * Converts bytes to hex text and computes an MD5 digest rendered in that same hex format, so toMD5
 * depends on toHexString for its output.
 */
package com.evrario.sfmixpush.utils

import android.annotation.SuppressLint

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object MD5 {

    @SuppressLint("DefaultLocale")
    fun toHexString(data: ByteArray, separator: String, isCapital: Boolean): String {
        val stringBuilder = StringBuilder()
        for (byte in data) {
            // Masking with 0xFF makes a negative byte such as -1 give "ff" instead of a
            // sign-extended value.
            var temp = Integer.toHexString(byte.toInt() and 0xFF)
            if (isCapital) {
                temp = temp.toUpperCase()
            }
            // Values below 16, such as 0x0A giving "a", are padded to "0a" so every byte takes two
            // characters.
            if (temp.length == 1) {
                stringBuilder.append("0")
            }
            stringBuilder.append(temp)
            // The separator follows every byte, including the last one.
            stringBuilder.append(separator)
        }
        return stringBuilder.toString()
    }

    fun toMD5(data: ByteArray, isCapital: Boolean): String {
        try {
            return toHexString(MessageDigest.getInstance("MD5").let {
                it.reset()
                it.update(data)
                it.digest()
            }, "", isCapital)
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        }
    }
}
