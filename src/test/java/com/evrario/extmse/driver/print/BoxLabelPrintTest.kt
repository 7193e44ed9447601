package com.evrario.extmse.driver.print

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.session.LoginCache
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.bluetooth.BluetoothManager
import com.evrario.extmse.driver.print.boxsign.ChooseBoxLabelFragment
import com.evrario.extmse.driver.print.order.PrintOrderFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

/** Box labels from the choose screen and SF waybill sheets from the sheet screen, printed over Bluetooth (connected through Robolectric's socket) to a BTP printer, counted on the backend stand-in. */
// A sandbox of its own: BluetoothManager and the print singletons are process-wide, and the app of
// an earlier test may have set them up already.
@Config(instrumentedPackages = ["com.evrario.extmse.driver.bluetooth"])
@RunWith(RobolectricTestRunner::class)
class BoxLabelPrintTest {
    private val store get() = BackendServer.store()

    @Before
    fun signIn() {
        BackendServer.start()
        BackendServer.reset()
        LoginCache.stokenValue = store.signIn("13800000001")
        LoginCache.ussValue = "13800000001"
    }

    @After
    fun stop() = BackendServer.stop()


    private fun field(owner: Any, name: String): Any? = owner.javaClass.getDeclaredField(name).also { it.isAccessible = true }.get(owner)

    /** Connects a BTP printer over Bluetooth; the bytes the connected link writes land in the returned stream. */
    private fun connectPrinter(): ByteArrayOutputStream {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val printer = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(printer).setName("BTP-L42")
        BluetoothManager.connect(printer)
        waitFor { BluetoothManager.currentConnectDevice != null && field(link(), "connectedThread") != null }
        val written = ByteArrayOutputStream()
        field(link(), "connectedThread")!!.let { t -> t.javaClass.getDeclaredField("outputStream").also { it.isAccessible = true }.set(t, written) }
        return written
    }

    private fun link() = BluetoothManager.javaClass.getDeclaredField("connector").also { it.isAccessible = true }.get(null)

    // Created and started only: resuming runs the Baidu stats SDK, whose jar fails bytecode verification.
    private fun host() = Robolectric.buildActivity(BaseActivity::class.java).create().start().get()
        .also { it.setContentView(FrameLayout(it).apply { id = R.id.rootcontainerFl }) }

    /** Counts the whole GS v 0 raster images, 570 dots (72 bytes) wide, each as long as its header says. */
    private fun images(bytes: ByteArray): Int {
        var at = 0
        var images = 0
        while (at + 8 <= bytes.size) {
            assertEquals(listOf(0x1D, 0x76, 0x30, 0x00, 72, 0), (0 until 6).map { bytes[at + it].toInt() and 0xFF })
            val height = (bytes[at + 6].toInt() and 0xFF) or ((bytes[at + 7].toInt() and 0xFF) shl 8)
            assertTrue(height > 0)
            at += 8 + 72 * height
            if (at <= bytes.size) images++
        }
        return images
    }

    @Test
    fun selectedBoxLabelsPrintAsEscRasterImagesAndRaiseTheirPrintCounts() {
        val written = connectPrinter()
        val activity = host()
        val screen = ChooseBoxLabelFragment.newInstance("W9001", ChooseBoxLabelFragment.Dimension.Waybill)
        activity.loadRootFragment(R.id.rootcontainerFl, screen)
        // The first stop (Central Hub) lists O5001 with two boxes and O5002 with one.
        waitFor { screen.view?.findViewById<TextView>(ViewIds.chooseBoxLabelLocationTv)?.text == "Central Hub" }
        val confirm = screen.requireView().findViewById<TextView>(ViewIds.confirmPrintTv)
        assertTrue(!confirm.isEnabled)
        screen.requireView().findViewById<View>(ViewIds.allSelectCheckContainerLin).performClick()
        assertEquals("确认打印(3)", confirm.text.toString())
        confirm.performClick()
        waitFor { listOf("BX-0001", "BX-0002", "BX-0003").all { store.find("boxes", "box_code", it).get("print_times").asInt == 1 } }
        assertEquals(0, store.find("boxes", "box_code", "BX-0004").get("print_times").asInt)

        waitFor { images(written.toByteArray()) == 3 }
        val bytes = written.toByteArray()
        assertEquals(3, images(bytes))
        assertTrue(bytes.drop(8).any { it != 0.toByte() })
    }

    @Test
    fun sfWaybillSheetsPrintAndCountOnTheirFirstMailNumber() {
        val written = connectPrinter()
        val activity = host()
        val screen = PrintOrderFragment.newInstance("W9001")
        activity.loadRootFragment(R.id.rootcontainerFl, screen)
        waitFor { screen.view?.findViewById<RecyclerView>(ViewIds.printOrderRv)?.adapter?.itemCount == 2 }
        screen.requireView().findViewById<View>(ViewIds.printOrderSelectAllIcon).performClick()
        val confirm = screen.requireView().findViewById<TextView>(ViewIds.printOrderConfirmTv)
        assertEquals("确认打印(2)", confirm.text.toString())
        confirm.performClick()
        // Both sheets (mother SF1000000001 and its child) count on the first mail number, the mother's.
        waitFor { store.find("sf_waybills", "sf_waybill_no", "SF1000000001").get("print_times").asInt == 2 }
        assertEquals(0, store.find("sf_waybills", "sf_waybill_no", "SF1000000002").get("print_times").asInt)
        waitFor { images(written.toByteArray()) == 2 }
    }
}
