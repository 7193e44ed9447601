/*
 * Runs the login SDK's request wrappers against a local JDK HttpServer whose handlers record what
 * each request carried. A new server on a free port is created for each test instance and stopped
 * in @After. Each test starts the server, initialises CasLoginSdk with the server's URL, and fires
 * a request with a listener. awaitOnMain then sleeps and idles the main looper until the listener
 * has been called. The tests cover RSA password encryption with a stored public key, SIM-card
 * login challenge hashing, an HTTP 500 reported as an error, and the SDK's own login page when no
 * login mode is set.
 */
package com.solrodor.sdk_login

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.util.Base64
import com.solrodor.sdk_login.service.impl.CasLoginSdk
import com.solrodor.sdk_login.service.LoginService
import com.solrodor.sdk_login.service.impl.CasLoginSdkInitBean
import com.solrodor.sdk_login.service.impl.CasLoginSdkUIBean
import com.solrodor.sdk_login.service.serverinterface.applogin.AppLoginRequestBean
import com.solrodor.sdk_login.service.serverinterface.base.InterfaceType
import com.solrodor.sdk_login.service.serverinterface.base.ServerInterfaceCreator
import com.solrodor.sdk_login.service.serverinterface.base.ServerResponseListener
import com.solrodor.sdk_login.service.serverinterface.getconfig.GetConfigRequestBean
import com.solrodor.sdk_login.service.serverinterface.simcardlogin.SIMCardLoginRequestBean
import com.solrodor.sdk_login.service.serverinterface.simcardlogin.SIMCardLoginWrapper
import com.solrodor.sdk_login.service.utils.CasLoginMode
import com.solrodor.sdk_login.ui.CasLoginActivity
import com.solrodor.sdk_login.utils.SharedPref
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.security.KeyPairGenerator
import java.security.MessageDigest
import javax.crypto.Cipher

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CasLoginWrapperTest {
    /**
     * Port 0 makes the OS choose a free port, which the tests read back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)

    @After
    fun stop() = server.stop(0)

    @Test
    fun passwordLoginSendsTheRsaEncryptedPasswordWithTheStoredConfiguration() {
        // A fresh 1024-bit RSA pair is made: the public half is stored as the SDK's key, and the
        // private half lets the handler decrypt what arrives.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val seen = mutableMapOf<String, String>()
        server.createContext("/cas/app/login3.0") { ex ->
            val body = JSONObject(ex.requestBody.readBytes().toString(Charsets.UTF_8))
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, keys.private) }
            // The password field is Base64 of an RSA/PKCS1 ciphertext, and decrypting it back to
            // "secret-pw" shows it was encrypted with the stored public key.
            seen["password"] = String(cipher.doFinal(Base64.decode(body.getString("password"), Base64.DEFAULT)))
            seen["device"] = body.getString("device")
            seen["query"] = ex.requestURI.query
            seen["keyid"] = ex.requestHeaders.getFirst("keyid")
            // The reply's length is sent up front and the body is written in full.
            val reply = """{"status":"SUCCESS","tgt":"TGT-1","st":"ST-1","expireTime":60}""".toByteArray()
            ex.sendResponseHeaders(200, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        server.start()
        val app = RuntimeEnvironment.getApplication()
        // The env URL ends in /cas, and the request lands on /cas/app/login3.0, so the wrapper
        // appends /app/login3.0.
        CasLoginSdk.getInstance().init(CasLoginSdkInitBean.Builder().builderContext(app)
            .builderLoginMode(CasLoginMode.API)
            .builderEnvUrl("http://localhost:${server.address.port}/cas").build())
        // what getConfig stored before the login
        SharedPref.getInstance(app).putString("PUBLIC_KEY", Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP))
        // The public key is stored as NO_WRAP Base64 of its encoded form, and the service and
        // keyid values appear below in the query and header.
        SharedPref.getInstance(app).putString("service", "driver")
        SharedPref.getInstance(app).putString("keyid", "k1")

        var reply: String? = null
        ServerInterfaceCreator.create(InterfaceType.APP_LOGIN).applyServer(AppLoginRequestBean.Builder()
            .setUserName("driver01").setPassword("secret-pw").setDeviceId("dev-9")
            .setListener(object : ServerResponseListener {
                override fun onSuccess(body: String) { reply = body }
                // On an error, reply still gets a value, so the wait ends and the contains check
                // fails with the error shown.
                override fun onError(e: Exception) { reply = "error $e" }
            }).build())
        awaitOnMain { reply != null }

        // The reply text is the failure message, so a failed login shows what came back.
        assertTrue(reply, reply!!.contains("TGT-1"))
        assertEquals("secret-pw", seen["password"])
        assertEquals("dev-9", seen["device"])
        // The query is built from the stored service plus apiVersion=301.
        assertEquals("service=driver&apiVersion=301", seen["query"])
        // keyid travels as a request header, not in the body.
        assertEquals("k1", seen["keyid"])
    }

    @Test
    fun simCardLoginSendsTheHashOfAFreshChallengeAndKeepsTheChallengeForTheAccountChoice() {
        val sent = mutableListOf<String>()
        server.createContext("/cas/app/simlogin") { ex ->
            sent.add(JSONObject(ex.requestBody.readBytes().toString(Charsets.UTF_8)).getString("code_challenge"))
            val reply = """{"status":"SUCCESS"}""".toByteArray()
            ex.sendResponseHeaders(200, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        server.start()
        val app = RuntimeEnvironment.getApplication()
        // This env URL has no /cas, yet the request still lands on /cas/app/simlogin.
        CasLoginSdk.getInstance().init(CasLoginSdkInitBean.Builder().builderContext(app)
            .builderEnvUrl("http://localhost:${server.address.port}").build())
        // what chooseaccountlogin later sends as its code_verifier, after each of two logins
        val kept = mutableListOf<String>()
        repeat(2) {
            var reply: String? = null
            SIMCardLoginWrapper().applyServer(SIMCardLoginRequestBean.Builder()
                .withPhoneMask("138****0000").withDeviceId("dev-9").withService("driver")
                .withServerResponseListener(object : ServerResponseListener {
                    override fun onSuccess(body: String) { reply = body }
                    override fun onError(e: Exception) { reply = "error $e" }
                }).build())
            awaitOnMain { reply != null }
            // After each login, the value kept under the code_challenge preference key is saved
            // for comparison.
            kept.add(SharedPref.getInstance(app).getString("com.sf.express.cas.login.4A.code_challenge", ""))
        }

        // SHA-256 of the kept string, encoded as URL-safe Base64 with no wrapping and no padding.
        val sha = { s: String -> Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(s.toByteArray()),
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) }
        // Each challenge sent matches the hash of the value kept after that same login, in order.
        assertEquals(kept.map(sha), sent)
        // the same phone mask and device id, which the body carries in clear, give another challenge
        assertNotEquals(kept[0], kept[1])
    }

    @Test
    fun aServerErrorReachesTheListenerAsAnErrorNotAReply() {
        server.createContext("/cas/app/getConfig") { ex ->
            ex.sendResponseHeaders(500, -1)
            ex.close()
        }
        server.start()
        CasLoginSdk.getInstance().init(CasLoginSdkInitBean.Builder().builderContext(RuntimeEnvironment.getApplication())
            .builderEnvUrl("http://localhost:${server.address.port}/cas").build())
        var error: Exception? = null
        var body: String? = null
        ServerInterfaceCreator.create(InterfaceType.GET_CONFIG).applyServer(GetConfigRequestBean.Builder().configName("driver")
            .listener(object : ServerResponseListener {
                override fun onSuccess(b: String) { body = b }
                override fun onError(e: Exception) { error = e }
            }).build())
        awaitOnMain { error != null || body != null }

        assertEquals(null, body)
        // The error's message ends with "with 500", carrying the HTTP status.
        assertTrue(error.toString(), error!!.message!!.endsWith("with 500"))
    }

    @Test
    fun aCallerThatLeavesTheLoginModeUnsetGetsTheSdksOwnLoginPage() {
        val app = RuntimeEnvironment.getApplication()
        // The builder sets only the context, leaving the login mode unset.
        CasLoginSdk.getInstance().init(CasLoginSdkInitBean.Builder().builderContext(app).build())
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        LoginClient.getService(LoginService::class.java).initForCasLoginUI(CasLoginSdkUIBean.Builder().builderService("driver").build(), null)
        // The next activity recorded by the host's shadow is CasLoginActivity, the SDK's own login
        // page.
        assertEquals(CasLoginActivity::class.java.name, shadowOf(host).nextStartedActivity?.component?.className)
    }

    /**
     * Polls every 20 ms for up to 10 s and returns quietly on timeout, so a missed reply shows up
     * as the assertion that follows failing.
     */
    private fun awaitOnMain(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
