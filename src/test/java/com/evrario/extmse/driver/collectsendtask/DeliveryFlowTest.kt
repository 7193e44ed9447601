package com.evrario.extmse.driver.collectsendtask

import android.view.View
import android.widget.TextView
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.task
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.view
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.waitFor
import com.evrario.extmse.driver.collectsendtask.delivered.DeliveryCasesFragment
import com.evrario.extmse.driver.collectsendtask.delivery.detail.DeliveryExceptionListFragment
import com.evrario.extmse.driver.collectsendtask.delivery.detail.DeliveryTaskDetailControlFragment
import com.evrario.extmse.driver.collectsendtask.preview.DeliveryPreviewFragment
import me.yokeyword.fragmentation.SupportHelper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The delivery jobs of the collect/send tab, through their screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DeliveryFlowTest {
    @Before
    fun start() = DeliverTestHost.signIn()

    private fun text(fragment: BaseFragment, id: Int) = fragment.view<TextView>(id).text.toString()

    @Test
    fun deliveryListsCountTheDriversTasksByState() {
        val cases = DeliveryCasesFragment.newInstance()
        DeliverTestHost.show(cases)
        waitFor { text(cases, ViewIds.deliveryWaitTv).endsWith(")") && text(cases, ViewIds.deliveryExceptionTv).endsWith(")") }
        // To deliver: CT2001 and CT3001-CT3004; delivered: CT3005; exceptions: CT3006.
        assertEquals("待派件(5)", text(cases, ViewIds.deliveryWaitTv))
        assertEquals("派件异常(1)", text(cases, ViewIds.deliveryExceptionTv))
        task("CT3001").addProperty("status", "3")
        cases.view<TextView>(ViewIds.deliveryFinishTv).performClick()
        cases.view<TextView>(ViewIds.deliveryWaitTv).performClick()
        waitFor { text(cases, ViewIds.deliveryFinishTv) == "已派件(2)" }
    }

    @Test
    fun markingAnExceptionFromTheDetailMovesTheTaskToExceptions() {
        val detail = DeliveryTaskDetailControlFragment.newInstance("CT3001", null)
        val activity = DeliverTestHost.show(detail)
        waitFor { detail.view<View>(ViewIds.exceptionTv).visibility == View.VISIBLE && text(detail, ViewIds.exceptionTv).isNotEmpty() }
        detail.view<TextView>(ViewIds.exceptionTv).performClick()
        lateinit var reasons: DeliveryExceptionListFragment
        waitFor {
            (SupportHelper.getTopFragment(activity.supportFragmentManager) as? DeliveryExceptionListFragment)?.also { reasons = it } != null &&
                DeliverTestHost.rows(reasons.view(ViewIds.recycleView)).childCount > 0
        }
        DeliverTestHost.rows(reasons.view(ViewIds.recycleView)).getChildAt(0).performClick()
        DeliverTestHost.idle()
        reasons.view<TextView>(ViewIds.confirmTv).performClick()
        waitFor { task("CT3001").get("status").asString == "2" }
        assertEquals("01", task("CT3001").get("exception_code").asString)
    }

    @Test
    fun previewShowsTheTaskFromTheServer() {
        val preview = DeliveryPreviewFragment.newInstance("CT3005")
        DeliverTestHost.show(preview)
        waitFor { text(preview, ViewIds.orderNumTv).isNotEmpty() }
        assertEquals("SF3000000005", text(preview, ViewIds.orderNumTv))
        assertEquals("Baoan Clinic", text(preview, ViewIds.receiptCompanyTv))
    }
}
