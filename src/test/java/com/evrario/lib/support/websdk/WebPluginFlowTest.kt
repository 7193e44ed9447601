package com.evrario.lib.support.websdk

import android.os.Looper
import backend.BackendServer
import backend.waitFor
import com.evrario.lib.support.websdk.model.WebConfigModel
import com.evrario.lib.support.websdk.plugin.PluginInfoManager
import com.evrario.lib.support.websdk.plugin.WebPluginOpen
import com.evrario.lib.support.websdk.plugin.WebPluginManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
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


    @Test
    fun initFetchesThePluginListDownloadsChecksAndUnzipsThePluginThenOpensItsPage() {
        val app = RuntimeEnvironment.getApplication()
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
}
