/*
 * Drives ScannerFragment end to end under Robolectric: ScanLauncher adds it into a host fragment's
 * container, and decoded codes reach the callback given at launch. One test feeds a built camera
 * preview frame holding a QR code through the shadow camera; the other picks a PNG through a
 * content provider and then types a code into the manual-input dialog. Both idle the main looper
 * after launch so the fragment's view exists before its surface or buttons are touched.
 */
package com.evrario.scan

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib_ui_view_menulayout.MenuLayout
import com.evrario.scan.camera.CameraManager
import com.evrario.scan.common.ScanResultType
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.Uatu2TestApp
import com.evrario.uatu2.model.init.Uatu2Config
import com.evrario.uatu2.model.init.Uatu2Setting
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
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
    /**
     * Gives the scanner a container with a freshly generated view id, so ScanLauncher can place
     * its fragment inside this fragment's view.
     */
    class HostFragment : Fragment() {
        val containerId = View.generateViewId()
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) =
            FrameLayout(requireContext()).apply { id = containerId }
    }

    @Test
    fun aPreviewFrameWithAQrCodeReachesTheCallerAsTheDecodedText() {
        // Registers a back-facing camera so the scanner's CameraManager has a camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val host = HostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        val results = ArrayList<String>()
        val options = ScannerOptions.Builder().build()
        // The callback records the decoded code; the hard cast fails the test if any other result
        // type arrives.
        val scanner = ScanLauncher.launch(host, ScannerFragment::class.java, host.containerId, options, {
            results.add((it as ScanResultType.ScanSuccess).code); false
        })
        shadowOf(Looper.getMainLooper()).idle()
        val surfaceView = scanner.requireView().findViewById<SurfaceView>(R.id.surfaceView)
        // Robolectric draws no real surface, so surfaceCreated is called by hand; after it the
        // camera manager's preview size and scan rect can be read below.
        scanner.surfaceCreated(surfaceView.holder)

        // Reflection reaches the private camera manager and the Camera it wraps, since the preview
        // callback has to be invoked on that same Camera object.
        val manager = ScannerFragment::class.java.getDeclaredField("cameraManager").apply { isAccessible = true }.get(scanner) as CameraManager
        val camera = (CameraManager::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(manager) as com.evrario.scan.camera.open.OpenCamera).camera
        val w = manager.previewSize!!.x
        val h = manager.previewSize!!.y
        val rect = manager.getPreviewRect()!!
        // A portrait picture (h wide, w tall) with the code inside the scan frame, turned into the landscape preview.
        val portrait = ByteArray(w * h) { -1 }
        // The code is drawn as large as the shorter side of the scan rect, starting at the rect's
        // top-left corner.
        val size = minOf(rect.width(), rect.height())
        val matrix = QRCodeWriter().encode("SF1234567890", BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
        // Only dark modules are written, as 0, into the all-white (-1) luma picture; that picture
        // is h pixels wide, so each of its rows starts every h bytes.
        for (y in 0 until size) for (x in 0 until size) if (matrix[x, y]) portrait[(rect.top + y) * h + rect.left + x] = 0
        // An NV21 preview frame holds w*h luma bytes followed by w*h/2 chroma bytes, e.g. 460800
        // bytes for 640x480; only the luma plane is filled and the chroma bytes stay zero.
        val frame = ByteArray(w * h * 3 / 2)
        // Turns the portrait picture into the landscape frame: frame pixel (x, y) takes portrait
        // row x, column h-1-y, so a quarter turn back gives the portrait picture again with the
        // code where the scan rect lies.
        for (y in 0 until h) for (x in 0 until w) frame[x + y * w] = portrait[x * h + (h - 1 - y)]
        shadowOf(camera).invokePreviewCallback(frame)

        // The result arrives asynchronously, so the test polls up to 200 times 10 ms apart (about
        // 2 s), idling the main looper so a posted result reaches the callback.
        repeat(200) {
            if (results.isEmpty()) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        }
        assertEquals(listOf("SF1234567890"), results)
    }

    /** The album: a picked picture's content uri names its file in the DATA column. */
    class Album : ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers every query with one row whose DATA column is the picture path, whatever uri,
         * projection or selection is asked for.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(picture)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        /**
         * Set by the test before the provider is queried; it stays empty until then.
         */
        companion object { var picture = "" }
    }

    @Test
    @Config(application = Uatu2TestApp::class)
    fun aPickedPictureAndATypedCodeReachTheCaller() {
        // Uatu2 and DialogHelper are initialised before launch; an upload interval of 3 600 000 ms
        // is one hour, so no periodic upload falls within the test.
        Uatu2.init(Uatu2Config(false, appId = "driver-app", userSecret = "uid-7"), Uatu2Setting(uploadPollingInterval = 3_600_000))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // An AppCompat theme is set so the dialog inflated later can resolve AppCompat attributes.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        DialogHelper.init(activity.application, com.evrario.lib.nxdesign.R.color.lib_dialog_black, 0)
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val host = HostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        val results = ArrayList<String>()
        val scanner = ScanLauncher.launch(host, ScannerFragment::class.java, host.containerId, ScannerOptions.Builder().build(), {
            results.add((it as? ScanResultType.ScanSuccess)?.code ?: "error"); false
        })
        shadowOf(Looper.getMainLooper()).idle()

        // the album button picks a photo of a code
        val matrix = QRCodeWriter().encode("SF1234567890", BarcodeFormat.QR_CODE, 300, 300)
        val photo = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
        // Black modules on a white background in an RGB image, written as PNG through javax
        // ImageIO, which the JVM test runtime provides.
        for (y in 0 until 300) for (x in 0 until 300) photo.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        Album.picture = File(activity.cacheDir, "code.png").apply { ImageIO.write(photo, "png", this) }.path
        Robolectric.setupContentProvider(Album::class.java, "media")
        // The right title-bar view is the album button; clicking it starts an ACTION_PICK activity
        // for result, as the next assertion checks.
        scanner.rightView!!.performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Delivering RESULT_OK with a media uri makes the scanner look up the file path and decode
        // the PNG; the assertion follows with no idling, so the result reaches the callback within
        // this call.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        assertEquals(listOf("SF1234567890"), results)

        // the manual-input menu item asks for the code and hands on what was typed
        scanner.menuLayout!!.getChildAt(0).performClick()
        // Idling lets the dialog fragment be committed and shown.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test unless exactly one DialogFragment is attached.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog!!.window!!.decorView
        dialog.findViewById<EditText>(R.id.et_dialog_input_confirm).setText("SF0987654321")
        // The second child of the dialog's menu layout confirms the input and passes the typed
        // text to the scan callback.
        dialog.findViewById<MenuLayout>(R.id.menulayout).getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("SF1234567890", "SF0987654321"), results)
    }
}
