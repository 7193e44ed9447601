/*
 * Runs the truck-load screen under Robolectric against the in-process backend. The test first
 * marks waybill W9001 and its first sort as status 2000 in the store. It then fills the road line,
 * vehicle and waybill fields and invokes the slide button's callback directly. A wrong vehicle
 * must leave box BX-0001 at status 0, and the right one must move it to 1 and the sort to 3000.
 * The title's right view then opens the load log, which must hold exactly one entry.
 */
package com.evrario.extmse.driver.home.truckload

import android.view.View
import android.widget.EditText
import backend.BackendServer
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.home.HomeScreens.click
import com.evrario.extmse.driver.home.HomeScreens.idle
import com.evrario.extmse.driver.home.HomeScreens.signIn
import com.evrario.extmse.driver.home.HomeScreens.waitFor
import com.evrario.extmse.driver.home.view.ScrollButtonView
import com.evrario.lib.nxdesign.dialog.DialogHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Truck load: road line, vehicle and waybill entered, the slide loads the boxes, and the load log lists it. */
@RunWith(RobolectricTestRunner::class)
class TruckLoadTest {
    /**
     * A getter rather than a stored value, so each access asks BackendServer for its store as it
     * stands after start and reset.
     */
    private val store get() = BackendServer.store()

    @Before
    fun start() {
        // The server is started and reset before signIn, so the sign-in and the waybill edits
        // below act on freshly seeded data.
        BackendServer.start()
        BackendServer.reset()
        signIn()
        // Set up before the screen is built, because the screen may show its refusal through
        // DialogHelper.
        DialogHelper.init(RuntimeEnvironment.getApplication(), R.color.color_app_blue, 0)
    }

    @After
    fun stop() = BackendServer.stop()

    /**
     * Sets the text directly on the field, with no typing events, so only the field's stored text
     * is what the screen reads later.
     */
    private fun TruckLoadActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun aLoadedWaybillIsLoggedAndItsBoxesLoaded() {
        // W9001 is started and the driver stands at its first stop
        val w = store.find("waybills", "waybill_id", "W9001")!!
        // The store object is edited before the activity is built, so the screen reads a waybill
        // that has already started.
        w.addProperty("waybill_status", "2000")
        w.getAsJsonArray("sorts")[0].asJsonObject.addProperty("sort_status", "2000")

        val screen = Robolectric.buildActivity(TruckLoadActivity::class.java).create().start().postCreate(null).get()
        screen.type(R.id.inputRoadLineCodeEt, "SFL01")
        screen.type(R.id.inputTruckNumEt, "SFV01")
        screen.type(R.id.inputSfOrderNumEt, "W9001")
        // The click is routed from the content root by id through the shared HomeScreens helper.
        screen.findViewById<View>(android.R.id.content).click(R.id.addSfOrderNumTv)
        // an unknown vehicle is refused and nothing is loaded
        screen.type(R.id.inputTruckNumEt, "SFV99")
        // The slide gesture is skipped and its toggle callback is called directly; the !! throws
        // if the view has not set that callback yet.
        screen.findViewById<ScrollButtonView>(R.id.scrollBtn).onScrollBtnToggle!!.invoke()
        // A refused load changes nothing in the store that could be polled. So the test idles,
        // sleeps and idles again to give any background call time to land before it checks that
        // the status is still 0.
        idle()
        Thread.sleep(500)
        idle()
        assertEquals("0", store.find("boxes", "box_code", "BX-0001")!!.get("status").asString)

        screen.type(R.id.inputTruckNumEt, "SFV01")
        screen.findViewById<ScrollButtonView>(R.id.scrollBtn).onScrollBtnToggle!!.invoke()
        // Polls until the load reaches the store; a single check could run before the background
        // call returns.
        waitFor { store.find("boxes", "box_code", "BX-0001")!!.get("status").asString == "1" }
        // The sort status is read from the same object edited above, after the load has finished.
        assertEquals("3000", w.getAsJsonArray("sorts")[0].asJsonObject.get("sort_status").asString)

        // The title's right view opens the log fragment on this activity.
        screen.titleView.getmRightView().performClick()
        idle()
        // single() fails if the log fragment is missing or attached more than once.
        val log = screen.supportFragmentManager.fragments.filterIsInstance<TruckLoadLogFragment>().single()
        // The log loads asynchronously, so the size is only checked once it is non-empty.
        waitFor { log.logs.isNotEmpty() }
        assertEquals(1, log.logs.size)
    }
}
