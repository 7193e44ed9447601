/*
 * Starts HereNavigationActivity through its start helper with a destination and builds it from the
 * intent that was started. Once the route has come back, the test checks that the map's position
 * indicator is hidden. It then checks that pressing the start button shows the maneuver view,
 * hides the waypoint list and relabels the button.
 */
package com.evrario.extmse.driver.heremap

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.here.android.mpa.mapping.SupportMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** HERE navigation (on the HERE stand-in): the route to the destination is drawn, then guidance starts. */
@RunWith(RobolectricTestRunner::class)
class HereNavigationTest {
    @Test
    fun theRouteIsDrawnAndTheStartButtonTurnsGuidanceOn() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        HereNavigationActivity.start(host, 22.6, 113.9, "Bao'an Warehouse", "1")
        // The started intent is read from the application's shadow, not the host's; setup() runs
        // create through resume, and idling the looper lets the route result arrive.
        val page = Robolectric.buildActivity(HereNavigationActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // the route came back: its own marker replaces the map's position indicator
        val map = (page.supportFragmentManager.findFragmentById(R.id.hereMapFragment) as SupportMapFragment).map
        assertFalse(map.positionIndicator.isVisible)
        // These views are looked up through ViewIds rather than R.id.
        val start = page.findViewById<Button>(ViewIds.startNaviBtn)
        start.performClick()
        assertEquals(View.VISIBLE, page.findViewById<View>(ViewIds.guidanceManeuverView).visibility)
        assertEquals(View.GONE, page.findViewById<View>(ViewIds.wayPointList).visibility)
        // The same button toggles: once guidance has started, its label becomes the stop label.
        assertEquals("Stop Navigation", start.text.toString())
    }
}
