/*
 * Checks QrConfig's encoder by rendering bitmaps and reading them back with ZXing's QRCodeReader:
 * plain content, a TEL-typed value that gains the tel: scheme, and an ADDRESSBOOK bundle that
 * becomes a MECARD record with its semicolons escaped.
 */
package com.evrario.scan

import android.app.Application
import android.graphics.Bitmap
import android.os.Bundle
import com.evrario.scan.encode.QrConfig
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QrEncodeTest {

    /**
     * Copies the bitmap's ARGB pixels row by row into a luminance source; HybridBinarizer
     * thresholds them and QRCodeReader returns the decoded text, throwing if it finds no code.
     */
    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun textAndTypedContentEncodeToAReadableQrCode() {
        val app = RuntimeEnvironment.getApplication()
        val plain = QrConfig.Builder(app).apply {
            setContent("SF1234567890")
            setMargin(0)
            setSize(240)
        }.build().encode()!!
        // With a margin of 0 the bitmap width equals the requested size of 240.
        assertEquals(240, plain.width)
        assertEquals("SF1234567890", decode(plain))

        val tel = QrConfig.Builder(app).apply { type = ParsedResultType.TEL; text = "95338"; setSize(240) }.build().encode()!!
        assertEquals("tel:95338", decode(tel))

        val card = QrConfig.Builder(app).apply {
            type = ParsedResultType.ADDRESSBOOK
            bundle = Bundle().apply { putString("name", "Li; Lei"); putString("phone", "13800000000") }
            setSize(300)
        }.build().encode()!!
        // The semicolon inside the name is escaped with a backslash because MECARD uses ';' to end
        // each field, and the record closes with a double semicolon.
        assertEquals("MECARD:N:Li\\; Lei;TEL:13800000000;;", decode(card))
    }
}
