package com.evrario.extmse.driver.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import java.util.regex.Pattern

fun decodeBase64(raw: String): ByteArray {
    var s = raw
    // For a data URI such as "data:image/png;base64,AAAA", only the text after the first comma is
    // decoded. Anything after a second comma is dropped.
    if (s.contains(",")) {
        s = s.split(",")[1]
    }
    // Tries DEFAULT, then NO_WRAP, then URL_SAFE. If the last one fails, its exception reaches the
    // caller.
    try {
        return Base64.decode(s, Base64.DEFAULT)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    try{
        return Base64.decode(s, Base64.NO_WRAP)
    }catch (e: Exception){
        e.printStackTrace()
    }
    return Base64.decode(s, Base64.URL_SAFE)
}


/**
 * Returns null when decoding throws, and decodeByteArray also gives null for bytes that aren't an
 * image.
 */
fun String.base64ToBitmap(): Bitmap? {
    return try {
        val bytes = decodeBase64(this)
        val length = bytes.size
        val opts = BitmapFactory.Options()
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888
        BitmapFactory.decodeByteArray(bytes, 0, length, opts)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 *
 * 判断是否是一个整数。
 * <ul>
 * <li>如果是<code>null</code>则返回<code>false</code></li>
 * <li>如果是空字符串""则返回<code>false</code></li>
 * </ul>
 *
 * <pre>
 * isDigitsOnly(null) = false
 * isDigitsOnly("") = false
 * isDigitsOnly("  ") = false
 * isDigitsOnly("10010") = true
 * isDigitsOnly("10010.23") = false
 * isDigitsOnly("10 010") = false
 * isDigitsOnly("abc") = false
 * isDigitsOnly("10010A") = false
 * isDigitsOnly("一") = false
 * </pre>
 *
 * @param text 字符串
 * @return 如果是整数返回true,否则返回false
 */

fun isDigitsOnly(text: String?): Boolean {
    if (text == null || text.isEmpty()) {
        return false
    }
    // matches() requires the whole string to be ASCII 0-9. The empty string is rejected above
    // because "*" would match it.
    val pattern = Pattern.compile("[0-9]*")
    return pattern.matcher(text).matches()
}
