/*
 * Runs the local backend with a signed-in driver and edits waybill W8001's times in its store. It
 * then opens the detail screen for that waybill and inspects the adapter's rows. View type 1 marks
 * the header row and type 4 the footer. The header is created and bound by hand through
 * onCreateViewHolder and onBindViewHolder, so its data-binding text fields can be read directly.
 */
package com.evrario.extmse.driver.usercenter.history

import android.content.Intent
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import app.session.LoginCache
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.databinding.HistoryDetailHeaderBinding
import com.evrario.extmse.driver.usercenter.history.detail.HistoryDetailActivity
import com.evrario.extmse.driver.usercenter.history.detail.HistoryDetailAdapter
import com.solrodor.commonui.widget.recyclerview.PullToRefreshRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A finished waybill's detail page loads /driver/taskdetail and lists a header row bound to it (its hours, time and distance), its stops by city, then the footer. */
@RunWith(RobolectricTestRunner::class)
class HistoryDetailTest {
    @Before
    fun start() {
        // Start comes before reset, so the edits each test makes are applied to the store in the
        // state reset leaves it.
        BackendServer.start()
        BackendServer.reset()
        // The token returned by signIn and the same phone number are put into LoginCache for the
        // screen's requests.
        LoginCache.stokenValue = BackendServer.store().signIn("13800000001")
        LoginCache.ussValue = "13800000001"
    }

    @After
    fun stop() = BackendServer.stop()

    @Test
    fun aFinishedWaybillShowsItsHeaderRow() {
        // started 08:02, at its last stop 09:05
        BackendServer.store().find("waybills", "waybill_id", "W8001").apply { addProperty("start_time", "2024-05-25 08:02") }.getAsJsonArray("sorts").forEachIndexed { i, stop ->
            stop.asJsonObject.addProperty("ata", listOf("2024-05-25 08:01", "2024-05-25 09:05")[i])
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), HistoryDetailActivity::class.java).putExtra("waybill_id", "W8001")
        val activity = Robolectric.buildActivity(HistoryDetailActivity::class.java, intent).setup().get()
        val list = activity.findViewById<PullToRefreshRecyclerView>(R.id.recycler_view_history_detail)
        // Loading is asynchronous; waitFor polls until the adapter has at least one row.
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        val adapter = list.adapter as HistoryDetailAdapter
        assertEquals(1, adapter.getItemViewType(0))
        assertEquals(4, adapter.getItemViewType(adapter.itemCount - 1))
        // The FrameLayout only serves as the parent for inflation; binding position 0 fills the
        // header with the waybill's data.
        val header = adapter.onCreateViewHolder(FrameLayout(activity), 1).also { adapter.onBindViewHolder(it, 0) }
        val binding = DataBindingUtil.getBinding<HistoryDetailHeaderBinding>(header.itemView)!!
        assertEquals("W8001", binding.waybillIdView.text.toString())
        assertEquals("08:02-09:05", binding.periodTimeView.text.toString())
        assertEquals("1小时3分钟", binding.totalTimeView.text.toString())
        // The distance comes from the waybill's stored data; this test does not set it.
        assertEquals("13.1公里", binding.totalDistanceView.text.toString())
        // its city (Shenzhen) with its two stops, between the header and the footer
        assertEquals(5, adapter.itemCount)
    }
}
