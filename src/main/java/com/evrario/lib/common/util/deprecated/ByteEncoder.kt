package com.evrario.lib.common.util.deprecated

import android.util.Base64

object ByteEncoder {
    /**
     * 把二进制内容编码为 Base64 文本的字节，便于作为文本上传
     */
    fun encode(bytes: ByteArray): ByteArray = Base64.encode(bytes, Base64.NO_WRAP)
}
