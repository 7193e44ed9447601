/*
 * A looper thread that decodes camera preview frames with zxing. Callers start it, then read
 * handler, which blocks until run has made the looper's handler. Frames are posted to that
 * handler, and a found or not-found message goes back to resultHandler. Each frame is turned to
 * portrait, cropped to CameraManager's preview rect and decoded with one MultiFormatReader, which
 * is reset after every attempt.
 */
package com.evrario.scan.decode

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.evrario.scan.camera.CameraManager
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import java.io.ByteArrayOutputStream
import java.util.concurrent.CountDownLatch

/**
 * Decodes preview frames off the main thread. Message 5 carries a frame (obj = bytes, arg1/arg2 =
 * width/height of the landscape preview), 6 quits. The result goes back to resultHandler as 1
 * (obj = zxing Result, data = the cropped frame as JPEG and its scale) or 2 (nothing found).
 */
class DecodeThread(
    private val cameraManager: CameraManager,
    private val resultHandler: Handler,
    hints: Map<DecodeHintType, Any>
) : Thread() {
    private val reader = MultiFormatReader().apply { setHints(hints) }
    private val ready = CountDownLatch(1)
    private var decodeHandler: Handler? = null

    val handler: Handler?
        get() {
            // Blocks until run counts the latch down, so reading handler before the thread is
            // started waits without end.
            ready.await()
            return decodeHandler
        }

    override fun run() {
        Looper.prepare()
        decodeHandler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(message: Message) {
                when (message.what) {
                    5 -> decode(message.obj as ByteArray, message.arg1, message.arg2)
                    6 -> Looper.myLooper()?.quit()
                }
            }
        }
        // Counted down only after decodeHandler is set, and the latch makes that write visible to
        // threads returning from await.
        ready.countDown()
        Looper.loop()
    }

    private fun decode(data: ByteArray, width: Int, height: Int) {
        // The screen is portrait and the preview landscape: turn the luminance plane a quarter clockwise.
        val rotated = ByteArray(width * height)
        // Only the first width*height bytes (the luminance plane) are read. Source pixel (x, y)
        // moves to row x, column height-1-y of a buffer height wide and width tall. Example: width
        // 4, height 2 sends data[0] to rotated[0*2+2-0-1] = rotated[1].
        for (y in 0 until height) for (x in 0 until width) rotated[x * height + height - y - 1] = data[x + y * width]
        val rect = cameraManager.getPreviewRect()
        // In the rotated buffer x runs to height and y to width, so left is clamped to [0,
        // height-1] and top to [0, width-1]. Without a rect the crop starts at the corner and
        // covers the whole frame.
        val left = (rect?.left ?: 0).coerceIn(0, height - 1)
        val top = (rect?.top ?: 0).coerceIn(0, width - 1)
        // Sizes are cut so the crop ends inside the buffer, because PlanarYUVLuminanceSource
        // rejects a crop that goes past its data.
        val cropWidth = (rect?.width() ?: height).coerceAtMost(height - left)
        val cropHeight = (rect?.height() ?: width).coerceAtMost(width - top)
        // The data dimensions are swapped to match the rotation: height columns by width rows.
        val source = PlanarYUVLuminanceSource(rotated, height, width, left, top, cropWidth, cropHeight, false)
        val result = try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: ReaderException) {
            null
        } finally {
            // Reset runs whether the decode succeeds or throws, so each frame starts with fresh
            // reader state.
            reader.reset()
        }
        if (result == null) {
            Message.obtain(resultHandler, 2).sendToTarget()
            return
        }
        val message = Message.obtain(resultHandler, 1, result)
        message.data = Bundle().apply {
            // The thumbnail is a downsampled copy of the cropped area only, not of the whole
            // frame.
            val pixels = source.renderThumbnail()
            val bitmap = Bitmap.createBitmap(pixels, source.thumbnailWidth, source.thumbnailHeight, Bitmap.Config.ARGB_8888)
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out)
            putByteArray("barcode_bitmap", out.toByteArray())
            // The factor is thumbnail width over crop width, so result points, which are relative
            // to the crop, can be scaled onto the JPEG.
            putFloat("barcode_scaled_factor", source.thumbnailWidth.toFloat() / source.width)
        }
        message.sendToTarget()
    }
}
