/*
 * Drives the collect side of the collect/send tab end to end inside HomeActivity under
 * Robolectric, signed in through DeliverTestHost with the account's driver_type set to "2" before
 * any screen opens. Each test reaches its screens from Home through hub(), then follows the
 * navigation with top(), which polls the fragment manager until the wanted fragment is on top.
 * Assertions read both the widgets and the task records in the store, so each tap is checked
 * against what the server side recorded. After each test Home and BackendServer are closed, and
 * the next test signs in again.
 */
package com.evrario.extmse.driver.collectsendtask

import android.view.View
import com.evrario.extmse.driver.collectsendtask.searchtask.CollectSendSearchTaskFragment
import android.view.ViewGroup
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.collectsendtask.collection.CollectionCasesFragment
import com.evrario.extmse.driver.collectsendtask.collection.WaitCollectionTaskFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.BindLicensePlateNumberFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.CollectionTaskDetailFragment
import com.evrario.extmse.driver.collectsendtask.common.PayMethodFragment
import com.evrario.extmse.driver.collectsendtask.view.CollectSendTaskItemView
import com.evrario.lib.nxdesign.dialog.input.MessageDialog
import com.google.gson.JsonArray
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import androidx.fragment.app.Fragment
import backend.BackendServer
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.HomeStart
import com.evrario.extmse.driver.HomeStart.fragments
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.PHONE
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.store
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.view
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.waitFor
import me.yokeyword.fragmentation.SupportHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The collect jobs of the collect/send tab, driven from Home as a courier (driver type "2" with waybill tasks) uses them. */
@RunWith(RobolectricTestRunner::class)
class CollectFromHomeTest {
    /**
     * Set only by hub(); top() and pressDialogButton() read it, so a test must call hub()
     * (directly or through openTask) before either, or the lateinit access throws.
     */
    private lateinit var home: HomeActivity

    @Before
    fun start() {
        DeliverTestHost.signIn()
        // Runs after signIn so the property lands on the signed-in account; every test opens Home
        // only later, with this driver type already in the store.
        store.account(PHONE).addProperty("driver_type", "2")
    }

    @After
    fun stop() {
        // Closes the Home opened by hub() before stopping the server.
        HomeStart.close()
        BackendServer.stop()
    }

    /**
     * The reified T lets the is-check and the cast use the real fragment class. The top fragment
     * is read a second time for the cast, which holds only if nothing navigates between the poll
     * and that read.
     */
    private inline fun <reified T : Fragment> top(): T {
        waitFor { SupportHelper.getTopFragment(home.supportFragmentManager) is T }
        return SupportHelper.getTopFragment(home.supportFragmentManager) as T
    }

    /** Home, opened on the collect/send tab. */
    private fun hub(): CollectSendTaskFragment {
        home = HomeStart.open(PHONE)
        // single() fails the test if Home holds no CollectSendTaskFragment or more than one.
        return home.fragments().filterIsInstance<CollectSendTaskFragment>().single()
    }

    @Test
    fun theCollectSendTabShowsTheOpenCountsAndLoadsTheDistricts() {
        // Clearing the cache first means the later non-null wait can only pass once the tab has
        // loaded the districts itself, not from a value left by an earlier test.
        CacheManager.addressList = null
        val hub = hub()
        // The to-collect count is polled because it fills in asynchronously; 3 matches the three
        // tasks still to collect (CT1001, CT1002, CT1004).
        waitFor { hub.view<TextView>(ViewIds.collectionCountTv).text.toString() == "3" }
        assertEquals("5", hub.view<TextView>(ViewIds.sendCountTv).text.toString())
        // the address pickers take the provinces from the first entry
        waitFor { CacheManager.addressList != null }
        // addressList[0] is the first entry and children[0] its first province.
        assertEquals("Guangdong", CacheManager.addressList!!.addressList[0].children[0].label)
    }

    /** Opens the to-collect list from the tab and taps the task of customer order [order]. */
    private fun openTask(order: String) {
        hub().view<View>(ViewIds.waitCollectCasesLl).performClick()
        val cases = top<CollectionCasesFragment>()
        // The wait list lives in the child fragment manager of CollectionCasesFragment, not the
        // activity's, and single() requires exactly one.
        val wait = cases.childFragmentManager.fragments.filterIsInstance<WaitCollectionTaskFragment>().single()
        val rows = DeliverTestHost.rows(wait.view(R.id.waitCollectionTaskRv))
        // A local function so each poll rescans the attached RecyclerView children as the list
        // fills; it returns null until a row with the order number is bound.
        fun row() = (0 until rows.childCount).map { rows.getChildAt(it) }.filterIsInstance<CollectSendTaskItemView>()
            .firstOrNull { it.findViewById<TextView>(ViewIds.customOrderNumTv).text == order }
        waitFor { row() != null }
        // The click goes to the row's collectionContainer, and idle() then flushes the main looper
        // so the detail page is pushed before detail() looks for it.
        row()!!.findViewById<View>(ViewIds.collectionContainer).performClick()
        DeliverTestHost.idle()
    }

    /** The detail page, once its task has loaded and been bound. */
    private fun detail(): CollectionTaskDetailFragment {
        val detail = top<CollectionTaskDetailFragment>()
        // The detail page can be on top before its task arrives, so the non-empty order number is
        // the signal that the task has been bound.
        waitFor { detail.view<TextView>(ViewIds.customInfo_orderNumTv).text.isNotEmpty() }
        return detail
    }

    /** Presses button [index] of the message dialog on screen. */
    private fun pressDialogButton(index: Int) {
        waitFor { home.supportFragmentManager.fragments.any { it is MessageDialog } }
        // last picks the most recently added MessageDialog if more than one is present.
        val dialog = home.supportFragmentManager.fragments.last { it is MessageDialog } as MessageDialog
        // index counts the children of menulayout in layout order.
        dialog.dialog!!.findViewById<ViewGroup>(R.id.menulayout).getChildAt(index).performClick()
        DeliverTestHost.idle()
    }

    @Test
    fun aTaskCollectedInThreeStepsWithCashOnPickupGoesToItsPayment() {
        // With a single plate stored, the bind page preselects it, which the wait at its plate
        // text relies on.
        store.account(PHONE).add("vehicles", JsonArray().apply { add("粤B12345") })
        openTask("CO1002")
        var detail = detail()
        // receiver info, then cargo: the box of the waybill is saved before the product step
        detail.view<View>(ViewIds.rightBtn).performClick()
        detail.view<View>(ViewIds.rightBtn).performClick()
        waitFor { DeliverTestHost.task("CT1002").has("commodities") }
        // Reads the waybill of the first box in commodities.box_list of the stored task.
        assertEquals("SF1000000002", DeliverTestHost.task("CT1002").getAsJsonObject("commodities").getAsJsonArray("box_list")[0].asJsonObject.get("sf_waybill_no").asString)
        // product: a plate is required, then the sender pays in cash (4)
        waitFor { detail.view<TextView>(ViewIds.leftBtn).text == detail.getString(R.string.ensure_collect) }
        detail.view<View>(ViewIds.licensePlateNumberLl).performClick()
        val bind = top<BindLicensePlateNumberFragment>()
        waitFor { bind.view<TextView>(ViewIds.licensePlateNumberTv).text.toString() == "粤B12345" }
        bind.view<View>(ViewIds.confirmTv).performClick()
        // The type comes from the var, so this waits for CollectionTaskDetailFragment to be back
        // on top after the bind page closes.
        detail = top()
        val methods = detail.view<ViewGroup>(ViewIds.cargoInfo_payMethodLl)
        (0 until methods.childCount).map { methods.getChildAt(it) }.single { it.tag == "4" }.performClick()
        detail.view<View>(ViewIds.leftBtn).performClick()
        // Status "3" is what the task reaches once collection is confirmed with this pay method.
        waitFor { DeliverTestHost.task("CT1002").get("status").asString == "3" }
        val info = DeliverTestHost.task("CT1002").getAsJsonObject("task_info")
        assertEquals("4", info.getAsJsonObject("product_info").get("pay_method_code").asString)
        assertEquals("粤B12345", DeliverTestHost.task("CT1002").get("vehicle_no").asString)
        // collect or take the payment: paying opens the pay page once the cost is computed
        pressDialogButton(1)
        val pay = top<PayMethodFragment>()
        waitFor { pay.view<TextView>(ViewIds.methodAndFeeTv).text.contains("12") }
    }

    @Test
    fun cancellingASendFromItsDetailTakesItOffTheList() {
        openTask("CO1001")
        // On this detail page the left button starts the cancel, confirmed through the latest
        // shown dialog.
        detail().view<View>(ViewIds.leftBtn).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.solrodor.commonui.R.id.ok).performClick()
        waitFor { DeliverTestHost.task("CT1001").get("status").asString == "cancel" }
        val cases = top<CollectionCasesFragment>()
        // Three tasks were waiting; with CT1001 cancelled the tab title shows 2.
        waitFor { cases.view<TextView>(R.id.waitCollectionTv).text.endsWith("(2)") }
    }

    @Test
    fun aWaybillSearchedFromTheCollectListOpensItsTask() {
        hub().view<View>(ViewIds.waitCollectCasesLl).performClick()
        top<CollectionCasesFragment>().view<View>(R.id.searchTaskImgView).performClick()
        // onScanned is called directly in place of a camera scan; the code carries a "-1" suffix,
        // yet the detail shows the plain waybill SF1000000002, so the lookup resolves the suffixed
        // code to its task.
        top<CollectSendSearchTaskFragment>().onScanned("SF1000000002-1")
        // The order number field shows the waybill followed by more text, so only the part before
        // the first space is compared.
        assertEquals("SF1000000002", detail().view<TextView>(ViewIds.customInfo_orderNumTv).text.split(" ")[0])
        assertEquals("CT1002", top<CollectionTaskDetailFragment>().requireArguments().getString("TASK_ID"))
    }
}
