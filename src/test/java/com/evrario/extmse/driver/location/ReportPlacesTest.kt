package com.evrario.extmse.driver.location

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.HomeStart
import com.evrario.extmse.driver.HomeStart.fragments
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.DeliveringTaskView
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.RunningTaskListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The places a position report offers, opened from a waybill of Home's running list: the stations nearest the driver's position first. */
@RunWith(RobolectricTestRunner::class)
// a sandbox of its own: MapManager starts the HERE positioning once, on the LocationManager of the first app that opens Home
@Config(instrumentedPackages = ["com.evrario.extmse.driver.hybirdmap", "com.evrario.extmse.driver.heremap", "com.evrario.extmse.driver.location"])
class ReportPlacesTest {
    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
    }

    @After
    fun stop() = BackendServer.stop()

    private fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 8000)
        return (0 until childCount).map { getChildAt(it) }
    }

    @Test
    fun theReportScreenListsTheStationsNearestTheDriverFirstWithTheirDistance() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        val home = HomeStart.open()
        // the driver stands a little north of Futian Clinic: the fix reaches the HERE positioning Home started
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.549; longitude = 114.06; accuracy = 10f; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        shadowOf(Looper.getMainLooper()).idle()
        val running = home.fragments().filterIsInstance<RunningTaskListFragment>().first().requireView().findViewById<RecyclerView>(ViewIds.runningTaskRv)
        running.rows().filterIsInstance<DeliveringTaskView>().single { it.viewModel!!.waybillId == "W9001" }.findViewById<View>(ViewIds.reportLocationTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Created and started only: resuming runs the Baidu stats SDK, whose jar fails bytecode verification.
        val page = Robolectric.buildActivity(ReportLocationActivity::class.java, shadowOf(app).nextStartedActivity).create().start().get()
        val list = page.findViewById<RecyclerView>(ViewIds.reportLocationRv)
        // the four stations, then the list's foot
        waitFor { list.adapter!!.itemCount == 5 }
        val rows = list.rows().dropLast(1).map { it.findViewById<TextView>(ViewIds.poiTv).text.toString() to it.findViewById<TextView>(ViewIds.distanceTv).text.toString() }
        assertEquals(listOf("Futian Clinic" to "152m", "Central Hub" to "691m", "Nanshan Store" to "13420m", "Bao'an Warehouse" to "27480m"), rows)
    }
}
