/*
 * Tests the Uatu2 event logger: an app start, a page switch, a tracked click and an uncaught crash
 * end up in files under cacheDir/Uatu2log, and forceUpload sends cached logs to BackendServer's
 * collector path. Uatu2 keeps process-wide state, and the crash test installs its own default
 * exception handler, which the @After method puts back.
 */
package com.evrario.uatu2

import android.widget.Button
import androidx.fragment.app.FragmentActivity
import app.base.BaseApplication
import android.os.Looper
import backend.BackendServer
import com.evrario.uatu2.model.init.Uatu2Config
import com.evrario.uatu2.model.init.Uatu2Setting
import com.evrario.uatu2.model.uelog.Uatu2AppStartLog
import com.evrario.uatu2.model.uelog.Uatu2AppStartType
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * An application whose main-process hook does nothing.
 */
class Uatu2TestApp : BaseApplication() {
    override fun onMainProcessCreate() = Unit
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Uatu2TestApp::class, instrumentedPackages = ["com.evrario.uatu2"])
class Uatu2Test {
    class ListActivity : FragmentActivity()
    class DetailActivity : FragmentActivity()

    /**
     * Captured when the test instance is created, before the test changes the default handler.
     */
    private val originalHandler = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun restoreHandler() = Thread.setDefaultUncaughtExceptionHandler(originalHandler)

    @Test
    fun pageSwitchesClicksAndACrashAreRecordedAndSavedBeforeTheProcessDies() {
        var passedOn: Throwable? = null
        /**
         * Set before init so that the crash handler Uatu2 installs chains to it; passedOn shows
         * whether the crash was handed on.
         */
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn = e }
        Uatu2.application = RuntimeEnvironment.getApplication() // it keeps the first app it saw
        Uatu2.init(Uatu2Config(false, appId = "driver-app", userSecret = "uid-7"), Uatu2Setting(uploadPollingInterval = 3_600_000))

        val list = Robolectric.buildActivity(ListActivity::class.java).setup()
        /**
         * Pausing and stopping the list activity before the detail one starts yields the page
         * switch from ListActivity to DetailActivity.
         */
        list.pause().stop()
        val detail = Robolectric.buildActivity(DetailActivity::class.java).setup().get()
        val button = Button(detail).apply { text = "签收" }
        detail.setContentView(button)
        /**
         * This call alone, with no click performed, produces a click record ending with the
         * button's text.
         */
        UatuViewTrackingManager.trackViewOnClick(button)

        val boom = IllegalStateException("boom")
        /**
         * Calls the default handler directly, as a thread dying from boom would, without ending
         * the test process.
         */
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), boom)
        assertEquals(boom, passedOn)

        /**
         * All files' texts are joined and split on '|', so each record is '|'-separated and its
         * fields are separated by '*'.
         */
        val saved = File(detail.cacheDir, "Uatu2log").listFiles()!!.joinToString("|") { it.readText() }.split("|")
        assertTrue(saved.any { it.endsWith("*appstart*new") })
        /**
         * The page switch record ends with the previous page, whose name ends in $ListActivity,
         * then '*' and the new page's full class name.
         */
        assertTrue(saved.any { it.contains("*pageswitch*") && it.endsWith("\$ListActivity*${DetailActivity::class.java.name}") })
        assertTrue(saved.any { it.contains("*click*") && it.endsWith("*签收") })
        assertTrue(saved.any { it.contains("*crash*java.lang.IllegalStateException: boom") })
    }

    @Test
    fun uploadSendsTheCachedLogsToTheReleaseCollector() {
        // start then reset gives an empty store; stop in finally frees the server even when an
        // assertion fails.
        BackendServer.start()
        BackendServer.reset()
        try {
            Uatu2.init(Uatu2Config(false, appId = "driver-app", userSecret = "uid-7"), Uatu2Setting(uploadPollingInterval = 3_600_000))
            Uatu2.log(Uatu2AppStartLog(Uatu2AppStartType.New))
            Uatu2.forceUpload()

            val logs = BackendServer.store().list("logs")
            val deadline = System.currentTimeMillis() + 10_000
            // The upload completes asynchronously, so the test polls up to 10 s for the store to
            // hold a request.
            while (logs.size() == 0 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            val sent = logs.map { it.asJsonObject }.filter { it["path"].asString == "/reaper/log/reap" }
            // Each sent text carries a prefix before '####'; after it, the app-start record ends
            // with *appstart*new.
            assertTrue(sent.any { it["text"].asString.substringAfter("####").endsWith("*appstart*new") })
        } finally {
            BackendServer.stop()
        }
    }
}
