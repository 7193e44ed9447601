/*
 * Robolectric test that opens the scanner page over an empty host and feeds it a hardware scan by
 * broadcast. It checks that the scanned code reaches the caller's callback and that the scanner
 * page then closes. Each test signs in through DeliverTestHost and stops the backend afterwards.
 */
package com.evrario.extmse.driver.collectsendtask

import android.content.Intent
import backend.BackendServer
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.waitFor
import com.evrario.extmse.driver.collectsendtask.scan.ScanActivityFragment
import me.yokeyword.fragmentation.SupportHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

/** The delivery scanners of the collect/send tab, through their screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DeliveryFlowTest {
    @Before
    fun start() = DeliverTestHost.signIn()

    @After
    fun stop() = BackendServer.stop()

    @Test
    fun laserGunScanReachesTheCallerAndClosesTheScanner() {
        // The device model is set before the scanner page opens; the test relies on it for the
        // broadcast below to be handled.
        ShadowBuild.setModel("HHT7A")
        var scanned: String? = null
        val host = DeliverTestHost.Host()
        val activity = DeliverTestHost.show(host)
        host.start(ScanActivityFragment.newInstance("扫描车牌号", "请扫描车牌号") { scanned = it })
        DeliverTestHost.idle()
        assertTrue(SupportHelper.getTopFragment(activity.supportFragmentManager) is ScanActivityFragment)
        // The scan comes with a leading space and a trailing newline, and the callback is expected
        // to get it trimmed.
        activity.sendBroadcast(Intent("com.android.server.scannerservice.broadcast").putExtra("scannerdata", " SF3000000001\n"))
        waitFor { scanned != null }
        assertEquals("SF3000000001", scanned)
        // Once the scan is delivered, the scanner leaves the stack and the host is top again.
        waitFor { SupportHelper.getTopFragment(activity.supportFragmentManager) === host }
    }
}
