package com.evrario.extmse.driver.collectsendtask

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import backend.BackendServer
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.HomeStart
import com.evrario.extmse.driver.HomeStart.fragments
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.idle
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.rows
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.task
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.view
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.waitFor
import com.evrario.extmse.driver.collectsendtask.delivered.DeliveryCasesFragment
import com.evrario.extmse.driver.collectsendtask.delivered.DeliveryWaitTaskListFragment
import com.evrario.extmse.driver.collectsendtask.delivery.detail.DeliveryTaskDetailControlFragment
import com.evrario.extmse.driver.collectsendtask.common.PayMethodFragment
import com.evrario.extmse.driver.collectsendtask.enumswitch.TruckLoadCasesFragment
import com.evrario.extmse.driver.collectsendtask.enumswitch.WillTruckLoadListFragment
import com.evrario.extmse.driver.collectsendtask.loadinfo.ScanLoadInfoFragment
import com.evrario.extmse.driver.home.view.ScrollButtonView
import com.evrario.extmse.driver.collectsendtask.delivery.detail.HomeDeliveryFragment
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.evrario.lib.nxdesign.dialog.input.InputConfirmDialog
import com.evrario.lib.nxdesign.dialog.input.MessageDialog
import me.yokeyword.fragmentation.SupportHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import com.evrario.extmse.driver.collectsendtask.delivery.detail.DeliveryExceptionListFragment
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The delivery jobs of the collect/send tab, run from Home by a courier, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DeliveryFromHomeTest {
    private lateinit var home: HomeActivity

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        // a courier with waybill tasks gets the collect/send tab
        DeliverTestHost.store.find("accounts", "phone", DeliverTestHost.PHONE).addProperty("driver_type", "2")
        home = HomeStart.open(DeliverTestHost.PHONE)
    }

    @After
    fun stop() = BackendServer.stop()

    private inline fun <reified T : Fragment> top(): T {
        waitFor { SupportHelper.getTopFragment(home.supportFragmentManager) is T }
        return SupportHelper.getTopFragment(home.supportFragmentManager) as T
    }


    private fun hub() = home.fragments().filterIsInstance<CollectSendTaskFragment>().first()

    /** Opens the delivery page of the task whose row shows [order]. */
    private fun openDelivery(order: String): DeliveryTaskDetailControlFragment {
        hub().view<View>(R.id.waitDeliveryCasesLl).performClick()
        top<DeliveryCasesFragment>()
        val list = rows(home.fragments().filterIsInstance<DeliveryWaitTaskListFragment>().first().view(R.id.deliveryWaitRv))
        waitFor { (list.adapter?.itemCount ?: 0) > 1 }
        DeliverTestHost.rowShowing(list, order)!!.findViewById<View>(R.id.collectionContainer).performClick()
        val detail = top<DeliveryTaskDetailControlFragment>()
        waitFor { detail.view<TextView>(R.id.deliveryTv).text == detail.getString(R.string.delivery_unload_btn) }
        return detail
    }

    @Test
    fun aDeliveryBilledToACustomerCardIsSignedAndFinished() {
        val detail = openDelivery("CO3002")
        val next = detail.view<TextView>(R.id.deliveryTv)
        next.performClick()
        idle()
        // home delivery: the freight to pay on delivery goes to the receiver's monthly card instead
        val homePage = home.fragments().filterIsInstance<HomeDeliveryFragment>().first()
        homePage.view<ViewGroup>(R.id.deliverPayMethodLl).findViewWithTag<View>("5").performClick()
        homePage.view<TextView>(R.id.deliverPayCardNumTv).performClick()
        idle()
        val input = home.supportFragmentManager.fragments.filterIsInstance<InputConfirmDialog>().last().requireDialog()
        input.findViewById<EditText>(R.id.et_dialog_input_confirm).setText("7550000002")
        input.findViewById<ViewGroup>(R.id.menulayout).getChildAt(1).performClick()
        waitFor { homePage.view<TextView>(R.id.deliverPayCardCompanyNumTv).text == "Rehe pharmacy" }
        assertEquals(detail.getString(R.string.delivery_confirm_pay_method), next.text.toString())
        next.performClick()
        idle()
        val remind = home.supportFragmentManager.fragments.filterIsInstance<MessageDialog>().last().requireDialog()
        remind.findViewById<ViewGroup>(R.id.menulayout).getChildAt(1).performClick()
        waitFor { task("CT3002").get("pay_method").asString == "5" && next.text == detail.getString(R.string.next_step) }
        assertEquals("7550000002", task("CT3002").get("cust_id").asString)
        // on to the signature, then delivered
        next.performClick()
        idle()
        assertEquals(detail.getString(R.string.delivery_unload_btn), next.text.toString())
        next.performClick()
        waitFor { task("CT3002").get("status").asString == "3" }
        top<DeliveryCasesFragment>()
    }

    @Test
    fun aDeliveryThatFailsIsMarkedWithTheReasonPicked() {
        val detail = openDelivery("CO3001")
        detail.view<TextView>(R.id.exceptionTv).performClick()
        val reasons = top<DeliveryExceptionListFragment>()
        val list = rows(reasons.view(R.id.recycleView))
        waitFor { list.childCount == 3 }
        assertFalse(reasons.view<TextView>(R.id.confirmTv).isEnabled)
        list.getChildAt(1).performClick()
        idle()
        reasons.view<TextView>(R.id.confirmTv).performClick()
        waitFor { task("CT3001").get("status").asString == "2" }
        assertEquals("02", task("CT3001").get("exception_code").asString)
        top<DeliveryCasesFragment>()
    }

    @Test
    fun aCashOnDeliveryIsCollectedByItsQrCodeBeforeTheSignature() {
        val detail = openDelivery("CO3003")
        val next = detail.view<TextView>(R.id.deliveryTv)
        next.performClick()
        idle()
        assertEquals(detail.getString(R.string.receive_payment), next.text.toString())
        next.performClick()
        val pay = top<PayMethodFragment>()
        val code = pay.view<ImageView>(R.id.payCodeIv)
        waitFor { code.drawable is BitmapDrawable }
        // the customer scans the code and pays the goods value at the link it holds
        DeliverTestHost.payAt(code, "cod_pay_result")
        // the page's polling sees the payment and the delivery goes on to the signature
        waitFor { DeliverTestHost.runStartedServices(); SupportHelper.getTopFragment(home.supportFragmentManager) is DeliveryTaskDetailControlFragment }
        waitFor { next.text == detail.getString(R.string.delivery_unload_btn) }
        next.performClick()
        waitFor { task("CT3003").get("status").asString == "3" }
        top<DeliveryCasesFragment>()
    }

    @Test
    fun theTasksChosenInTheTruckLoadListAreLoadedOnTheVehicle() {
        hub().view<View>(R.id.truckLoadLl).performClick()
        top<TruckLoadCasesFragment>()
        val will = home.fragments().filterIsInstance<WillTruckLoadListFragment>().first()
        val list = rows(will.view(R.id.willTruckLoadTaskRv))
        waitFor { DeliverTestHost.rowShowing(list, "SF1000000002") != null }
        will.view<View>(R.id.allChooseLl).performClick()
        will.view<View>(R.id.truckLoadBtn).performClick()
        val info = top<ScanLoadInfoFragment>()
        info.view<EditText>(R.id.inputTruckNumEt).setText("SFV01")
        info.view<EditText>(R.id.inputRoadLineCodeEt).setText("755WA")
        info.view<ScrollButtonView>(R.id.scrollBtn).onScrollBtnToggle?.invoke()
        waitFor { task("CT1002").has("sf_vehicle_no") }
        assertEquals("755WA", task("CT1002").get("sf_line_no").asString)
        waitFor { home.supportFragmentManager.fragments.any { it is MessageDialog } }
        home.supportFragmentManager.fragments.filterIsInstance<MessageDialog>().last().requireDialog().findViewById<ViewGroup>(R.id.menulayout).getChildAt(0).performClick()
        // back on the list, the loaded tasks are gone from it
        top<TruckLoadCasesFragment>()
        waitFor { DeliverTestHost.rowShowing(list, "SF1000000002") == null }
    }
}
