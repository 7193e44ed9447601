/*
 * Owns at most one Camera at a time, from openDriver until closeDriver, and drives it for the
 * scanner. openDriver picks a back-facing camera, binds the preview surface and records the
 * preview size. startPreview and stopPreview toggle the preview, and requestPreviewFrame hands one
 * frame to a Handler. It also computes the scan frame in screen pixels and maps it into preview
 * pixels, caching both until closeDriver. Every public fun is @Synchronized on the instance, so
 * the decode thread can read the preview rect while the UI thread opens or closes the camera.
 */
package com.evrario.scan.camera

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.hardware.Camera
import android.os.Handler
import android.view.SurfaceHolder
import android.view.WindowManager
import com.evrario.scan.ScannerOptions
import com.evrario.scan.camera.open.CameraFacing
import com.evrario.scan.camera.open.OpenCamera
import java.io.IOException

/**
 * Opens the back camera, runs its preview on the given surface and hands single preview frames to
 * a handler; also holds the scan frame (screen coordinates) and the same frame in preview pixels.
 */
@Suppress("DEPRECATION")
class CameraManager(private val context: Context, private val options: ScannerOptions) {
    private var camera: OpenCamera? = null
    private var previewing = false
    private var framingRect: Rect? = null
    private var previewRect: Rect? = null

    val isOpen: Boolean get() = camera != null

    var previewSize: Point? = null
        private set

    @Synchronized
    @Throws(IOException::class)
    fun openDriver(holder: SurfaceHolder) {
        // A second call while a camera is open does nothing and keeps the first surface.
        if (camera != null) return
        val count = Camera.getNumberOfCameras()
        if (count == 0) throw IOException("no camera")
        val info = Camera.CameraInfo()
        // Falls back to camera 0 when no camera faces back.
        var id = 0
        for (i in 0 until count) {
            Camera.getCameraInfo(i, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) { id = i; break }
        }
        // Re-reads the info for id because, after a loop with no match, info still holds the last
        // camera's data rather than camera 0's.
        Camera.getCameraInfo(id, info)
        val opened = Camera.open(id) ?: throw IOException("camera $id did not open")
        val facing = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) CameraFacing.FRONT else CameraFacing.BACK
        camera = OpenCamera(id, opened, facing, info.orientation)
        opened.setPreviewDisplay(holder)
        // The camera's current preview size is taken as it is, without choosing a size; decoding
        // and rect mapping both rely on this value.
        val size = opened.parameters.previewSize
        previewSize = Point(size.width, size.height)
    }

    @Synchronized
    fun closeDriver() {
        camera?.camera?.release()
        camera = null
        // Dropping the cached rects makes the next open recompute them against the new camera's
        // preview size.
        previewing = false
        framingRect = null
        previewRect = null
    }

    @Synchronized
    fun startPreview() {
        val c = camera ?: return
        // The flag keeps a repeated call from starting the preview twice.
        if (!previewing) { c.camera.startPreview(); previewing = true }
    }

    @Synchronized
    fun stopPreview() {
        val c = camera ?: return
        // The pending one-shot callback is cleared first, so no frame is delivered after the
        // preview stops.
        if (previewing) { c.camera.setOneShotPreviewCallback(null); c.camera.stopPreview(); previewing = false }
    }

    @Synchronized
    fun setTorch(on: Boolean) {
        val c = camera?.camera ?: return
        val parameters = c.parameters
        val mode = if (on) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
        // An unsupported mode, or a null list when the camera has no flash, leaves the parameters
        // untouched.
        if (parameters.supportedFlashModes?.contains(mode) == true) {
            parameters.flashMode = mode
            c.parameters = parameters
        }
    }

    /** The next preview frame goes to handler as message what, obj = frame bytes, arg1/arg2 = width/height. */
    @Synchronized
    fun requestPreviewFrame(handler: Handler, what: Int) {
        val c = camera ?: return
        if (!previewing) return
        // One-shot, so each call yields at most one frame and the caller must ask again for the
        // next. arg1 and arg2 come from the previewSize recorded at open, not from the frame.
        c.camera.setOneShotPreviewCallback { data, _ ->
            val size = previewSize
            if (size != null) handler.obtainMessage(what, size.x, size.y, data).sendToTarget()
        }
    }

    /** The scan frame on screen, centred: the size in dp that the callers give through setFrameRatio, else a square scanRectWidth dp wide. */
    @Synchronized
    fun getFramingRect(): Rect? {
        // The rect is only computed and cached while a camera is open. Example: scanRectWidth 250,
        // density 3, screen 1080x1920 and no ratios give width min(750,1080)=750 and height 750,
        // so left=(1080-750)/2=165 and top=(1920-750)/2=585.
        if (framingRect == null) {
            if (camera == null) return null
            val screen = screenSize()
            val density = context.resources.displayMetrics.density
            // When positive, frameWidthRatio and frameHeightRatio are multiplied by density like
            // dp sizes, and each side is clamped to the screen.
            val width = minOf(((if (options.frameWidthRatio > 0) options.frameWidthRatio else options.scanRectWidth) * density).toInt(), screen.x)
            val height = if (options.frameHeightRatio > 0) minOf((options.frameHeightRatio * density).toInt(), screen.y) else width
            val left = (screen.x - width) / 2
            val top = (screen.y - height) / 2
            framingRect = Rect(left, top, left + width, top + height)
        }
        return framingRect
    }

    /** The scan frame in preview pixels; the preview runs in landscape, so screen x and y swap. */
    @Synchronized
    fun getPreviewRect(): Rect? {
        if (previewRect == null) {
            val frame = getFramingRect() ?: return null
            val preview = previewSize ?: return null
            val screen = screenSize()
            val rect = Rect(frame)
            // Integer division truncates. Example: frame (165,585,915,1335), preview 1280x720 and
            // screen 1080x1920 give left 165*720/1080=110, right 610, top 585*1280/1920=390 and
            // bottom 890, in the rotated frame that DecodeThread crops.
            rect.left = frame.left * preview.y / screen.x
            rect.right = frame.right * preview.y / screen.x
            rect.top = frame.top * preview.x / screen.y
            rect.bottom = frame.bottom * preview.x / screen.y
            previewRect = rect
        }
        return previewRect
    }

    private fun screenSize(): Point {
        val point = Point()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(point)
        return point
    }
}
