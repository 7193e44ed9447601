package network.task

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.network2.params.AbsRequestParams
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkTaskTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/driver/waybill") { ex ->
            val form = ex.requestBody.readBytes().decodeToString().split('&').associate {
                it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
            val body = if (form["waybill"].isNullOrEmpty()) "not json" else
                """{"errno":${if (form["waybill"] == "gone") 110003 else 0},"errmsg":"${ex.requestMethod}","data":"${form["waybill"]}"}"""
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    init { host = "http://127.0.0.1:${server.address.port}" }

    companion object { var host = "" }

    class Params(val waybill: String) : AbsRequestParams() {
        override fun getHost(): String = NetworkTaskTest.host
        override fun getPath(): String = "/driver/waybill"
    }

    class WaybillTask : NetworkTask<Params, MotherResultModel<String>>()

    @After
    fun stop() = server.stop(0)

    private fun run(waybill: String): WaybillTask {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var done: WaybillTask? = null
        MultiThreadManager.with(activity).execute(Params(waybill), WaybillTask::class.java) { done = it }
        val end = System.currentTimeMillis() + 5000
        while (done == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return done!!
    }

    @Test
    fun aFormPostReachesTheServerAndItsReplyIsParsedIntoTheTaskResponseType() {
        val ok = run("SF100")
        assertEquals("POST", ok.response!!.errmsg)
        assertEquals("SF100", ok.response!!.data)
        assertEquals(0, ok.response!!.errno)
        assertEquals(110003, run("gone").response!!.errno)

        val garbled = run("")
        assertEquals("not json", garbled.rawResult)
        assertNull(garbled.response)
        assertNotNull(garbled.exception)
    }

    @Test
    fun anUnreachableServerLeavesNoResponseAndKeepsTheIOException() {
        server.stop(0)
        val failed = run("SF100")
        assertNull(failed.response)
        assertNotNull(failed.exception as java.io.IOException)
    }
}
