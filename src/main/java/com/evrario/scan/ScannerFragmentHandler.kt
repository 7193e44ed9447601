/*
 * Runs the scan loop on the thread that owns this handler. Construction starts the decode thread
 * and camera preview, then asks for one preview frame routed to the decode thread's handler.
 * Replies either pass a result and optional bitmap to the fragment or request another frame after
 * a failed decode. quitSynchronously stops preview and ends the decode thread.
 */
package com.evrario.scan

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Message
import com.google.zxing.Result
import com.evrario.scan.camera.CameraManager
import com.evrario.scan.decode.DecodeThread

class ScannerFragmentHandler constructor(private val fragment: ScannerFragment, scannerOptions: ScannerOptions, private val cameraManager: CameraManager): Handler() {
    private enum class State {
        PREVIEW, SUCCESS, DONE
    }

    private val decodeThread = DecodeThread(cameraManager, this, scannerOptions.getDecodeOptions())
    private var state: State

    /**
     * State must be SUCCESS before restartPreview, which acts only from that state.
     */
    init {
        decodeThread.start()
        // 启动后就是识别成功状态，表示想拍就拍
        state = State.SUCCESS
        // 开始预览
        cameraManager.startPreview()
        // 重新开启预览
        restartPreview()
    }

    override fun handleMessage(message: Message) {
        when (message.what) {
            // restart preview
            0 ->
                // 重新启动预览
                restartPreview()

            // decode succeeded
            1 -> {
                // 表示启动识别成功了
                state = State.SUCCESS

                var barcode: Bitmap? = null
                var scaleFactor = 1.0f

                val bundle = message.data
                if (bundle != null) {
                    val compressedBitmap = bundle.getByteArray("barcode_bitmap")
                    if (compressedBitmap != null && compressedBitmap.isNotEmpty()) {
                        // Decoded into a mutable ARGB_8888 copy; the non-null assertion throws if
                        // the bytes are not a decodable image.
                        barcode = BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.size, null)!!.copy(
                            Bitmap.Config.ARGB_8888, true)
                    }
                    // A missing key yields 0, so scaleFactor becomes 0 rather than staying 1.0.
                    scaleFactor = bundle.getFloat("barcode_scaled_factor")
                }
                // 一旦识别成功，回调实现类的方法，一些参数通过实践传输过去
                fragment.handleDecodeResult(message.obj as Result, barcode, scaleFactor)
            }

            // decode failed
            2 -> {
                // We're decoding as fast as possible, so when one decode fails, start another.
                state = State.PREVIEW
                // Unlike restartPreview, this requests the next frame without checking state.
                cameraManager.requestPreviewFrame(decodeThread.handler!!, 5)
            }
        }
    }

    /***
     * 重启相机预览
     */
    private fun restartPreview() {
        // From PREVIEW or DONE nothing happens, so repeated restart messages add no extra frame
        // requests.
        if (state == State.SUCCESS) {
            // 预览状态
            state = State.PREVIEW
            // 相机请求预览帧回调 (5: decode)
            cameraManager.requestPreviewFrame(decodeThread.handler!!, 5)
            // 停止扫描
            fragment.resetViewfinder()
        }
    }

    fun quitSynchronously() {
        // 停止拍照
        state = State.DONE
        cameraManager.stopPreview()
        // 发出退出解码消息 (6: quit)
        val quit = Message.obtain(decodeThread.handler, 6)
        quit.sendToTarget()
        try {
            // Waits at most 500 ms, so the thread may still be running afterwards.
            decodeThread.join(500L)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(1)
        // Drops queued success and failure replies so the fragment gets no callback after
        // quitting.
        removeMessages(2)
    }
}
