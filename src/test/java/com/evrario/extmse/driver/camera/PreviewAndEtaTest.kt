/*
 * Tests two screens on their own, without Home: the picture preview activity, built from an intent
 * with three URLs and a start index, and the ETA dialog, shown over a bare activity. The preview's
 * counter is checked as its pager moves, and event 401 must finish it; the dialog's order number,
 * formatted time, copy button and dismissal are checked.
 */
package com.evrario.extmse.driver.camera

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.expecttime.ExpectTimeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Locale

/** The picture preview pager and the order ETA dialog. */
@RunWith(RobolectricTestRunner::class)
class PreviewAndEtaTest {
    @Test
    fun previewPagesThroughThePicturesFromTheChosenOneAndClosesOnEvent401() {
        val pics = arrayListOf("https://img.example/1.jpg", "https://img.example/2.jpg", "https://img.example/3.jpg")
        // current_position is zero-based: index 1 of three pictures makes the counter read 2/3.
        val intent = Intent(RuntimeEnvironment.getApplication(), PicturePreviewActivity::class.java)
            .putStringArrayListExtra("pic_list", pics).putExtra("current_position", 1).putExtra("type", "url")
        // Created and started only: resuming runs the Baidu stats SDK, whose jar fails bytecode verification.
        val activity = Robolectric.buildActivity(PicturePreviewActivity::class.java, intent).create().start().get()
        val counter = activity.findViewById<TextView>(ViewIds.tv)
        assertEquals("2/3", counter.text.toString())
        // Setting the page directly makes the counter read 3/3 by the very next line, with no
        // idling in between.
        activity.findViewById<ViewPager>(ViewIds.vp).currentItem = 2
        assertEquals("3/3", counter.text.toString())
        EventPoster.postEvent(401)
        // Idling runs whatever posting the event queued on the main thread before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun etaDialogShowsTheLatestTimeAndCopiesTheOrderNumber() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // The ETA is given in seconds; the expected text multiplies it by 1000 for
        // SimpleDateFormat, in the default locale and time zone, so the check holds wherever the
        // test runs.
        val eta = 1717200000L
        val dialog = ExpectTimeDialog(activity, "SF1000000001", eta.toString())
        dialog.show()
        assertEquals("SF1000000001", dialog.findViewById<TextView>(ViewIds.orderIdTv).text.toString())
        assertEquals(SimpleDateFormat("yyyy MM/dd HH:mm", Locale.getDefault()).format(eta * 1000), dialog.findViewById<TextView>(ViewIds.etaTv).text.toString())
        // One tap both copies the order number to the clipboard and closes the dialog, as the last
        // two checks require.
        dialog.findViewById<TextView>(ViewIds.btnCopyIv).performClick()
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("SF1000000001", clip.getItemAt(0).text.toString())
        assertTrue(!dialog.isShowing)
    }
}
