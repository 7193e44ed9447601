package com.evrario.extmse.driver.handover.receipt

import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import app.session.LoginCache
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.lib.nxdesignx.imguploader.ImageUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The e-POD of a waybill, opened as a PDF page (downloaded with the portal's session cookie and handed to the PDF view) or as a web page carrying that cookie. */
@RunWith(RobolectricTestRunner::class)
class PodTicketFragmentTest {
    private val store get() = BackendServer.store()

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
    }

    @After
    fun stop() = BackendServer.stop()

    @Test
    fun thePdfPodIsDownloadedWithThePortalCookie() {
        val stoken = store.signIn("13800000001")
        LoginCache.stokenValue = stoken
        CookieManager.getInstance().setCookie("driver-portal.example", "STOKEN=$stoken")
        val activity = Robolectric.buildActivity(BaseActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.create().start().visible().get()
        activity.loadRootFragment(android.R.id.content, PodTicketFragment.newInstance(arrayListOf("https://driver-portal.example/driver/epod?waybill_id=W9001"), "1"))
        shadowOf(Looper.getMainLooper()).idle()

        val pdf = File(ImageUtils.getExternalStoragePath() + "/acmecourier/extreamplus/pods/pod0.pdf")
        waitFor { pdf.exists() && String(pdf.readBytes(), Charsets.ISO_8859_1).trimEnd().endsWith("%%EOF") }
        assertTrue(String(pdf.readBytes(), Charsets.ISO_8859_1).let { it.startsWith("%PDF") && it.contains("e-POD W9001") })
    }

    @Test
    fun aWebPodIsLoadedWithThePortalSessionCookie() {
        CookieManager.getInstance().setCookie("https://driver-portal.example/driver/userinfo", "STOKEN=portal-session")
        val url = "https://h5.example/epod?waybill_id=W9001"
        val activity = Robolectric.buildActivity(BaseActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.create().start().visible().get()
        activity.loadRootFragment(android.R.id.content, PodTicketFragment.newInstance(arrayListOf(url), "2"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(url, shadowOf(activity.findViewById<WebView>(R.id.podWebview)).lastLoadedUrl)
        assertTrue(CookieManager.getInstance().getCookie(url).contains("STOKEN=portal-session"))
    }
}
