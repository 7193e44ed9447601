package com.evrario.lib_android_uatu

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

object GZipUtil {
    const val GZIP_ENCODE_UTF_8 = "UTF-8"

    /**
     * 以给定编码压缩文本；空文本或编码错误时为 null
     */
    fun compress(content: String?, encoding: String): ByteArray? {
        if (content.isNullOrEmpty()) return null
        return try {
            val out = ByteArrayOutputStream()
            GZIPOutputStream(out).use { it.write(content.toByteArray(charset(encoding))) }
            out.toByteArray()
        } catch (e: Exception) {
            null
        }
    }
}
