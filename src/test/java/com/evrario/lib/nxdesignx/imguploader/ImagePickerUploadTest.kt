/*
 * Runs the image picker end to end under Robolectric. An uploader is shown in a bare activity's
 * container, and its "+" cell opens the album or the camera fragment. A picture is chosen there,
 * and the test waits until the uploader holds it as a URL that the backend test server stored.
 * Photos answers media queries from the shared photo file, so each album test writes that file
 * before registering the provider. openPicker fills activity, controller and box, which
 * assertUploaded and the tests read afterwards, so it must run first; the last test sets activity
 * and box itself because it opens no picker.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.provider.MediaStore
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseApplication
import backend.BackendServer
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.model.init.Uatu2Config
import com.solrodor.polling.PollingHelper
import backend.waitFor
import com.evrario.lib.nxdesignx.imguploader.album.AlbumFragment
import com.evrario.lib.nxdesignx.imguploader.camera.CameraFragment
import com.evrario.lib.nxdesignx.imguploader.preview.PreviewFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = ImagePickerUploadTest.App::class)
class ImagePickerUploadTest {
    /** Clicks are logged to Uatu2, which the app starts at launch. */
    class App : BaseApplication() {
        override fun onMainProcessCreate() {
            PollingHelper.init(this)
            Uatu2.init(Uatu2Config(false, appId = "extmsedriver"))
        }
    }

    /** The device's media store with one photo in it. */
    class Photos : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the uri, selection, arguments and sort order, and answers any query with one row
         * whose values match the caller's projection by position: id 7, the file's path, its size
         * in bytes, its name and 1L. The projection must be non-null and name exactly five
         * columns; null fails at p!!, and any other count makes addRow throw. photo is read on
         * each query, so it must be assigned first.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(p!!).apply { addRow(arrayOf<Any>(7, photo.absolutePath, photo.length(), photo.name, 1L)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    companion object {
        /**
         * Static, so it outlives each test; every album test reassigns it before registering
         * Photos, and reading it unassigned throws UninitializedPropertyAccessException.
         */
        lateinit var photo: File
    }

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
    }

    @After
    fun stop() = BackendServer.stop()

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: AppCompatActivity
    private lateinit var controller: ActivityController<AppCompatActivity>
    private lateinit var box: FrameLayout

    /** An uploader in the activity, its picker opened on [vision] through the "+" cell. */
    private fun openPicker(vision: PrimaryVision, savingPath: String = app.cacheDir.absolutePath): Fragment {
        // Granted before the activity is built, so the picker's checks for storage and camera find
        // both already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // setup() takes the activity through create, start and resume; controller is kept so that
        // a test can later pause, stop and save it.
        controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        activity = controller.get()
        // showPickerInActivity, getPicViewList and getActivityPictures all find the uploader by
        // this generated container id.
        box = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(box)
        // Uploads are parsed as UploadPicModel; savingPath defaults to the cache directory, and
        // the failing camera test passes a directory that was never created.
        ImagePicker.showPickerInActivity(activity, box.id, null,
            Option(uploadUrl = "https://upload.example/driver/uploadimg", responseClass = com.evrario.extmse.driver.model.UploadPicModel::class.java, primaryVision = vision, customizeSavingPath = savingPath))
        shadowOf(activity.mainLooper).idle()
        // No pictures were passed in, so the list is empty and the first cell of the first row
        // under llContainer is the "+" cell.
        assertTrue(ImagePicker.getPicViewList(activity, box.id)!!.isEmpty())
        (box.findViewById<ViewGroup>(R.id.llContainer).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        shadowOf(activity.mainLooper).idle()
        // The picker is added to the uploader fragment's child manager, so the children of all
        // top-level fragments are flattened; single() fails if none or more than one opened.
        return activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.single()
    }

    /** The picture handed back is uploaded and stands in the uploader as its url. */
    private fun assertUploaded() {
        // A picture becomes a SealedUri.Url only once its upload has succeeded, and waitFor keeps
        // checking until one appears.
        waitFor { ImagePicker.getActivityPictures(activity, box.id).any { it is SealedUri.Url } }
        // single() also proves the url replaced the local picture instead of being added beside
        // it.
        val url = ImagePicker.getActivityPictures(activity, box.id).single().uri
        assertTrue(url, url.startsWith("https://uploads.example/files/"))
        assertTrue(BackendServer.store().files.containsKey(url.substringAfterLast('/')))
        assertEquals(PicView.PicStatus.SUCCESS, ImagePicker.getPicViewList(activity, box.id)!!.single().status)
    }

    @Test
    fun aPhotoPickedFromTheAlbumIsUploadedAndHandedBackAsItsUrl() {
        // 2000 bytes counting 0 to 255 over and over; mkdirs creates DCIM under the cache
        // directory first, or writeBytes would fail.
        photo = File(app.cacheDir, "DCIM/p1.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2000) { it.toByte() }) }
        Robolectric.buildContentProvider(Photos::class.java).create(MediaStore.AUTHORITY)
        val album = openPicker(PrimaryVision.Album) as AlbumFragment
        val grid = album.requireView().findViewById<RecyclerView>(R.id.albumPhotosRv)
        // The photo follows the camera cell only after the album's query has run, so the test
        // waits for more than one item.
        waitFor { (grid.adapter?.itemCount ?: 0) > 1 }
        // A RecyclerView creates child views only when laid out; two zero (unspecified) specs and
        // a 1080 by 1920 layout make child 1 exist.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 1920)
        // cell 0 is the way back to the camera, then the photos
        grid.getChildAt(1).findViewById<ImageView>(R.id.selectorIv).performClick()
        // selectorIv only selects the photo; commitBtnTv hands the selection back for upload.
        album.requireView().findViewById<View>(R.id.commitBtnTv).performClick()
        assertUploaded()
    }

    @Test
    fun anAlbumPhotoOpenInItsPreviewSurvivesTheHostGoingToTheBackground() {
        photo = File(app.cacheDir, "DCIM/p1.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2000) { it.toByte() }) }
        Robolectric.buildContentProvider(Photos::class.java).create(MediaStore.AUTHORITY)
        val album = openPicker(PrimaryVision.Album) as AlbumFragment
        val grid = album.requireView().findViewById<RecyclerView>(R.id.albumPhotosRv)
        waitFor { (grid.adapter?.itemCount ?: 0) > 1 }
        grid.measure(0, 0); grid.layout(0, 0, 1080, 1920)
        grid.getChildAt(1).findViewById<ImageView>(R.id.thumbnailIv).performClick()
        shadowOf(activity.mainLooper).idle()
        // the saved state leaves the process written into a Parcel
        val saved = Bundle()
        // The order is pause, then stop, then saveInstanceState, as when a host goes to the
        // background; saved then holds the activity's state with its fragments'.
        controller.pause().stop().saveInstanceState(saved)
        val parcel = Parcel.obtain()
        parcel.writeBundle(saved)
        // writeBundle flattens every value and throws on one that cannot go into a Parcel;
        // dataSize above zero shows something was written.
        assertTrue(parcel.dataSize() > 0)
        parcel.recycle()
    }

    @Test
    fun aPhotoTakenWithTheCameraIsUploadedAndHandedBackAsItsUrl() {
        // ShadowCamera knows only the cameras added to it, so one back-facing camera with id 0 and
        // orientation 90 is added before the fragment opens it.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        val camera = openPicker(PrimaryVision.Camera) as CameraFragment
        val surface = camera.requireView().findViewById<SurfaceView>(R.id.surfaceView)
        // The fake holder never creates a surface itself, so each callback registered on it is
        // told surfaceCreated.
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        camera.requireView().findViewById<View>(R.id.cameraBtn).performClick()
        val next = camera.requireView().findViewById<View>(R.id.tvNext)
        waitFor { next.isEnabled }
        next.performClick()
        assertUploaded()
    }

    @Test
    fun aPhotoThatCannotBeSavedLeavesNoThumbnailAndTheCameraReady() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        // The saving path names a directory that was never created, so saving the taken picture
        // fails.
        val camera = openPicker(PrimaryVision.Camera, File(app.cacheDir, "no-such-dir").absolutePath) as CameraFragment
        val surface = camera.requireView().findViewById<SurfaceView>(R.id.surfaceView)
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        camera.requireView().findViewById<View>(R.id.cameraBtn).performClick()
        val thumbnails = camera.requireView().findViewById<ViewGroup>(R.id.llPicWrapper)
        // The failed picture must leave llPicWrapper without thumbnails, with canTakePicture true
        // again.
        waitFor { thumbnails.childCount == 0 && camera.canTakePicture }
    }

    @Test
    fun aTappedPictureOpensItsPreviewAndTheDeleteMarkRemovesIt() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        box = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(box)
        val shown = arrayListOf(SealedUri.Url("https://uploads.example/files/a.jpg"), SealedUri.Url("https://uploads.example/files/b.jpg"))
        ImagePicker.showPickerInActivity(activity, box.id, null, Option(), shown)
        shadowOf(activity.mainLooper).idle()
        val pictures = ImagePicker.getPicViewList(activity, box.id)!!
        // Tapping the second picture opens the preview at index 1, which the counter shows 1-based
        // as "2/2".
        pictures[1].performClick()
        shadowOf(activity.mainLooper).idle()
        val preview = activity.supportFragmentManager.findFragmentByTag(PreviewFragment::class.java.name)!!
        assertEquals("2/2", preview.requireView().findViewById<TextView>(R.id.tvNumberOf).text.toString())
        // handleBackPress returns true because closing the open preview used up the back press.
        assertTrue(ImagePicker.handleBackPress(activity))
        shadowOf(activity.mainLooper).idle()
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag(PreviewFragment::class.java.name))
        pictures[0].findViewById<View>(R.id.ivDelete).performClick()
        assertEquals(listOf("https://uploads.example/files/b.jpg"), ImagePicker.getActivityPictures(activity, box.id).map { it.uri })
    }
}
