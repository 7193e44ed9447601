/*
 * Drives the scan page the way Home reaches it. HomeStart opens Home for a phone number, the task
 * list's scan button opens a menu dialog, a row is clicked by its title, and the ScanActivity it
 * starts is built from the recorded intent. Codes are then fed to
 * HandoverScannedFragment.onScanned. CreateTaskFragment or HandOverScanFragment is followed with
 * waitFor until BackendServer's store shows the new waybill, plate or driver. The last test checks
 * PlateKeyboard on its own on a bare activity.
 */
package com.evrario.extmse.driver.handover

import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.HomeStart
import com.evrario.extmse.driver.HomeStart.fragments
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.handover.plate.HandOverScanFragment
import com.evrario.extmse.driver.handover.plate.PlateKeyboard
import com.evrario.extmse.driver.handover.plate.PlateNumInputDialog
import com.evrario.extmse.driver.handover.receipt.AddReceiptSignFragment
import com.evrario.extmse.driver.handover.scan.HandoverScannedFragment
import com.evrario.extmse.driver.handover.scan.createtask.CreateTaskFragment
import com.evrario.extmse.driver.home.tasklist.DragButtonView
import com.evrario.extmse.driver.home.tasklist.TaskListFragment
import com.evrario.extmse.driver.pass.DriverSession
import com.evrario.extmse.driver.scan.ScanActivity
import com.evrario.extmse.driver.util.PrefsHelper
import com.evrario.lib.nxdesign.dialog.input.InputConfirmDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** The scan tab as a driver opens it from Home's task list: creating a task from scanned boxes (signed first where the line wants it) and taking waybills over onto a plate. */
@RunWith(RobolectricTestRunner::class)
class ScanTabTest {
    private val store get() = BackendServer.store()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        BackendServer.start()
        // No sign-in happens here; openScan starts from HomeStart.open with a phone number.
        BackendServer.reset()
        // the scans beep through MediaPlayer
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
    }

    @After
    fun stop() = BackendServer.stop()

    /**
     * Depth-first list of a view and everything under it, with the view itself first.
     */
    private fun descendants(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { descendants(g.getChildAt(it)) } } ?: emptyList())

    /** Opens the scan page from the task list's scan button through the menu row [title]. */
    private fun openScan(title: Int, phone: String = "13800000001"): ScanActivity {
        val home = HomeStart.open(phone)
        // the login keeps the account's role; the create-task page reads it
        DriverSession.setDriverType("driver")
        val list = home.fragments().filterIsInstance<TaskListFragment>().single().requireView()
        // The scan button is clicked only once the task list has made it visible.
        waitFor { list.findViewById<View>(ViewIds.scanView).visibility == View.VISIBLE }
        list.findViewById<View>(ViewIds.scanView).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.taskTypeRv) != null }
        val menu = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.taskTypeRv)
        // The menu's RecyclerView is laid out by hand on a 1080 by 4000 frame, tall enough for its
        // rows to bind so the title text can be found.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        menu.layout(0, 0, 1080, 4000)
        // The TextView with the title is found first, then the loop climbs its parents to the
        // first one with a click listener, which is the clickable row.
        var row = descendants(menu).first { it is TextView && it.text.toString() == home.getString(title) }
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        // Robolectric records the started intent instead of launching it, so ScanActivity is built
        // and set up from nextStartedActivity.
        return Robolectric.buildActivity(ScanActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun aScannedBoxWaitingForATaskBecomesATaskOnTheChosenVehicle() {
        // The account's ability gets is_multi_driver "1" before Home opens, so the pages find it
        // set when they read it.
        store.account("13800000001")!!.getAsJsonObject("ability").addProperty("is_multi_driver", "1")
        val scan = openScan(R.string.obtain_task)
        val tab = scan.supportFragmentManager.fragments.filterIsInstance<HandoverScannedFragment>().single()
        val create = tab.childFragmentManager.fragments.filterIsInstance<CreateTaskFragment>().single()
        assertTrue(create.isVisible)

        // the laser scanner reads a box whose order waits for a task: its line is listed
        tab.onScanned("BX-0005")
        waitFor { create.getLines().isNotEmpty() }
        // The box's order waits for a task on line S100>S200, the one line listed.
        assertEquals("S100>S200", create.getLines().single().lineId)
        // the vehicle is picked from the driver's vehicles
        create.requireView().findViewById<View>(ViewIds.choseCarNumTv).performClick()
        // The vehicle popup opens after a server call; confirming it unchanged puts YUE-B12345 on
        // the vehicle field.
        waitFor { shadowOf(app).latestPopupWindow?.isShowing == true }
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.confirmTv).performClick()
        assertEquals("YUE-B12345", create.requireView().findViewById<TextView>(ViewIds.choseCarNumTv).text.toString())

        // sliding creates the task: the order gets a new waybill on that vehicle, the page empties
        create.requireView().findViewById<DragButtonView>(ViewIds.dragButtonView).onScrollBtnToggle!!.invoke()
        waitFor { create.taskCreated }
        // The new waybill is found through the waybill_id the server wrote onto order O5004.
        val waybill = store.find("waybills", "waybill_id", store.find("orders", "order_id", "O5004")["waybill_id"].asString)
        assertEquals("YUE-B12345", waybill["plate_number"].asString)
        assertEquals("13800000001", waybill["driver_phone"].asString)
        assertTrue(create.getLines().isEmpty())
    }

    @Test
    fun aLineThatWantsASignatureIsSignedAtTheDriversLocationBeforeItsTaskIsCreated() {
        store.account("13800000001")!!.getAsJsonObject("ability").addProperty("is_multi_driver", "1")
        // A signature of type 3 is required for line S100>S200; the requirement is added to the
        // store's line_signatures before the page opens.
        store.list("line_signatures").add(com.google.gson.JsonParser.parseString("{\"line_id\": \"S100>S200\", \"signatype\": \"3\", \"desc\": \"Receiver\"}"))
        val scan = openScan(R.string.obtain_task)
        val tab = scan.supportFragmentManager.fragments.filterIsInstance<HandoverScannedFragment>().single()
        val create = tab.childFragmentManager.fragments.filterIsInstance<CreateTaskFragment>().single()
        tab.onScanned("BX-0005")
        waitFor { create.getLines().isNotEmpty() }
        create.requireView().findViewById<View>(ViewIds.choseCarNumTv).performClick()
        waitFor { shadowOf(app).latestPopupWindow?.isShowing == true }
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.confirmTv).performClick()

        // unsigned, sliding creates nothing
        assertEquals(View.VISIBLE, create.requireView().findViewById<View>(ViewIds.signatureCl).visibility)
        create.requireView().findViewById<DragButtonView>(ViewIds.dragButtonView).onScrollBtnToggle!!.invoke()
        // O5004's waybill_id is still empty, so no task was created.
        assertEquals("", store.find("orders", "order_id", "O5004")["waybill_id"].asString)
        // the signature entry looks the driver's place up and opens the signing page there, for the line's orders
        create.requireView().findViewById<View>(ViewIds.suffixCl).performClick()
        // The signing page is added to ScanActivity's own fragment manager, not the tab's child
        // manager. Its arguments carry the station address and the line's orders as JSON,
        // including customer code C-88004.
        waitFor { scan.supportFragmentManager.fragments.any { it is AddReceiptSignFragment } }
        val sign = scan.supportFragmentManager.fragments.filterIsInstance<AddReceiptSignFragment>().single()
        assertEquals("5 Airport Avenue", sign.requireArguments().getString("station_address"))
        assertTrue(sign.requireArguments().getString("order_model_list_json")!!.contains("C-88004"))
    }

    @Test
    fun aScannedWaybillOfAnotherDriverIsHandedOverOntoTheTypedPlate() {
        val scan = openScan(R.string.transfer_task)
        val tab = scan.supportFragmentManager.fragments.filterIsInstance<HandoverScannedFragment>().single()
        val handover = tab.childFragmentManager.fragments.filterIsInstance<HandOverScanFragment>().single()
        assertTrue(handover.isVisible)
        tab.onScanned("W9101")
        // The scan counts only once the server has checked W9101 and the fragment has added it to
        // scannedWaybills.
        waitFor { handover.scannedWaybills.size == 1 }
        // a driver of another fleet types the plate in
        handover.requireView().findViewById<DragButtonView>(ViewIds.dragButtonView).onScrollBtnToggle!!.invoke()
        waitFor { scan.supportFragmentManager.fragments.any { it is InputConfirmDialog } }
        // The plate is typed into the newest InputConfirmDialog and confirmed with the second
        // child of its menu layout.
        val input = scan.supportFragmentManager.fragments.filterIsInstance<InputConfirmDialog>().last().requireDialog()
        input.findViewById<EditText>(R.id.et_dialog_input_confirm).setText("YUE-B55555")
        input.findViewById<ViewGroup>(R.id.menulayout).getChildAt(1).performClick()
        // The handover is done once the store shows W9101 on this driver's phone.
        waitFor { store.find("waybills", "waybill_id", "W9101")["driver_phone"].asString == "13800000001" }
        assertEquals("YUE-B55555", store.find("waybills", "waybill_id", "W9101")["plate_number"].asString)
    }

    @Test
    fun anOwnFleetDriverConfirmsTheHandedOverWaybillsPlateOnThePlateKeyboard() {
        // Li Na's user info says she drives an own-fleet vehicle (is_interiorly 1)
        store.account("13800000002")!!.getAsJsonObject("ability").addProperty("is_scan_handover_tab", "1")
        // The plate saved under PLATE_NUM is the one the keyboard dialog offers; pressing ok with
        // no edit hands W9002 over with exactly that plate.
        PrefsHelper.saveSettingValue("PLATE_NUM", "粤B67890")
        val scan = openScan(R.string.transfer_task, "13800000002")
        val tab = scan.supportFragmentManager.fragments.filterIsInstance<HandoverScannedFragment>().single()
        val handover = tab.childFragmentManager.fragments.filterIsInstance<HandOverScanFragment>().single()
        tab.onScanned("W9002")
        waitFor { handover.scannedWaybills.size == 1 }
        handover.requireView().findViewById<DragButtonView>(ViewIds.dragButtonView).onScrollBtnToggle!!.invoke()
        // the plate keyboard offers the last plate used
        waitFor { scan.supportFragmentManager.fragments.any { it is PlateNumInputDialog } }
        scan.supportFragmentManager.fragments.filterIsInstance<PlateNumInputDialog>().single().requireDialog().findViewById<View>(R.id.ok).performClick()
        waitFor { store.find("waybills", "waybill_id", "W9002")["driver_phone"].asString == "13800000002" }
        assertEquals("粤B67890", store.find("waybills", "waybill_id", "W9002")["plate_number"].asString)
    }

    @Test
    fun thePlateKeyboardPutsTheDialogBackWhenClosedAfterTheLastCharacterIsDeleted() {
        // A plain AppCompatActivity is enough here: PlateKeyboard is given the parent it scrolls
        // and the dialog view it has to keep in sight.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val parent = FrameLayout(activity)
        val dialog = LinearLayout(activity)
        val keyboard = PlateKeyboard(activity, parent, dialog, 7)
        // the dialog sits low, where the keyboard would cover it
        parent.addView(dialog, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100, Gravity.BOTTOM))
        activity.setContentView(parent)
        // The layout is drained before show, so the dialog already sits at the bottom when the
        // keyboard checks where it is.
        shadowOf(Looper.getMainLooper()).idle()
        keyboard.show()
        // Showing the keyboard scrolls the parent up to clear the low dialog. After a character is
        // typed and deleted back to empty, dismissing must still bring scrollY back to 0.
        assertTrue(parent.scrollY > 0)
        keyboard.value = "粤"
        keyboard.value = ""
        keyboard.dismiss()
        assertEquals(0, parent.scrollY)
    }
}
