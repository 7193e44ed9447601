/*
 * Checks that logs the collector refuses stay on disk and are sent on a later upload. A local
 * HttpServer at /lg/client decodes each body as Base64, gunzips it and records the text. It
 * replies with the current status, which starts at 500. Uatu is set up against it with a one-hour
 * trigger interval and a minUploadTimeInterval of -1. One event is logged and an upload is forced,
 * and the test waits until a request has arrived and an uploadable file exists. It then switches
 * the status to 200, forces a second upload and expects the file list to empty.
 */
package com.evrario.lib_android_uatu

import android.app.Application
import android.os.Looper
import android.util.Base64
import com.evrario.lib_android_uatu.file.LogFileOperator
import com.evrario.lib_android_uatu.model.Env
import com.evrario.lib_android_uatu.model.UatuLogReportBaseExtModel
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.Collections
import java.util.zip.GZIPInputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UatuTest {
    class ScanEvent(val code: String) : UatuLogReportBaseExtModel("uid-7")

    /**
     * The list is synchronized because the server's handler thread adds to it while the test
     * thread reads and clears it.
     */
    private val received = Collections.synchronizedList(mutableListOf<String>())
    /**
     * The field is volatile because the handler thread reads it while the test thread changes it
     * between the two rounds.
     */
    @Volatile private var status = 500
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/lg/client") { ex ->
            val gzip = Base64.decode(ex.requestBody.readBytes(), Base64.NO_WRAP)
            received.add(GZIPInputStream(gzip.inputStream()).readBytes().decodeToString())
            // -1 sends a response with no body.
            ex.sendResponseHeaders(status, -1)
            ex.close()
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Idles the main looper and sleeps, for up to 5 seconds. On timeout it returns quietly, so the
     * assertions that follow report the failure.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun logsThatTheCollectorRefusesAreKeptInAFileAndUploadedOnTheNextRound() {
        Uatu.init(RuntimeEnvironment.getApplication(), UatuConfig("driver", "127.0.0.1", "uid-7", "driver", Env.DEV,
            "http://127.0.0.1:${server.address.port}", uploadTriggerInterval = 3_600_000, minUploadTimeInterval = -1))
        Uatu.info(ScanEvent("SF1001"))
        Uatu.forceUploadLog(EnumLogLevel.INFO)
        idleUntil { received.isNotEmpty() && LogFileOperator.uploadableFiles(LogFileOperator.EnumLogFileFetchLevel.ALL).isNotEmpty() }
        assertTrue(received.last().contains("SF1001"))
        assertTrue(received.last().contains("\"log_level\":\"info\""))
        val kept = LogFileOperator.uploadableFiles(LogFileOperator.EnumLogFileFetchLevel.INFO)
        assertEquals(1, kept.size)
        assertTrue(kept[0].readText().contains("SF1001"))

        status = 200
        received.clear()
        Uatu.forceUploadLog(EnumLogLevel.INFO)
        idleUntil { LogFileOperator.uploadableFiles(LogFileOperator.EnumLogFileFetchLevel.ALL).isEmpty() }
        assertTrue(LogFileOperator.uploadableFiles(LogFileOperator.EnumLogFileFetchLevel.ALL).isEmpty())
        assertTrue(received.any { it.contains("SF1001") })
    }
}
