package app.http

import android.app.Application
import app.http.client.okhttp.OkHttpManager
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OkHttpStackTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/driver/login") { reply(it, 200, it.requestBody.readBytes().decodeToString()) { h -> h.add("Set-Cookie", "sid=abc; Path=/") } }
        createContext("/driver/me") { reply(it, 200, it.requestHeaders.getFirst("Cookie") ?: "") }
        createContext("/driver/moved") { reply(it, 302, "") { h -> h.add("Location", "/driver/me") } }
        start()
    }

    private fun reply(exchange: HttpExchange, code: Int, body: String, headers: (com.sun.net.httpserver.Headers) -> Unit = {}) {
        headers(exchange.responseHeaders)
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun theSharedClientPostsToALocalServerKeepsItsCookiesAndDoesNotFollowRedirects() {
        val cookies = ArrayList<Cookie>()
        val jar = object : CookieJar {
            override fun saveFromResponse(url: HttpUrl, list: List<Cookie>) { cookies.addAll(list) }
            override fun loadForRequest(url: HttpUrl): List<Cookie> = cookies
        }
        val client = OkHttpManager.getClient(jar)
        assertSame(client, OkHttpManager.getClient(jar))
        val base = "http://127.0.0.1:${server.address.port}/driver"

        val login = client.newCall(Request.Builder().url("$base/login")
            .post(FormBody.Builder().add("user", "13800000000").build()).build()).execute()
        assertEquals("user=13800000000", login.body()!!.string())
        assertEquals("sid=abc", client.newCall(Request.Builder().url("$base/me").build()).execute().body()!!.string())

        val moved = client.newCall(Request.Builder().url("$base/moved").build()).execute()
        assertEquals(302, moved.code())
    }
}
