/*
 * Tests NXImageUploader hosted in a fragment's own container. Screen's view is a FrameLayout
 * carrying the shared BOX id. Each test adds a fresh Screen with commitNow, so that view exists
 * before the uploader starts in it, then idles the main looper so the uploader's own transaction
 * runs. The tests set max against the number of pictures passed in and check whether the grid's
 * "+" cell, a PlaceHolderView, appears.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.base.BaseApplication
import com.evrario.lib.nxdesignx.imguploader.upload.PictureListPreviewFragment
import com.evrario.lib.nxdesignx.imguploader.view.PlaceHolderView
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.model.init.Uatu2Config
import com.solrodor.polling.PollingHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The uploader as the app's screens host it: in a fragment's own container, read back from there, previewed full screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = NXImageUploaderTest.App::class)
class NXImageUploaderTest {
    class App : BaseApplication() {
        override fun onMainProcessCreate() {
            PollingHelper.init(this)
            Uatu2.init(Uatu2Config(false, appId = "extmsedriver"))
        }
    }

    class Screen : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context).apply { id = BOX }
    }

    companion object {
        /**
         * Generated once per class load and reused by every Screen, so the same id serves both to
         * start the uploader and to read it back.
         */
        val BOX = View.generateViewId()
    }

    @Test
    fun theUploaderInAFragmentHoldsItsPicturesUpToItsLimitAndPreviewsThem() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val screen = Screen()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        val shown = arrayListOf(SealedUri.Url("https://uploads.example/files/a.jpg"), SealedUri.Url("https://uploads.example/files/b.jpg"))
        // max = 2 with two pictures already shown puts the uploader exactly at its limit.
        NXImageUploader.startImagePickerInFragment(screen, BOX, null, UploaderOption(max = 2), shown)
        shadowOf(activity.mainLooper).idle()
        // Pictures read back from the fragment come in the order they were passed.
        assertEquals(shown.map { it.uri }, NXImageUploader.getSelectedUrisFromFragment(screen, BOX).map { it.uri })
        // at the limit the "+" cell is gone
        val grid = (screen.requireView().findViewById<ViewGroup>(R.id.llContainer).getChildAt(0) as ViewGroup)
        assertFalse((0 until grid.childCount).any { grid.getChildAt(it) is PlaceHolderView })

        // The preview goes into android.R.id.content starting at index 1, so its counter reads
        // "2/2": position 2 of 2.
        NXImageUploader.showPreviewInFragment(screen, android.R.id.content, 1, shown)
        shadowOf(activity.mainLooper).idle()
        val preview = activity.supportFragmentManager.findFragmentByTag(PictureListPreviewFragment::class.java.name)!!
        assertEquals("2/2", preview.requireView().findViewById<TextView>(R.id.tvNumberOf).text.toString())
        // true means the back press was used to close the preview, which is then gone.
        assertTrue(NXImageUploader.handleBackPress(activity))
        shadowOf(activity.mainLooper).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag(PictureListPreviewFragment::class.java.name))
    }

    @Test
    fun deletingOneOfMorePicturesThanTheLimitBringsNoAddCellBack() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val screen = Screen()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        val shown = arrayListOf("a", "b", "c").map { SealedUri.Url("https://uploads.example/files/$it.jpg") }
        // Three pictures with max = 1 start the uploader two over its limit; the list is copied
        // into an ArrayList, the type passed at the other call.
        NXImageUploader.startImagePickerInFragment(screen, BOX, null, UploaderOption(max = 1), ArrayList(shown))
        shadowOf(activity.mainLooper).idle()
        val grid = (screen.requireView().findViewById<ViewGroup>(R.id.llContainer).getChildAt(0) as ViewGroup)
        grid.getChildAt(0).findViewById<View>(R.id.ivDelete).performClick()
        // Deleting one of three leaves two, still above the limit of 1, so the check below expects
        // no "+" cell.
        assertEquals(2, NXImageUploader.getSelectedUrisFromFragment(screen, BOX).size)
        assertFalse((0 until grid.childCount).any { grid.getChildAt(it) is PlaceHolderView })
    }
}
