/*
 * Robolectric tests that open Home as a signed-in courier and click through the collect/send tab's
 * pages, then check both what the pages show and what the backend has stored. start sets the
 * account to driver_type "2" before Home opens, because the tab depends on it. stop closes Home
 * before it stops the server. top waits until a fragment of the wanted type leads Home's stack.
 * hub, openDelivery, deliveryCases and deliveryMenu reach the pages that several tests share.
 * Dialogs are answered by clicking a child of their menu layout by index.
 */
package com.evrario.extmse.driver.collectsendtask

import android.view.View
import android.Manifest
import android.os.Looper
import android.widget.LinearLayout
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.rowShowing
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.texts
import com.evrario.extmse.driver.collectsendtask.batchupload.BatchUploadPositionFragment
import com.evrario.extmse.driver.collectsendtask.cancelrecord.CancelDeliveryScanFragment
import com.evrario.extmse.driver.collectsendtask.cancelrecord.CancelRecordFragment
import com.evrario.extmse.driver.collectsendtask.delivered.DeliveredTaskListFragment
import com.evrario.extmse.driver.collectsendtask.gaintask.CollectDeliveryGainTaskFragment
import com.evrario.extmse.driver.collectsendtask.pack.ui.PackRecordFragment
import com.evrario.extmse.driver.collectsendtask.pack.ui.PackageFragment
import com.evrario.extmse.driver.collectsendtask.preview.DeliveryPreviewFragment
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.collectsendtask.cargo.CommodityDetailFragment
import com.evrario.extmse.driver.collectsendtask.collection.CollectionCasesFragment
import com.evrario.extmse.driver.collectsendtask.collection.WaitCollectionTaskFragment
import com.evrario.extmse.driver.collectsendtask.collection.WaitPayCollectionListFragment
import com.evrario.extmse.driver.collectsendtask.preview.PreviewPageFactory
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import com.evrario.lib.androidx.permission.PermissionFragment
import java.time.Duration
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
import com.evrario.extmse.driver.home.view.HorizontalDragSlideRightOperateContainer
import com.evrario.extmse.driver.collectsendtask.delivery.detail.HomeDeliveryFragment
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
    /**
     * Set anew by start for each test; every helper reaches Home's fragment manager through it.
     */
    private lateinit var home: HomeActivity

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        // a courier with waybill tasks gets the collect/send tab
        DeliverTestHost.store.find("accounts", "phone", DeliverTestHost.PHONE).addProperty("driver_type", "2")
        // the scan beeps (raw sounds) play through Robolectric's media player
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        // HomeStart.open signs in with this phone and returns Home, so the account change above
        // has to come before it.
        home = HomeStart.open(DeliverTestHost.PHONE)
    }

    @After
    fun stop() {
        HomeStart.close()
        BackendServer.stop()
    }

    /**
     * Waits within waitFor's limit for a T at the top of the stack, then returns it. reified lets
     * the is/as checks use the type argument, and a timeout fails the test.
     */
    private inline fun <reified T : Fragment> top(): T {
        waitFor { SupportHelper.getTopFragment(home.supportFragmentManager) is T }
        return SupportHelper.getTopFragment(home.supportFragmentManager) as T
    }


    /**
     * The tab's root page, the first CollectSendTaskFragment among Home's fragments.
     */
    private fun hub() = home.fragments().filterIsInstance<CollectSendTaskFragment>().first()

    /** Opens the delivery page of the task whose row shows [order]. */
    private fun openDelivery(order: String): DeliveryTaskDetailControlFragment {
        // Opening the delivery cases page is what puts a DeliveryWaitTaskListFragment among Home's
        // fragments.
        deliveryCases()
        val list = rows(home.fragments().filterIsInstance<DeliveryWaitTaskListFragment>().first().view(R.id.deliveryWaitRv))
        // Waits for at least two items before the row search, which scrolls through every
        // position.
        waitFor { (list.adapter?.itemCount ?: 0) > 1 }
        // rowShowing scrolls one position at a time until a bound row holds the order number; that
        // row's container opens the detail.
        DeliverTestHost.rowShowing(list, order)!!.findViewById<View>(R.id.collectionContainer).performClick()
        val detail = top<DeliveryTaskDetailControlFragment>()
        // The detail has loaded once its action button shows the delivery_unload_btn label.
        waitFor { detail.view<TextView>(R.id.deliveryTv).text == detail.getString(R.string.delivery_unload_btn) }
        return detail
    }

    @Test
    fun aDeliveryBilledToACustomerCardGoesOnToTheSignatureAndIsFinished() {
        val detail = openDelivery("CO3002")
        val next = detail.view<TextView>(R.id.deliveryTv)
        next.performClick()
        idle()
        // home delivery: the freight to pay on delivery goes to the receiver's monthly card instead
        val homePage = home.fragments().filterIsInstance<HomeDeliveryFragment>().first()
        // Pay methods are picked by view tag; tag "5" is the value later expected in the task's
        // pay_method.
        homePage.view<ViewGroup>(R.id.deliverPayMethodLl).findViewWithTag<View>("5").performClick()
        homePage.view<TextView>(R.id.deliverPayCardNumTv).performClick()
        idle()
        // The card number goes into the newest InputConfirmDialog, and its menu layout's second
        // child confirms it.
        val input = home.supportFragmentManager.fragments.filterIsInstance<InputConfirmDialog>().last().requireDialog()
        input.findViewById<EditText>(R.id.et_dialog_input_confirm).setText("7550000002")
        input.findViewById<ViewGroup>(R.id.menulayout).getChildAt(1).performClick()
        // The card's company name shows once the backend has looked the number up.
        waitFor { homePage.view<TextView>(R.id.deliverPayCardCompanyNumTv).text == "Rehe pharmacy" }
        // With a new pay method picked, the action button first asks to confirm it.
        assertEquals(detail.getString(R.string.delivery_confirm_pay_method), next.text.toString())
        next.performClick()
        idle()
        // Confirming raises a MessageDialog; its second menu child goes on.
        val remind = home.supportFragmentManager.fragments.filterIsInstance<MessageDialog>().last().requireDialog()
        remind.findViewById<ViewGroup>(R.id.menulayout).getChildAt(1).performClick()
        // The stored pay method and the next_step label are awaited together, as saving and
        // updating the page both happen asynchronously.
        waitFor { task("CT3002").get("pay_method").asString == "5" && next.text == detail.getString(R.string.next_step) }
        assertEquals("7550000002", task("CT3002").get("cust_id").asString)
        // the cost is worked out anew for the new pay method, polled until the server has it (nothing left to pay)
        assertEquals(detail.getString(R.string.delivery_cost_un_effective), homePage.view<TextView>(R.id.payPriceSuffixTv).text.toString())
        waitFor { homePage.view<TextView>(R.id.payPriceTv).visibility == View.VISIBLE }
        // With the card billed, the polled price reads "0": nothing is left to pay on delivery.
        assertEquals("0", homePage.view<TextView>(R.id.payPriceTv).text.toString())
        // on to the signature, then delivered (unsigned: a missing signature still passes)
        next.performClick()
        idle()
        // After the next step the button shows the unload label again.
        assertEquals(detail.getString(R.string.delivery_unload_btn), next.text.toString())
        // Delivering sets the task's status to "3" in the backend.
        next.performClick()
        waitFor { task("CT3002").get("status").asString == "3" }
        // A finished delivery goes back to the delivery cases page.
        top<DeliveryCasesFragment>()
    }

    @Test
    fun aDeliveryThatFailsIsMarkedWithTheReasonPicked() {
        val detail = openDelivery("CO3001")
        // the task's pieces, volume and weight (one box, no cargo packed)
        assertTrue("1件/0m³/0kg" in texts(detail.requireView()))
        // The exception button opens the detail package's own list of failure reasons.
        detail.view<TextView>(R.id.exceptionTv).performClick()
        val reasons = top<DeliveryExceptionListFragment>()
        val list = rows(reasons.view(R.id.recycleView))
        // Three reasons are listed, and confirm stays disabled until one is picked.
        waitFor { list.childCount == 3 }
        assertFalse(reasons.view<TextView>(R.id.confirmTv).isEnabled)
        // Picks the second reason; the assertion below expects it stored as exception_code "02".
        list.getChildAt(1).performClick()
        idle()
        reasons.view<TextView>(R.id.confirmTv).performClick()
        // A failed delivery sets status "2".
        waitFor { task("CT3001").get("status").asString == "2" }
        assertEquals("02", task("CT3001").get("exception_code").asString)
        top<DeliveryCasesFragment>()
    }

    @Test
    fun theReasonsPageOffersNoConfirmWhenItsReasonsFailToLoad() {
        val detail = openDelivery("CO3001")
        // Stopping the server after the detail has loaded makes the request for reasons fail.
        BackendServer.stop()
        detail.view<TextView>(R.id.exceptionTv).performClick()
        val reasons = top<DeliveryExceptionListFragment>()
        // Waits until the latest dialog is no longer showing, so the failed request has been
        // handled.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == false }
        // nothing is listed, so nothing can be picked and confirmed
        assertFalse(reasons.view<TextView>(R.id.confirmTv).isEnabled)
    }

    @Test
    fun aCashOnDeliveryIsCollectedByItsQrCodeBeforeTheSignature() {
        val detail = openDelivery("CO3003")
        val next = detail.view<TextView>(R.id.deliveryTv)
        next.performClick()
        idle()
        // For a cash-on-delivery task, the first click turns the action into receive_payment
        // instead of the unload step.
        assertEquals(detail.getString(R.string.receive_payment), next.text.toString())
        // This click opens the PayMethodFragment, which top waits for inside payAt's argument.
        next.performClick()
        // the customer scans the code and pays the goods value at the link it holds
        DeliverTestHost.payAt(top<PayMethodFragment>(), "cod_pay_result")
        // the page's polling sees the payment and the delivery goes on to the signature
        DeliverTestHost.pollUntil { SupportHelper.getTopFragment(home.supportFragmentManager) is DeliveryTaskDetailControlFragment }
        // After payment the flow goes back to the unload step.
        waitFor { next.text == detail.getString(R.string.delivery_unload_btn) }
        next.performClick()
        waitFor { task("CT3003").get("status").asString == "3" }
        top<DeliveryCasesFragment>()
    }

    @Test
    fun theTasksChosenInTheTruckLoadListAreLoadedOnTheVehicle() {
        // The truck load entry opens TruckLoadCasesFragment, and the will-load list is then found
        // among Home's fragments.
        hub().view<View>(R.id.truckLoadLl).performClick()
        top<TruckLoadCasesFragment>()
        val will = home.fragments().filterIsInstance<WillTruckLoadListFragment>().first()
        val list = rows(will.view(R.id.willTruckLoadTaskRv))
        // rowShowing gives null until a matching row is bound, so waitFor retries it after each
        // looper run.
        waitFor { DeliverTestHost.rowShowing(list, "SF1000000002") != null }
        // Selects every row; the load button then opens the page for the vehicle and line.
        will.view<View>(R.id.allChooseLl).performClick()
        will.view<View>(R.id.truckLoadBtn).performClick()
        val info = top<ScanLoadInfoFragment>()
        info.view<EditText>(R.id.inputTruckNumEt).setText("SFV01")
        info.view<EditText>(R.id.inputRoadLineCodeEt).setText("755WA")
        // The scroll button's toggle callback is invoked directly in place of a swipe, which
        // submits the load.
        info.view<ScrollButtonView>(R.id.scrollBtn).onScrollBtnToggle?.invoke()
        // The backend stores both the vehicle and the line on the task. The vehicle is awaited and
        // the line is then checked.
        waitFor { task("CT1002").has("sf_vehicle_no") }
        assertEquals("755WA", task("CT1002").get("sf_line_no").asString)
        // A MessageDialog follows the load, and its first menu child leads back to the list.
        waitFor { home.supportFragmentManager.fragments.any { it is MessageDialog } }
        home.supportFragmentManager.fragments.filterIsInstance<MessageDialog>().last().requireDialog().findViewById<ViewGroup>(R.id.menulayout).getChildAt(0).performClick()
        // back on the list, the loaded tasks are gone from it
        top<TruckLoadCasesFragment>()
        // The reloaded list no longer holds the loaded task, so rowShowing finds no row for it.
        waitFor { DeliverTestHost.rowShowing(list, "SF1000000002") == null }
    }

    /**
     * Opens the delivery cases page from the tab; its three lists are then reached as Home's
     * fragments.
     */
    private fun deliveryCases(): DeliveryCasesFragment {
        hub().view<View>(R.id.waitDeliveryCasesLl).performClick()
        return top()
    }

    /** The menu that the "+" at the top of the delivery lists drops down. */
    private fun deliveryMenu(): View {
        // The "+" image opens a PopupWindow, and Robolectric's latest popup gives the menu's
        // content view.
        deliveryCases().view<View>(R.id.getTaskImgView).performClick()
        idle()
        return shadowOf(home.application).latestPopupWindow.contentView
    }

    @Test
    fun theDeliveryListsShowTheTasksToDeliverDeliveredAndFailed() {
        val cases = deliveryCases()
        val wait = rows(home.fragments().filterIsInstance<DeliveryWaitTaskListFragment>().first().view(R.id.deliveryWaitRv))
        // CO3001 is waiting and CO3005 is delivered, so each appears only in its own list.
        waitFor { rowShowing(wait, "CO3001") != null }
        assertNull(rowShowing(wait, "CO3005"))
        cases.view<View>(R.id.deliveryFinishTv).performClick()
        val done = rows(home.fragments().filterIsInstance<DeliveredTaskListFragment>().first().view(R.id.deliveryFinishRv))
        waitFor { rowShowing(done, "CO3005") != null }
        assertNull(rowShowing(done, "CO3001"))
        cases.view<View>(R.id.deliveryExceptionTv).performClick()
        // Written in full because the delivery.detail package has its own
        // DeliveryExceptionListFragment, the reasons page used above.
        val failed = rows(home.fragments().filterIsInstance<com.evrario.extmse.driver.collectsendtask.delivered.DeliveryExceptionListFragment>().first().view(R.id.deliveryExceptionRv))
        waitFor { rowShowing(failed, "CO3006") != null }
        // The failed tab's title carries the failed count in brackets: one task here.
        assertEquals(cases.getString(R.string.delivery_exception) + "(1)", cases.view<TextView>(R.id.deliveryExceptionTv).text.toString())
    }

    @Test
    fun theRightMenusBatchUploadReportsThePositionOfTheChosenDeliveries() {
        deliveryMenu().findViewById<View>(R.id.batchUploadPositionTv).performClick()
        val page = top<BatchUploadPositionFragment>()
        val list = rows(page.view(R.id.batchUploadPositionRv))
        // Four deliveries are listed; childCount above 1 makes sure row 1 is bound before it is
        // clicked.
        waitFor { list.adapter?.itemCount == 4 && list.childCount > 1 }
        list.getChildAt(1).performClick()
        idle()
        val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Grants the permissions the upload asks for. The next line then answers Home's pending
        // request with both location results as 0 (PERMISSION_GRANTED), and ?. skips that when no
        // PermissionFragment is attached.
        shadowOf(home.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, *location)
        // the driver has answered Home's own location request (one request at a time)
        home.supportFragmentManager.findFragmentByTag(PermissionFragment::class.java.name)?.onRequestPermissionsResult(1018, location, intArrayOf(0, 0))
        idle()
        page.view<View>(R.id.confirmUploadTv).performClick()
        idle()
        // Drains every started activity. Only the upload's Intent carries waybillids, and it holds
        // just the waybill of the one row picked.
        assertEquals(listOf("SF3000000002"), generateSequence { shadowOf(home).nextStartedActivity }.mapNotNull { it.getStringExtra("waybillids") }.toList())
    }

    @Test
    fun theBatchUploadsSelectAllTappedTwiceClearsTheSelectionThoughAnItemLacksAWaybillId() {
        // Drops one task's waybill_id before the page loads, so one of the four items has none.
        task("CT3001").remove("waybill_id")
        deliveryMenu().findViewById<View>(R.id.batchUploadPositionTv).performClick()
        val page = top<BatchUploadPositionFragment>()
        waitFor { rows(page.view(R.id.batchUploadPositionRv)).adapter?.itemCount == 4 }
        // Select all enables confirm, even with the item that lacks a waybill id.
        page.view<View>(R.id.allSelectIv).performClick()
        assertTrue(page.view<View>(R.id.confirmUploadTv).isEnabled)
        // A second tap clears the selection and disables confirm again.
        page.view<View>(R.id.allSelectIv).performClick()
        assertFalse(page.view<View>(R.id.confirmUploadTv).isEnabled)
    }

    @Test
    fun aDeliveryTaskTypedInOnTheRightMenusPageIsTakenByTheDriver() {
        deliveryMenu().findViewById<View>(R.id.requestTaskTv).performClick()
        val gain = top<CollectDeliveryGainTaskFragment>()
        // The input icon opens an InputConfirmDialog, where the waybill is typed instead of
        // scanned.
        gain.view<View>(R.id.inputIv).performClick()
        idle()
        val input = home.supportFragmentManager.fragments.filterIsInstance<InputConfirmDialog>().last().requireDialog()
        input.findViewById<EditText>(R.id.et_dialog_input_confirm).setText("SF3000000007")
        input.findViewById<ViewGroup>(R.id.menulayout).getChildAt(1).performClick()
        // Confirm becomes enabled once the typed waybill has been looked up and added to the page.
        waitFor { gain.view<View>(R.id.ensureTv).isEnabled }
        gain.view<View>(R.id.ensureTv).performClick()
        // Taking the task stores this driver's phone on it in the backend.
        waitFor { task("CT3007").get("driver_phone").asString == DeliverTestHost.PHONE }
        // the page is cleared for the next scans
        waitFor { !gain.view<View>(R.id.ensureTv).isEnabled }
    }

    @Test
    fun aCashOnDeliveryPaidInCashGoesOnToTheSignature() {
        val detail = openDelivery("CO3003")
        val next = detail.view<TextView>(R.id.deliveryTv)
        next.performClick()
        idle()
        // The first click turns the action into payment, and the second opens the pay page, as in
        // the QR code test.
        next.performClick()
        val pay = top<PayMethodFragment>()
        // Waits for the method and fee text to load before paying in cash.
        waitFor { pay.view<TextView>(R.id.methodAndFeeTv).text.isNotEmpty() }
        pay.view<View>(R.id.cashPayTv).performClick()
        idle()
        // The cash confirmation is accepted with the dialog's second menu child.
        home.supportFragmentManager.fragments.filterIsInstance<MessageDialog>().last().requireDialog().findViewById<ViewGroup>(R.id.menulayout).getChildAt(1).performClick()
        top<DeliveryTaskDetailControlFragment>()
        // Cash is stored as pay_type "cash" and sets cod_pay_result to "1", the same field payAt
        // sets for a QR code payment.
        assertEquals("cash", task("CT3003").get("pay_type").asString)
        assertEquals("1", task("CT3003").get("cod_pay_result").asString)
        waitFor { next.text == detail.getString(R.string.delivery_unload_btn) }
    }

    @Test
    fun aSendCancelledByItsWaybillFromThePreviewIsListedInTheCancelRecords() {
        hub().view<View>(R.id.cancelDeliveryLl).performClick()
        val scan = top<CancelDeliveryScanFragment>()
        // The waybill is typed in instead of scanned, and ensure opens its preview.
        scan.view<EditText>(R.id.willCancelWaybillEt).setText("SF1000000001")
        scan.view<View>(R.id.willCancelEnsureTv).performClick()
        val preview = top<DeliveryPreviewFragment>()
        waitFor { preview.view<TextView>(R.id.orderNumTv).text.isNotEmpty() }
        preview.view<View>(R.id.cancelTv).performClick()
        // The cancel dialog is confirmed through its ok view, an id from the commonui library.
        ShadowDialog.getLatestDialog().findViewById<View>(com.solrodor.commonui.R.id.ok).performClick()
        // A cancelled task's status becomes "cancel".
        waitFor { task("CT1001").get("status").asString == "cancel" }
        top<CancelDeliveryScanFragment>().view<View>(R.id.cancelLogTv).performClick()
        val records = rows(top<CancelRecordFragment>().view(R.id.cancelLogRv))
        // Record rows end with the waybill, so endsWith matches though the text holds more before
        // it.
        waitFor { texts(records).any { it.endsWith("SF1000000001") } }
    }

    @Test
    fun aPackWithoutATaskTakesItsWaybillsThermometersAndBoxAndShowsInThePackRecords() {
        hub().view<View>(R.id.packLlt).performClick()
        val pack = top<PackageFragment>()
        // A function, so each call fetches the page's first card as it is at that moment.
        fun card() = pack.view<LinearLayout>(R.id.taskLl).getChildAt(0)
        // each input is checked once the typing has stopped (3 s)
        card().findViewById<EditText>(R.id.waybillEt).setText("SF4000000001")
        // Moves the main looper clock on 3 s, so the delayed check of the typed waybill comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The waybill's thermometers show on the card once it has been checked.
        waitFor { texts(card()).containsAll(listOf("TG0001", "TG0002")) }
        card().findViewById<EditText>(R.id.packTemperatureBoxEt).setText("TB0001")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The box must still hold its text and the drag container must be slidable before the pack
        // is submitted.
        waitFor { card().findViewById<EditText>(R.id.packTemperatureBoxEt).text.toString() == "TB0001" && pack.view<HorizontalDragSlideRightOperateContainer>(R.id.dragSlideBtn).slidable }
        pack.view<ScrollButtonView>(R.id.packScrollBtn).onScrollBtnToggle?.invoke()
        // One pack record is stored. Its first sub item holds the thermometers joined by commas,
        // and the box.
        waitFor { DeliverTestHost.store.list("pack_records").size() == 1 }
        val packed = DeliverTestHost.store.list("pack_records")[0].asJsonObject.getAsJsonArray("sub_list")[0].asJsonObject
        assertEquals("TG0001,TG0002", packed.get("temperature_gauge").asString)
        assertEquals("TB0001", packed.get("temperature_box").asString)
        // the page is emptied for the next pack; its records list this one
        waitFor { card().findViewById<EditText>(R.id.waybillEt).text.isEmpty() }
        // The title bar's right view opens the pack records.
        pack.view<TitleView>(R.id.titleView).getmRightView().performClick()
        val records = rows(top<PackRecordFragment>().view(R.id.packRecordRlv))
        waitFor { "SF4000000001" in texts(records) }
    }

    @Test
    fun aDeliveredTaskOpensInItsPreviewAndItsCargoInTheCommodityDetail() {
        deliveryCases().view<View>(R.id.deliveryFinishTv).performClick()
        val done = rows(home.fragments().filterIsInstance<DeliveredTaskListFragment>().first().view(R.id.deliveryFinishRv))
        waitFor { rowShowing(done, "CO3005") != null }
        // A delivered row opens its preview, whose order number is the waybill.
        rowShowing(done, "CO3005")!!.findViewById<View>(R.id.collectionContainer).performClick()
        val preview = top<DeliveryPreviewFragment>()
        waitFor { preview.view<TextView>(R.id.orderNumTv).text == "SF3000000005" }
        assertEquals("Baoan Clinic", preview.view<TextView>(R.id.receiptCompanyTv).text.toString())
        // The consignment area opens the commodity detail, which lists the cargo.
        preview.view<View>(R.id.consignmentCl).performClick()
        val cargo = rows(top<CommodityDetailFragment>().view(R.id.cargoInfoRv))
        waitFor { "Insulin pens C01" in texts(cargo) }
    }

    @Test
    fun aTaskAwaitingPaymentOpensInTheToPayPreview() {
        hub().view<View>(R.id.waitCollectCasesLl).performClick()
        top<CollectionCasesFragment>()
        // The awaiting-payment entry sits on the wait collection page, not on the tab itself.
        home.fragments().filterIsInstance<WaitCollectionTaskFragment>().first().view<View>(R.id.waitPayCl).performClick()
        val list = rows(top<WaitPayCollectionListFragment>().view(R.id.waitPayRecyclerView))
        waitFor { rowShowing(list, "SF1000000002") != null }
        rowShowing(list, "SF1000000002")!!.findViewById<View>(R.id.waitPayCl).performClick()
        val preview = top<PreviewPageFactory>()
        waitFor { "SF1000000002" in texts(preview.requireView()) }
        // Receive payment is enabled, as the task still has freight to pay.
        assertTrue(preview.view<View>(R.id.receivePaymentTv).isEnabled)
        // its cost: the freight still to pay
        assertTrue("12 " + preview.getString(R.string.rmb) in texts(preview.requireView()))
    }
}
