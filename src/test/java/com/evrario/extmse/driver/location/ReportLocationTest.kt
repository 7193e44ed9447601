package com.evrario.extmse.driver.location

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import app.session.LoginCache
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.HomeStart
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.heremap.HereLocationManager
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
import org.robolectric.annotation.Config

/** The driver's location against the backend stand-in: the background upload Home starts, and a waybill's reports
 *  (a report as the report screen sends it, then the record screen). */
@RunWith(RobolectricTestRunner::class)
// a fresh copy of the maps: MapManager starts the HERE positioning once, on the first app's LocationManager
// (not the sandbox CurrentTaskJobsTest's HERE driver uses: its positioning listens to that test's app)
@Config(instrumentedPackages = ["com.evrario.extmse.driver.hybirdmap", "com.evrario.extmse.driver.heremap"])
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

    @Test
    fun homeUploadsTheDriversPositionInTheBackground() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        HomeStart.open()
        // the HERE positioning holds its listeners weakly
        System.gc()
        // a fix from the device's GPS reaches the HERE positioning Home started (the seeded driver is not interior)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.5431; longitude = 114.0579; accuracy = 12f; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        HomeStart.runPolling()
        // the stand-in's answer clears the sent fixes from the cache
        waitFor { store.list("positions").size() > 0 && HereLocationManager.getInstance().getCachedLocationList().isEmpty() }
        val sent = store.list("positions")[0].asJsonObject
        assertEquals("13800000001", sent["phone"].asString)
        assertTrue(sent["point_data"].asString, sent["point_data"].asString.startsWith("[[22.543,114.058,0.0,12.0,"))
    }
}
