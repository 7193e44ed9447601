/*
 * Checks the debounce of setOnClickListenerEx on a bare View. It runs under Robolectric with a
 * test application that starts only the libraries a click needs. Two taps in a row count once, and
 * a tap made 250 ms later, after the 200 ms delay, counts again.
 */
package com.evrario.extmse.driver.paging

import app.base.BaseApplication
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.model.init.Uatu2Config
import com.solrodor.polling.PollingHelper
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ViewExtTest.App::class)
class ViewExtTest {
    /** Clicks are also logged to Uatu2, which the app starts in AppInitializer.initLibraries. */
    class App : BaseApplication() {
        /**
         * Only PollingHelper and Uatu2 are started here; the rest of the app's start-up is left
         * out of this test.
         */
        override fun onMainProcessCreate() {
            PollingHelper.init(this)
            Uatu2.init(Uatu2Config(false, appId = "extmsedriver"))
        }
    }

    @Test
    fun aSecondTapWithinTheDelayIsDroppedAndOneAfterItIsTaken() {
        val button = View(RuntimeEnvironment.getApplication())
        var taps = 0
        // A delay of 200 ms: any further tap within that window after a taken tap is dropped.
        button.setOnClickListenerEx(200) { taps++ }
        button.performClick()
        // This tap comes right after the first, well inside the 200 ms window, so taps stays at 1.
        button.performClick()
        assertEquals(1, taps)
        // A real sleep of 250 ms, 50 ms past the delay, so the next tap falls outside the window.
        Thread.sleep(250)
        button.performClick()
        assertEquals(2, taps)
    }
}
