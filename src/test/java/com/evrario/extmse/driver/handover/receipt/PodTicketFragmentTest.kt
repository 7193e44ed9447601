/*
 * Opens e-POD pages from Home against BackendServer and checks what they fetched. The PDF tests
 * wait until the downloaded file in the pods folder is complete, meaning it ends with the PDF
 * %%EOF marker, and then check its %PDF header and the waybill text. The second test shows that
 * pod0 and pod1 are separate files, named by the index given to newInstance. The web test checks
 * the WebView's last loaded URL and that CookieManager holds the STOKEN cookie for that URL.
 */
package com.evrario.extmse.driver.handover.receipt

import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import app.session.LoginCache
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.HomeStart
import com.evrario.extmse.driver.R
import com.evrario.lib.nxdesignx.imguploader.ImageUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The e-POD of a waybill, opened from Home as a PDF page (downloaded with the session cookies that the sign-in wrote, handed to the PDF view)
 *  or as a web page carrying those cookies. */
@RunWith(RobolectricTestRunner::class)
class PodTicketFragmentTest {
    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
    }

    @After
    fun stop() = BackendServer.stop()

    @Test
    fun thePdfPodIsDownloadedWithTheSessionCookies() {
        val home = HomeStart.open()
        // Type "1" has the page show the URL as a PDF; the web test passes "2" for the WebView.
        home.startFragment(PodTicketFragment.newInstance(arrayListOf("https://driver-portal.example/driver/epod?waybill_id=W9001"), "1"))
        shadowOf(Looper.getMainLooper()).idle()

        val pdf = File(ImageUtils.getExternalStoragePath() + "/acmecourier/extreamplus/pods/pod0.pdf")
        // ISO-8859-1 maps each byte to exactly one char, so binary PDF content can be searched as
        // text. Checking the end marker, with trimEnd allowing a trailing newline, avoids reading
        // a file that is still being written.
        waitFor { pdf.exists() && String(pdf.readBytes(), Charsets.ISO_8859_1).trimEnd().endsWith("%%EOF") }
        assertTrue(String(pdf.readBytes(), Charsets.ISO_8859_1).let { it.startsWith("%PDF") && it.contains("e-POD W9001") })
    }

    @Test
    fun aSecondPdfPageKeepsTheFilesOfTheFirst() {
        val home = HomeStart.open()
        val pods = ImageUtils.getExternalStoragePath() + "/acmecourier/extreamplus/pods"
        home.startFragment(PdfPreviewFragment.newInstance("https://driver-portal.example/driver/epod?waybill_id=W9001", 0))
        waitFor { File("$pods/pod0.pdf").let { it.exists() && String(it.readBytes(), Charsets.ISO_8859_1).trimEnd().endsWith("%%EOF") } }
        // Index 1 gives the second file the name pod1.pdf, just as index 0 gave pod0.pdf.
        home.startFragment(PdfPreviewFragment.newInstance("https://driver-portal.example/driver/epod?waybill_id=W9002", 1))
        waitFor { File("$pods/pod1.pdf").let { it.exists() && String(it.readBytes(), Charsets.ISO_8859_1).trimEnd().endsWith("%%EOF") } }
        // After the second page has opened, pod0 must still exist and still contain W9001's text.
        assertTrue(File("$pods/pod0.pdf").exists() && String(File("$pods/pod0.pdf").readBytes(), Charsets.ISO_8859_1).contains("e-POD W9001"))
    }

    @Test
    fun aWebPodIsLoadedWithTheSessionCookies() {
        val home = HomeStart.open()
        val url = "https://h5.example/epod?waybill_id=W9001"
        home.startFragment(PodTicketFragment.newInstance(arrayListOf(url), "2"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(url, shadowOf(home.findViewById<WebView>(R.id.podWebview)).lastLoadedUrl)
        // getCookie(url) returns the cookies that would be sent to that URL, so the STOKEN set at
        // sign-in must be registered for that host.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("STOKEN=${LoginCache.stokenValue}"))
    }
}
