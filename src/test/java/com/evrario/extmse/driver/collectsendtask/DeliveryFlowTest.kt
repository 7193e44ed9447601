package com.evrario.extmse.driver.collectsendtask

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.task
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.view
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.waitFor
import com.evrario.extmse.driver.collectsendtask.delivery.detail.DeliveryExceptionListFragment
import com.evrario.extmse.driver.collectsendtask.loadinfo.ScanLoadInfoFragment
import com.evrario.extmse.driver.collectsendtask.preview.DeliveryPreviewFragment
import com.evrario.extmse.driver.collectsendtask.scan.ScanActivityFragment
import com.evrario.extmse.driver.home.view.ScrollButtonView
import com.evrario.extmse.driver.model.deliveryandcollect.DeliveryExceptionModel
import me.yokeyword.fragmentation.SupportHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

/** The delivery jobs of the collect/send tab, through their screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DeliveryFlowTest {
    @Before
    fun start() = DeliverTestHost.signIn()

    @Test
    fun exceptionReasonsComeFromTheServerAndOneIsPicked() {
        var picked: DeliveryExceptionModel? = null
        val reasons = DeliveryExceptionListFragment.newInstance { picked = it }
        DeliverTestHost.show(reasons)
        waitFor { DeliverTestHost.rows(reasons.view(ViewIds.recycleView)).childCount == 3 }
        assertFalse(reasons.view<TextView>(ViewIds.confirmTv).isEnabled)
        DeliverTestHost.rows(reasons.view(ViewIds.recycleView)).getChildAt(1).performClick()
        DeliverTestHost.idle()
        reasons.view<TextView>(ViewIds.confirmTv).performClick()
        assertEquals("02", picked?.code)
    }

    @Test
    fun laserGunScanReachesTheCallerAndClosesTheScanner() {
        ShadowBuild.setModel("HHT7A")
        var scanned: String? = null
        val host = DeliverTestHost.Host()
        val activity = DeliverTestHost.show(host)
        host.start(ScanActivityFragment.newInstance("扫描车牌号", "请扫描车牌号") { scanned = it })
        DeliverTestHost.idle()
        assertTrue(SupportHelper.getTopFragment(activity.supportFragmentManager) is ScanActivityFragment)
        activity.sendBroadcast(Intent("com.android.server.scannerservice.broadcast").putExtra("scannerdata", " SF3000000001\n"))
        waitFor { scanned != null }
        assertEquals("SF3000000001", scanned)
        waitFor { SupportHelper.getTopFragment(activity.supportFragmentManager) === host }
    }

    @Test
    fun previewShowsTheTaskFromTheServer() {
        val preview = DeliveryPreviewFragment.newInstance("CT3005")
        DeliverTestHost.show(preview)
        waitFor { preview.view<TextView>(ViewIds.orderNumTv).text.isNotEmpty() }
        assertEquals("SF3000000005", preview.view<TextView>(ViewIds.orderNumTv).text.toString())
        assertEquals("Baoan Clinic", preview.view<TextView>(ViewIds.receiptCompanyTv).text.toString())
    }

    @Test
    fun loadingPicksTheVehicleAndLineForTheChosenTasks() {
        var loaded = false
        val info = ScanLoadInfoFragment.newInstance(arrayListOf("CT1001", "CT1002")) { loaded = true }
        DeliverTestHost.show(info)
        info.view<EditText>(ViewIds.inputTruckNumEt).setText("SFV01")
        info.view<EditText>(ViewIds.inputRoadLineCodeEt).setText("755WA")
        info.view<ScrollButtonView>(ViewIds.scrollBtn).onScrollBtnToggle?.invoke()
        waitFor { task("CT1002").has("sf_vehicle_no") }
        assertEquals("SFV01", task("CT1001").get("sf_vehicle_no").asString)
        assertEquals("755WA", task("CT1002").get("sf_line_no").asString)
    }
}
