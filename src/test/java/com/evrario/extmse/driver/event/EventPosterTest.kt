/*
 * Checks EventPoster's register, post and unregister against a plain subscriber whose handler
 * records each EventBean it receives.
 */
package com.evrario.extmse.driver.event

import android.app.Application
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventPosterTest {
    class Screen {
        val received = ArrayList<EventBean>()

        @Subscribe
        fun onReceiveMessage(event: EventBean) {
            received.add(event)
        }
    }

    @Test
    fun aRegisteredScreenGetsEachCodeWithItsMessageAndDataUntilItUnregisters() {
        val screen = Screen()
        EventPoster.register(screen)
        EventPoster.postEvent(407)
        EventPoster.postMessage(3001, "SF100")
        EventPoster.postData(801, "7", listOf("a"))
        EventPoster.unregister(screen)
        // This is posted after unregistering, so it never reaches received.
        EventPoster.postEvent(405)

        assertEquals(listOf(407, 3001, 801), screen.received.map { it.code })
        assertEquals("SF100", screen.received[1].message)
        assertEquals(listOf("a"), screen.received[2].data)
    }
}
