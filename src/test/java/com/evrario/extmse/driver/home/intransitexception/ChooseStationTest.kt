/*
 * Opens the return-station picker for waybill W9001 on a host activity and checks what its
 * callback receives. Each test resets BackendServer and signs in first; the page then loads the
 * three stations the store returns for the route. The lambda passed to newInstance records the
 * pick in chosen, which stays null unless confirm hands a station back.
 */
package com.evrario.extmse.driver.home.intransitexception

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.home.HomeScreens.click
import com.evrario.extmse.driver.home.HomeScreens.clickRow
import com.evrario.extmse.driver.home.HomeScreens.host
import com.evrario.extmse.driver.home.HomeScreens.show
import com.evrario.extmse.driver.home.HomeScreens.signIn
import com.evrario.extmse.driver.home.HomeScreens.waitFor
import com.evrario.extmse.driver.home.intransitexception.choosestation.ChooseStationFragment
import com.evrario.extmse.driver.model.InTransitExceptionStationModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** In-transit exception, return station: the stations of the waybill's route load, the search narrows them, confirm hands the pick back. */
@RunWith(RobolectricTestRunner::class)
class ChooseStationTest {
    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        signIn()
    }

    @After
    fun stop() = BackendServer.stop()

    @Test
    fun aSearchedReturnStationIsHandedBack() {
        val activity = host()
        var chosen: InTransitExceptionStationModel? = null
        val page = activity.show(ChooseStationFragment.newInstance("W9001", "") { chosen = it })
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Three rows mean the route's stations have loaded; the filter below narrows that loaded
        // list.
        waitFor { list.adapter!!.itemCount == 3 }
        // The text filters at once, with no search action, since the next assertion reads the
        // count without idling.
        page.requireView().findViewById<EditText>(R.id.inputEt).setText("Nanshan")
        assertEquals(1, list.adapter!!.itemCount)
        // clickRow lays the list out before tapping, so the one matching row has a view holder.
        list.clickRow(0)
        page.requireView().click(R.id.confirmTv)
        assertEquals("S200", chosen!!.stationId)
    }

    @Test
    fun confirmWithNoStationChosenHandsNothingBack() {
        var chosen: InTransitExceptionStationModel? = null
        val page = host().show(ChooseStationFragment.newInstance("W9001", "") { chosen = it })
        waitFor { page.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 3 }
        page.requireView().click(R.id.confirmTv)
        // With no row chosen, confirm neither calls back nor closes the page, which stays added.
        assertNull(chosen)
        assertTrue(page.isAdded)
    }
}
