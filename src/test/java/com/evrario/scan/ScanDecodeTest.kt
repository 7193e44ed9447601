package com.evrario.scan

import android.Manifest
import android.app.Application
import android.hardware.Camera
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.evrario.scan.camera.CameraManager
import com.evrario.scan.common.ScanResultType
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScanDecodeTest {
    class HostFragment : Fragment() {
        val containerId = View.generateViewId()
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) =
            FrameLayout(requireContext()).apply { id = containerId }
    }

    @Test
    fun aPreviewFrameWithAQrCodeReachesTheCallerAsTheDecodedText() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val host = HostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        val results = ArrayList<String>()
        val options = ScannerOptions.Builder().build()
        val scanner = ScanLauncher.launch(host, ScannerFragment::class.java, host.containerId, options, {
            results.add((it as ScanResultType.ScanSuccess).code); false
        })
        shadowOf(Looper.getMainLooper()).idle()
        val surfaceView = scanner.requireView().findViewById<SurfaceView>(R.id.surfaceView)
        scanner.surfaceCreated(surfaceView.holder)

        val manager = ScannerFragment::class.java.getDeclaredField("cameraManager").apply { isAccessible = true }.get(scanner) as CameraManager
        val camera = (CameraManager::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(manager) as com.evrario.scan.camera.open.OpenCamera).camera
        val w = manager.previewSize!!.x
        val h = manager.previewSize!!.y
        val rect = manager.getPreviewRect()!!
        // A portrait picture (h wide, w tall) with the code inside the scan frame, turned into the landscape preview.
        val portrait = ByteArray(w * h) { -1 }
        val size = minOf(rect.width(), rect.height())
        val matrix = QRCodeWriter().encode("SF1234567890", BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
        for (y in 0 until size) for (x in 0 until size) if (matrix[x, y]) portrait[(rect.top + y) * h + rect.left + x] = 0
        val frame = ByteArray(w * h * 3 / 2)
        for (y in 0 until h) for (x in 0 until w) frame[x + y * w] = portrait[x * h + (h - 1 - y)]
        shadowOf(camera).invokePreviewCallback(frame)

        repeat(200) {
            if (results.isEmpty()) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        }
        assertEquals(listOf("SF1234567890"), results)
    }
}
