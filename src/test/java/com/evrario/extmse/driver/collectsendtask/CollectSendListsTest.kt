package com.evrario.extmse.driver.collectsendtask

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.evrario.extmse.driver.collectsendtask.common.PayMethodFragment
import android.widget.TextView
import backend.BackendServer
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.view
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.waitFor
import com.evrario.extmse.driver.collectsendtask.batchupload.BatchUploadPositionFragment
import com.evrario.extmse.driver.collectsendtask.cancelrecord.CancelDeliveryScanFragment
import com.evrario.extmse.driver.collectsendtask.cancelrecord.CancelRecordFragment
import com.evrario.extmse.driver.collectsendtask.collection.HaveDoneTaskFragment
import com.evrario.extmse.driver.collectsendtask.collection.WaitPayCollectionListFragment
import com.evrario.extmse.driver.collectsendtask.delivered.DeliveredTaskListFragment
import com.evrario.extmse.driver.collectsendtask.delivered.DeliveryExceptionListFragment
import com.evrario.extmse.driver.collectsendtask.preview.PreviewPageFactory
import com.evrario.extmse.driver.collectsendtask.preview.DeliveryPreviewFragment
import com.evrario.extmse.driver.model.deliveryandcollect.StatisticCountModel
import me.yokeyword.fragmentation.SupportHelper
import org.robolectric.shadows.ShadowDialog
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
import org.robolectric.Shadows.shadowOf

/** The lists of the collect/send tab (batch upload, delivered, exceptions, cancel records, search), against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CollectSendListsTest {
    @Before
    fun start() = DeliverTestHost.signIn()

    @After
    fun stop() = BackendServer.stop()

    @Test
    fun batchUploadListsTheOpenDeliveriesAndReportsTheChosenWaybills() {
        val page = BatchUploadPositionFragment.newInstance()
        val activity = DeliverTestHost.show(page)
        val rows = DeliverTestHost.rows(page.view(R.id.batchUploadPositionRv))
        waitFor { rows.adapter?.itemCount == 4 && rows.childCount > 1 }
        rows.getChildAt(0).performClick()
        DeliverTestHost.idle()
        rows.getChildAt(1).performClick()
        DeliverTestHost.idle()
        assertTrue(page.view<TextView>(R.id.confirmUploadTv).text.endsWith("(2)"))
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        page.view<TextView>(R.id.confirmUploadTv).performClick()
        DeliverTestHost.idle()
        assertEquals("SF3000000001,SF3000000002", shadowOf(activity).nextStartedActivity.getStringExtra("waybillids"))
    }

    private fun texts(v: View) = DeliverTestHost.texts(v)

    @Test
    fun aSendCancelledByItsWaybillIsListedInTheCancelRecords() {
        val host = DeliverTestHost.Host()
        val activity = DeliverTestHost.show(host)
        val scan = CancelDeliveryScanFragment.create()
        host.start(scan)
        DeliverTestHost.idle()
        scan.view<EditText>(R.id.willCancelWaybillEt).setText("SF1000000001")
        scan.view<TextView>(R.id.willCancelEnsureTv).performClick()
        waitFor { SupportHelper.getTopFragment(activity.supportFragmentManager) is DeliveryPreviewFragment }
        val preview = SupportHelper.getTopFragment(activity.supportFragmentManager) as DeliveryPreviewFragment
        waitFor { preview.view<TextView>(R.id.orderNumTv).text.isNotEmpty() }
        preview.view<TextView>(R.id.cancelTv).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.solrodor.commonui.R.id.ok).performClick()
        waitFor { DeliverTestHost.task("CT1001").get("status").asString == "cancel" }
        waitFor { SupportHelper.getTopFragment(activity.supportFragmentManager) === scan }
        scan.view<TextView>(R.id.cancelLogTv).performClick()
        DeliverTestHost.idle()
        val records = SupportHelper.getTopFragment(activity.supportFragmentManager) as CancelRecordFragment
        val rows = DeliverTestHost.rows(records.view(R.id.cancelLogRv))
        waitFor { texts(rows).any { it.endsWith("SF1000000001") } }
    }

    @Test
    fun deliveredListShowsTheDeliveriesDone() {
        var counts: StatisticCountModel? = null
        val page = DeliveredTaskListFragment.create { counts = it }
        DeliverTestHost.show(page)
        waitFor { counts != null }
        assertEquals("1", counts?.alreadyTask)
        val shown = texts(DeliverTestHost.rows(page.view(R.id.deliveryFinishRv)))
        assertTrue("CO3005" in shown)
        assertFalse("CO3001" in shown)
    }

    @Test
    fun aTaskAwaitingPaymentIsPaidFromItsPreviewByTheQrCode() {
        val host = DeliverTestHost.Host()
        val activity = DeliverTestHost.show(host)
        val page = WaitPayCollectionListFragment.newInstance()
        host.start(page)
        DeliverTestHost.idle()
        val rows = DeliverTestHost.rows(page.view(R.id.waitPayRecyclerView))
        waitFor { "SF1000000002" in texts(rows) }
        assertFalse("SF1000000001" in texts(rows))
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { "SF1000000002" in texts(it) }.findViewById<View>(R.id.waitPayCl).performClick()
        waitFor { SupportHelper.getTopFragment(activity.supportFragmentManager) is PreviewPageFactory }
        // the freight is collected by the pay link's QR code; once paid the preview closes
        val preview = SupportHelper.getTopFragment(activity.supportFragmentManager) as PreviewPageFactory
        waitFor { "SF1000000002" in texts(preview.requireView()) }
        preview.view<TextView>(R.id.receivePaymentTv).performClick()
        waitFor { SupportHelper.getTopFragment(activity.supportFragmentManager) is PayMethodFragment }
        DeliverTestHost.payAt(SupportHelper.getTopFragment(activity.supportFragmentManager) as PayMethodFragment, "pay_result")
        DeliverTestHost.pollUntil { SupportHelper.getTopFragment(activity.supportFragmentManager) === page }
    }

    @Test
    fun exceptionListShowsTheDeliveriesThatFailed() {
        var counts: StatisticCountModel? = null
        val page = DeliveryExceptionListFragment.create { counts = it }
        DeliverTestHost.show(page)
        waitFor { counts != null }
        assertEquals("1", counts?.errorTask)
        assertTrue("CO3006" in texts(DeliverTestHost.rows(page.view(R.id.deliveryExceptionRv))))
    }

    @Test
    fun collectedListShowsTheCollectedTasksAndTheCounts() {
        var counts: Pair<String, String>? = null
        val page = HaveDoneTaskFragment.createInstance { waiting, done -> counts = waiting to done }
        DeliverTestHost.show(page)
        waitFor { counts != null }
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
        val day = 24 * 3600 * 1000L
        val now = System.currentTimeMillis()
        page.onActivityResult(5, 20000, Intent().putExtra("START_DATE", Date(now - 7 * day)).putExtra("END_DATE", Date(now - day)))
        val format = SimpleDateFormat("yyyy-MM-dd")
        assertEquals(format.format(Date(now - 7 * day)) + " ~ " + format.format(Date(now - day)), page.view<TextView>(R.id.logDateTv).text.toString())
        waitFor { "CO1003" !in texts(rows) }
    }

    @Test
    fun loadedListShowsTheTasksOnAVehicle() {
        DeliverTestHost.task("CT1002").addProperty("sf_vehicle_no", "SFV01")
        var counts: Pair<String, String>? = null
        val page = com.evrario.extmse.driver.collectsendtask.enumswitch.HaveDoneTaskFragment.newInstance { will, loaded -> counts = will to loaded }
        DeliverTestHost.show(page)
        waitFor { counts != null }
        assertEquals("2" to "1", counts)
        val shown = texts(DeliverTestHost.rows(page.view(R.id.haveDoneTaskRv)))
        assertTrue("SFV01" in shown)
    }
}
