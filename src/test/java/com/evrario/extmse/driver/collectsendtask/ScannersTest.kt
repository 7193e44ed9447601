/*
 * Drives the waybill, product and camera scanners inside a signed-in test host. Each test checks
 * what a scanner hands to its caller's callback and whether it then closes. A scanner fragment is
 * started from a DeliverTestHost.Host and fed a code through one input path: the manual input
 * dialog, a scanner-service broadcast, or a built camera preview frame. Most tests then wait until
 * the host is the top fragment again. Sign-in runs before each test, and the backend server is
 * stopped after it.
 */
package com.evrario.extmse.driver.collectsendtask

import android.Manifest
import android.content.Intent
import android.hardware.Camera
import android.view.SurfaceView
import com.evrario.extmse.driver.HomeStart.withChildren
import com.evrario.extmse.driver.collectsendtask.scan.ScanActivityFragment
import com.evrario.scan.ScannerFragment
import com.evrario.scan.camera.CameraManager
import com.evrario.scan.camera.open.OpenCamera
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import android.view.View
import org.robolectric.shadows.ShadowBuild
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import backend.BackendServer
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.idle
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.view
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.waitFor
import com.evrario.extmse.driver.collectsendtask.scan.PowerfulScanFragment
import com.evrario.extmse.driver.collectsendtask.scan.ProductScanType
import com.evrario.extmse.driver.collectsendtask.scan.WaybillScanFragment
import com.evrario.lib.nxdesign.dialog.input.InputConfirmDialog
import me.yokeyword.fragmentation.SupportHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The scanners' manual input, handing the code back to the screen that opened them. */
@RunWith(RobolectricTestRunner::class)
class ScannersTest {
    @Before
    fun start() = DeliverTestHost.signIn()

    @After
    fun stop() = BackendServer.stop()

    /** Types [code] into the manual input dialog that [page]'s input button opens and confirms it. */
    private fun typeIn(activity: FragmentActivity, page: View, code: String) {
        page.findViewById<View>(R.id.inputIv).performClick()
        idle()
        // Takes the last InputConfirmDialog in the activity's fragment list, which is the one
        // added most recently, because a test may type in more than once.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<InputConfirmDialog>().last().requireDialog()
        dialog.findViewById<EditText>(R.id.et_dialog_input_confirm).setText(code)
        // The second child of the dialog's menu layout is the button clicked to confirm. Only the
        // index picks it, so reordering the menu would click a different button.
        dialog.findViewById<ViewGroup>(R.id.menulayout).getChildAt(1).performClick()
        idle()
    }

    @Test
    fun aWaybillTypedInIsHandedBackInTheTasksOwnSpelling() {
        var scanned: String? = null
        val host = DeliverTestHost.Host()
        val activity = DeliverTestHost.show(host)
        // The scanner gets the task's waybill list. In this test a code outside the list leaves
        // the scanner open, and a match is handed back as the list spells it.
        val scan = WaybillScanFragment.create(arrayListOf("SF1000000001")) { scanned = it }
        host.start(scan)
        idle()
        typeIn(activity, scan.requireView(), "SF1000000009")
        // SF1000000009 is not in the list, so nothing is handed back and the scanner stays on top.
        assertTrue(SupportHelper.getTopFragment(activity.supportFragmentManager) === scan)
        // The lower-case input still matches SF1000000001, and the callback receives the
        // upper-case form from the list.
        typeIn(activity, scan.requireView(), "sf1000000001")
        assertEquals("SF1000000001", scanned)
        waitFor { SupportHelper.getTopFragment(activity.supportFragmentManager) === host }
    }

    @Test
    fun aWaybillFromTheLaserGunReachesTheCaller() {
        // The device model is set before the scanner starts. The broadcast below carries the code
        // with a trailing newline, which the asserted value does not have.
        ShadowBuild.setModel("HHT7A")
        var scanned: String? = null
        val host = DeliverTestHost.Host()
        val activity = DeliverTestHost.show(host)
        host.start(WaybillScanFragment.create(arrayListOf("SF1000000001")) { scanned = it })
        idle()
        activity.sendBroadcast(Intent("com.android.server.scannerservice.broadcast").putExtra("scannerdata", "SF1000000001\n"))
        waitFor { scanned != null }
        assertEquals("SF1000000001", scanned)
        waitFor { SupportHelper.getTopFragment(activity.supportFragmentManager) === host }
    }

    @Test
    fun aThermometerTypedInIsCheckedByTheServerAndHandedBack() {
        var codes: List<String>? = null
        val host = DeliverTestHost.Host()
        val activity = DeliverTestHost.show(host)
        // Uses the Thermometer type for task CT1001. The callback receives the confirmed items,
        // and only their codes are kept.
        val scan = PowerfulScanFragment.newInstance("CT1001", "", arrayListOf(), ProductScanType.Thermometer, arrayListOf()) { list, _ -> codes = list.map { it.code } }
        host.start(scan)
        idle()
        typeIn(activity, scan.requireView(), "TG0001")
        // The typed code becomes a result row only after the server's check finishes, so the test
        // waits for the first row before confirming.
        waitFor { scan.view<LinearLayout>(R.id.scannedResultLl).childCount == 1 }
        // Clicking ensureTv hands the collected list to the callback.
        scan.view<TextView>(R.id.ensureTv).performClick()
        idle()
        assertEquals(listOf("TG0001"), codes)
    }

    @Test
    fun aWaybillCodeInTheCamerasPictureReachesTheCallerAndClosesTheScanner() {
        // Registers a back-facing camera with id 0 so the scanner has a camera to open. The
        // permission grant below allows it to be used.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        var scanned: String? = null
        val host = DeliverTestHost.Host()
        val activity = DeliverTestHost.show(host)
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val page = ScanActivityFragment.newInstance("扫描运单号", "请扫描运单号") { scanned = it }
        host.start(page)
        idle()
        // the preview's surface comes up and the scanner opens the back camera on it
        val scanner = page.withChildren().filterIsInstance<ScannerFragment>().first()
        scanner.surfaceCreated(scanner.requireView().findViewById<SurfaceView>(R.id.surfaceView).holder)
        // Reads the private cameraManager and its opened camera by reflection, to reach the shadow
        // camera that receives the preview frame.
        val manager = ScannerFragment::class.java.getDeclaredField("cameraManager").apply { isAccessible = true }.get(scanner) as CameraManager
        val camera = (CameraManager::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(manager) as OpenCamera).camera
        // the upright picture (h wide, w tall) with the waybill's QR code in the scan frame, as the landscape preview hands it (luminance first)
        val w = manager.previewSize!!.x
        val h = manager.previewSize!!.y
        val rect = manager.getPreviewRect()!!
        // The QR code is a square the size of the scan rectangle's shorter side, so it fits inside
        // the rectangle.
        val size = minOf(rect.width(), rect.height())
        val code = QRCodeWriter().encode("SF1000000001", BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
        // A w*h luminance plane of -1 (0xFF, white) is followed by w*h/2 zero bytes, which is the
        // 3/2 size of a YUV 4:2:0 frame.
        val frame = ByteArray(w * h * 3 / 2) { if (it < w * h) -1 else 0 }
        // Each dark module at upright (x, y) is written at landscape row h-1-rect.left-x, column
        // rect.top+y, a quarter turn. For example, with rect.left 0, rect.top 0 and h 480, the
        // module at (0, 0) lands at index 479*w, the first byte of the last row.
        for (y in 0 until size) for (x in 0 until size) if (code[x, y]) frame[rect.top + y + (h - 1 - rect.left - x) * w] = 0
        // Passing the frame to the preview callback starts decoding. The decoded text reaches the
        // page's callback, and the page closes.
        shadowOf(camera).invokePreviewCallback(frame)
        waitFor { scanned != null }
        assertEquals("SF1000000001", scanned)
        waitFor { SupportHelper.getTopFragment(activity.supportFragmentManager) === host }
    }
}
