/*
 * Drives the batch-load flow under Robolectric against an in-process BackendServer whose store
 * each test edits before or during the flow. Setup resets the store and places W9001 and W9002 at
 * their first stop. openPager walks from Home's task-list menu into batch load, picks the stop's
 * card and completes, and page() then returns the commit page shown by that pager. Tests act on
 * the page through view clicks and posted events, then check the screens and the store's box and
 * sort statuses. Teardown unregisters the screens from the event bus before stopping the server,
 * so a later test's events cannot move them on.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.HomeStart
import com.evrario.extmse.driver.HomeStart.fragments
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.home.tasklist.TaskListFragment
import com.evrario.extmse.driver.handover.receipt.AddReceiptSignFragment
import com.evrario.extmse.driver.handover.receipt.ChooseOrderCodeFragment
import com.evrario.extmse.driver.handover.receipt.SignatureView
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchselect.BatchTaskFragment
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.solrodor.commonui.dialog.ConfirmDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Batch load from Home's task list: the delivery information pager of the chosen stop and its commit page. */
@RunWith(RobolectricTestRunner::class)
class BatchDeliveryTest {
    /**
     * A getter rather than a stored value, so each use reads the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Also a getter: every call fetches the server's current store, so edits always land in the
     * store that reset() refilled for this test.
     */
    private val store get() = BackendServer.store()
    /**
     * Set by openPager. The lateinit check in stop() covers tests that fail before getting that
     * far.
     */
    private lateinit var home: HomeActivity

    @Before
    fun start() {
        // Starting and then resetting gives every test the same seeded store, whatever an earlier
        // test changed.
        BackendServer.start()
        BackendServer.reset()
        // W9001 and W9002 have started and stand at their first stop, S100, where both load
        for (id in listOf("W9001", "W9002")) arrive(id, "2000")
    }

    @After
    fun stop() {
        // Only an initialised home has screens to unregister; reading it uninitialised would throw
        // and hide the test's real failure.
        if (::home.isInitialized) quiet(home)
        BackendServer.stop()
    }

    /**
     * Edits the seeded waybill in place. Its waybill_status is always set to "2000", and only the
     * first sort's status takes the given value.
     */
    private fun arrive(waybill: String, status: String) {
        val w = store.find("waybills", "waybill_id", waybill)
        w.addProperty("waybill_status", "2000")
        w.getAsJsonArray("sorts")[0].asJsonObject.addProperty("sort_status", status)
    }

    /** Home -> task list menu -> batch load -> the S100 stop with its two waybills -> complete: the pager. */
    private fun openPager(): DeliveryInfoFragment {
        home = HomeStart.open()
        // The task list is the first TaskListFragment among Home's fragments; its more-icon opens
        // a popup menu.
        val tasks = home.fragments().filterIsInstance<TaskListFragment>().first()
        tasks.requireView().findViewById<View>(R.id.taskListMoreIv).performClick()
        // Robolectric keeps the most recently shown popup window, so the batch-load entry is
        // looked up by its visible text rather than by an id.
        val menu = shadowOf(app).latestPopupWindow.contentView
        tap(views(menu).filterIsInstance<TextView>().first { it.text == app.getString(R.string.batch_load) })
        waitFor { home.fragments().filterIsInstance<BatchTaskFragment>().any { it.view != null } }
        val batch = home.fragments().filterIsInstance<BatchTaskFragment>().first().requireView()
        // The card list only creates rows once it is measured and laid out, so each poll lays it
        // out at phone size before looking for a title row.
        waitFor { views(laid(batch.findViewById<RecyclerView>(R.id.taskCardRV))).any { it.id == R.id.titleCL } }
        // Tapping the first card's title row selects that stop; completeTV then opens the delivery
        // information pager for it.
        tap(views(batch.findViewById(R.id.taskCardRV)).first { it.id == R.id.titleCL })
        batch.findViewById<View>(R.id.completeTV).performClick()
        waitFor { home.fragments().filterIsInstance<DeliveryInfoFragment>().any { it.view != null } }
        return home.fragments().filterIsInstance<DeliveryInfoFragment>().first()
    }

    private fun DeliveryInfoFragment.page(): DeliveryOrderCommitFragment {
        laid(requireView().findViewById<ViewPager>(R.id.deliveryFragmentVp))
        // Laying the pager out first makes it attach its page fragments. The page is then taken
        // from the child fragments at the index of the current item, which assumes their order
        // follows the pager's positions.
        return childFragmentManager.fragments.filterIsInstance<DeliveryOrderCommitFragment>()[requireView().findViewById<ViewPager>(R.id.deliveryFragmentVp).currentItem]
    }

    /**
     * A pager that has been closed loses its view, so this waits for the close itself rather than
     * for any later screen.
     */
    private fun gone(pager: DeliveryInfoFragment) = waitFor { pager.view == null }

    @Test
    fun theBatchPagerShowsOnePagePerOptionAndHandsScansAbnormalsAndRefreshesToTheShownPage() {
        val pager = openPager()
        val vp = pager.requireView().findViewById<ViewPager>(R.id.deliveryFragmentVp)
        // Both waybills share one option at S100, so the adapter holds exactly one page.
        assertEquals(1, vp.adapter!!.count)
        assertEquals(app.getString(R.string.delivery_information), pager.requireView().findViewById<TextView>(R.id.singleTitleTv).text.toString())
        val page = pager.page()
        // Four boxes to scan and commit: BX-0001 to BX-0004 across the two waybills.
        assertEquals(4, page.boxCodeSet!!.getTotalNeedScanAndCommitCount())
        scanned(page, "BX-0001", "BX-0004")
        // Two of the four codes were handed back as scanned, so the count text starts with the
        // scanned label followed by 2.
        assertTrue(page.requireView().findViewById<TextView>(R.id.scanCountTv).text.toString().startsWith(app.getString(R.string.yisao) + 2))
        // Data posted under 800 becomes the page's abnormalList unchanged, so the payload "[]"
        // reads back as "[]".
        EventPoster.postData(800, "", "[]")
        assertEquals("[]", page.abnormalList)
        // the stop's operation changed on the server (no option left): the pager says so and closes
        EventPoster.postMessage(602, Gson().toJson(mapOf("detail" to mapOf("waybill_id" to "W9001"), "current_station" to mapOf("delivery_options" to emptyList<Any>()))))
        // An event whose delivery_options list is empty leaves the pager nothing to show, so the
        // test only waits for it to close.
        gone(pager)
    }

    @Test
    fun aReceiptWithItsRelatedOrdersIsAddedToTheCommitPageAndRemovedAgain() {
        val page = openPager().page()
        page.requireView().findViewById<View>(R.id.tvAddReceipt).performClick()
        waitFor { home.fragments().filterIsInstance<AddReceiptSignFragment>().any { it.view != null } }
        val receipt = home.fragments().filterIsInstance<AddReceiptSignFragment>().first().requireView()
        // relate every order of the stop on the choice page
        receipt.findViewById<View>(R.id.changeRelateTv).performClick()
        waitFor { home.fragments().filterIsInstance<ChooseOrderCodeFragment>().any { it.view != null } }
        val choose = home.fragments().filterIsInstance<ChooseOrderCodeFragment>().first().requireView()
        // Select-all followed by confirm relates every order listed for the stop; the wait below
        // confirms the choice page closed.
        choose.findViewById<View>(R.id.allSelectCheckContainerLin).performClick()
        choose.findViewById<View>(R.id.relateOrderConfirm).performClick()
        waitFor { home.fragments().none { it is ChooseOrderCodeFragment } }
        receipt.findViewById<View>(R.id.totalCommitTv).performClick()
        waitFor { home.fragments().none { it is AddReceiptSignFragment } }
        val tickets = page.requireView().findViewById<ViewGroup>(R.id.deliveryTicketLl)
        // The ticket list may hold other views, so only DeliveryTicketView children count, and
        // single() requires exactly one.
        val ticket = (0 until tickets.childCount).map { tickets.getChildAt(it) }.filterIsInstance<DeliveryTicketView>().single()
        // Codes are sorted so the check does not depend on list order; a null code would read as
        // "" and fail the match.
        assertEquals(listOf("C-88001", "C-88002", "C-88003"), ticket.orderList.map { it.customer_order_code ?: "" }.sorted())
        ticket.findViewById<View>(R.id.deleteTv).performClick()
        // Deleting the only ticket leaves the container with no children at all.
        assertEquals(0, tickets.childCount)
    }

    @Test
    fun theFirstWaybillsDeliveryConfOffersVolumeWeightAndSkuCheckAndABatchCommitOfUnscannedBoxes() {
        val page = openPager().page().requireView()
        // W9001's conf: volume/weight may be changed, SKUs are shown, the stop is handed over in a batch
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.lLModifyVolumeWeight).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.checkSkuCl).visibility)
        // Nothing has been scanned here, yet the commit still reaches the server, and its question
        // comes back as a ConfirmDialog.
        page.findViewById<View>(R.id.handoverCommitCl).performClick()
        // sent with nothing scanned: the server asks about the boxes left
        waitFor { ShadowDialog.getLatestDialog() is ConfirmDialog }
    }

    @Test
    fun aConfForANormalHandOverWithoutVolumeWeightOrSkusWantsTheBoxesScannedBeforeTheCommit() {
        // The page follows W9001's conf, so rewriting it to a normal hand-over without
        // volume/weight or SKU changes hides both panels below.
        store.find("delivery_confs", "waybill_id", "W9001").apply {
            addProperty("batch_distribution_model", "1")
            addProperty("modify_order_volume_weight", "0")
            addProperty("is_show_sku_info", "0")
        }
        val page = openPager().page().requireView()
        assertEquals(View.GONE, page.findViewById<View>(R.id.lLModifyVolumeWeight).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.checkSkuCl).visibility)
        page.findViewById<View>(R.id.handoverCommitCl).performClick()
        // The refusal is shown as a custom toast whose text sits in tv_content, so the wait reads
        // the toast's view and not a plain message.
        waitFor { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString() == app.getString(R.string.please_commit_after_all_scanned) }
        // BX-0001 still has status "0", which shows the refused commit loaded nothing.
        assertEquals("0", store.find("boxes", "box_code", "BX-0001")["status"].asString)
    }

    @Test
    fun theReceiptAsksForTheSignatureSlotsOfTheFirstWaybillsConf() {
        // One signature slot is added to W9001's conf, so the receipt page should build exactly
        // one SignatureView, described "Receiver".
        store.find("delivery_confs", "waybill_id", "W9001").add("signature", JsonParser.parseString("""{"is_verify": "0", "signature_list": [{"signatype": "3", "desc": "Receiver"}]}"""))
        openPager().page().requireView().findViewById<View>(R.id.tvAddReceipt).performClick()
        waitFor { home.fragments().filterIsInstance<AddReceiptSignFragment>().any { it.view != null } }
        val receipt = home.fragments().filterIsInstance<AddReceiptSignFragment>().first().requireView()
        assertEquals(listOf("Receiver"), views(receipt).filterIsInstance<SignatureView>().map { it.signatureData!!.desc })
    }

    /**
     * Looks a waybill up in the live store, so edits made through it act on the server's next
     * reply.
     */
    private fun waybill(id: String) = store.find("waybills", "waybill_id", id)

    @Test
    fun everyBoxScannedLoadsBothWaybillsAtOnceAndClosesThePager() {
        val pager = openPager()
        // All four boxes are handed back scanned, so the commit leaves nothing unscanned to
        // confirm.
        scanned(pager.page(), "BX-0001", "BX-0002", "BX-0003", "BX-0004")
        pager.page().requireView().findViewById<View>(R.id.handoverCommitCl).performClick()
        gone(pager)
        // Every box's status moves from "0" to "1" once it is loaded.
        assertEquals(listOf("1", "1", "1", "1"), listOf("BX-0001", "BX-0002", "BX-0003", "BX-0004").map { store.find("boxes", "box_code", it)["status"].asString })
        // Each waybill's first sort leaves "2000" for "3000", so one commit finished the stop for
        // both.
        assertEquals(listOf("3000", "3000"), listOf("W9001", "W9002").map { waybill(it)!!.getAsJsonArray("sorts")[0].asJsonObject["sort_status"].asString })
    }

    @Test
    @Config(shadows = [MeasuredPaint::class])
    fun boxesLeftUnscannedAreConfirmedBeforeTheResendAndWaybillsNotLoadedAreListed() {
        val pager = openPager()
        val page = pager.page()
        scanned(page, "BX-0001", "BX-0002", "BX-0004")
        // W9002 was finished on another phone meanwhile
        waybill("W9002").addProperty("waybill_status", "9000")
        page.requireView().findViewById<View>(R.id.handoverCommitCl).performClick()
        // 500001: BX-0003 is not scanned; submitting anyway sends the boxes without the check
        waitFor { ShadowDialog.getLatestDialog() is ConfirmDialog }
        val ask = ShadowDialog.getLatestDialog()
        // The ok button's id comes from the dialog library's own R class, not the app's.
        tap(ask.findViewById(com.solrodor.commonui.R.id.ok))
        waitFor { ShadowDialog.getLatestDialog() is BatchDeliveryResultDialog }
        // BX-0003 stays "0" because it was never scanned. Only W9001's boxes are checked, because
        // W9002 was not loaded.
        assertEquals(listOf("1", "1", "0"), listOf("BX-0001", "BX-0002", "BX-0003").map { store.find("boxes", "box_code", it)["status"].asString })
        // "2500" is the sort status left when some of the stop's boxes remain, unlike the "3000"
        // of a complete load.
        assertEquals("2500", waybill("W9001")!!.getAsJsonArray("sorts")[0].asJsonObject["sort_status"].asString)
        // the result lists the waybill that was not loaded; closing it closes the pager
        val result = ShadowDialog.getLatestDialog()
        // The result list has to be laid out before its rows exist to read.
        val list = laid(result.findViewById<RecyclerView>(R.id.batchResultInfoRv))
        // Each row reads the task label, a 1-based index, two spaces and the waybill id; W9002 is
        // the only waybill that was not loaded.
        assertEquals(listOf(app.getString(R.string.task) + "1  W9002"), views(list).filterIsInstance<TextView>().map { it.text.toString() })
        tap(result.findViewById(R.id.closeTv))
        gone(pager)
    }

    @Test
    fun aStopWhoseOperationChangedKeepsThePageAndAStopWithNoWaybillLeftShowsTheEmptyState() {
        val page = openPager().page()
        scanned(page, "BX-0001", "BX-0002", "BX-0003", "BX-0004")
        // 510001: the stop's orders are now picked up elsewhere, so nothing is loaded here any more
        for (id in listOf("O5001", "O5002", "O5003")) store.find("orders", "order_id", id).addProperty("from_station_id", "S900")
        page.requireView().findViewById<View>(R.id.handoverCommitCl).performClick()
        // answer waits for the dialog fragment and taps its "i know" button.
        home.answer(app.getString(R.string.i_know))
        // The pop-out container staying hidden shows the page was kept, without the empty state.
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.fl_pop_out_container).visibility)
        // 510002: neither waybill runs any more
        for (id in listOf("W9001", "W9002")) waybill(id)!!.addProperty("waybill_status", "9000")
        page.requireView().findViewById<View>(R.id.handoverCommitCl).performClick()
        // With both waybills at "9000" the commit answer brings up the empty state container on
        // the same page.
        waitFor { page.requireView().findViewById<View>(R.id.fl_pop_out_container).visibility == View.VISIBLE }
        // BX-0001 remains "0": neither rejected commit loaded a box.
        assertEquals("0", store.find("boxes", "box_code", "BX-0001")["status"].asString)
    }
}
