/*
 * Drives the normal-delivery flow for a single running waybill under Robolectric, against a
 * BackendServer store reset before each test. openPage opens a row of Home's running list, waits
 * for the current task to offer loading, releases its slider and returns the single commit page of
 * the DeliveryFragment pager. loadAll is the shared ending: it scans everything in one go,
 * commits, and checks that the pager closed, that the task moved on and that the store recorded
 * the load. Tests first take detours through the receipt code, volume/weight, SKU, receipt and
 * abnormal pages, then check what those pages handed back. runW9002 switches the running waybill
 * and returns that waybill's row index.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.HomeStart
import com.evrario.extmse.driver.HomeStart.fragments
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.handover.abnormal.AbnormalEditFragment
import com.evrario.extmse.driver.handover.abnormal.AbnormalScanFragment
import com.evrario.extmse.driver.handover.checksku.CheckSkuFragment
import com.evrario.extmse.driver.handover.receipt.AddReceiptSignFragment
import com.evrario.extmse.driver.handover.receipt.ChooseOrderCodeFragment
import com.evrario.extmse.driver.handover.receipt.PodTicketFragment
import com.evrario.extmse.driver.handover.receipt.SignatureView
import com.evrario.extmse.driver.home.HomeScreens.clickRow
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.RunningTaskListFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.CurrentTaskFragment
import com.evrario.extmse.driver.home.view.HorizontalDragSlideRightOperateContainer
import com.evrario.extmse.driver.home.view.ScrollButtonView
import com.evrario.lib.nxdesign.dialog.input.InputConfirmDialog
import com.solrodor.commonui.widget.TitleView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Normal delivery from Home: the running waybill's current task, slid to load at its stop, and the pager's commit page. */
@RunWith(RobolectricTestRunner::class)
class NormalDeliveryTest {
    private val store get() = BackendServer.store()
    /**
     * Nullable, because quiet accepts null and a test can fail before openPage assigns it.
     */
    private var home: HomeActivity? = null
    /**
     * Kept from openPage so that loadAll can watch the same current-task screen reload after the
     * commit.
     */
    private lateinit var current: CurrentTaskFragment

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        // W9001 has started and stands at its first stop, S100, where it loads O5001 (BX-0001, BX-0002) and O5002 (BX-0003)
        val w = store.find("waybills", "waybill_id", "W9001")
        w.addProperty("waybill_status", "2000")
        w.getAsJsonArray("sorts")[0].asJsonObject.addProperty("sort_status", "2000")
    }

    @After
    fun stop() {
        quiet(home)
        BackendServer.stop()
    }

    /**
     * A box's status as a string; "0" before it is loaded, "1" after, as loadAll checks.
     */
    private fun box(code: String) = store.find("boxes", "box_code", code)["status"].asString

    /** Home -> the running waybill -> its current task -> slide to load: the pager's one page (load at S100). */
    private fun openPage(row: Int = 0): DeliveryOrderCommitFragment {
        val home = HomeStart.open().also { home = it }
        // Row 0 is W9001 in the seeded store; runW9002 returns 1 to open the second row instead.
        home.fragments().filterIsInstance<RunningTaskListFragment>().first().requireView().findViewById<RecyclerView>(R.id.runningTaskRv).clickRow(row)
        current = home.fragments().filterIsInstance<CurrentTaskFragment>().single()
        // The slider only reads "slide to" plus "load" once the task has come back from the server
        // standing at its loading stop.
        waitFor { current.requireView().findViewById<TextView>(R.id.tvSlider).text.toString() == current.getString(R.string.slide_to) + current.getString(R.string.load) }
        // Calling the release listener directly stands in for a full drag, which never happens
        // under Robolectric.
        current.requireView().findViewById<ScrollButtonView>(R.id.scrollBtn).findViewById<HorizontalDragSlideRightOperateContainer>(R.id.dragSlideBtn).mOnReleasedListener!!.invoke()
        // Advances the paused main looper by 400 ms, so work the release posted with a delay runs
        // before the wait for the pager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        waitFor { home.fragments().filterIsInstance<DeliveryFragment>().any { it.view != null } }
        val pager = home.fragments().filterIsInstance<DeliveryFragment>().single()
        // The pager is laid out so its adapter has attached its pages. One option at S100 gives
        // exactly one page.
        assertEquals(1, laid(pager.requireView().findViewById<ViewPager>(R.id.deliveryFragmentVp)).adapter!!.count)
        return pager.childFragmentManager.fragments.filterIsInstance<DeliveryOrderCommitFragment>().single()
    }

    /** Loads every box with the one-click scan and commits: the current task reloads, the finished stop closes the pager (601). */
    private fun loadAll(page: DeliveryOrderCommitFragment) {
        page.requireView().findViewById<View>(R.id.scanTotally).performClick()
        // The one-click scan asks for confirmation in a dialog fragment, and the commit only
        // counts the boxes once it is confirmed.
        home!!.answer(page.getString(R.string.confirm))
        page.requireView().findViewById<View>(R.id.handoverCommitCl).performClick()
        waitFor { home!!.fragments().none { it is DeliveryFragment } }
        // the task moved on to its next stop, S200, still to arrive at
        waitFor { current.requireView().findViewById<TextView>(R.id.tvSlider).text.toString() == current.getString(R.string.slide_to_arrive) }
        assertEquals("3000", store.find("waybills", "waybill_id", "W9001").getAsJsonArray("sorts")[0].asJsonObject["sort_status"].asString)
        // All three of W9001's boxes at S100 now have status "1".
        assertEquals(listOf("1", "1", "1"), listOf("BX-0001", "BX-0002", "BX-0003").map(::box))
    }

    @Test
    fun theStopIsLoadedOnceTheReceiptCodeMatchesAndThePagerClosesWithTheFinishedStop() {
        val page = openPage()
        val v = page.requireView()
        // W9001's stop asks for the receipt code, checked against the MD5 sent with the task
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.checkCodesCl).visibility)
        // Opens the receipt-code input dialog, types the code and taps confirm.
        fun enter(code: String) {
            v.findViewById<View>(R.id.btnCheckCodesTv).performClick()
            waitFor { home!!.supportFragmentManager.fragments.any { it is InputConfirmDialog } }
            val dialog = home!!.supportFragmentManager.fragments.filterIsInstance<InputConfirmDialog>().single().dialog!!.window!!.decorView
            views(dialog).filterIsInstance<EditText>().single().setText(code)
            tap(dialog.withText(page.getString(R.string.confirm)))
        }
        // A wrong code keeps the same dialog open with the error message shown, so the next lines
        // reuse that dialog instead of opening a new one.
        enter("RC-0000")
        val dialog = home!!.supportFragmentManager.fragments.filterIsInstance<InputConfirmDialog>().single().dialog!!.window!!.decorView
        assertTrue(views(dialog).any { it is TextView && it.isShown && it.text.toString() == page.getString(R.string.incorrect_receipt_code) })
        views(dialog).filterIsInstance<EditText>().single().setText("RC-8801")
        tap(dialog.withText(page.getString(R.string.confirm)))
        waitFor { home!!.supportFragmentManager.fragments.none { it is InputConfirmDialog } }
        // The accepted code is then shown on the page itself.
        assertEquals("RC-8801", v.findViewById<TextView>(R.id.checkCodesTv).text.toString())
        loadAll(page)
    }

    @Test
    fun changedVolumeAndWeightComeBackToThePageAndAreSavedWithTheLoad() {
        // W9001's sign_for_code is emptied, so loadAll commits here without first entering a
        // receipt code.
        store.find("delivery_confs", "waybill_id", "W9001").addProperty("sign_for_code", "")
        val page = openPage()
        page.requireView().findViewById<View>(R.id.tvModifyVolumeWeight).performClick()
        waitFor { home!!.fragments().filterIsInstance<ModifyOrderInfoFragment>().any { it.view != null } }
        val modify = home!!.fragments().filterIsInstance<ModifyOrderInfoFragment>().single().requireView()
        // the waybill's two orders with their figures on record
        waitFor { views(laid(modify)).count { it.id == R.id.weightEt } == 2 }
        // The fields open with the stored weights, 12.5 for the first order and 3 for the second.
        assertEquals(listOf("12.5", "3"), views(modify).filter { it.id == R.id.weightEt }.map { (it as EditText).text.toString() })
        (views(modify).first { it.id == R.id.weightEt } as EditText).setText("13")
        modify.findViewById<View>(R.id.saveTv).performClick()
        waitFor { home!!.fragments().none { it is ModifyOrderInfoFragment } }
        // only the changed order comes back, listed on the page
        assertEquals(listOf("O5001" to "13"), page.modifiedOrders.map { it.order_id to it.weight })
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.haveModifiedTv).visibility)
        loadAll(page)
        // The commit carries the change, so the store's measure for O5001 now reads "13".
        assertEquals("13", store.find("order_measures", "order_id", "O5001")["weight"].asString)
    }

    @Test
    fun theCheckedSkuCountsComeBackToThePageAndAreSentWithTheLoad() {
        store.find("delivery_confs", "waybill_id", "W9001").addProperty("sign_for_code", "")
        val page = openPage()
        page.requireView().findViewById<View>(R.id.btnCheckSkuTv).performClick()
        waitFor { home!!.fragments().filterIsInstance<CheckSkuFragment>().any { it.view != null } }
        val check = home!!.fragments().filterIsInstance<CheckSkuFragment>().single().requireView()
        // the SKUs of the stop's three boxes, each counted (one oil bottle short)
        waitFor { views(laid(check)).count { it.id == R.id.skuNumEt } == 3 }
        // Counts are typed in field order: 2, 5 and 1.
        views(check).filter { it.id == R.id.skuNumEt }.zip(listOf("2", "5", "1")).forEach { (et, n) -> (et as EditText).setText(n) }
        check.findViewById<View>(R.id.completeTV).performClick()
        waitFor { home!!.fragments().none { it is CheckSkuFragment } }
        // The page shows their total: 2 + 5 + 1 = 8.
        assertEquals(page.getString(R.string.checked_sku_count, "8"), page.requireView().findViewById<TextView>(R.id.checkSkuStatusTv).text.toString())
        loadAll(page)
        // K2's checked count is the 5 typed into the second field, sent with the load.
        assertEquals("5", store.find("skus", "sku_id", "K2")["checked_num"].asString)
    }

    @Test
    fun aReceiptOfAWaybillWhoseConfWantsNoSignatureOrPhotoIsAddedWithTheRelatedOrdersAlone() {
        val page = openPage()
        page.requireView().findViewById<View>(R.id.tvAddReceipt).performClick()
        waitFor { home!!.fragments().filterIsInstance<AddReceiptSignFragment>().any { it.view != null } }
        val receipt = home!!.fragments().filterIsInstance<AddReceiptSignFragment>().single().requireView()
        // W9001's conf asks for no signature, so the receipt page builds no SignatureView.
        assertTrue(views(receipt).none { it is SignatureView })
        receipt.findViewById<View>(R.id.changeRelateTv).performClick()
        waitFor { home!!.fragments().filterIsInstance<ChooseOrderCodeFragment>().any { it.view != null } }
        // apply taps select-all and then returns the same view, so the confirm button is found on
        // the choice page.
        home!!.fragments().filterIsInstance<ChooseOrderCodeFragment>().single().requireView().apply { findViewById<View>(R.id.allSelectCheckContainerLin).performClick() }
            .findViewById<View>(R.id.relateOrderConfirm).performClick()
        waitFor { home!!.fragments().none { it is ChooseOrderCodeFragment } }
        receipt.findViewById<View>(R.id.totalCommitTv).performClick()
        waitFor { home!!.fragments().none { it is AddReceiptSignFragment } }
        // Relating the orders alone is enough to add the receipt: exactly one ticket view on the
        // page.
        assertEquals(1, views(page.requireView().findViewById<View>(R.id.deliveryTicketLl)).count { it is DeliveryTicketView })
    }

    @Test
    fun anAbnormalOfAWaybillWhoseExceptionSettingsWantNoPhotoIsAddedWithoutOne() {
        // the relation page beeps through MediaPlayer
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        val page = openPage(runW9002())
        page.requireView().findViewById<View>(R.id.addEditAbnormalTv).performClick()
        waitFor { home!!.fragments().filterIsInstance<AbnormalEditFragment>().any { it.view != null } }
        val edit = home!!.fragments().filterIsInstance<AbnormalEditFragment>().single().requireView()
        val items = edit.findViewById<ViewGroup>(R.id.abnormalContainerLin)
        waitFor { items.childCount == 1 }
        val item = items.getChildAt(0)
        item.findViewById<View>(R.id.chooseAbnormalReasonEntryCl).performClick()
        // Picks the third reason in the dialog's list (index 2).
        ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.reasonContainerLl).getChildAt(2).performClick()
        item.findViewById<EditText>(R.id.abnormalEditText).setText("wet carton")
        item.findViewById<View>(R.id.abnormalReasonRelationBoxEntryTv).performClick()
        waitFor { home!!.fragments().filterIsInstance<AbnormalScanFragment>().any { it.view != null } }
        val scan = home!!.fragments().filterIsInstance<AbnormalScanFragment>().single().requireView()
        // BX-0004 is W9002's box at S100; typing it in and adding it relates it to the abnormal.
        scan.findViewById<EditText>(R.id.codeInputEt).setText("BX-0004")
        scan.findViewById<View>(R.id.addInputCodeTv).performClick()
        // Commit stays disabled until the typed code has been accepted, so the test waits for it
        // to be enabled.
        waitFor { scan.findViewById<View>(R.id.commitTv).isEnabled }
        scan.findViewById<View>(R.id.commitTv).performClick()
        waitFor { home!!.fragments().none { it is AbnormalScanFragment } }
        // W9002's exception settings want no photo: the abnormal is added as it is
        edit.findViewById<View>(R.id.commitTv).performClick()
        waitFor { home!!.fragments().none { it is AbnormalEditFragment } }
        // One abnormal is listed on the commit page after the edit page closes.
        assertEquals(1, page.requireView().findViewById<ViewGroup>(R.id.abnormalDisplayListContainerLin).childCount)
    }

    @Test
    fun boxesLeftAfterADeliveryComeBackAsThePagesBoxes() {
        store.find("delivery_confs", "waybill_id", "W9001").addProperty("sign_for_code", "")
        val page = openPage()
        // Two of three boxes are handed back scanned, leaving BX-0003.
        scanned(page, "BX-0001", "BX-0002")
        page.requireView().findViewById<View>(R.id.handoverCommitCl).performClick()
        // the reloaded stop (602) leaves BX-0003 to load on the page, which stays open
        waitFor { page.boxCodeSet!!.getAllDisplayItems().map { it.scan_code } == listOf("BX-0003") }
        // Sort status "2500" marks the stop as only partly loaded.
        assertEquals("2500", store.find("waybills", "waybill_id", "W9001").getAsJsonArray("sorts")[0].asJsonObject["sort_status"].asString)
        assertTrue(home!!.fragments().any { it is DeliveryFragment })
    }

    /** W9002 runs instead of W9001, standing at S100 (where it loads O5003, BX-0004): its row in the running list. */
    private fun runW9002(): Int {
        // W9001 is set to "1000" and W9002 to "2000"; per the doc comment above, this makes W9002
        // the running waybill.
        store.find("waybills", "waybill_id", "W9001").addProperty("waybill_status", "1000")
        val w = store.find("waybills", "waybill_id", "W9002")
        w.addProperty("waybill_status", "2000")
        w.getAsJsonArray("sorts")[0].asJsonObject.addProperty("sort_status", "2000")
        // Row 1 of the running list, which openPage passes to clickRow.
        return 1
    }

    @Test
    fun theReceiptAsksForTheWaybillsSignatureSlotsAndPhotoAndItsRelationPageShowsThePodTickets() {
        // W9002's delivery conf wants a receiver's signature and a receipt photo, and holds its POD tickets
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val page = openPage(runW9002())
        page.requireView().findViewById<View>(R.id.tvAddReceipt).performClick()
        waitFor { home!!.fragments().filterIsInstance<AddReceiptSignFragment>().any { it.view != null } }
        val receipt = home!!.fragments().filterIsInstance<AddReceiptSignFragment>().single()
        // W9002's conf yields one signature slot, described "Receiver".
        assertEquals(listOf("Receiver"), views(receipt.requireView()).filterIsInstance<SignatureView>().map { it.signatureData!!.desc })
        // Reopens the relation page from the receipt; it is used twice, once to relate orders and
        // once to reach the title button.
        fun relation(): View {
            receipt.requireView().findViewById<View>(R.id.changeRelateTv).performClick()
            waitFor { home!!.fragments().filterIsInstance<ChooseOrderCodeFragment>().any { it.view != null } }
            return home!!.fragments().filterIsInstance<ChooseOrderCodeFragment>().single().requireView()
        }
        relation().apply { findViewById<View>(R.id.allSelectCheckContainerLin).performClick() }.findViewById<View>(R.id.relateOrderConfirm).performClick()
        waitFor { home!!.fragments().none { it is ChooseOrderCodeFragment } }
        // the order related, but without a photo the receipt is not added
        receipt.requireView().findViewById<View>(R.id.totalCommitTv).performClick()
        // The receipt still lacks the required photo, so commit only raises this toast.
        waitFor { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString() == page.getString(R.string.please_add_a_picture_for_receipt) }
        // The receipt page stays open after the refusal.
        assertTrue(receipt.isAdded)
        val title = relation().findViewById<TitleView>(R.id.titleView).getmRightView()
        // The relation page's title carries a right-hand button reading "view the receipt", and
        // tapping it opens the POD ticket page.
        assertEquals(page.getString(R.string.view_the_receipt), title.getmTextView().text.toString())
        title.performClick()
        waitFor { home!!.fragments().any { it is PodTicketFragment } }
    }
}
