package com.evrario.lib.support.websdk

import android.app.AlertDialog
import backend.BackendServer
import backend.waitFor
import com.evrario.lib.support.websdk.model.WebConfigModel
import com.evrario.lib.support.websdk.model.WebPluginModel
import com.evrario.lib.support.websdk.plugin.PluginInfoManager
import com.evrario.lib.support.websdk.plugin.WebPluginOpen
import com.evrario.lib.support.websdk.plugin.WebPluginManager
import com.evrario.lib.support.websdk.utils.WebPluginUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.net.URI

@RunWith(RobolectricTestRunner::class)
// A sandbox of its own: NXWebManager and its plugin cache are process-wide, and the app of an
// earlier test may have set them up already.
@Config(application = WebPluginFlowTest.App::class, instrumentedPackages = ["com.evrario.lib.support.websdk"])
class WebPluginFlowTest {
    class App : app.base.BaseApplication() { override fun onMainProcessCreate() = Unit }

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
    }

    @After
    fun stop() = BackendServer.stop()


    private val app get() = RuntimeEnvironment.getApplication()
    private fun page(): String = File(URI(WebPluginOpen.getPluginOpenUrl(app, "epod", "index")!!)).readText()

    @Test
    fun initFetchesThePluginListDownloadsChecksAndUnzipsThePluginThenOpensItsPage() {
        NXWebManager.init(app, WebConfigModel("https://h5.example", "https://h5.example", "extmsedriver", appVersion = "6.8.0"))
        // The refresh init starts, run again: NXWebManager's 60 s throttle may hold from an app started earlier in this JVM.
        PluginInfoManager.updatePluginInfo(app) { config, _, _ -> WebPluginManager.downloadPluginList(app, config?.plugins, true) }
        waitFor { WebPluginOpen.getPluginOpenUrl(app, "epod", "index") != null }
        assertEquals("1.0.0", PluginInfoManager.getPluginInfo()?.plugins?.single()?.plugin_version)
        var opened: String? = null
        NXWebManager.openPlugin(app, NXWebManager.acquireNXWebView(app), "epod", "index") { opened = it }
        assertTrue(opened!!.startsWith("file://"))
        assertTrue(File(URI(opened!!)).readText().contains("e-POD"))
    }

    @Test
    fun aDownloadedUpdateWithANoticeAsksInTheDialogAndInstallsOnOk() {
        initFetchesThePluginListDownloadsChecksAndUnzipsThePluginThenOpensItsPage()
        // the server offers a new version that must be installed (notice type 1: a dialog that can't be cancelled), with the plugin's text on record
        BackendServer.store().list("plugins")[0].asJsonObject.apply {
            addProperty("version", "1.1.0"); addProperty("content", "<html><body>e-POD 2</body></html>")
            addProperty("notice_type", 1)
        }
        // the polling refresh (NXWebManager.updatePluginInfo once a list is stored) downloads without installing
        PluginInfoManager.updatePluginInfo(app) { config, _, _ -> WebPluginManager.downloadPluginList(app, config?.plugins) }
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val asked = shadowOf(app).nextStartedActivity
        assertEquals(DialogActivity::class.java.name, asked.component!!.className)
        assertTrue(page().contains("e-POD") && !page().contains("e-POD 2"))

        val screen = Robolectric.buildActivity(DialogActivity::class.java, asked).setup().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("电子签收单：查看并下载运单的签收记录\n", shadowOf(dialog).message.toString())
        assertEquals(false, shadowOf(dialog).isCancelable)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
        assertTrue(page().contains("e-POD 2"))
        // the open pages' refresh strategies ran once and were dropped
        assertTrue(WebPluginManager.refreshStrategyMap.isEmpty())
    }

    @Test
    fun aPackageThatIsNotTheListedOneIsNotUnpackedAndTheInstalledPluginStays() {
        val served = BackendServer.store().list("plugins")[0].asJsonObject
        // a version of its own: the process-wide plugin manager may still hold the state that another test left for 1.0.0
        served.addProperty("version", "1.0.1")
        NXWebManager.init(app, WebConfigModel("https://h5.example", "https://h5.example", "extmsedriver", appVersion = "6.8.0"))
        PluginInfoManager.updatePluginInfo(app) { config, _, _ -> WebPluginManager.downloadPluginList(app, config?.plugins, true) }
        waitFor { WebPluginOpen.getPluginOpenUrl(app, "epod", "index") != null }
        served.addProperty("version", "1.1.0"); served.addProperty("content", "<html><body>e-POD 2</body></html>")
        var offered: WebPluginModel? = null
        PluginInfoManager.updatePluginInfo(app) { config, _, _ -> offered = config?.plugins?.single() }
        waitFor { offered != null }
        // the server's package changes after the list was read, so the download is not the file of the listed md5
        served.addProperty("content", "<html><body>e-POD 3</body></html>")

        assertFalse(WebPluginUtils.updatePlugin(app, offered!!, installEnable = true))
        assertTrue(page().contains("e-POD") && !page().contains("e-POD 3"))
    }
}
