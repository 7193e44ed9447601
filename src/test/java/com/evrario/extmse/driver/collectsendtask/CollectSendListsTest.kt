/*
 * Robolectric tests that open the collect/send tab's list pages in a bare activity from
 * DeliverTestHost and check what they load from the backend. Each test starts signed in, and stop
 * destroys the shown activities before it stops the backend, so pages end their work (such as the
 * pay page's polling) first. The lists are found through DeliverTestHost.rows and read as flat
 * text lists, and waitFor runs the main looper until the asynchronous requests have filled them.
 */
package com.evrario.extmse.driver.collectsendtask

import android.content.Intent
import android.view.View
import com.evrario.extmse.driver.collectsendtask.common.PayMethodFragment
import android.widget.TextView
import backend.BackendServer
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.view
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.waitFor
import com.evrario.extmse.driver.collectsendtask.collection.HaveDoneTaskFragment
import com.evrario.extmse.driver.collectsendtask.collection.WaitPayCollectionListFragment
import com.evrario.extmse.driver.collectsendtask.preview.PreviewPageFactory
import me.yokeyword.fragmentation.SupportHelper
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The lists of the collect/send tab (awaiting payment, collected, date range, loaded), against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CollectSendListsTest {
    @Before
    fun start() = DeliverTestHost.signIn()

    @After
    fun stop() {
        // Destroys this test's activities first, so a pay page's polling ends before the next test
        // opens its own.
        DeliverTestHost.close()
        BackendServer.stop()
    }

    /**
     * Gives every TextView text under v as a list; the `in` checks below compare whole strings, so
     * a code must match one TextView's full text.
     */
    private fun texts(v: View) = DeliverTestHost.texts(v)

    @Test
    fun aTaskAwaitingPaymentIsPaidFromItsPreviewByTheQrCode() {
        // The empty Host page starts the list page, so the list sits above it in the stack and is
        // top again once the preview closes.
        val host = DeliverTestHost.Host()
        val activity = DeliverTestHost.show(host)
        val page = WaitPayCollectionListFragment.newInstance()
        host.start(page)
        DeliverTestHost.idle()
        val rows = DeliverTestHost.rows(page.view(R.id.waitPayRecyclerView))
        waitFor { "SF1000000002" in texts(rows) }
        // The list fills asynchronously; once the awaited waybill shows, the other one must be
        // absent. The next line clicks the row holding that waybill, not a fixed position.
        assertFalse("SF1000000001" in texts(rows))
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { "SF1000000002" in texts(it) }.findViewById<View>(R.id.waitPayCl).performClick()
        waitFor { SupportHelper.getTopFragment(activity.supportFragmentManager) is PreviewPageFactory }
        // the freight is collected by the pay link's QR code; once paid the preview closes
        val preview = SupportHelper.getTopFragment(activity.supportFragmentManager) as PreviewPageFactory
        waitFor { "SF1000000002" in texts(preview.requireView()) }
        // Receiving payment opens the PayMethodFragment, which is awaited at the top of the stack.
        preview.view<TextView>(R.id.receivePaymentTv).performClick()
        waitFor { SupportHelper.getTopFragment(activity.supportFragmentManager) is PayMethodFragment }
        // payAt waits for the QR code, reads the link in it and sets pay_result to "1" on the task
        // with that pay token.
        DeliverTestHost.payAt(SupportHelper.getTopFragment(activity.supportFragmentManager) as PayMethodFragment, "pay_result")
        // pollUntil moves the looper on 5 s per round and runs started services, so the pay page's
        // polling sees the payment. The preview then closes and the list page is top again.
        DeliverTestHost.pollUntil { SupportHelper.getTopFragment(activity.supportFragmentManager) === page }
    }

    @Test
    fun collectedListShowsTheCollectedTasksAndTheCounts() {
        var counts: Pair<String, String>? = null
        // The page reports its two counts through this callback; they are kept as a pair, and null
        // means no report has come yet.
        val page = HaveDoneTaskFragment.createInstance { waiting, done -> counts = waiting to done }
        DeliverTestHost.show(page)
        waitFor { counts != null }
        // Three tasks waiting and one done, as the backend holds them.
        assertEquals("3" to "1", counts)
        val shown = texts(DeliverTestHost.rows(page.view(R.id.haveDoneTaskRv)))
        assertTrue("CO1003" in shown)
        assertFalse("CO1001" in shown)
    }

    @Test
    fun aPickedDateRangeReloadsTheCollectedListForThoseDays() {
        val page = HaveDoneTaskFragment.createInstance { _, _ -> }
        DeliverTestHost.show(page)
        val rows = DeliverTestHost.rows(page.view(R.id.haveDoneTaskRv))
        waitFor { "CO1003" in texts(rows) }
        // Milliseconds in a day: 24 × 3600 × 1000 = 86 400 000.
        val day = 24 * 3600 * 1000L
        val now = System.currentTimeMillis()
        // Hands the page a date-picker result directly, with request code 5 and result code 20000,
        // for the range from seven days ago to yesterday.
        page.onActivityResult(5, 20000, Intent().putExtra("START_DATE", Date(now - 7 * day)).putExtra("END_DATE", Date(now - day)))
        val format = SimpleDateFormat("yyyy-MM-dd")
        // The label joins both ends as yyyy-MM-dd with " ~ ". For a now on day N it reads day N−7
        // ~ day N−1.
        assertEquals(format.format(Date(now - 7 * day)) + " ~ " + format.format(Date(now - day)), page.view<TextView>(R.id.logDateTv).text.toString())
        // The list is reloaded for the picked days and CO1003 no longer shows in it.
        waitFor { "CO1003" !in texts(rows) }
    }

    @Test
    fun loadedListShowsTheTasksOnAVehicle() {
        // Puts CT1002 on vehicle SFV01 in the backend before the page loads.
        DeliverTestHost.task("CT1002").addProperty("sf_vehicle_no", "SFV01")
        var counts: Pair<String, String>? = null
        // This is the HaveDoneTaskFragment from the enumswitch package, not the collection one.
        // Its callback reports the will-load and loaded counts.
        val page = com.evrario.extmse.driver.collectsendtask.enumswitch.HaveDoneTaskFragment.newInstance { will, loaded -> counts = will to loaded }
        DeliverTestHost.show(page)
        waitFor { counts != null }
        assertEquals("2" to "1", counts)
        // The loaded rows show the vehicle number set above.
        val shown = texts(DeliverTestHost.rows(page.view(R.id.haveDoneTaskRv)))
        assertTrue("SFV01" in shown)
    }
}
