/*
 * Drives the collect side of the app from Home's collect/send tab and checks both the screens and
 * what the store recorded. Each test opens Home with HomeStart.open, then reaches the to-collect
 * list, a task, its detail page, the create page or the awaiting-payment list. top waits until the
 * fragment on top of the stack has the wanted type, waitFor polls until page and server agree, and
 * typeIn, pickFirst and detail wrap repeated dialog and loading steps. Results are read back from
 * the store through DeliverTestHost.task, so they check what the app sent, not only what it
 * showed.
 */
package com.evrario.extmse.driver.collectsendtask

import android.Manifest
import android.hardware.Camera
import android.view.SurfaceView
import com.evrario.extmse.driver.collectsendtask.collection.WaitPayCollectionListFragment
import android.os.Looper
import java.time.Duration
import com.evrario.extmse.driver.collectsendtask.collection.detail.plate.PlateNumberManageFragment
import com.evrario.extmse.driver.handover.plate.PlateNumInputDialog
import com.evrario.extmse.driver.collectsendtask.collection.CollectCreateFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.address.AddressBookListFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.address.view.AddressBookItemView
import android.content.Intent
import java.util.Date
import org.robolectric.shadows.ShadowDialog
import android.widget.EditText
import android.widget.LinearLayout
import app.picker.dialog.PickerViewDialogFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.CargoInfoFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.CollectionTaskDetailFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.assist.CargoBoxPackFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.assist.ValueAddedServiceFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.BindLicensePlateNumberFragment
import com.google.gson.JsonArray
import com.evrario.extmse.driver.collectsendtask.collection.detail.assist.ReceiverInfoEditFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.cargocard.CargoCardView
import com.evrario.extmse.driver.collectsendtask.scan.PowerfulScanFragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.HomeStart
import com.evrario.extmse.driver.HomeStart.fragments
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.PHONE
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.store
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.view
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.waitFor
import com.evrario.extmse.driver.collectsendtask.collection.CollectionCasesFragment
import com.evrario.extmse.driver.collectsendtask.collection.WaitCollectionTaskFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.assist.TakePhotoFragment
import com.evrario.extmse.driver.collectsendtask.signback.DeliverySignBackFragment
import com.evrario.extmse.driver.collectsendtask.view.CollectSendTaskItemView
import com.evrario.extmse.driver.print.order.PrintOrderFragment
import com.evrario.lib.nxdesign.dialog.input.InputConfirmDialog
import com.evrario.lib.nxdesign.dialog.input.MessageDialog
import androidx.lifecycle.ViewModelProvider
import com.evrario.extmse.driver.collectsendtask.collection.detail.CollectDetailViewModel
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import com.evrario.lib.nxdesignx.imguploader.PickerFragment
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.lib.nxdesignx.imguploader.camera.CameraFragment
import com.evrario.lib.nxdesignx.pickerview.assist.WheelView
import me.yokeyword.fragmentation.SupportHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

/** The collect jobs left from earlier sessions (sign-back, detail edits, plates, list filters/rows, new order, awaiting payment), driven from Home's collect/send tab. */
@RunWith(RobolectricTestRunner::class)
class CollectDetailFromHomeTest {
    /**
     * Set by collectList, which every test reaches through collectList, openTask or detail before
     * any use.
     */
    private lateinit var home: HomeActivity

    @Before
    fun start() {
        // The account's driver_type is changed in the store before Home is opened, so the session
        // that HomeStart.open starts sees it.
        DeliverTestHost.signIn()
        store.account(PHONE).addProperty("driver_type", "2")
    }

    @After
    fun stop() = BackendServer.stop()

    /**
     * reified keeps T at run time, so is T can be checked; without the wait the cast would fail
     * while a pending transaction has not yet pushed the page.
     */
    private inline fun <reified T : Fragment> top(): T {
        waitFor { SupportHelper.getTopFragment(home.supportFragmentManager) is T }
        return SupportHelper.getTopFragment(home.supportFragmentManager) as T
    }

    /** Home on the collect/send tab, then its to-collect list. */
    private fun collectList(): WaitCollectionTaskFragment {
        home = HomeStart.open(PHONE)
        // The to-collect list is a child fragment of the cases page, not the top fragment itself;
        // single fails unless exactly one is present.
        home.fragments().filterIsInstance<CollectSendTaskFragment>().single().view<View>(ViewIds.waitCollectCasesLl).performClick()
        return top<CollectionCasesFragment>().childFragmentManager.fragments.filterIsInstance<WaitCollectionTaskFragment>().single()
    }

    /** Opens the to-collect list from Home and taps the task of customer order [order]. */
    private fun openTask(order: String) {
        val wait = collectList()
        val rows = DeliverTestHost.rows(wait.view(R.id.waitCollectionTaskRv))
        // Rows are looked up again on each poll because they load asynchronously and bound views
        // can change; the order text must match exactly, and null means no such row yet.
        fun row() = (0 until rows.childCount).map { rows.getChildAt(it) }.filterIsInstance<CollectSendTaskItemView>()
            .firstOrNull { it.findViewById<TextView>(ViewIds.customOrderNumTv).text == order }
        waitFor { row() != null }
        row()!!.findViewById<View>(ViewIds.collectionContainer).performClick()
        // Runs the transaction the tap queued, so callers find the next page with top.
        DeliverTestHost.idle()
    }

    @Test
    fun aSignBackTaskIsCollectedWithItsPhotosThenPrinted() {
        // Registers a back camera with orientation 90 so the camera page has a camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        // the driver allowed the location Home asks for at its start (one permission request runs at a time) and the camera
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        openTask("CO1004")
        val signBack = top<DeliverySignBackFragment>()
        // The page is loaded once the task's waybill number appears among its texts.
        waitFor { "SF1000000004" in DeliverTestHost.texts(signBack.requireView()).joinToString() }
        signBack.view<View>(ViewIds.takePhotoTv).performClick()
        val photos = top<TakePhotoFragment>()
        // the "+" cell of the picture grid opens the camera; the photo taken is uploaded
        (photos.view<ViewGroup>(R.id.llContainer).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        DeliverTestHost.idle()
        // The camera page is the single child of the picker fragment found by its class-name tag;
        // single fails if there is none.
        val camera = home.supportFragmentManager.findFragmentByTag(PickerFragment::class.java.name)!!.childFragmentManager.fragments.single() as CameraFragment
        val surface = camera.requireView().findViewById<SurfaceView>(R.id.surfaceView)
        // The fake surface holder never reports a surface by itself, so its callbacks are called
        // by hand before the shutter is pressed.
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        camera.requireView().findViewById<View>(R.id.cameraBtn).performClick()
        val next = camera.requireView().findViewById<View>(R.id.tvNext)
        waitFor { next.isEnabled }
        next.performClick()
        // A picture turns into SealedUri.Url once its upload has an address; single then requires
        // exactly one picture.
        waitFor { ImagePicker.getFragmentPictures(photos, R.id.photoContainer).any { it is SealedUri.Url } }
        val url = ImagePicker.getFragmentPictures(photos, R.id.photoContainer).single().uri
        photos.view<View>(ViewIds.saveTv).performClick()
        // collected with the photos as its sign-in images, then its waybill sheets are offered for printing
        waitFor { DeliverTestHost.task("CT1004").get("status").asString == "3" }
        assertTrue(DeliverTestHost.task("CT1004").get("sign_in_imgs").asString.contains(url))
        val print = top<PrintOrderFragment>()
        waitFor { print.view?.findViewById<RecyclerView>(ViewIds.printOrderRv)?.adapter?.itemCount == 1 }
    }

    /** Types [code] into the input dialog that [opener] opens and confirms it. */
    private fun typeIn(opener: View, code: String) {
        opener.performClick()
        DeliverTestHost.idle()
        // last picks the newest input dialog if an earlier one is still in the manager; the second
        // child of its menu row is the confirm button.
        val dialog = home.supportFragmentManager.fragments.filterIsInstance<InputConfirmDialog>().last().requireDialog()
        dialog.findViewById<EditText>(R.id.et_dialog_input_confirm).setText(code)
        dialog.findViewById<ViewGroup>(R.id.menulayout).getChildAt(1).performClick()
        DeliverTestHost.idle()
    }

    /** Confirms the open picker on what it shows first. */
    private fun pickFirst() {
        waitFor { home.supportFragmentManager.fragments.any { it is PickerViewDialogFragment<*> && it.dialog?.isShowing == true } }
        (home.supportFragmentManager.fragments.last { it is PickerViewDialogFragment<*> } as PickerViewDialogFragment<*>).dialog!!.findViewById<View>(R.id.tvOk).performClick()
        DeliverTestHost.idle()
    }

    /** The detail page of the task of [order], once loaded and bound. */
    private fun detail(order: String): CollectionTaskDetailFragment {
        openTask(order)
        val detail = top<CollectionTaskDetailFragment>()
        // An empty order number means the task's data has not been bound yet.
        waitFor { detail.view<TextView>(ViewIds.customInfo_orderNumTv).text.isNotEmpty() }
        return detail
    }

    @Test
    fun theReceiverIsEditedASubWaybillAddedAndTheBoxScannedBeforeTheCargoIsSaved() {
        val detail = detail("CO1001")
        detail.view<View>(ViewIds.customInfo_receiverInfoLl).performClick()
        val receiver = top<ReceiverInfoEditFragment>()
        receiver.view<EditText>(ViewIds.nameEt).setText("Zhou Li")
        receiver.view<View>(ViewIds.saveReceiverInfoTv).performClick()
        waitFor { detail.view<TextView>(ViewIds.customInfo_receiverNameTv).text == "Zhou Li" }
        // rightBtn moves the detail page one step on; this first step shows the cargo child page.
        detail.view<View>(ViewIds.rightBtn).performClick()
        // cargo: one sub-waybill more, made by the server
        val cargo = detail.childFragmentManager.fragments.filterIsInstance<CargoInfoFragment>().single()
        val cards = DeliverTestHost.rows(cargo.view(ViewIds.recyclerView))
        fun cards() = (0 until cards.childCount).map { cards.getChildAt(it) }.filterIsInstance<CargoCardView>()
        waitFor { cards().size == 1 }
        typeIn(cargo.view(R.id.addSubWaybillTv), "1")
        waitFor { cards().size == 2 }
        // Typing 1 adds one sub-waybill made by the server, so the task's sf_order grows from one
        // entry to two.
        assertEquals(2, DeliverTestHost.task("CT1001").getAsJsonArray("sf_order").size())
        // the mother's box: a temperature box and a thermometer checked by the server, its zone and cargo
        cards()[0].findViewById<View>(R.id.packageTv).performClick()
        val pack = top<CargoBoxPackFragment>()
        pack.view<View>(R.id.bindTemperatureBoxLl).performClick()
        var scan = top<PowerfulScanFragment>()
        typeIn(scan.view(R.id.inputIv), "TB0001")
        // A result row appears only once the server has checked the typed code.
        waitFor { scan.view<LinearLayout>(R.id.scannedResultLl).childCount == 1 }
        scan.view<View>(R.id.ensureTv).performClick()
        waitFor { pack.view<TextView>(R.id.boxTypeTv).text == "Cold box 20L" }
        pack.view<View>(R.id.bindThermometerLl).performClick()
        // T is inferred from the declared type of scan.
        scan = top()
        typeIn(scan.view(R.id.inputIv), "TG0001")
        waitFor { scan.view<LinearLayout>(R.id.scannedResultLl).childCount == 1 }
        scan.view<View>(R.id.ensureTv).performClick()
        // Waits for the scan page to close and the box page to return before tapping its zone row.
        top<CargoBoxPackFragment>().view<View>(R.id.temperatureZoneLl).performClick()
        pickFirst()
        val row = pack.view<ViewGroup>(R.id.cargoInfoLl).getChildAt(0)
        row.findViewById<EditText>(R.id.cargoNameEt).setText("vaccine")
        row.findViewById<EditText>(R.id.cargoCountEt).setText("2")
        row.findViewById<EditText>(R.id.cargoWeightEt).setText("1.5")
        pack.view<View>(R.id.ensureTv).performClick()
        // The next step on the detail page saves the cargo, which is when commodities appears on
        // the task.
        top<CollectionTaskDetailFragment>().view<View>(ViewIds.rightBtn).performClick()
        waitFor { DeliverTestHost.task("CT1001").has("commodities") }
        val box = DeliverTestHost.task("CT1001").getAsJsonObject("commodities").getAsJsonArray("box_list")[0].asJsonObject
        // Each JSON value is turned to text and stripped of outer quotes: the string TB0001
        // becomes TB0001, while the gauge list keeps its inner quotes; 1 compares equal whether
        // stored as number or string.
        assertEquals(listOf("SF1000000001", "TB0001", "[\"TG0001\"]", "1", "1"),
            listOf("sf_waybill_no", "temperature_box", "temperature_gauge", "box_temperature", "is_return_box").map { box.get(it).toString().trim('"') })
    }

    @Test
    fun subWaybillsAddedAfterOneIsDeletedTakeItsNumberFirst() {
        val detail = detail("CO1001")
        detail.view<View>(ViewIds.rightBtn).performClick()
        val cargo = detail.childFragmentManager.fragments.filterIsInstance<CargoInfoFragment>().single()
        val cards = DeliverTestHost.rows(cargo.view(ViewIds.recyclerView))
        fun cards() = (0 until cards.childCount).map { cards.getChildAt(it) }.filterIsInstance<CargoCardView>()
        waitFor { cards().size == 1 }
        typeIn(cargo.view(R.id.addSubWaybillTv), "1")
        waitFor { cards().size == 2 }
        cards()[1].findViewById<View>(ViewIds.deleteTv).performClick()
        DeliverTestHost.idle()
        (home.supportFragmentManager.fragments.last { it is MessageDialog } as MessageDialog).dialog!!.findViewById<ViewGroup>(R.id.menulayout).getChildAt(1).performClick()
        waitFor { cards().size == 1 }
        // two more: the deleted number and one new number from the server
        typeIn(cargo.view(R.id.addSubWaybillTv), "2")
        waitFor { DeliverTestHost.task("CT1001").getAsJsonArray("sf_order").size() == 3 }
        // the server holds them before its answer reaches the page
        waitFor { ViewModelProvider(detail)[CollectDetailViewModel::class.java].cargoItems.size == 3 }
    }

    @Test
    fun aVirtualTemperatureBoxCodeIsTakenForEveryBoxOfTheTask() {
        val detail = detail("CO1001")
        detail.view<View>(ViewIds.rightBtn).performClick()
        val cargo = detail.childFragmentManager.fragments.filterIsInstance<CargoInfoFragment>().single()
        val cards = DeliverTestHost.rows(cargo.view(ViewIds.recyclerView))
        fun cards() = (0 until cards.childCount).map { cards.getChildAt(it) }.filterIsInstance<CargoCardView>()
        waitFor { cards().size == 1 }
        typeIn(cargo.view(R.id.addSubWaybillTv), "1")
        waitFor { cards().size == 2 }
        // the server marks TB0002 virtual, so the second box takes the code that the first box holds already
        for (card in 0..1) {
            cards()[card].findViewById<View>(R.id.packageTv).performClick()
            val pack = top<CargoBoxPackFragment>()
            pack.view<View>(R.id.bindTemperatureBoxLl).performClick()
            val scan = top<PowerfulScanFragment>()
            typeIn(scan.view(R.id.inputIv), "TB0002")
            waitFor { scan.view<LinearLayout>(R.id.scannedResultLl).childCount == 1 }
            scan.view<View>(R.id.ensureTv).performClick()
            waitFor { pack.view<TextView>(R.id.boxTypeTv).text == "Cold box 10L" }
            top<CargoBoxPackFragment>().view<View>(R.id.temperatureZoneLl).performClick()
            pickFirst()
            pack.view<View>(R.id.ensureTv).performClick()
            top<CollectionTaskDetailFragment>()
        }
        top<CollectionTaskDetailFragment>().view<View>(ViewIds.rightBtn).performClick()
        waitFor { DeliverTestHost.task("CT1001").has("commodities") }
        val boxes = DeliverTestHost.task("CT1001").getAsJsonObject("commodities").getAsJsonArray("box_list").map { it.asJsonObject }
        // Both boxes must carry TB0002 and be marked virtual with 1.
        assertEquals(listOf("TB0002" to "1", "TB0002" to "1"), boxes.map { it.get("temperature_box").asString to it.get("is_virtual_barcode").asString })
    }

    @Test
    fun anInsuredValueIsCheckedByTheServerBeforeTheTaskIsCollectedWithIt() {
        // The account holds this plate before the detail opens, so the plate binding page shows
        // it.
        store.account(PHONE).add("vehicles", JsonArray().apply { add("粤B12345") })
        var detail = detail("CO1001")
        detail.view<View>(ViewIds.rightBtn).performClick()
        detail.view<View>(ViewIds.rightBtn).performClick()
        // Two steps on, the left button reads ensure_collect, meaning the last step is reached.
        waitFor { detail.view<TextView>(ViewIds.leftBtn).text == detail.getString(R.string.ensure_collect) }
        detail.view<View>(ViewIds.productInfo_valueServiceLl).performClick()
        val services = top<ValueAddedServiceFragment>()
        val rows = services.view<LinearLayout>(R.id.valueAddServiceLl)
        // The insurance row is the single row with code VA0001; single fails on none or several.
        val insurance = (0 until rows.childCount).map { rows.getChildAt(it) }.single { it.findViewById<TextView>(R.id.avs_codeTv).text == "VA0001" }
        insurance.findViewById<View>(R.id.avs_chooseIv).performClick()
        insurance.findViewById<EditText>(R.id.avs_priceEt).setText("30000")
        services.view<View>(R.id.vas_save).performClick()
        waitFor { services.loadingCount == 0 }
        // After the refused value the save leaves nothing loading and the services page still on
        // top, so the test can edit the price again.
        assertTrue("a value over the limit is refused", SupportHelper.getTopFragment(home.supportFragmentManager) === services)
        insurance.findViewById<EditText>(R.id.avs_priceEt).setText("500")
        services.view<View>(R.id.vas_save).performClick()
        detail = top()
        // The detail page names the chosen service once the accepted value is saved.
        assertEquals("保价", detail.view<TextView>(ViewIds.productInfo_valueAddedServicesTv).text.toString())
        detail.view<View>(ViewIds.licensePlateNumberLl).performClick()
        val bind = top<BindLicensePlateNumberFragment>()
        waitFor { bind.view<TextView>(ViewIds.licensePlateNumberTv).text.toString() == "粤B12345" }
        bind.view<View>(ViewIds.confirmTv).performClick()
        top<CollectionTaskDetailFragment>().view<View>(ViewIds.leftBtn).performClick()
        // Collecting sets status 3, and the saved value-added service must have code VA0001 and
        // amount 500.
        waitFor { DeliverTestHost.task("CT1001").get("status").asString == "3" }
        val vas = DeliverTestHost.task("CT1001").getAsJsonObject("task_info").getAsJsonObject("product_info").getAsJsonArray("value_added_service").single().asJsonObject
        assertEquals("VA0001" to "500", vas.get("code").asString to vas.get("amount").asString)
    }

    @Test
    fun theCollectListIsFilteredByTypeAndDatesAndARowIsCalledAndPrinted() {
        val wait = collectList()
        val cases = top<CollectionCasesFragment>()
        val rows = DeliverTestHost.rows(wait.view(R.id.waitCollectionTaskRv))
        fun shown() = (0 until rows.childCount).map { rows.getChildAt(it) }.filterIsInstance<CollectSendTaskItemView>()
        fun orders() = shown().map { it.findViewById<TextView>(ViewIds.customOrderNumTv).text.toString() }
        // Without a filter the list shows three tasks.
        waitFor { orders().size == 3 }
        // a second tap on the to-collect tab opens the filters: sign-back tasks only
        cases.view<View>(R.id.waitCollectionTv).performClick()
        // The filter is shared state on CollectionCasesFragment, so finally resets it to All even
        // when the check fails, and later tests see an unfiltered list.
        try {
            cases.view<View>(ViewIds.receiptTv).performClick()
            waitFor { orders() == listOf("CO1004") }
        } finally {
            CollectionCasesFragment.currentFilter = TaskFilterType.All
        }
        // the contact button dials the receiver, the print button offers the task's sheets
        shown()[0].findViewById<View>(ViewIds.btnContact).performClick()
        // The contact tap first asks for confirmation; only its ok button starts the dial intent.
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.solrodor.commonui.R.id.ok).performClick()
        val dial = shadowOf(home.application).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:13900000033", dial.action to dial.dataString)
        shown()[0].findViewById<View>(ViewIds.btnPrint).performClick()
        val print = top<PrintOrderFragment>()
        waitFor { print.view?.findViewById<RecyclerView>(ViewIds.printOrderRv)?.adapter?.itemCount == 1 }
        // Popping the print page returns to the cases page, which is waited for before the date
        // row is tapped.
        print.pop()
        // a range of days before today leaves none of today's tasks
        top<CollectionCasesFragment>()
        wait.view<View>(R.id.dateLl).performClick()
        val asked = shadowOf(home).nextStartedActivityForResult
        val day = 24 * 3600 * 1000L
        // The date page's result is handed back by hand with code 20000 and a range from seven
        // days to one day ago, a day being 86,400,000 ms, so none of today's tasks is left.
        shadowOf(home).receiveResult(asked.intent, 20000, Intent().putExtra("START_DATE", Date(System.currentTimeMillis() - 7 * day)).putExtra("END_DATE", Date(System.currentTimeMillis() - day)))
        // loadingCount 0 keeps an empty list from being read before the filtered answer has
        // arrived.
        waitFor { wait.loadingCount == 0 && orders().isEmpty() }
    }

    @Test
    fun theCollectListsNewOrderButtonOpensTheCreatePageWithItsAddressBook() {
        collectList()
        top<CollectionCasesFragment>().view<View>(R.id.newTaskImgView).performClick()
        val create = top<CollectCreateFragment>()
        create.view<View>(R.id.senderAddressBookTv).performClick()
        val book = top<AddressBookListFragment>()
        val rows = DeliverTestHost.rows(book.view(ViewIds.recycleView))
        waitFor { (0 until rows.childCount).any { rows.getChildAt(it) is AddressBookItemView } }
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { it is AddressBookItemView }.performClick()
        // Picking an address book entry fills the sender address on the create page, which is back
        // on top.
        assertTrue(top<CollectCreateFragment>().view<TextView>(R.id.sendAddressTv).text.endsWith("1 Keyuan Rd"))
    }

    @Test
    fun theCreatePageOffersTheTemperatureZonesOfTheMonthlyCardsCustomer() {
        collectList()
        /** The last zone offered on a new create page for monthly card [card] (its zone row takes one tap a second). */
        fun lastZone(card: String): String {
            top<CollectionCasesFragment>().view<View>(R.id.newTaskImgView).performClick()
            val create = top<CollectCreateFragment>()
            // the first pay method bills a monthly card; the zones are looked up by its number
            create.view<View>(R.id.payMethodTypeLl).performClick()
            pickFirst()
            create.view<EditText>(R.id.bankNumEt).setText(card)
            create.view<View>(R.id.tempZoneLl).performClick()
            waitFor { home.supportFragmentManager.fragments.any { it is PickerViewDialogFragment<*> && it.dialog?.isShowing == true } }
            val picker = (home.supportFragmentManager.fragments.last { it is PickerViewDialogFragment<*> } as PickerViewDialogFragment<*>).dialog!!
            // The wheel is set far past its end, which lastZone's results expect to land on the
            // last zone.
            picker.findViewById<WheelView>(R.id.wv_one).setCurrentItem(Int.MAX_VALUE)
            picker.findViewById<View>(R.id.tvOk).performClick()
            DeliverTestHost.idle()
            return create.view<TextView>(R.id.tempZoneTv).text.toString().also { create.pop() }
        }
        // Two monthly cards, two different last zones.
        assertEquals("15-25 C", lastZone("7550000001"))
        // this customer also ships in its own zone
        assertEquals("-80 to -60 C", lastZone("7550000002"))
    }

    @Test
    fun aPlateAddedInThePlateListIsSavedAndBoundToTheTask() {
        // The account starts with one plate, so the list shows two after one is added.
        store.account(PHONE).add("vehicles", JsonArray().apply { add("粤B12345") })
        val detail = detail("CO1001")
        detail.view<View>(ViewIds.rightBtn).performClick()
        detail.view<View>(ViewIds.rightBtn).performClick()
        waitFor { detail.view<TextView>(ViewIds.leftBtn).text == detail.getString(R.string.ensure_collect) }
        detail.view<View>(ViewIds.licensePlateNumberLl).performClick()
        val bind = top<BindLicensePlateNumberFragment>()
        waitFor { bind.view<TextView>(ViewIds.licensePlateNumberTv).text.toString() == "粤B12345" }
        bind.view<View>(ViewIds.managePlateNumTv).performClick()
        val plates = top<PlateNumberManageFragment>()
        plates.view<View>(ViewIds.addTv).performClick()
        // the plate is typed on the dialog's own keyboard, which comes up a moment after it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val keys = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recycler_view_num_input)
        listOf("粤", "B", "6", "7", "8", "9", "0").forEach { key ->
            keys.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
            keys.layout(0, 0, 1080, keys.measuredHeight)
            (0 until keys.childCount).map { keys.getChildAt(it).findViewById<TextView>(R.id.tv_keyboard) }.first { it.text == key }.performClick()
        }
        (home.supportFragmentManager.findFragmentByTag(PlateNumInputDialog::class.java.name) as PlateNumInputDialog).dialog!!.findViewById<View>(R.id.ok).performClick()
        DeliverTestHost.idle()
        val list = plates.view<RecyclerView>(ViewIds.emailRv)
        waitFor { list.childCount == 2 }
        list.getChildAt(0).performClick()
        // The new plate is listed first, and choosing it saves the account's plates with it ahead
        // of the old one.
        waitFor { store.account(PHONE).getAsJsonArray("vehicles").map { it.asString } == listOf("粤B67890", "粤B12345") }
        waitFor { top<BindLicensePlateNumberFragment>().view<TextView>(ViewIds.licensePlateNumberTv).text.toString() == "粤B67890" }
        bind.view<View>(ViewIds.confirmTv).performClick()
        // vehicle_no is read with ?. because the task lacks it until the binding is saved.
        waitFor { DeliverTestHost.task("CT1001").get("vehicle_no")?.asString == "粤B67890" }
    }

    @Test
    fun theCollectListShowsTheTasksAwaitingPaymentAndOpensTheirList() {
        val wait = collectList()
        // The count row must show one task awaiting payment before its list is opened.
        waitFor { wait.view<TextView>(R.id.waitPayCountTv).text == "1票" }
        wait.view<View>(R.id.waitPayCl).performClick()
        val rows = DeliverTestHost.rows(top<WaitPayCollectionListFragment>().view(R.id.waitPayRecyclerView))
        waitFor { "SF1000000002" in DeliverTestHost.texts(rows) }
    }
}
