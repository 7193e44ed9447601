/*
 * Sends a real HTTP request through WebTaskManager to a local JDK HttpServer. The server echoes
 * the request method, the X-App header and the body back as JSON with status 201. The task's
 * callback stores totalResponseJsonObject and sets a done flag. The test then pumps Robolectric's
 * paused main looper until that flag flips, and checks the status code, the success flag and each
 * echoed part of the request.
 */
package com.evrario.lib.support.websdk

import android.app.Application
import android.os.Looper
import com.evrario.lib.support.websdk.network.WebTaskManager
import com.evrario.lib.support.websdk.task.WebRequestTask
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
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
@Config(application = Application::class)
class WebRequestTest {
    /**
     * Port 0 lets the system choose a free port, and the request URL reads it back from
     * server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)

    @After
    fun stop() = server.stop(0)

    @Test
    fun aPageRequestGoesOutWithItsHeadersAndBodyAndComesBackAsTheBridgeResult() {
        server.createContext("/api/echo") { ex ->
            val reply = JSONObject().put("method", ex.requestMethod).put("app", ex.requestHeaders.getFirst("X-App"))
                .put("body", ex.requestBody.readBytes().decodeToString()).toString().toByteArray()
            // The length is sent up front so the client reads exactly these bytes. 201 shows the
            // status code is passed through rather than assumed to be 200.
            ex.sendResponseHeaders(201, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        server.start()
        var result: JSONObject? = null
        var done = false
        WebTaskManager.with(RuntimeEnvironment.getApplication()).execute(
            WebRequestTask.Params("http://localhost:${server.address.port}/api/echo", "post", mapOf("X-App" to "driver"),
                "application/json", """{"waybill":"SF1"}"""), WebRequestTask::class.java
        ) { result = it.totalResponseJsonObject; done = true }
        // Any callback the task posts to the main thread only runs when the looper is idled by
        // hand. The 10-second deadline stops a hung request from looping forever, and result!!
        // then fails.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals(201, result!!.getInt("statusCode"))
        assertEquals(1, result!!.getInt("success"))
        val echo = JSONObject(result!!.getString("responseBody"))
        // The task was given a lowercase "post", and the echo shows it went out as POST.
        assertEquals("POST", echo.getString("method"))
        assertEquals("driver", echo.getString("app"))
        assertEquals("""{"waybill":"SF1"}""", echo.getString("body"))
    }
}
