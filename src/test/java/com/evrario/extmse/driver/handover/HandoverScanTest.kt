/*
 * Drives the box-code scan screen, the abnormal relation scan screen and the abnormal display view
 * under Robolectric against BackendServer. Each test reads counters and enabled states from the
 * views, and reads what the screens post through EventPoster. In start, each test signs in one
 * phone number, copies the USS and stoken pair into LoginCache, initialises Uatu and registers the
 * Events collector, so every EventBean posted during the test lands in events.got. Screens are
 * opened with open and fed codes through type. The posted data is decoded as JSON or searched as
 * text, and stop unregisters the collector and stops the server.
 */
package com.evrario.extmse.driver.handover

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.session.LoginCache
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.handover.abnormal.AbnormalDisplayView
import com.evrario.extmse.driver.handover.abnormal.AbnormalScanFragment
import com.evrario.extmse.driver.model.AbnormalItemModel
import com.evrario.extmse.driver.model.BoxModel
import com.evrario.extmse.driver.model.VerifyBoxOrderCodeItemModel
import com.evrario.extmse.driver.model.BoxCodeSet
import com.evrario.extmse.driver.model.BoxCodeSet.BoxCodeTaskItemModel
import com.evrario.extmse.driver.model.OrderInfoModel
import com.evrario.extmse.driver.scanboxcode.ScanBoxCodeFragment
import com.google.gson.Gson
import me.yokeyword.fragmentation.ISupportFragment
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** The scan tab's screens (box-code scan, abnormal relation scan) as the app opens them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HandoverScanTest {
    /**
     * This is a getter, not a stored value, so each access reads the store of the server started
     * in start, after its reset.
     */
    private val store get() = BackendServer.store()
    /**
     * JUnit makes a new test instance per test method, so got starts empty for every test.
     */
    private val events = Events()

    /**
     * This subscriber is registered with EventPoster and keeps every EventBean it receives in
     * arrival order, which the tests then search by code.
     */
    class Events {
        val got = ArrayList<EventBean>()
        @Subscribe
        fun on(e: EventBean) { got.add(e) }
    }

    @Before
    fun start() {
        // Starting and then resetting makes each test begin from the server's seeded data,
        // whatever earlier tests changed in the store.
        BackendServer.start()
        BackendServer.reset()
        // signIn returns the stoken, and the USS value is looked up in store.uss under it; the !!
        // stops the setup if the sign-in left no entry.
        val stoken = store.signIn("13800000001")
        LoginCache.ussKey = "USS"
        LoginCache.ussValue = store.uss[stoken]!!
        LoginCache.stokenKey = "STOKEN"
        LoginCache.stokenValue = stoken
        // The screens write stat logs through Uatu, so it must be initialised; the upload interval
        // of 3,600,000 ms is one hour, far longer than any test runs.
        com.evrario.lib_android_uatu.Uatu.init(org.robolectric.RuntimeEnvironment.getApplication(), com.evrario.lib_android_uatu.UatuConfig("extmsedriver", "127.0.0.1", "u1001", "driver",
                com.evrario.lib_android_uatu.model.Env.DEV, "https://log.example", uploadTriggerInterval = 3_600_000))
        // From here on, every EventBean posted is appended to events.got until stop unregisters
        // the collector.
        EventPoster.register(events)
        // The scans beep through MediaPlayer; giving every source a 100 ms length and no
        // preparation delay lets Robolectric's shadow player prepare the sound.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
    }

    @After
    fun stop() {
        // Unregistering first means this test's collector stops receiving events once its test is
        // over.
        EventPoster.unregister(events)
        BackendServer.stop()
    }

    /**
     * Builds a BaseActivity with the app theme and runs it through create, start and resume. It
     * then loads the fragment as the root in the content view and drains the looper, so
     * requireView finds the fragment's view already inflated.
     */
    private fun open(fragment: ISupportFragment): View {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        activity.loadRootFragment(android.R.id.content, fragment)
        idle()
        return (fragment as androidx.fragment.app.Fragment).requireView()
    }

    /**
     * Robolectric's main looper runs posted work only when asked; this runs everything queued so
     * far.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Sets the text, clicks the add view and drains the looper; assertTrue fails the test when the
     * add view has no click listener. Work done off the main thread is not awaited here, so
     * callers follow server round trips with waitFor.
     */
    private fun View.type(code: String, field: Int, add: Int) {
        findViewById<EditText>(field).setText(code)
        assertTrue(findViewById<View>(add).performClick())
        idle()
    }

    /**
     * The sub-order id is the order id plus "-1", and the customer code defaults to the scan code.
     * For example, box("O5001", "BX-0002", "CB-7") gives box_id and scan_code BX-0002 with
     * customer code CB-7.
     */
    private fun box(order: String, code: String, customer: String = code) =
        BoxCodeTaskItemModel(order_id = order, sub_order_id = "$order-1", box_id = code, customer_box_code = customer, scan_code = code)

    @Test
    fun boxCodesAreTickedOffTheSetWithAChoiceForASharedCodeAndCommittedAsEvent5000() {
        // Three boxes are used: CB-7 is the customer code of BX-0002 on O5001 and of BX-0003 on
        // O5002. The counter reads scanned over total, so it starts at 0/3 with commit disabled.
        val set = BoxCodeSet(arrayListOf(box("O5001", "BX-0001"), box("O5001", "BX-0002", "CB-7"), box("O5002", "BX-0003", "CB-7")))
        val view = open(ScanBoxCodeFragment.newInstance(set, false, "1"))
        assertEquals("0/3", view.findViewById<TextView>(R.id.scanRstTv).text.toString())
        assertFalse(view.findViewById<View>(R.id.commitScanRstTv).isEnabled)

        // A repeat of BX-0001 and the unknown code NOPE both leave the count at 1/3.
        view.type("BX-0001", R.id.codeInputEt, R.id.addInputCodeTv)
        view.type("BX-0001", R.id.codeInputEt, R.id.addInputCodeTv)
        view.type("NOPE", R.id.codeInputEt, R.id.addInputCodeTv)
        assertEquals("1/3", view.findViewById<TextView>(R.id.scanRstTv).text.toString())

        // CB-7 is on two boxes: the driver picks the second one.
        view.type("CB-7", R.id.codeInputEt, R.id.addInputCodeTv)
        // The choice dialog holds one row per box carrying CB-7; row index 1 is BX-0003, and
        // confirmTv accepts the pick.
        val rows = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.orderIdLl)
        assertEquals(2, rows.childCount)
        rows.getChildAt(1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmTv).performClick()
        idle()
        assertEquals("2/3", view.findViewById<TextView>(R.id.scanRstTv).text.toString())

        assertTrue(view.findViewById<View>(R.id.commitScanRstTv).performClick())
        idle()
        // The commit posts event code 5000 whose data is the BoxCodeSet as JSON; single fails
        // unless exactly one such event arrived. The scanned codes are BX-0001 and BX-0003, the
        // box picked for CB-7.
        val sent = Gson().fromJson(events.got.single { it.code == 5000 }.data as String, BoxCodeSet::class.java)
        assertEquals(listOf("BX-0001", "BX-0003"), sent.getScannedItems().map { it.scan_code })
    }

    @Test
    fun anAbnormalReportRelatesABoxCodeOnlyOnceTheServerVerifiesItAndSendsTheRelationsAs801() {
        // Status 2000 marks W9001 as running, the state the server's verification of a typed box
        // code looks for; O5003, with BX-0004, is refused below.
        store.find("waybills", "waybill_id", "W9001").addProperty("waybill_status", "2000")
        val orders = arrayListOf(
            OrderInfoModel(orderId = "O5001", customerOrderCode = "C-88001", subOrderId = "O5001-1", deliveryList = arrayListOf(box("O5001", "BX-0001"), box("O5001", "BX-0002"))),
            OrderInfoModel(orderId = "O5003", customerOrderCode = "C-88003", subOrderId = "O5003-1", deliveryList = arrayListOf(box("O5003", "BX-0004"))))
        // The last argument, 3, comes back as the message of the 801 event checked at the end.
        val view = open(AbnormalScanFragment.newInstance(orders, arrayListOf(), 3))
        val list = view.findViewById<RecyclerView>(R.id.rvScannedInfoList)
        assertFalse(view.findViewById<View>(R.id.commitTv).isEnabled)

        // BX-0004's order is not on one of my running tasks: the server refuses it and nothing is related.
        view.type("BX-0004", R.id.codeInputEt, R.id.addInputCodeTv)
        // Each typed code shows a loading dialog while the server verifies it; its closing tells
        // the test that the refusal has come back.
        val loading = ShadowDialog.getLatestDialog()
        waitFor { !loading.isShowing }
        assertFalse(view.findViewById<View>(R.id.commitTv).isEnabled)

        view.type("BX-0001", R.id.codeInputEt, R.id.addInputCodeTv)
        // Commit becoming enabled is the sign that the server accepted BX-0001; the list then
        // holds 2 items for that one box.
        waitFor { view.findViewById<View>(R.id.commitTv).isEnabled }
        assertEquals(2, list.adapter!!.itemCount)
        // The same box again is refused on the phone.
        view.type("BX-0001", R.id.codeInputEt, R.id.addInputCodeTv)
        assertEquals(2, list.adapter!!.itemCount)

        // The commit posts event 801 within the click, so it is read without idling. Its data
        // names only related boxes: BX-0001 is in, and BX-0002 of the same order is out.
        assertTrue(view.findViewById<View>(R.id.commitTv).performClick())
        val sent = events.got.single { it.code == 801 }
        assertEquals("3", sent.message)
        assertTrue((sent.data as String).contains("\"box_code\":\"BX-0001\""))
        assertFalse((sent.data as String).contains("BX-0002"))
    }

    @Test
    fun aCodeOnTwoOrdersAsksWhichOrderAndTheSelectPopupAddsWholeSubOrders() {
        store.find("waybills", "waybill_id", "W9001").addProperty("waybill_status", "2000")
        // BX-0001 is on both O5001 and O5002, so scanning it has to ask which order is meant.
        val orders = arrayListOf(
            OrderInfoModel(orderId = "O5001", subOrderId = "O5001-1", deliveryList = arrayListOf(box("O5001", "BX-0001"), box("O5001", "BX-0002"))),
            OrderInfoModel(orderId = "O5002", subOrderId = "O5002-1", deliveryList = arrayListOf(box("O5002", "BX-0003"), box("O5002", "BX-0001"))))
        val view = open(AbnormalScanFragment.newInstance(orders, arrayListOf(), 1))
        val list = view.findViewById<RecyclerView>(R.id.rvScannedInfoList)

        view.type("BX-0001", R.id.codeInputEt, R.id.addInputCodeTv)
        val choice = ShadowDialog.getLatestDialog()
        val options = choice.findViewById<RadioGroup>(R.id.rg)
        // The radio buttons are labelled with the order ids, in the order the orders were passed
        // in.
        assertEquals(listOf("O5001", "O5002"), (0 until options.childCount).map { (options.getChildAt(it) as RadioButton).text.toString() })
        (options.getChildAt(0) as RadioButton).isChecked = true
        choice.findViewById<View>(R.id.confirmTv).performClick()
        // Choosing O5001 relates BX-0001 under it, which brings the list to 2 items.
        waitFor { list.adapter!!.itemCount == 2 }

        // By sub-order: the popup offers only the orders not related yet, and adds the chosen one with all its boxes.
        assertTrue(view.findViewById<View>(R.id.orderCodeTypeContainerLin).performClick())
        assertTrue(view.findViewById<View>(R.id.selectAddBtnTv).performClick())
        idle()
        val popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val rows = popup.findViewById<RecyclerView>(R.id.contentListRv)
        // Nothing lays the popup's list out in the test, so it is measured and laid out by hand on
        // a 1080 by 1920 frame before its rows exist to count and click.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)
        // Only one row is offered, O5002, because O5001 already has a relation.
        assertEquals(1, rows.childCount)
        rows.getChildAt(0).performClick()
        popup.findViewById<View>(R.id.btnCommitTv).performClick()
        // Adding O5002 with its boxes BX-0003 and BX-0001 takes the list from 2 to 4 items, and
        // the committed JSON then names both sub-orders.
        waitFor { list.adapter!!.itemCount == 4 }
        assertTrue(view.findViewById<View>(R.id.commitTv).performClick())
        val sent = events.got.single { it.code == 801 }.data as String
        listOf("O5001-1", "BX-0001", "O5002-1", "BX-0003").forEach { assertTrue(it, sent.contains(it)) }
    }

    @Test
    fun reportedAbnormalsAreShownAndOnlyTheOnesLeftAreCommittedWithTheirBoxIds() {
        // The display view is built directly on a resumed activity, with no fragment around it.
        val activity = Robolectric.buildActivity(BaseActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val display = AbnormalDisplayView(activity)
        // Builds one relation with sub-order "<order>-1" and one BoxModel per code, passing the
        // code as both of the first two fields.
        fun relation(order: String, vararg boxes: String) = VerifyBoxOrderCodeItemModel(order, "$order-1",
            ArrayList(boxes.map { BoxModel(it, it, null, order, 0, null, null, null, null) }))
        // Two reported abnormals are given: type 3 with a description and one image, and type 2
        // with an empty description and no images; one row is drawn for each.
        display.updateList(false, arrayListOf(
            AbnormalItemModel(arrayListOf(relation("O5001", "BX-0001", "BX-0002")), exception_type = "3", exception_desc = "wet", exception_img_list = listOf("https://img/1.jpg")),
            AbnormalItemModel(arrayListOf(relation("O5002", "BX-0003")), exception_type = "2", exception_desc = "", exception_img_list = emptyList())))
        val rows = display.findViewById<LinearLayout>(R.id.abnormalDisplayListContainerLin)
        assertEquals(2, rows.childCount)
        // Type "3" shows the damaged reason text in the first row.
        assertEquals(activity.getString(R.string.damaged), rows.getChildAt(0).findViewById<TextView>(R.id.abnormalReasonNameTv).text.toString())

        // Deleting the second row leaves one item for buildCommitList. That item's JSON holds type
        // "3", the description, sub-order O5001-1 and both of its box ids, and nothing of BX-0003.
        assertTrue(rows.getChildAt(1).findViewById<View>(R.id.deleteTv).performClick())
        val commit = display.buildCommitList()
        assertEquals(1, commit.size)
        val json = Gson().toJson(commit)
        listOf("\"3\"", "wet", "BX-0001", "BX-0002", "O5001-1").forEach { assertTrue(it, json.contains(it)) }
        assertFalse(json.contains("BX-0003"))
    }
}
