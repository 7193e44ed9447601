package com.solrodor.polling

import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import com.solrodor.polling.util.PollingUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
// A sandbox of its own (the extra instrumented package is what sets it apart): PollingHelper is a
// process-wide singleton that the app of an earlier test may have started.
@Config(application = Application::class, instrumentedPackages = ["com.solrodor.polling"])
class PollingHelperTest {

    @Test
    fun pollingTicksThroughItsServicesMovesToAnAlarmWithTheScreenOffAndStops() {
        val app = RuntimeEnvironment.getApplication()
        val app2 = shadowOf(app)
        val ticks = mutableListOf<Pair<Int, String?>>()
        PollingHelper.init(app)
        PollingHelper.startPolling(7, "poll", PollingListener { id, msg -> ticks.add(id to msg) }, 30000L)
        assertEquals(PollingForegroundService::class.java.name, app2.nextStartedService.component!!.className)

        // The handler tick comes one interval later and goes through the foreground relay.
        ShadowLooper.idleMainLooper(29000, TimeUnit.MILLISECONDS)
        assertNull(app2.peekNextStartedService())
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        val relay = app2.nextStartedService
        assertEquals(PollingForegroundService::class.java.name, relay.component!!.className)
        assertEquals(7, relay.getIntExtra("pollingID", -1))
        Robolectric.buildService(PollingForegroundService::class.java, relay).create().startCommand(0, 1)
        val work = app2.nextStartedService
        assertEquals(PollingService::class.java.name, work.component!!.className)
        Robolectric.buildService(PollingService::class.java, work).create().startCommand(0, 1)
        assertEquals(listOf(7 to "poll"), ticks)

        // With the screen off the polling moves to a wakeup alarm for PollingService.
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        ShadowLooper.idleMainLooper()
        val alarm = alarms.nextScheduledAlarm
        assertNotNull(alarm)
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm!!.type)
        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals(PollingService::class.java.name, fired.component!!.className)
        assertEquals("AlarmManager", fired.getStringExtra("from"))

        // Stopping the last polling cancels its alarm and its ticks, and stops the service.
        while (app2.nextStartedService != null) Unit
        PollingHelper.stopPolling(7)
        assertNull(alarms.peekNextScheduledAlarm())
        assertEquals(PollingService::class.java.name, app2.nextStoppedService.component!!.className)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        ShadowLooper.idleMainLooper(60000, TimeUnit.MILLISECONDS)
        assertNull(app2.peekNextStartedService())
        assertEquals(1, ticks.size)

        // After stopAll, a polling started later is the only one the screen moves to an alarm.
        PollingHelper.startPolling(8, "old", PollingListener { id, msg -> ticks.add(id to msg) }, 30000L)
        PollingHelper.stopAll()
        PollingHelper.startPolling(9, "new", PollingListener { id, msg -> ticks.add(id to msg) }, 30000L)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(9), alarms.scheduledAlarms.map { shadowOf(it.operation).savedIntent.getIntExtra("pollingID", -1) })
        PollingHelper.stopAll()
    }

    @Test
    fun runSafelyRunsTheFinallyRunnableAfterANormalRunToo() {
        val runs = mutableListOf<String>()
        PollingUtils.runSafely(Runnable { runs.add("run") }, Runnable { runs.add("finally") })
        assertEquals(listOf("run", "finally"), runs)
    }
}
