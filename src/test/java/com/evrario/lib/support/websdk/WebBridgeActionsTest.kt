/*
 * Drives WebFragment's bridge in one long test. A Page fragment in an AppCompat activity receives
 * bridge URLs through HybridAPI.callNative. For actions given a callback name, the reply is read
 * from the last JavaScript the page's WebView evaluated. The steps share that activity and page,
 * so their order counts. Each dialog step expects exactly one DialogFragment, so the previous
 * dialog must have closed. The location step feeds the listener left by its own requestLocation
 * call.
 */
package com.evrario.lib.support.websdk

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.toast.ToastFacade
import backend.BackendServer
import backend.waitFor
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.support.websdk.bridge.HybridAPI
import com.evrario.lib.support.websdk.model.WebTaskModel
import com.evrario.lib_ui_view_menulayout.MenuLayout
import com.solrodor.mapsdk.location.AMapLocationHelper
import com.solrodor.mapsdk.location.SFLocationManager
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.model.init.Uatu2Config
import com.evrario.uatu2.model.init.Uatu2Setting
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64

/** The WebFragment bridge: a plugin page's calls (sftc://websdk?action=...) and the replies it gets back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = WebPluginFlowTest.App::class, instrumentedPackages = ["com.evrario.lib.support.websdk", "com.solrodor.mapsdk"])
class WebBridgeActionsTest {
    /** A plugin page as the app's plugin fragments host one; no own actions. */
    class Page : WebFragment() {
        override fun loadUrl(webView: NXWebView) = webView.loadUrl("https://h5.example/epod/index.html")
        override fun handleCustomWebSDKAction(webTaskModel: WebTaskModel) = Unit
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: AppCompatActivity
    private lateinit var page: Page

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        // what the app's start sets up: the bridge scheme (AppInitializer.initNxWeb), dialogs, toasts, location
        NXWebManager.scheme = "sftc"
        DialogHelper.init(app, R.color.lib_dialog_black, 0)
        ToastFacade.init(app, 2000)
        // Sets Uatu2's upload polling interval to 3,600,000 ms, one hour.
        Uatu2.init(Uatu2Config(false, appId = "driver-app", userSecret = "uid-7"), Uatu2Setting(uploadPollingInterval = 3_600_000))
        SFLocationManager.getInstance().init(app)
        // The theme is set before setup because AppCompat views need a Theme.AppCompat descendant
        // when they inflate.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).apply { get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light) }.setup().get()
        page = Page()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
    }

    @After
    fun stop() = BackendServer.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun send(action: String, params: String = "{}", callback: String = "") {
        // params are Uri-encoded so their braces, quotes and spaces survive in the query; an empty
        // callback is used for actions whose reply is not read.
        HybridAPI.callNative("sftc://websdk?action=$action&params=${Uri.encode(params)}&callback=$callback")
        idle()
    }
    /**
     * The WebView is the first child of containerLl; an empty string means no script has been
     * evaluated yet.
     */
    private fun js() = shadowOf(page.requireView().findViewById<android.widget.LinearLayout>(R.id.containerLl).getChildAt(0) as android.webkit.WebView).lastEvaluatedJavascript ?: ""
    /** The page's reply for a callback: window.SFAppBridge.notify("cb", '<base64 of {status, result}>'). */
    private fun reply(callback: String): JSONObject {
        // Waits until the last evaluated script is this callback's notify call. It then
        // base64-decodes the text between ",'" and the next quote and parses it as JSON. A later
        // script would hide the reply, so each reply is read right after its action.
        waitFor { js().contains("notify(\"$callback\"") }
        return JSONObject(String(Base64.getDecoder().decode(js().substringAfter(",'").substringBefore("'"))))
    }
    private fun dialogButton(i: Int) {
        // Needs exactly one DialogFragment, finds the MenuLayout of its buttons and taps child i;
        // index 1 is the button whose click the dialog step's reply reports as confirm.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog!!
        dialog.findViewById<MenuLayout>(R.id.menulayout).getChildAt(i).performClick()
        idle()
    }

    @Test
    fun eachBridgeActionDoesItsJobAndAnswersThePage() {
        send("writeCache", """{"key":"route","value":"R-12"}""")
        send("readCache", """{"key":"route"}""", "c1")
        // writeCache sends no callback; the value it stored comes back in readCache's reply.
        assertEquals("R-12", reply("c1").getJSONObject("result").getString("value"))

        send("toast", """{"text":"已保存"}""")
        assertTrue(ShadowToast.getLatestToast() != null)

        send("dialog", """{"title":"提示","content":"确认提交?","cancelBtnText":"取消","confirmBtnText":"提交"}""", "c2")
        dialogButton(1)
        assertEquals("confirm", reply("c2").getJSONObject("result").getString("clicked"))

        send("call", """{"phone":"95338"}""")
        // The call action first asks in a dialog; confirming it starts the ACTION_DIAL activity.
        dialogButton(1)
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:95338", dial.dataString)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        send("requestLocation", callback = "c3")
        // the AMap client's fix, handed to the listener the location manager gave it
        val fixes = AMapLocationHelper::class.java.getDeclaredField("listener").apply { isAccessible = true }.get(AMapLocationHelper.getInstance()) as AMapLocationListener
        fixes.onLocationChanged(AMapLocation("gps").apply { latitude = 22.54; longitude = 113.94 })
        assertEquals(22.54, reply("c3").getJSONObject("result").getDouble("latitude"), 1e-6)

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A 4 by 4 PNG is sent as a base64 data URL named receipt; status 0 and a receipt_ file in
        // the public DCIM directory show it was saved.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        send("saveImage", JSONObject().put("image", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray())).put("name", "receipt").toString(), "c4")
        assertEquals(0, reply("c4").getInt("status"))
        assertTrue(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles()!!.any { it.name.startsWith("receipt_") })

        // sendRequest has the app make the HTTP call; the reply passes on the backend's status
        // code and body.
        send("sendRequest", """{"url":"https://h5.example/fox/api/apppluginlist","httpMethod":"POST"}""", "c5")
        val answer = reply("c5").getJSONObject("result")
        assertEquals(200, answer.getInt("statusCode"))
        assertTrue(answer.getString("responseBody").contains("plugins"))

        send("close")
        assertTrue(activity.isFinishing)
    }
}
