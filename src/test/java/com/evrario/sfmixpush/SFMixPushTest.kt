/*
 * Exercises SFMixPushManager with JPush against a local JDK HttpServer: init registers the device
 * through a POST to /devicebind carrying an MD5 sign, a successful bind is not repeated, and
 * JPushMessageReceiver turns custom messages and opened notifications into PushCallback's text and
 * click calls. The bind request is handled on the server's thread, so the test polls with waitFor
 * and guards the shared list with a lock.
 */
package com.evrario.sfmixpush

import android.os.Looper
import app.base.BaseApplication
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import com.evrario.sfmixpush.managers.SFMixPushManager
import com.evrario.sfmixpush.modle.CommonConfig
import com.evrario.sfmixpush.modle.Message
import com.evrario.sfmixpush.modle.PushPlatformConfig
import com.evrario.sfmixpush.receiver.JPushMessageReceiver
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
import java.net.URLDecoder
import java.security.MessageDigest

/**
 * An application whose main-process hook is empty.
 */
class PushTestApp : BaseApplication() {
    override fun onMainProcessCreate() {}
}

@RunWith(RobolectricTestRunner::class)
@Config(application = PushTestApp::class)
class SFMixPushTest {
    /**
     * Port 0 lets the system pick a free port, which the test reads back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    /**
     * One map of form fields per bind request, appended from the server's handler thread.
     */
    private val binds = mutableListOf<Map<String, String>>()

    @After
    fun stop() = server.stop(0)

    @Test
    fun initBindsTheJPushTokenWithItsSignAndPushedMessagesReachTheCallback() {
        // The handler parses the URL-encoded body into a map, splitting pairs on '&' and each pair
        // at its first '=', and replies with errno 0.
        server.createContext("/devicebind") { ex ->
            val form = ex.requestBody.readBytes().decodeToString().split("&").associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            synchronized(binds) { binds.add(form) }
            val reply = """{"errno":0,"errmsg":"","data":null}""".toByteArray()
            ex.sendResponseHeaders(200, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        server.start()
        val texts = mutableListOf<String?>()
        val clicks = mutableListOf<String?>()
        SFMixPushManager.init(CommonConfig("driver", "key-1", "http://localhost:${server.address.port}", "cuid-7"),
            PushPlatformConfig.JPush, object : PushCallback {
                override fun onNotificationClick(message: Message) { clicks.add(message.mid) }
                override fun onTextMessage(message: Message) { texts.add(message.title) }
            })
        waitFor { synchronized(binds) { binds.size } == 1 }

        val form = binds[0]
        val token = form["token"]!!
        // The sign is the MD5 of the fields in alphabetical key order, joined as key=value with
        // '#' and followed by k=<key>, using the token the server actually received.
        val signed = "appid=driver#cuid=cuid-7#devicetype=2#sdk=3#status=1#token=$token#k=key-1"
        // Each digest byte is formatted as two lowercase hex digits, giving the 32-character
        // string the form must carry.
        val md5 = MessageDigest.getInstance("MD5").digest(signed.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(mapOf("appid" to "driver", "cuid" to "cuid-7", "devicetype" to "2", "status" to "1", "sdk" to "3",
            "token" to token, "sign" to md5), form)

        // a successful bind is not sent again
        repeat(10) { Thread.sleep(30); shadowOf(Looper.getMainLooper()).idle() }
        // After some time for the first bind's reply to be handled, a further bindDevice call
        // sends nothing, which the count still being one after 300 ms shows.
        SFMixPushManager.bindDevice()
        Thread.sleep(300)
        assertEquals(1, binds.size)

        val receiver = JPushMessageReceiver()
        // Custom message content is JSON; its title field reaches onTextMessage.
        receiver.onMessage(RuntimeEnvironment.getApplication(), CustomMessage().apply { message = """{"title":"新任务"}""" })
        // The opened notification's content JSON supplies the mid passed to onNotificationClick.
        receiver.onNotifyMessageOpened(RuntimeEnvironment.getApplication(), NotificationMessage().apply { notificationContent = """{"mid":"m-42"}""" })
        assertEquals(listOf("新任务"), texts)
        assertEquals(listOf("m-42"), clicks)
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper each time; on timeout it returns
     * silently and leaves the next assertion to fail.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
