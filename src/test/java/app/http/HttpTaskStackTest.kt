package app.http

import android.app.Application
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.multithreading.task.cancel
import com.evrario.lib.support.websdk.network.anno.UrlParam
import com.evrario.network2.anno.RequestMethod
import com.evrario.network2.anno.RequestMethodEnum
import com.evrario.network2.params.AbsRequestParams
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import network.task.NetworkTask
import network.task.TaskStatus2
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress

/** The app's own host name, which the test hosts file (build/app/pom.xml) resolves to this machine. */
private var base = ""

class Call(val to: String, @UrlParam val waybill: String = "SF1") : AbsRequestParams() {
    override fun getHost() = base
    override fun getPath() = "/driver/$to"
}

class Echo(val method: String?, val query: String?, val body: String?, val cookie: String?)

class PostTask : NetworkTask<Call, Echo>()

@RequestMethod(requestMethod = RequestMethodEnum.GET)
class GetTask : NetworkTask<Call, Echo>()

@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class JsonTask : NetworkTask<Call, Echo>()

@RunWith(RobolectricTestRunner::class)
// its own sandbox: the HTTP client it builds with its cookie jar is kept for the process (OkHttpManager), where the app's tests need the app's jar
@Config(application = Application::class, instrumentedPackages = ["app.http.client.okhttp"])
class HttpTaskStackTest {
    companion object {
        val cookies = ArrayList<Cookie>()
        val jar = object : CookieJar {
            override fun saveFromResponse(url: HttpUrl, list: List<Cookie>) { cookies.addAll(list) }
            override fun loadForRequest(url: HttpUrl): List<Cookie> = cookies
        }
    }

    @Volatile private var hits = 0
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("app.carrier.example"), 0), 0).apply {
        createContext("/driver/") { ex ->
            hits++
            when (ex.requestURI.path) {
                "/driver/html" -> reply(ex, 500, "<html>")
                "/driver/moved" -> { ex.responseHeaders.add("Location", "/driver/me"); reply(ex, 302, "") }
                else -> {
                    if (ex.requestURI.path == "/driver/login") ex.responseHeaders.add("Set-Cookie", "sid=abc; Path=/")
                    reply(ex, 200, Gson().toJson(mapOf("method" to ex.requestMethod, "query" to ex.requestURI.rawQuery,
                        "body" to ex.requestBody.readBytes().decodeToString(), "cookie" to ex.requestHeaders.getFirst("Cookie"))))
                }
            }
        }
        start()
    }

    private fun reply(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun <T : NetworkTask<Call, Echo>> post(task: Class<T>, to: String): T =
        MultiThreadManager.with(RuntimeEnvironment.getApplication()).executeSync(Call(to), task)

    @Before
    fun setUp() {
        base = "http://app.carrier.example:${server.address.port}"
        HttpConfigHolder.config = HttpConfig.Builder().cookieJar(jar).build()
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun tasksReachTheLocalServerByTheAppsHostNameCarryTheirCookiesAndParseTheReply() {
        val login = post(PostTask::class.java, "login")
        assertEquals(TaskStatus2.Success, login.taskStatus)
        assertNull(login.exception)
        assertEquals("POST", login.response!!.method)
        assertEquals("waybill=SF1", login.response!!.query)
        assertEquals(setOf("to=login", "waybill=SF1"), login.response!!.body!!.split("&").toSet())

        val me = post(GetTask::class.java, "me").response!!
        assertEquals("GET", me.method)
        assertEquals("waybill=SF1", me.query)
        assertEquals("sid=abc", me.cookie)

        val json = post(JsonTask::class.java, "json").response!!
        assertEquals(mapOf("to" to "json", "waybill" to "SF1"), Gson().fromJson(json.body, Map::class.java))
    }

    @Test
    fun errorsComeBackOnTheTaskAsTheExecutorMapsThem() {
        val html = post(PostTask::class.java, "html")
        assertEquals(TaskStatus2.Success, html.taskStatus)
        assertTrue(html.exception is JsonSyntaxException)
        assertEquals("<html>", html.rawResult)
        assertNull(html.response)

        assertNull(post(GetTask::class.java, "moved").response)

        val cancelled = PostTask().apply { params = Call("login"); cancel() }
        val before = hits
        cancelled.execute()
        assertEquals(TaskStatus2.Running, cancelled.taskStatus)
        assertEquals(before, hits)

        server.stop(0)
        val down = post(PostTask::class.java, "login")
        assertEquals(TaskStatus2.Failure, down.taskStatus)
        assertTrue(down.exception is IOException)
        assertNull(down.response)
    }
}
