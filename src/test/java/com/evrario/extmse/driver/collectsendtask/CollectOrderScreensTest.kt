/*
 * Walks the collect screens one at a time, each shown alone in an activity by DeliverTestHost,
 * either directly or started from a bare Host, rather than through Home. The helpers poll that
 * activity's fragment manager: top() for the page on top, pickFirst() to confirm a picker at its
 * initial choice, pressDialogButton() for MessageDialog buttons and pickAddress() to take the
 * first entry of the address book. Callbacks given to newInstance capture what a screen hands back
 * (packed box, bound plate, payment result), and tests check them together with the records in the
 * store. Every test must assign activity before any helper runs; afterwards DeliverTestHost and
 * BackendServer are closed.
 */
package com.evrario.extmse.driver.collectsendtask

import android.os.Looper
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.collectsendtask.collection.detail.BindLicensePlateNumberFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.plate.PlateNumberManageFragment
import com.evrario.extmse.driver.collectsendtask.pack.ui.PackRecordCardView
import com.evrario.extmse.driver.collectsendtask.pack.ui.PackRecordFragment
import com.evrario.extmse.driver.collectsendtask.pack.ui.PackageFragment
import com.evrario.extmse.driver.home.view.HorizontalDragSlideRightOperateContainer
import com.evrario.extmse.driver.home.view.ScrollButtonView
import com.google.gson.JsonArray
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.picker.dialog.PickerViewDialogFragment
import backend.BackendServer
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.PHONE
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.rows
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.store
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.task
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.view
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.waitFor
import com.evrario.extmse.driver.collectsendtask.collection.CollectCreateFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.address.AddressBookDetailFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.address.AddressBookListFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.address.view.AddressBookItemView
import com.evrario.extmse.driver.collectsendtask.collection.detail.assist.CargoBoxPackFragment
import com.evrario.extmse.driver.collectsendtask.view.LwhDialogFragment
import com.evrario.extmse.driver.model.deliveryandcollect.Box
import com.evrario.extmse.driver.model.deliveryandcollect.Cargo
import com.evrario.extmse.driver.model.deliveryandcollect.ProductInfo
import com.evrario.extmse.driver.model.deliveryandcollect.WayBillNoType
import com.google.gson.Gson
import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListHandle
import com.evrario.extmse.driver.collectsendtask.common.PayMethodFragment
import com.evrario.extmse.driver.manager.UserInfoManager
import com.evrario.lib.nxdesign.dialog.input.MessageDialog
import me.yokeyword.fragmentation.SupportHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Create collect order, the address book, the box pack page, plates, packing without a task and the pay page of the collect part, through their screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CollectOrderScreensTest {
    /**
     * Assigned from DeliverTestHost.show in each test; every helper reads it, so it must be set
     * before the first helper call.
     */
    private lateinit var activity: FragmentActivity

    @Before
    fun start() = DeliverTestHost.signIn()

    @After
    fun stop() {
        // Closes the screens shown through DeliverTestHost before stopping the server.
        DeliverTestHost.close()
        BackendServer.stop()
    }

    private inline fun <reified T : Fragment> top(): T {
        waitFor { SupportHelper.getTopFragment(activity.supportFragmentManager) is T }
        return SupportHelper.getTopFragment(activity.supportFragmentManager) as T
    }

    /** Confirms the open picker on what it shows first. */
    private fun pickFirst() {
        // Waits until the picker's dialog is showing, not merely added, because tvOk is looked up
        // inside that dialog.
        waitFor { activity.supportFragmentManager.fragments.any { it is PickerViewDialogFragment<*> && it.dialog?.isShowing == true } }
        val picker = activity.supportFragmentManager.fragments.last { it is PickerViewDialogFragment<*> } as PickerViewDialogFragment<*>
        // Nothing is scrolled, so tvOk confirms the picker's first entry.
        picker.dialog!!.findViewById<View>(R.id.tvOk).performClick()
        DeliverTestHost.idle()
    }

    /** Presses button [index] of the message dialog on screen. */
    private fun pressDialogButton(index: Int) {
        waitFor { activity.supportFragmentManager.fragments.any { it is MessageDialog } }
        val dialog = activity.supportFragmentManager.fragments.last { it is MessageDialog } as MessageDialog
        (dialog.dialog!!.findViewById<ViewGroup>(R.id.menulayout)).getChildAt(index).performClick()
        DeliverTestHost.idle()
    }

    /** The address rows on screen (the list shows an empty row until the book has loaded). */
    private fun addressRows(list: AddressBookListFragment): List<AddressBookItemView> =
        rows(list.view(ViewIds.recycleView)).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) }.filterIsInstance<AddressBookItemView>() }

    /** Picks the first address of the book that [opener] opens. */
    private fun pickAddress(opener: View) {
        opener.performClick()
        val book = top<AddressBookListFragment>()
        // Polls because the book loads after it is opened and shows only the empty row until then.
        waitFor { addressRows(book).isNotEmpty() }
        addressRows(book)[0].performClick()
        // Flushes the main looper so the picked address is applied and the book has closed before
        // the caller reads the form.
        DeliverTestHost.idle()
    }

    @Test
    fun addressesAddedAndEditedInTheBookAreListed() {
        UserInfoManager.requestAddressList()
        // Waits until UserInfoManager holds a non-empty address list before the book is opened.
        waitFor { !UserInfoManager.getAddressList()?.addressList.isNullOrEmpty() }
        // The empty lambda ignores the address the book would hand back when a row is picked.
        val book = AddressBookListFragment.create {}
        activity = DeliverTestHost.show(book)
        // The signed-in driver starts with one address in the book.
        waitFor { addressRows(book).size == 1 }

        book.view<TextView>(R.id.addAddressTv).performClick()
        var detail = top<AddressBookDetailFragment>()
        detail.view<EditText>(ViewIds.nameEt).setText("Wang Wu")
        detail.view<EditText>(ViewIds.phoneEt).setText("13900000066")
        detail.view<EditText>(ViewIds.addressDetailEt).setText("9 Binhai Ave")
        detail.view<View>(ViewIds.saveReceiverInfoTv).performClick()
        // Saving without a region is refused, so the store still holds only the one address for
        // PHONE.
        assertEquals("a new address needs its region", 1, store.all("addresses", "phone", PHONE).size)
        detail.view<View>(ViewIds.chooseAddLl).performClick()
        pickFirst()
        assertTrue(detail.view<TextView>(ViewIds.addressTv).text.isNotEmpty())
        detail.view<View>(ViewIds.saveReceiverInfoTv).performClick()
        // After a save the book comes back on top and shows the new address as a second row.
        waitFor { addressRows(top<AddressBookListFragment>()).size == 2 }
        val added = store.find("addresses", "contact_name", "Wang Wu")
        assertEquals("9 Binhai Ave", added.get("address").asString)

        // Row 0 is the existing address, stored as A1, opened here for editing.
        addressRows(book)[0].findViewById<View>(R.id.editTv).performClick()
        detail = top()
        assertEquals("Li Na", detail.view<EditText>(ViewIds.nameEt).text.toString())
        detail.view<EditText>(ViewIds.nameEt).setText("Li Na B")
        detail.view<View>(ViewIds.saveReceiverInfoTv).performClick()
        // The edit changes A1 in place; the count check below shows that no new address was added.
        waitFor { store.find("addresses", "address_id", "A1").get("contact_name").asString == "Li Na B" }
        waitFor { addressRows(book).any { it.findViewById<TextView>(R.id.namePhoneTv).text.startsWith("Li Na B") } }
        assertEquals(2, store.all("addresses", "phone", PHONE).size)
    }

    @Test
    fun aCollectOrderCreatedOnItsScreenIsListedToCollect() {
        val create = CollectCreateFragment.newInstance()
        activity = DeliverTestHost.show(create)
        val confirm = create.view<TextView>(R.id.rightBtn)
        // The sender and the receiver both take the first address of the book.
        pickAddress(create.view(R.id.senderAddressBookTv))
        pickAddress(create.view(R.id.receiptAddressBookTv))
        assertTrue(create.view<TextView>(R.id.sendAddressTv).text.endsWith("1 Keyuan Rd"))
        create.view<View>(R.id.productTypeLl).performClick()
        pickFirst()
        create.view<View>(R.id.payMethodTypeLl).performClick()
        pickFirst()
        // the first pay method bills the monthly card, which the temperature zones are looked up by
        assertEquals(View.VISIBLE, create.view<View>(R.id.bankNumLl).visibility)
        create.view<EditText>(R.id.bankNumEt).setText("7550000001")
        create.view<EditText>(R.id.consignmentEt).setText("vaccine")
        create.view<View>(R.id.tempZoneLl).performClick()
        pickFirst()
        // Every field but the visit time is filled, and the confirm button stays disabled until
        // that time is picked.
        assertFalse("no visit time yet", confirm.isEnabled)
        create.view<View>(R.id.orderVisitTimeLl).performClick()
        pickFirst()
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        // Matches the new task by the values entered on the screen; a non-empty date shows the
        // picked visit time was sent.
        waitFor { store.all("collect_tasks", "driver_phone", PHONE).any { it.get("cust_id").asString == "7550000001" && it.get("temperature").asString == "1" && it.get("total_num").asString == "1" && it.get("date").asString.isNotEmpty() } }
        // last() takes the newest task, on the basis that the created one is appended after the
        // earlier ones.
        val created = store.all("collect_tasks", "driver_phone", PHONE).last()
        assertEquals("1", created.get("pay_method").asString)
        assertEquals("1 Keyuan Rd", created.getAsJsonObject("start_station").get("station_address").asString)

        val handle = DeliveryCollectionListHandle(TaskListType.WillDo, TaskType.Collection)
        var waiting: String? = null
        handle.statisticCallback = { waiting = it?.waitingTask }
        // A fresh Host is shown as the page the list loads on.
        handle.loadList(DeliverTestHost.Host().also { DeliverTestHost.show(it) }, "", "", TaskFilterType.All)
        waitFor { waiting != null }
        // Three waiting tasks plus the created one give 4.
        assertEquals("4", waiting)
        assertTrue(created.get("waybill_id").asString in handle.getTaskModels().map { it.waybillId })
    }

    @Test
    fun aBoxEditedOnThePackPageCarriesItsCargoWithTheVolumeOfItsSides() {
        var packed: Box? = null
        val host = DeliverTestHost.Host()
        activity = DeliverTestHost.show(host)
        // Opens the pack page for a mother waybill of CT1001 with empty extra lists; the callback
        // stores the box the page hands back.
        host.start(CargoBoxPackFragment.newInstance("CT1001", Gson().toJson(Box(sfWaybillNo = "SF1000000001")), WayBillNoType.Mother,
            ProductInfo.ProductCodeEnum.JingWenZhengChe, arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf()) { packed = it })
        val pack = top<CargoBoxPackFragment>()
        // The first cargo row of the box, the only one it has.
        val row = pack.view<ViewGroup>(R.id.cargoInfoLl).getChildAt(0)
        row.findViewById<EditText>(R.id.cargoNameEt).setText("vaccine")
        row.findViewById<EditText>(R.id.cargoCountEt).setText("2")
        row.findViewById<EditText>(R.id.cargoWeightEt).setText("1.5")
        row.findViewById<View>(R.id.cargoLWHTv).performClick()
        waitFor { activity.supportFragmentManager.fragments.any { it is LwhDialogFragment } }
        // The sides dialog is the first LwhDialogFragment in the activity's fragment manager.
        val sides = (activity.supportFragmentManager.fragments.first { it is LwhDialogFragment } as LwhDialogFragment).dialog!!
        sides.findViewById<EditText>(R.id.lengthEt).setText("1.1")
        sides.findViewById<EditText>(R.id.widthEt).setText("1.1")
        sides.findViewById<EditText>(R.id.heightEt).setText("1.1")
        sides.findViewById<View>(R.id.okTv).performClick()
        DeliverTestHost.idle()
        // The three sides give 1.1 × 1.1 × 1.1 = 1.331 as the row's volume.
        assertEquals("1.331", row.findViewById<EditText>(R.id.cargoVolumeEt).text.toString())
        pack.view<View>(R.id.ensureTv).performClick()
        waitFor { packed != null }
        val cargo = packed!!.cargoInfo!!.single()
        assertEquals(listOf("vaccine", "2", "1.5", "1.331", "1.1"), listOf(cargo.name, cargo.num, cargo.weight, cargo.volume, cargo.length))
        // realVolume is the volume times the count: 1.331 × 2 = 2.662, compared with a small
        // tolerance for floating-point error.
        assertEquals(2.662, cargo.realVolume, 1e-9)
    }

    @Test
    fun aBoxSavedAgainKeepsTheSidesOfItsCargo() {
        var packed: Box? = null
        val host = DeliverTestHost.Host()
        activity = DeliverTestHost.show(host)
        // The last three values are the sides 0.5, 0.4 and 0.3, and the volume 0.06 equals 0.5 ×
        // 0.4 × 0.3.
        val box = Box(sfWaybillNo = "SF1000000001", cargoInfo = arrayListOf(Cargo("1", "vaccine", "", "2", "1.5", "0.06", "0.5", "0.4", "0.3")))
        host.start(CargoBoxPackFragment.newInstance("CT1001", Gson().toJson(box), WayBillNoType.Mother,
            ProductInfo.ProductCodeEnum.JingWenZhengChe, arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf()) { packed = it })
        // Saves the box without touching the row, so the sides must survive a load and save round
        // trip.
        top<CargoBoxPackFragment>().view<View>(R.id.ensureTv).performClick()
        waitFor { packed != null }
        assertEquals(listOf("0.5", "0.4", "0.3"), packed!!.cargoInfo!!.single().let { listOf(it.length, it.width, it.height) })
    }

    @Test
    fun aPlateChosenInThePlateListIsBoundToTheTask() {
        // The first of the two stored plates is the one the bind page preselects.
        store.account(PHONE).add("vehicles", JsonArray().apply { add("粤B12345"); add("粤B67890") })
        var bound: String? = null
        val host = DeliverTestHost.Host()
        activity = DeliverTestHost.show(host)
        // The callback's second argument is the chosen plate, captured in bound.
        host.start(BindLicensePlateNumberFragment.newInstance("CT1001", true, null, null) { _, plate -> bound = plate })
        val bind = top<BindLicensePlateNumberFragment>()
        waitFor { bind.view<TextView>(ViewIds.licensePlateNumberTv).text.toString() == "粤B12345" }
        bind.view<View>(ViewIds.managePlateNumTv).performClick()
        val plates = top<PlateNumberManageFragment>()
        val list = plates.view<RecyclerView>(ViewIds.emailRv)
        waitFor { list.childCount == 2 }
        // Picks the second plate, 粤B67890.
        list.getChildAt(1).performClick()
        // the chosen plate goes first in the driver's list, and the bind page shows it
        waitFor { store.account(PHONE).getAsJsonArray("vehicles").map { it.asString } == listOf("粤B67890", "粤B12345") }
        waitFor { top<BindLicensePlateNumberFragment>().view<TextView>(ViewIds.licensePlateNumberTv).text.toString() == "粤B67890" }
        // bind still refers to the bind page, back on top once the plate list closes.
        bind.view<View>(ViewIds.confirmTv).performClick()
        waitFor { bound != null }
        assertEquals("粤B67890", bound)
        // Binding also writes the plate to the task's vehicle_no.
        assertEquals("粤B67890", task("CT1001").get("vehicle_no").asString)
    }

    @Test
    fun aPlateChosenAfterAnotherIsDeletedIsBoundToTheTask() {
        store.account(PHONE).add("vehicles", JsonArray().apply { add("粤B12345"); add("粤B67890"); add("粤B24680") })
        val host = DeliverTestHost.Host()
        activity = DeliverTestHost.show(host)
        host.start(BindLicensePlateNumberFragment.newInstance("CT1001", true, null, null) { _, _ -> })
        val bind = top<BindLicensePlateNumberFragment>()
        waitFor { bind.view<TextView>(ViewIds.licensePlateNumberTv).text.toString() == "粤B12345" }
        bind.view<View>(ViewIds.managePlateNumTv).performClick()
        val list = top<PlateNumberManageFragment>().view<RecyclerView>(ViewIds.emailRv)
        waitFor { list.childCount == 3 }
        // Deletes the first plate, leaving 粤B67890 and 粤B24680; row 1 is then 粤B24680, which moves
        // to the front when chosen.
        list.getChildAt(0).findViewById<View>(ViewIds.deleteIv).performClick()
        waitFor { list.childCount == 2 }
        list.getChildAt(1).performClick()
        waitFor { store.account(PHONE).getAsJsonArray("vehicles").map { it.asString } == listOf("粤B24680", "粤B67890") }
        waitFor { top<BindLicensePlateNumberFragment>().view<TextView>(ViewIds.licensePlateNumberTv).text.toString() == "粤B24680" }
    }

    @Test
    fun aBoxPackedWithoutATaskShowsInThePackRecords() {
        val pack = PackageFragment.newInstance()
        activity = DeliverTestHost.show(pack)
        // The first card of the pack page, the only one filled here.
        val card = pack.view<LinearLayout>(ViewIds.taskLl).getChildAt(0)
        card.findViewById<EditText>(ViewIds.waybillEt).setText("SF4000000001")
        // the waybill is checked once typing pauses, then its thermometers are loaded
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // Two thermometers are loaded for this waybill, TG0001 and TG0002, the values the record
        // shows below.
        waitFor { pack.view<LinearLayout>(ViewIds.taskLl).getChildAt(0).findViewById<LinearLayout>(ViewIds.packTemperatureGaugeLlt).childCount == 2 }
        pack.view<LinearLayout>(ViewIds.taskLl).getChildAt(0).findViewById<EditText>(ViewIds.packTemperatureBoxEt).setText("TB0001")
        // Lets the box number's typing pause run out too, so the box is checked before the slider
        // is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // the slider unlocks once the card has its waybill, thermometers and a checked box
        waitFor { pack.view<View>(ViewIds.packScrollBtn).findViewById<HorizontalDragSlideRightOperateContainer>(ViewIds.dragSlideBtn).slidable }
        // Invokes the slider's toggle callback directly instead of dragging the slider.
        pack.view<ScrollButtonView>(ViewIds.packScrollBtn).onScrollBtnToggle?.invoke()
        waitFor { store.list("pack_records").size() == 1 }
        // The first record's sub_list holds the packed card.
        val packed = store.list("pack_records")[0].asJsonObject.getAsJsonArray("sub_list")[0].asJsonObject
        // The record joins the thermometers into one comma-separated string.
        assertEquals(listOf("SF4000000001", "TG0001,TG0002", "TB0001"), listOf("sf_waybill_id", "temperature_gauge", "temperature_box").map { packed.get(it).asString })
        pack.start(PackRecordFragment.newInstance())
        val records = top<PackRecordFragment>()
        // records.view is checked first because the records page can be on top before its view
        // exists.
        waitFor { records.view != null && rows(records.view(ViewIds.packRecordRlv)).let { rv -> (0 until rv.childCount).any { rv.getChildAt(it) is PackRecordCardView } } }
    }

    @Test
    fun cashPaymentOnThePayPageSettlesTheTask() {
        var paid: Boolean? = null
        val host = DeliverTestHost.Host()
        activity = DeliverTestHost.show(host)
        host.start(PayMethodFragment.newInstance("CT1002", { paid = it }, 1, "4"))
        val pay = top<PayMethodFragment>()
        // Waits for the computed fee to reach the page before paying, the same 12 the flow from
        // Home waits for.
        waitFor { pay.view<TextView>(ViewIds.methodAndFeeTv).text.contains("12") }
        pay.view<View>(ViewIds.cashPayTv).performClick()
        // Button 1 of the dialog confirms the cash payment.
        pressDialogButton(1)
        waitFor { paid != null }
        assertEquals(true, paid)
        // pay_result "1" is what the stored task holds once paid.
        assertEquals("1", task("CT1002").get("pay_result").asString)
        // The identity check passes only once the pay page has closed and the exact Host shown
        // here is on top again.
        waitFor { SupportHelper.getTopFragment(activity.supportFragmentManager) === host }
    }
}
