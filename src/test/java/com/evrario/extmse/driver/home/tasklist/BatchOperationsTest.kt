/*
 * Opens Home through HomeStart.open, taps an entry of the task list's popup menu, and drives the
 * batch screen it opens until BackendServer's store shows the result. The helpers chain these
 * steps: fromMenu opens Home and the menu entry, pick confirms a PickerViewDialogFragment shown
 * over the driver screen, and confirm answers the message dialog before anything is sent. Each
 * test starts from a reset store. Popups and dialogs are found as the latest PopupWindow or the
 * last DialogFragment, so each tap lands on the newest one.
 */
package com.evrario.extmse.driver.home.tasklist

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.picker.dialog.PickerViewDialogFragment
import backend.BackendServer
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.HomeStart
import com.evrario.extmse.driver.HomeStart.fragments
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.home.HomeScreens.click
import com.evrario.extmse.driver.home.HomeScreens.clickRow
import com.evrario.extmse.driver.home.HomeScreens.idle
import com.evrario.extmse.driver.home.HomeScreens.taskListMenu
import com.evrario.extmse.driver.home.HomeScreens.waitFor
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchbind.BatchBindFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchselect.BatchUploadtrackFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.choosedriveinfo.BatchRedistributeFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.choosedriveinfo.ChooseDriveInfoFragment
import com.evrario.extmse.driver.location.ReportLocationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Batch operations from the task list's menu on Home: redistribute waybills to another driver, bind them to an FTB device, report their position. */
@RunWith(RobolectricTestRunner::class)
class BatchOperationsTest {
    /**
     * Re-read on each access, so it is the store left by the reset in start.
     */
    private val store get() = BackendServer.store()

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
    }

    @After
    fun stop() = BackendServer.stop()

    /**
     * Depth-first search for the first TextView whose text equals [text]; it returns null when
     * none does, which the callers turn into a failure with !!.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
        else -> null
    }

    /** Taps the button [text] of the message dialog on top. */
    private fun BaseActivity.confirm(text: String) {
        // The last DialogFragment is the newest shown; its buttons live on the dialog window's
        // decor view, not among the activity's views.
        val dialog = supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        assertTrue(dialog.dialog!!.window!!.decorView.withText(text)!!.performClick())
        idle()
    }

    /** Home, then the task list's menu entry [label]: the screen it opens. */
    private inline fun <reified T : Fragment> fromMenu(label: Int): Pair<HomeActivity, T> {
        val home = HomeStart.open()
        taskListMenu(home, label)
        // single fails if the menu entry opened no screen of type T, or more than one.
        return home to home.fragments().filterIsInstance<T>().single()
    }

    /** Opens the picker behind [row] once it is built, and takes its first entry. */
    private fun BaseActivity.pick(screen: ChooseDriveInfoFragment, field: String, row: Int) {
        // The picker field is private and set only once the screen's options load, so the test
        // waits for it before tapping the row that opens it.
        val picker = ChooseDriveInfoFragment::class.java.getDeclaredField(field).apply { isAccessible = true }
        waitFor { picker.get(screen) != null }
        screen.requireView().click(row)
        val dialog = supportFragmentManager.fragments.filterIsInstance<PickerViewDialogFragment<*>>().last()
        // Confirming with tvOk and no scrolling takes the entry the picker starts on.
        assertTrue(dialog.dialog!!.findViewById<View>(app.picker.R.id.tvOk).performClick())
        idle()
    }

    @Test
    fun aDriverWithoutTheBatchFlagsGetsTheMenuWithoutRedistributeAndTrackUpload() {
        // the seeded driver 13800000006 may neither redistribute nor report positions in batch
        val home = HomeStart.open("13800000006")
        // Tapping the more icon shows the popup menu, which Robolectric records as the latest
        // PopupWindow.
        home.fragments().filterIsInstance<TaskListFragment>().single().requireView().click(R.id.taskListMoreIv)
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<ViewGroup>(R.id.menuBgView)
        val labels = (0 until menu.childCount).map { menu.getChildAt(it).findViewById<TextView>(R.id.contentTv).text.toString() }
        // Exactly these three entries, in this order; the redistribute and position-report entries
        // must be absent.
        assertEquals(listOf(R.string.batch_load, R.string.batch_unload, R.string.batch_bind_device).map { home.getString(it) }, labels)
    }

    @Test
    fun waybillsRedistributedToAnotherDriverLeaveTheList() {
        val (activity, list) = fromMenu<BatchRedistributeFragment>(R.string.batch_redistribute)
        val carriers = list.requireView().findViewById<RecyclerView>(R.id.carrierRv)
        // One carrier row is expected; tapping it fills carrierTv, while Next stays disabled until
        // waybills are ticked.
        waitFor { carriers.adapter!!.itemCount == 1 }
        carriers.clickRow(0)
        assertEquals("North Ring Freight", list.requireView().findViewById<TextView>(R.id.carrierTv).text.toString())
        assertTrue(!list.requireView().findViewById<View>(R.id.nextBtn).isEnabled)
        list.requireView().click(R.id.allChooseLl)
        // allChooseLl ticks every waybill, which lets Next open the driver screen.
        list.requireView().click(R.id.nextBtn)

        val choose = activity.fragments().filterIsInstance<ChooseDriveInfoFragment>().single()
        activity.pick(choose, "driverPicker", R.id.driverLl)
        // driveNameTv shows more than the name, so only its first two words are compared.
        assertEquals("Sun Mei", choose.requireView().findViewById<TextView>(R.id.driveNameTv).text.split(" ").take(2).joinToString(" "))
        activity.pick(choose, "vehiclePicker", R.id.vehicleLl)
        assertTrue(choose.requireView().findViewById<View>(R.id.redistributeBtn).isEnabled)
        choose.requireView().click(R.id.redistributeBtn)
        // The redistribution is sent only once the confirmation dialog's ensure button is tapped.
        activity.confirm(choose.getString(R.string.ensure_redistribute))

        // All three waybills now belong to 13800000004, and W9003 carries the picked vehicle's
        // plate.
        waitFor { store.all("waybills", "driver_phone", "13800000004").size == 3 }
        assertEquals("YUE-B12345", store.find("waybills", "waybill_id", "W9003")!!.get("plate_number").asString)
        // the task is no longer the first driver's
        assertTrue(store.all("waybills", "driver_phone", "13800000001").none { it.get("waybill_status").asString == "1000" })
    }

    @Test
    fun waybillsBoundToADeviceLeaveTheBindList() {
        val (activity, bind) = fromMenu<BatchBindFragment>(R.string.batch_bind_device)
        waitFor { bind.items.size == 3 }
        bind.requireView().click(R.id.allChooseLl)
        bind.requireView().findViewById<EditText>(R.id.deviceIdEt).setText("FTB77")
        // After "FTB77" is typed the field reads "0FTB77", so the store is checked below for that
        // prefixed number.
        assertEquals("0FTB77", bind.requireView().findViewById<EditText>(R.id.deviceIdEt).text.toString())
        bind.requireView().click(R.id.bindBtn)
        activity.confirm(bind.getString(R.string.confirm))

        waitFor { store.all("waybills", "ftb_no", "0FTB77").size == 3 }
        // The bound waybills drop out of the list once it reloads.
        waitFor { bind.items.isEmpty() }
    }

    @Test
    fun selectAllAfterABindTicksTheWaybillsLeft() {
        val (activity, bind) = fromMenu<BatchBindFragment>(R.string.batch_bind_device)
        waitFor { bind.items.size == 3 }
        bind.requireView().click(R.id.allChooseLl)
        // untick the first waybill, laid out as on a phone, and bind the other two
        val rows = bind.requireView().findViewById<RecyclerView>(R.id.lib_rv_pullable_recycler_view)
        // The rows exist only after layout; click on the RecyclerView then finds the first
        // bindContainer, the first row's, and unticks that waybill.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)
        rows.click(R.id.bindContainer)
        bind.requireView().findViewById<EditText>(R.id.deviceIdEt).setText("FTB77")
        bind.requireView().click(R.id.bindBtn)
        activity.confirm(bind.getString(R.string.confirm))
        // Two waybills are bound, so one stays in the list.
        waitFor { bind.items.size == 1 }

        bind.requireView().click(R.id.allChooseLl)
        // Select-all after the reload must tick the one waybill left, not leave it unticked.
        assertTrue(bind.items.single().taskModel!!.choose == true)
    }

    @Test
    fun runningWaybillsGoToTheBatchPositionReport() {
        // The store row is changed before Home opens, so the upload screen's list is built from
        // the new status.
        store.find("waybills", "waybill_id", "W9002")!!.addProperty("waybill_status", "2000")
        // Granted before the flow, so the app finds these permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE)
        val (activity, upload) = fromMenu<BatchUploadtrackFragment>(R.string.batch_uploadtrack)
        // only the started waybill can report its position
        waitFor { upload.taskList.isNotEmpty() }
        assertEquals(listOf("W9002"), upload.taskList.map { it.waybillId })
        // Complete stays disabled until a waybill is ticked.
        assertTrue(!upload.requireView().findViewById<View>(R.id.completeTV).isEnabled)
        upload.requireView().click(R.id.allChooseLl)
        upload.requireView().click(R.id.completeTV)

        // nextStartedActivity is the intent the batch screen started, read from the activity's
        // shadow; its extras carry the waybill ids and "batch" as the origin.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ReportLocationActivity::class.java.name, next.component!!.className)
        assertEquals("W9002", next.getStringExtra("waybillids"))
        assertEquals("batch", next.getStringExtra("from"))
    }
}
