package com.evrario.scan.decode

import android.graphics.BitmapFactory
import com.evrario.scan.common.ScanResultType
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

/** Decodes a code from a picture file (the album pick) and hands the outcome to the scan callback. */
object ImageDecoder {
    fun decodeFile(path: String, callback: ((ScanResultType) -> Boolean)?) {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        // Large photos are read at a reduced size; about 1000 px on the long side is enough for a code.
        val sample = maxOf(1, maxOf(bounds.outWidth, bounds.outHeight) / 1000)
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
        if (bitmap == null) {
            callback?.invoke(ScanResultType.ScanError("image not readable: $path"))
            return
        }
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        try {
            val hints = mapOf(DecodeHintType.TRY_HARDER to true)
            val result = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), hints)
            callback?.invoke(ScanResultType.ScanSuccess(result.text))
        } catch (e: NotFoundException) {
            callback?.invoke(ScanResultType.ScanError("no code found"))
        }
    }
}
