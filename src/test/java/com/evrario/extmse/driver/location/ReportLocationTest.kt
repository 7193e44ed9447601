package com.evrario.extmse.driver.location

import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import app.session.LoginCache
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.home.ReportButtonTask
import com.evrario.lib.multithreading.MultiThreadManager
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

/** Location reports of a waybill: a report as the report screen sends it, then the record screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReportLocationTest {
    private val store get() = BackendServer.store()

    @Before
    fun signIn() {
        BackendServer.start()
        BackendServer.reset()
        LoginCache.stokenValue = store.signIn("13800000001")
        LoginCache.ussValue = "13800000001"
    }

    @After
    fun stop() = BackendServer.stop()


    @Test
    fun aReportedPlaceShowsInTheWaybillsReportRecord() {
        // What the report screen sends for the place the driver picked.
        val report = MultiThreadManager.with(RuntimeEnvironment.getApplication()).executeSync(
            ReportButtonTask.Params("W9001", "Central Hub", "1 Depot Road", "114.0579", "22.5431", "1 Depot Road", "Guangdong", "Shenzhen", "Futian"),
            ReportButtonTask::class.java)
        assertEquals(0, report.response!!.errno)

        val intent = Intent(RuntimeEnvironment.getApplication(), ReportRecordingActivity::class.java).putExtra("waybillid", "W9001")
        // Created and started only: resuming runs the Baidu stats SDK, whose jar fails bytecode verification.
        val activity = Robolectric.buildActivity(ReportRecordingActivity::class.java, intent).create().start().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.recordingRv)
        waitFor { list.adapter!!.itemCount == 1 }
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val row = list.getChildAt(0)
        assertEquals("Central Hub", row.findViewById<TextView>(ViewIds.poiNameTv).text.toString())
        assertEquals("1 Depot Road", row.findViewById<TextView>(ViewIds.addressTv).text.toString())
        assertTrue(row.findViewById<TextView>(ViewIds.dataTv).text.startsWith(java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date())))
    }
}
