/*
 * Walks from the home screen to a stop's commit page and reports an abnormal there, against the
 * in-process backend. openCommitPage opens batch load from the task list menu, picks the stop card
 * and completes it. It then returns the commit page from the delivery information pager. The tests
 * open the abnormal editor and the box relation scanner from that page. Helpers flatten view
 * trees, lay views out at 1080x1920, tap the nearest clickable ancestor and wait for a fragment's
 * view.
 */
package com.evrario.extmse.driver.handover

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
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
import com.evrario.extmse.driver.handover.abnormal.AbnormalEditItemView
import com.evrario.extmse.driver.handover.abnormal.AbnormalScanFragment
import com.evrario.extmse.driver.handover.deliveryinfo.DeliveryInfoFragment
import com.evrario.extmse.driver.handover.deliveryinfo.DeliveryOrderCommitFragment
import com.evrario.extmse.driver.home.tasklist.TaskListFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchselect.BatchTaskFragment
import com.evrario.lib.nxdesignx.imguploader.NXImageUploader
import com.evrario.lib.nxdesignx.imguploader.SealedUri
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

/** The abnormal report of a stop, opened from the delivery information pager's commit page. */
@RunWith(RobolectricTestRunner::class)
class AbnormalReportTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = BackendServer.store()
    /**
     * Set by openCommitPage and read by shown, so calling shown before openCommitPage throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var home: HomeActivity

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        // W9001 and W9002 have started and stand at their first stop, S100, where both load
        for (id in listOf("W9001", "W9002")) {
            val w = store.find("waybills", "waybill_id", id)
            w.addProperty("waybill_status", "2000")
            w.getAsJsonArray("sorts")[0].asJsonObject.addProperty("sort_status", "2000")
        }
        // Gives every media source info with a 100 ms duration and no preparation delay, so any
        // sound the app plays can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
    }

    @After
    fun stop() = BackendServer.stop()

    /**
     * Returns v and all its descendants in pre-order.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Measures and lays out at exactly 1080x1920, so RecyclerViews and ViewPagers create their
     * children.
     */
    private fun <V : View> laid(v: V): V = v.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /**
     * Clicks v or its nearest ancestor that has a click listener. first throws if none has one,
     * and the assert fails if the click is not handled.
     */
    private fun tap(v: View) = assertTrue(generateSequence(v) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick())

    /**
     * Waits until some fragment of type T has a view, then returns the last one with a view, which
     * is the one added most recently.
     */
    private inline fun <reified T : androidx.fragment.app.Fragment> shown(): T {
        waitFor { home.fragments().filterIsInstance<T>().any { it.view != null } }
        return home.fragments().filterIsInstance<T>().last { it.view != null }
    }

    /** Home -> task list menu -> batch load -> the S100 stop -> complete: the pager's commit page. */
    private fun openCommitPage(): DeliveryOrderCommitFragment {
        home = HomeStart.open()
        home.fragments().filterIsInstance<TaskListFragment>().first().requireView().findViewById<View>(R.id.taskListMoreIv).performClick()
        // The menu opens a popup window, and the TextView whose text is the batch_load string is
        // tapped.
        tap(views(shadowOf(app).latestPopupWindow.contentView).filterIsInstance<TextView>().first { it.text == app.getString(R.string.batch_load) })
        val batch = shown<BatchTaskFragment>().requireView()
        // laid runs inside the wait, so each poll lays the list out again and creates rows for
        // data that arrived in the meantime.
        waitFor { views(laid(batch.findViewById<RecyclerView>(R.id.taskCardRV))).any { it.id == R.id.titleCL } }
        tap(views(batch.findViewById(R.id.taskCardRV)).first { it.id == R.id.titleCL })
        batch.findViewById<View>(R.id.completeTV).performClick()
        val pager = shown<DeliveryInfoFragment>()
        // Laying out the pager creates its page fragments, including the commit page looked up
        // next.
        laid(pager.requireView().findViewById<ViewPager>(R.id.deliveryFragmentVp))
        return pager.childFragmentManager.fragments.filterIsInstance<DeliveryOrderCommitFragment>().single()
    }

    @Test
    fun anAbnormalWithReasonRelatedBoxAndTheProjectsRequiredPhotoIsShownOnTheCommitPage() {
        val page = openCommitPage()
        page.requireView().findViewById<View>(R.id.addEditAbnormalTv).performClick()
        val edit = shown<AbnormalEditFragment>()
        // the project's config (asked for the stop's first waybill) gives one blank abnormal to fill
        val container = edit.requireView().findViewById<LinearLayout>(R.id.abnormalContainerLin)
        waitFor { container.childCount == 1 }
        val item = container.getChildAt(0) as AbnormalEditItemView

        // the reason from the reason list
        item.findViewById<View>(R.id.chooseAbnormalReasonEntryCl).performClick()
        // The third reason in the list is expected to be the damaged reason.
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.reasonContainerLl).getChildAt(2).performClick()
        assertEquals(app.getString(R.string.damaged), item.findViewById<TextView>(R.id.chooseAbnormalReasonValueTv).text.toString())
        item.findViewById<EditText>(R.id.abnormalEditText).setText("wet cartons")

        // the damaged box, related by scanning it on the relation page, which the server verifies
        item.findViewById<View>(R.id.abnormalReasonRelationBoxEntryTv).performClick()
        val scan = shown<AbnormalScanFragment>().requireView()
        scan.findViewById<EditText>(R.id.codeInputEt).setText("BX-0002")
        scan.findViewById<View>(R.id.addInputCodeTv).performClick()
        // The commit button is enabled once the typed box code has been accepted.
        waitFor { scan.findViewById<View>(R.id.commitTv).isEnabled }
        scan.findViewById<View>(R.id.commitTv).performClick()
        waitFor { home.fragments().none { it is AbnormalScanFragment } }
        // The related box is stored on the single order in the item's collected data.
        assertTrue(item.collectAbnormalItem().order_list!!.single().boxList!!.any { it.showBoxCode == "BX-0002" })

        // W9001's project wants a photo: without one the report stays open
        edit.requireView().findViewById<View>(R.id.commitTv).performClick()
        waitFor { true }
        assertTrue(edit.isAdded)
        // Reads the private picViewId by reflection and passes it to startImagePicker, which
        // delivers a remote image as if the photo had been picked for this item.
        val pics = AbnormalEditItemView::class.java.getDeclaredField("picViewId").apply { isAccessible = true }.getInt(item)
        NXImageUploader.startImagePicker(home, pics, null, sealedUriList = arrayListOf(SealedUri.Url("https://uploads.example/files/wet.jpg")))
        waitFor { true }
        edit.requireView().findViewById<View>(R.id.commitTv).performClick()
        // With a photo present, the editor commits and closes.
        waitFor { home.fragments().none { it is AbnormalEditFragment } }

        // the commit page lists the reported abnormal and sends it with the stop
        val rows = page.requireView().findViewById<LinearLayout>(R.id.abnormalDisplayListContainerLin)
        assertEquals(1, rows.childCount)
        assertEquals(app.getString(R.string.damaged), rows.getChildAt(0).findViewById<TextView>(R.id.abnormalReasonNameTv).text.toString())
        // buildCommitList is serialized with Gson, and the check needs each value only to appear
        // somewhere in the JSON.
        val sent = com.google.gson.Gson().toJson(page.requireView().findViewById<com.evrario.extmse.driver.handover.abnormal.AbnormalDisplayView>(R.id.abnormalDisplayView).buildCommitList())
        listOf("BX-0002", "wet cartons", "wet.jpg").forEach { assertTrue(it, sent.contains(it)) }
    }

    @Test
    fun aCodeTypedAsASubOrderIsCheckedAsABoxCodeAndRefusedAsAnUnknownRelation() {
        val page = openCommitPage()
        page.requireView().findViewById<View>(R.id.addEditAbnormalTv).performClick()
        val container = shown<AbnormalEditFragment>().requireView().findViewById<LinearLayout>(R.id.abnormalContainerLin)
        waitFor { container.childCount == 1 }
        container.getChildAt(0).findViewById<View>(R.id.abnormalReasonRelationBoxEntryTv).performClick()
        val scan = shown<AbnormalScanFragment>().requireView()
        // Switches the input's code type to sub-order before the code is typed.
        scan.findViewById<View>(R.id.orderCodeTypeContainerLin).performClick()
        scan.findViewById<EditText>(R.id.codeInputEt).setText("O5001-1")
        scan.findViewById<View>(R.id.addInputCodeTv).performClick()
        // the app checks a typed sub-order as a box code too: no box has that code
        waitFor { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString() == "O5001-1 is not in the task" }
    }
}
