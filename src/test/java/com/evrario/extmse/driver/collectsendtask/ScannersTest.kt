package com.evrario.extmse.driver.collectsendtask

import android.view.View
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
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<InputConfirmDialog>().last().requireDialog()
        dialog.findViewById<EditText>(R.id.et_dialog_input_confirm).setText(code)
        dialog.findViewById<ViewGroup>(R.id.menulayout).getChildAt(1).performClick()
        idle()
    }

    @Test
    fun aWaybillTypedInIsHandedBackInTheTasksOwnSpelling() {
        var scanned: String? = null
        val host = DeliverTestHost.Host()
        val activity = DeliverTestHost.show(host)
        val scan = WaybillScanFragment.create(arrayListOf("SF1000000001")) { scanned = it }
        host.start(scan)
        idle()
        typeIn(activity, scan.requireView(), "SF1000000009")
        assertTrue(SupportHelper.getTopFragment(activity.supportFragmentManager) === scan)
        typeIn(activity, scan.requireView(), "sf1000000001")
        assertEquals("SF1000000001", scanned)
        waitFor { SupportHelper.getTopFragment(activity.supportFragmentManager) === host }
    }

    @Test
    fun aThermometerTypedInIsCheckedByTheServerAndHandedBack() {
        var codes: List<String>? = null
        val host = DeliverTestHost.Host()
        val activity = DeliverTestHost.show(host)
        val scan = PowerfulScanFragment.newInstance("CT1001", "", arrayListOf(), ProductScanType.Thermometer, arrayListOf()) { list, _ -> codes = list.map { it.code } }
        host.start(scan)
        idle()
        typeIn(activity, scan.requireView(), "TG0001")
        waitFor { scan.view<LinearLayout>(R.id.scannedResultLl).childCount == 1 }
        scan.view<TextView>(R.id.ensureTv).performClick()
        idle()
        assertEquals(listOf("TG0001"), codes)
    }
}
