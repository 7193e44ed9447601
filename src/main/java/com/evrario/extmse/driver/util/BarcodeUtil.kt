package com.evrario.extmse.driver.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter

/**
 * Code 128 barcodes for the printed labels: black bars on white, the given size in pixels.
 * displayCode draws the text under the bars; an empty content gives null.
 */
object BarcodeUtil {
    fun createBarcodeBitmap(context: Context, contents: String, width: Int, height: Int, displayCode: Boolean): Bitmap? {
        if (contents.isEmpty()) return null
        val textHeight = if (displayCode) height / 3 else 0
        val matrix = MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, width, height - textHeight, mapOf(EncodeHintType.MARGIN to 0))
        val bitmap = Bitmap.createBitmap(matrix.width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) if (matrix[x, y]) bitmap.setPixel(x, y, Color.BLACK)
        if (displayCode) {
            val paint = android.graphics.Paint().apply { textSize = textHeight * 0.8f; textAlign = android.graphics.Paint.Align.CENTER }
            android.graphics.Canvas(bitmap).drawText(contents, matrix.width / 2f, height - textHeight * 0.2f, paint)
        }
        return bitmap
    }
}
