/*
 * Walks the station filter screens in one flow: the filter loads its stations, the empty state
 * opens the A-Z list, the list opens search, and the pick travels back from search to list to
 * filter before submit writes it to BackendServer's store. Each test starts and resets the server
 * and signs the driver in through HomeScreens, so the store holds only its seeded rows. All
 * screens stack on one host activity, and top returns the newest fragment of a type.
 */
package com.evrario.extmse.driver.home.filter

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.home.HomeScreens.click
import com.evrario.extmse.driver.home.HomeScreens.clickRow
import com.evrario.extmse.driver.home.HomeScreens.host
import com.evrario.extmse.driver.home.HomeScreens.idle
import com.evrario.extmse.driver.home.HomeScreens.show
import com.evrario.extmse.driver.home.HomeScreens.signIn
import com.evrario.extmse.driver.home.HomeScreens.top
import com.evrario.extmse.driver.home.HomeScreens.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Station filter: the stored choice loads, the A-Z list and its search pick a station, submitting stores it. */
@RunWith(RobolectricTestRunner::class)
class StationFilterTest {
    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        signIn()
    }

    @After
    fun stop() = BackendServer.stop()

    @Test
    fun aStationFoundBySearchIsChosenAndStored() {
        val activity = host()
        val filter = activity.show(StationFilterFragment.createInstance())
        // The stations arrive asynchronously; waitFor idles the looper and polls for up to ten
        // seconds.
        waitFor { filter.stations.isNotEmpty() }
        // nothing chosen yet: the empty state offers "add" and submitting is off
        assertFalse(filter.requireView().findViewById<View>(R.id.submitTv).isEnabled)
        filter.requireView().click(R.id.addNewOneWhenEmptyTv)

        val list = activity.top<StationListFragment>()
        list.requireView().click(R.id.searchCl)
        val search = activity.top<StationSearchFragment>()
        val input = search.requireView().findViewById<EditText>(R.id.inputEt)
        input.setText("Nanshan")
        // Fires the keyboard's search action directly to run the query; exactly one seeded station
        // must match Nanshan.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.requireView().findViewById<RecyclerView>(R.id.searchRstRv)
        assertEquals(1, results.adapter!!.itemCount)
        // clickRow first lays the list out at 1080x1920, since a RecyclerView that was never laid
        // out has no view holders to tap.
        results.clickRow(0)

        // the pick comes back to the list, which hands the whole list back to the filter
        assertTrue(list.requireView().findViewById<View>(R.id.confirmTv).isEnabled)
        list.requireView().click(R.id.confirmTv)
        idle()
        // The list handed back to the filter must carry exactly one selected row, the picked
        // station.
        assertEquals(listOf("Nanshan Store"), filter.stations.filter { it.selected == true }.map { it.stationName })
        filter.requireView().click(R.id.submitTv)
        // Submitting goes over the network, so the test polls the store until S200 is marked
        // selected, and S100 must then read false.
        waitFor { BackendServer.store().find("stations", "station_id", "S200")?.get("is_selected")?.asBoolean == true }
        assertEquals(false, BackendServer.store().find("stations", "station_id", "S100")!!.get("is_selected").asBoolean)
    }
}
