/*
 * Checks the SDK's device-id handling. init() fetches an id, reports it through the handler and
 * stores it in the package's login content provider, and isInvalidDeviceId rejects blank, "null"
 * and zero-filled ids.
 */
package com.solrodor.sdk_login

import android.app.Application
import android.net.Uri
import com.solrodor.sdk_login.service.impl.CasLoginSdk
import com.solrodor.sdk_login.service.impl.CasLoginTaskHandlerNew
import com.solrodor.sdk_login.service.impl.linstener.AuthFetchDeviceIdHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceIdProviderTest {

    @Test
    fun initFetchesTheDeviceIdStoresItInTheLoginProviderAndReportsIt() {
        val app = RuntimeEnvironment.getApplication()
        // The latch counts down on success or failure, so the wait ends either way; after 10
        // seconds without a report the test fails.
        val done = CountDownLatch(1)
        var reported: String? = null
        // The handler is set before init() so that the report cannot be missed.
        CasLoginSdk.getInstance().authFetchDeviceIdHandler = object : AuthFetchDeviceIdHandler {
            override fun onFetchDeviceIdSuccess(deviceId: String) { reported = deviceId; done.countDown() }
            override fun onFetchDeviceIdFailed(msg: String) { done.countDown() }
        }
        CasLoginSdk.getInstance().init(app, false)
        assertTrue(done.await(10, TimeUnit.SECONDS))

        assertFalse(CasLoginTaskHandlerNew.isInvalidDeviceId(reported))
        // The provider's authority is the package name followed by .login.provider, and the id is
        // read from column 2 of the first row.
        val uri = Uri.parse("content://${app.packageName}.login.provider/fgDeviceId")
        app.contentResolver.query(uri, arrayOf("_id", "name", "fgDeviceId"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(reported, it.getString(2))
        }
    }

    @Test
    fun blankNullAndZeroFilledIdsCountAsMissing() {
        // Each id doubles as the assertion message, so a failing case names itself.
        listOf("", "null", "NULL", "ab000000000000cd").forEach { assertTrue(it, CasLoginTaskHandlerNew.isInvalidDeviceId(it)) }
        assertFalse(CasLoginTaskHandlerNew.isInvalidDeviceId("3f2a-11"))
    }
}
