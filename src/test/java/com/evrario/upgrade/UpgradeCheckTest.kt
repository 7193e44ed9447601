/*
 * Tests Upgrader's update check against a local HttpServer: the first check POSTs a form to
 * /upgrade/api/v2/checkUpdate and compares the returned r_version with the current version, a
 * repeat within the cache expiry answers from the cached reply, and a forced request asks again.
 * Results are delivered through the main looper, so await idles it while polling.
 */
package com.evrario.upgrade

import android.app.Application
import android.os.Looper
import com.evrario.upgrade.transport.TransportConfig
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["com.evrario.upgrade"])
class UpgradeCheckTest {
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    /**
     * One line per request, as method, path and body, written from the server thread under a lock.
     */
    private val requests = ArrayList<String>()
    /**
     * Volatile because the server thread reads it while the test thread changes it.
     */
    @Volatile private var serverVersion = "6.9.0"

    @After
    fun stop() = server.stop(0)

    /**
     * Tries up to 200 times 25 ms apart (5 s), idling the main looper before each read; returns
     * the first non-null value or throws.
     */
    private fun <T> await(read: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("no answer")
    }

    @Test
    fun checkAsksTheServerAndComparesVersions() {
        server.createContext("/") { ex ->
            synchronized(requests) { requests.add(ex.requestMethod + " " + ex.requestURI.path + " " + ex.requestBody.reader().readText()) }
            val body = """{"errno":0,"errmsg":"","st":1700000000,"data":{"update_info":{"r_version":"$serverVersion","r_title":"新版本","r_force":"0","r_url":"http://localhost/app.apk"}}}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        TransportConfig.baseUrl = "http://localhost:" + server.address.port
        // The current version 6.8.0 is below the served 6.9.0, so the first check reports true.
        Upgrader.init(RuntimeEnvironment.getApplication(), "extmsedriver", "6.8.0", "channel", null, true, 60000, 0)

        var newer: Boolean? = null
        Upgrader.checkUpgrade { newer = it }
        assertEquals(true, await { newer })
        // The body carries project_type, platform_type, user_id and current_version; the channel
        // argument is what is sent as user_id.
        assertEquals("POST /upgrade/api/v2/checkUpdate project_type=extmsedriver&platform_type=android&user_id=channel&current_version=6.8.0", requests.single())
        assertEquals("6.9.0", Upgrader.getCachedResponse()?.data?.update_info?.r_version)

        // within the cache expiry the cached reply answers without a request
        newer = null
        Upgrader.checkUpgrade { newer = it }
        assertEquals(true, await { newer })
        assertEquals(1, requests.size)

        // Once the server returns the same version as the current one, the forced check reports
        // false and makes a second request.
        serverVersion = "6.8.0"
        newer = null
        Upgrader.checkUpgradeWithCache(forceNewRequest = true) { newer = it }
        assertEquals(false, await { newer })
        assertEquals(2, requests.size)
    }
}
