/*
 * Runs the upgrade flow as the app drives it against BackendServer: a check opens UpgradeActivity,
 * its confirm button starts DownloadApkService, the service writes the APK into cacheDir/upgrade
 * and starts the install intent, and DOWNLOAD_* broadcasts link the notification and dialog to the
 * download. Each test starts and resets the server and initialises Uatu2 in @Before. Started
 * activities and services are taken from the shadow application and built by hand with
 * Robolectric, as nothing else runs them here.
 */
package com.evrario.upgrade

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.BackendServer
import backend.waitFor
import com.evrario.upgrade.foregroundservice.DownloadApkService
import com.evrario.upgrade.network.model.Upgrade
import com.evrario.upgrade.ui.dialog.UpgradeActivity
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.Uatu2TestApp
import com.evrario.uatu2.model.init.Uatu2Config
import com.evrario.uatu2.model.init.Uatu2Setting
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
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.TimeUnit

/** The upgrade prompt as the app starts it (AppInitializer's init, Home's checkUpgradeWithCache) against the
 *  backend stand-in: the dialog, the download service saving the APK, the install intent. */
@RunWith(RobolectricTestRunner::class)
// its own sandbox: Upgrader and its reply cache are process-wide
@Config(application = Uatu2TestApp::class, instrumentedPackages = ["com.evrario.upgrade", "com.evrario.uatu2"])
class UpgradeFlowTest {
    /**
     * A getter, so each use reads the current sandbox's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        Uatu2.init(Uatu2Config(false, appId = "driver-app", userSecret = "uid-7"), Uatu2Setting(uploadPollingInterval = 3_600_000))
    }

    @After
    fun stop() = BackendServer.stop()

    /**
     * Edits the served upgrade record in place: version_name becomes 6.9.0 and force the given
     * flag, "1" or "0".
     */
    private fun release(force: String) =
        BackendServer.store().data.getAsJsonObject("upgrade").apply { addProperty("version_name", "6.9.0"); addProperty("force", force) }

    /**
     * Waits until UpgradeActivity has been requested, then builds it from that same intent so its
     * extras reach the activity, and runs it through create, start and resume.
     */
    private fun prompted(): UpgradeActivity {
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == UpgradeActivity::class.java.name }
        return Robolectric.buildActivity(UpgradeActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /**
     * Takes started services one by one until the first DownloadApkService start, skipping any
     * other; first throws if the queue runs out without one.
     */
    private fun downloadStart() =
        generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == DownloadApkService::class.java.name }

    /**
     * Looks up an id in the most recently shown dialog; used for text labels as well as buttons.
     */
    private fun button(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)

    @Test
    fun aForcedUpgradeOffersNoWayOutAnOptionalOneDownloadsTheApkAndOpensItsInstaller() {
        release("1")
        // the app is in front, as when Home checks
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setTasks(listOf(ActivityManager.RunningTaskInfo().apply {
            topActivity = ComponentName(app, "com.evrario.extmse.driver.HomeActivity") }))
        Upgrader.init(app, "extmsedriver", "6.8.0", "channel", null, true, 60000, 0)
        Upgrader.checkUpgradeWithCache()
        prompted()
        // The version label puts a 'v' before the served version, and with force "1" the cancel
        // button is hidden.
        assertEquals("v6.9.0", button(ResourceIds.tvVersionName).text.toString())
        assertEquals(View.GONE, button(ResourceIds.btnCancel).visibility)
        button(ResourceIds.btnConfirmFirst).performClick()
        // Consumes the download service start so it does not show up in later lookups; that
        // service is never run.
        shadowOf(app).nextStartedService
        // while it downloads: progress, and no background button either
        app.sendBroadcast(Intent("UPDATE_DOWNLOAD_PROGRESS").putExtra("DOWNLOAD_PROGRESS", 40))
        // Idling delivers the progress broadcast, which sets the label to 40%.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("40%", button(ResourceIds.tvProgress).text.toString())
        assertEquals(View.GONE, button(ResourceIds.btnConfirmSecond).visibility)

        // Switches the release to optional; forceNewRequest skips the cached forced reply so the
        // new flag is read.
        release("0")
        Upgrader.checkUpgradeWithCache(forceNewRequest = true)
        prompted()
        assertEquals(View.VISIBLE, button(ResourceIds.btnCancel).visibility)
        button(ResourceIds.btnConfirmFirst).performClick()
        val start = shadowOf(app).nextStartedService
        assertEquals(DownloadApkService::class.java.name, start.component?.className)
        // startCommand(0, 1) passes flags 0 and start id 1; the download's completion is then
        // awaited by polling.
        val service = Robolectric.buildService(DownloadApkService::class.java, start).create().startCommand(0, 1)
        // Gives work the service posts to the main looper a second of simulated time before
        // polling for the install intent.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        waitFor { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(app).nextStartedActivity
        shadowOf(Looper.getMainLooper()).idle()
        // The file name joins the project type and the version, and its content is what
        // BackendServer serves as the APK.
        assertEquals("apk-bytes", File(app.cacheDir, "upgrade/extmsedriver-6.9.0.apk").readText())
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is handed to the installer through a uri whose authority is the app's provider.
        assertEquals("com.evrario.extmse.driver.provider", install.data?.authority)
        // the dialog now offers the install; its button hands the same intent
        assertEquals(app.getString(R.string.lib_android_upgrade_install_now), button(ResourceIds.btnConfirmFirst).text.toString())
        button(ResourceIds.btnConfirmFirst).performClick()
        // Only the data uri is compared with the earlier install intent.
        assertEquals(install.data, shadowOf(app).nextStartedActivity.data)
        // the service stopped itself; the system destroys it
        service.destroy()
    }

    @Test
    fun aDownloadServiceStoppedAfterAFailedDownloadLeavesTheRetryAlone() {
        // downloadUpgrade is called directly, without a check, for a URL the download fails on, as
        // the DOWNLOAD_FAIL wait shows.
        Upgrader.init(app, "extmsedriver", "6.8.0", "channel", null, true, 60000, 0)
        Upgrader.downloadUpgrade(app, Upgrade(r_version = "6.9.0", r_url = "https://h5.example/files/none.apk"))
        val service = Robolectric.buildService(DownloadApkService::class.java, downloadStart()).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        waitFor { shadowOf(app).broadcastIntents.any { it.action == "DOWNLOAD_FAIL" } }
        // The final assertion holds only if DOWNLOAD_RETRY, sent after the service is destroyed,
        // leads to no further broadcast.
        service.destroy()
        // the notification still offers the retry
        app.sendBroadcast(Intent("DOWNLOAD_RETRY"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("DOWNLOAD_RETRY", shadowOf(app).broadcastIntents.last().action)
    }

    @Test
    fun aStartAfterAFailedDownloadTakesTheNewReleaseAndASecondTapLeavesItsDownloadAlone() {
        Upgrader.init(app, "extmsedriver", "6.8.0", "channel", null, true, 60000, 0)
        Upgrader.downloadUpgrade(app, Upgrade(r_version = "6.9.0", r_url = "https://h5.example/files/none.apk"))
        val service = Robolectric.buildService(DownloadApkService::class.java, downloadStart()).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        waitFor { shadowOf(app).broadcastIntents.any { it.action == "DOWNLOAD_FAIL" } }
        // A newer release is requested while the failed service still exists; the notification
        // below shows the service took it.
        val release = Upgrade(r_version = "7.0.0", r_url = "https://h5.example/files/driver.apk")
        Upgrader.downloadUpgrade(app, release)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Notification id 1 is the download notification; its title now ends with the new version
        // and the downloading suffix.
        assertTrue(notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE)!!.endsWith("v7.0.0 下载中"))
        // Counts broadcasts so the repeated request can be shown to send none.
        val sent = shadowOf(app).broadcastIntents.size
        // a second tap while it downloads neither resets it nor starts another
        Upgrader.downloadUpgrade(app, release)
        assertEquals(sent, shadowOf(app).broadcastIntents.size)
        service.destroy()
    }
}
