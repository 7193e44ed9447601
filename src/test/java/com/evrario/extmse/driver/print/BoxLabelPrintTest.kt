/*
 * Tests printing over Bluetooth under Robolectric, with the in-process backend supplying waybills,
 * boxes and print counts. connectPrinter links a shadow device through BluetoothManager and swaps
 * the connected thread's output stream for a buffer, so every byte sent to the printer can be read
 * back. images() parses that buffer as GS v 0 raster images to count the labels printed. One test
 * uses the device found through Home's search and reads the socket's sink as CPCL pages. Another
 * drives the plugin web page's bridge through HybridAPI and reads the bridge's replies from the
 * last JavaScript the WebView ran. tearDown disconnects the printer so the next test starts with
 * nothing connected.
 */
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
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.provider.Settings
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.HomeStart
import com.evrario.extmse.driver.HomeStart.fragments
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.DeliveringTaskView
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.RunningTaskListFragment
import com.evrario.extmse.driver.print.boxsign.PrinterSearchFragment
import com.evrario.extmse.driver.print.boxsign.view.DeviceItemView
import com.solrodor.commonui.widget.recyclerview.PullToRefreshRecyclerView
import me.yokeyword.fragmentation.SupportHelper
import org.robolectric.RuntimeEnvironment
import com.evrario.extmse.driver.collectsendtask.CollectSendTaskFragment
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost
import com.evrario.extmse.driver.collectsendtask.collection.CollectionCasesFragment
import com.evrario.extmse.driver.collectsendtask.collection.WaitCollectionTaskFragment
import com.evrario.extmse.driver.collectsendtask.view.CollectSendTaskItemView
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.webkit.WebView
import com.evrario.extmse.driver.bear.BearPluginFragment
import com.evrario.extmse.driver.bear.BearWebFragment
import com.evrario.extmse.driver.collectsendtask.scan.ScanActivityFragment
import com.evrario.lib.support.websdk.bridge.HybridAPI
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.shadows.ShadowMediaPlayer
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

/** Printing over Bluetooth against the backend stand-in: box labels and SF waybill sheets (ESC/POS to a BTP printer, with their print counts), the printer found and connected from Home (CPCL to an XT423), and the temperature-report plugin page's bridge. */
// A sandbox of its own: BluetoothManager and the print singletons are process-wide, and the app of
// an earlier test may have set them up already.
@Config(instrumentedPackages = ["com.evrario.extmse.driver.bluetooth"])
@RunWith(RobolectricTestRunner::class)
class BoxLabelPrintTest {
    /**
     * A getter, so the store is read after start and reset rather than once when the test class is
     * built.
     */
    private val store get() = BackendServer.store()

    @Before
    fun signIn() {
        BackendServer.start()
        BackendServer.reset()
        // The stoken comes from the store's sign-in; the uss value is simply the phone number.
        LoginCache.stokenValue = store.signIn("13800000001")
        LoginCache.ussValue = "13800000001"
    }

    @After
    fun stop() {
        // the next test of this sandbox starts with no printer connected
        BluetoothManager.disconnect()
        // The server is stopped after the disconnect.
        BackendServer.stop()
    }

    /**
     * Runs every task queued on the paused main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Flattens a view tree depth-first, each parent before its children.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /**
     * Measures and lays out at an exact 1080 × 8000 so the list binds every row that fits; rows
     * beyond 8000 px would not be returned.
     */
    private fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 8000)
        return (0 until childCount).map { getChildAt(it) }
    }

    /** Taps the button [text] of the last dialog showing it on [home]. */
    private fun tapDialog(home: HomeActivity, text: String) {
        // Buttons are matched by text across every showing dialog, and the last match wins, so the
        // newest dialog's button is tapped.
        idle()
        val button = home.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }
            .flatMap { it.all() }.last { it is TextView && it.text.toString() == text }
        // Fails if the button had no click listener.
        assertTrue(button.performClick())
        idle()
    }

    /**
     * Waits until the top fragment is of type T, then casts it; waitFor fails if that fragment
     * never comes to the top.
     */
    private inline fun <reified T : Fragment> HomeActivity.top(): T {
        waitFor { SupportHelper.getTopFragment(supportFragmentManager) is T }
        return SupportHelper.getTopFragment(supportFragmentManager) as T
    }


    /**
     * Reads a field declared on the object's own runtime class through reflection; a field
     * inherited from a superclass would not be found.
     */
    private fun field(owner: Any, name: String): Any? = owner.javaClass.getDeclaredField(name).also { it.isAccessible = true }.get(owner)

    /** Connects a BTP printer (or the one [name]s) over Bluetooth; the bytes the connected link writes land in the returned stream. */
    private fun connectPrinter(name: String = "BTP-L42"): ByteArrayOutputStream {
        // The shadow adapter is switched on before the device is created and connected.
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val printer = adapter.getRemoteDevice("00:11:22:33:44:55")
        // The name given here decides which printer make the app takes the device for; HM-A300 in
        // the failure test is given on purpose.
        shadowOf(printer).setName(name)
        BluetoothManager.connect(printer)
        // Waits for both the current device and the connector's connectedThread, because the
        // thread's stream can only be replaced once that thread exists.
        waitFor { BluetoothManager.currentConnectDevice != null && field(link(), "connectedThread") != null }
        val written = ByteArrayOutputStream()
        // Swaps the connected thread's outputStream for the buffer, so everything the app writes
        // afterwards lands in written.
        field(link(), "connectedThread")!!.let { t -> t.javaClass.getDeclaredField("outputStream").also { it.isAccessible = true }.set(t, written) }
        return written
    }

    /**
     * connector is a static field on the BluetoothManager object, so it is read with a null
     * receiver.
     */
    private fun link() = BluetoothManager.javaClass.getDeclaredField("connector").also { it.isAccessible = true }.get(null)

    // Created and started only: resuming runs the Baidu stats SDK, whose jar fails bytecode verification.
    private fun host() = Robolectric.buildActivity(BaseActivity::class.java).create().start().get()
        .also { it.setContentView(FrameLayout(it).apply { id = R.id.rootcontainerFl }) }

    /** Counts the whole GS v 0 raster images, 570 dots (72 bytes) wide, each as long as its header says. */
    private fun images(bytes: ByteArray): Int {
        // Walks headers one after another. Bytes 0–5 must be GS v 0, mode 0 and a width of 72
        // bytes; bytes 6–7 hold the height, low byte first. With a height of 752, bytes 6–7 are
        // 0xF0 0x02, and the image spans 8 + 72 × 752 = 54152 bytes. Any stray byte between images
        // fails the header assertion. An image cut short at the end is not counted. A header of
        // fewer than 8 bytes at the end ends the loop.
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
    fun boxLabelsFromTheRunningListFindAnXt423PrinterOverBluetoothAndPrintAsCpclPages() {
        // Reads BluetoothManager's own adapter and switches it off, so the first print tap goes
        // down the Bluetooth-off path.
        val app = RuntimeEnvironment.getApplication()
        val adapter = BluetoothManager.javaClass.getDeclaredField("adapter").also { it.isAccessible = true }.get(null) as BluetoothAdapter
        shadowOf(adapter).setEnabled(false)
        val home = HomeStart.open()
        val running = home.fragments().filterIsInstance<RunningTaskListFragment>().first().requireView().findViewById<RecyclerView>(ViewIds.runningTaskRv)
        // Taps the print button of W9001's row in Home's running list; assertTrue confirms that a
        // listener ran.
        assertTrue(running.rows().filterIsInstance<DeliveringTaskView>().single { it.viewModel!!.waybillId == "W9001" }.findViewById<View>(ViewIds.printBoxTv).performClick())
        val screen = home.top<ChooseBoxLabelFragment>()
        // The stop name appears only once the labels have loaded, so selecting before this wait
        // could select nothing.
        waitFor { screen.view?.findViewById<TextView>(ViewIds.chooseBoxLabelLocationTv)?.text == "Central Hub" }
        screen.requireView().findViewById<View>(ViewIds.allSelectCheckContainerLin).performClick()
        val confirm = screen.requireView().findViewById<TextView>(ViewIds.confirmPrintTv)

        // Bluetooth off: the prompt hands over to the system's Bluetooth settings
        confirm.performClick()
        // The prompt's button is found by its string resource, so this step follows that text.
        tapDialog(home, app.getString(R.string.go_turn_on))
        // The tap must start the system Bluetooth settings screen.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).nextStartedActivity.action)

        // on again: with no printer connected the printer list opens and searches
        shadowOf(adapter).setEnabled(true)
        // With Bluetooth on and no printer connected, the same tap opens the printer search, which
        // starts discovery.
        confirm.performClick()
        val search = home.top<PrinterSearchFragment>()
        assertTrue(adapter.isDiscovering)
        val printer = adapter.getRemoteDevice("00:11:22:33:44:66").also { shadowOf(it).setName("XT423-0042") }
        // Three devices are reported in this order: a named non-printer, the printer, and a device
        // that was never given a name.
        for (found in listOf(adapter.getRemoteDevice("00:11:22:33:44:77").also { shadowOf(it).setName("Headset") }, printer, adapter.getRemoteDevice("00:11:22:33:44:88")))
            app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found))
        val list = search.requireView().findViewById<PullToRefreshRecyclerView>(R.id.deviceList).pullableRecyclerView.recyclerView
        // printers first, unnamed devices last
        waitFor { list.adapter!!.itemCount == 3 }
        val rows = list.rows().map { it as DeviceItemView }
        // The printer is listed first although it was found second, and the unnamed device shows
        // an empty name last.
        assertEquals(listOf("XT423-0042", "Headset", ""), rows.map { it.findViewById<TextView>(R.id.tvDeviceName).text.toString() })
        assertTrue(rows[0].performClick())
        idle()
        // connected: the list closes and the three labels go to the printer as CPCL pages
        waitFor { home.fragments().none { it is PrinterSearchFragment } }
        assertEquals("00:11:22:33:44:66", BluetoothManager.currentConnectDevice!!.device.address)
        // Reads the socket of ZpPrintUtils' printer. Its shadow's outputStreamSink is a stream of
        // every byte written to the socket.
        val sink = shadowOf(field(ZpPrintUtils.javaClass.getDeclaredField("printer").also { it.isAccessible = true }.get(null)!!, "socket") as BluetoothSocket).outputStreamSink
        val written = ByteArrayOutputStream()
        // The sink's read blocks, so it is drained on a daemon thread that stops at end of stream
        // or on an IOException. Being a daemon, it does not keep the JVM alive.
        Thread {
            val buf = ByteArray(65536)
            try {
                while (true) written.write(buf, 0, sink.read(buf).takeIf { it >= 0 } ?: break)
            } catch (e: java.io.IOException) {
            }
        }.apply { isDaemon = true }.start()
        // Splits the ASCII text on "PRINT\r\n" and drops the piece after the last terminator, so
        // only finished pages are counted.
        fun pages() = written.toString("US-ASCII").split("PRINT\r\n").dropLast(1)
        // Each selected box's print count must reach 1 on the server before the pages are checked.
        waitFor { listOf("BX-0001", "BX-0002", "BX-0003").all { store.find("boxes", "box_code", it).get("print_times").asInt == 1 } }
        waitFor { pages().size == 3 }
        val pages = pages()
        for (page in pages) {
            val lines = page.split("\r\n")
            // Every page opens with the same header line followed by a page width of 600.
            assertEquals(listOf("! 0 200 200 810 1", "PAGE-WIDTH 600"), lines.take(2))
            // the label scaled to 560 x 800 dots, 70 bytes a row
            assertTrue(lines[2].startsWith("EG 70 800 0 0 ") && lines[2].length == "EG 70 800 0 0 ".length + 2 * 70 * 800)
            // At least one hex digit after the 14-character prefix is not "0", so the page is not
            // blank.
            assertTrue(lines[2].substring(14).any { it != '0' })
        }
    }

    @Test
    fun aJobForAPrinterOfNoKnownMakeFailsAndTheNextJobIsStillTaken() {
        // A printer named HM-A300 is connected; this print job must end in failFun.
        connectPrinter("HM-A300")
        val label = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        var failed = 0
        // Only failFun is passed; the test counts calls to it.
        PrintManager.print(label, failFun = { failed++ })
        waitFor { failed == 1 }
        // A second job after the failed one must also reach failFun, so the print queue keeps
        // taking jobs after a failure.
        PrintManager.print(label, failFun = { failed++ })
        waitFor { failed == 2 }
    }

    @Test
    fun aCollectTasksSfWaybillsListFromTheCollectListPrintAndCount() {
        val written = connectPrinter()
        // a courier: Home shows the collect/send tab
        store.account("13800000001").addProperty("driver_type", "2")
        val home = HomeStart.open()
        // the to-collect list, opened from the collect/send tab; the print button of customer order CO1004's task
        assertTrue(home.fragments().filterIsInstance<CollectSendTaskFragment>().single().requireView().findViewById<View>(ViewIds.waitCollectCasesLl).performClick())
        val wait = home.top<CollectionCasesFragment>().childFragmentManager.fragments.filterIsInstance<WaitCollectionTaskFragment>().single()
        val list = DeliverTestHost.rows(wait.requireView().findViewById(R.id.waitCollectionTaskRv))
        // Searches the rows again on each call, because the list is only filled once the data
        // loads.
        fun row() = list.rows().filterIsInstance<CollectSendTaskItemView>().firstOrNull { it.findViewById<TextView>(ViewIds.customOrderNumTv).text == "CO1004" }
        waitFor { row() != null }
        assertTrue(row()!!.findViewById<View>(ViewIds.btnPrint).performClick())
        val screen = home.top<PrintOrderFragment>()
        // A single waybill sheet is listed for this task.
        waitFor { screen.view?.findViewById<RecyclerView>(ViewIds.printOrderRv)?.adapter?.itemCount == 1 }
        screen.requireView().findViewById<View>(ViewIds.printOrderSelectAllIcon).performClick()
        screen.requireView().findViewById<View>(ViewIds.printOrderConfirmTv).performClick()
        // The print count is raised on the server for SF1000000004.
        waitFor { store.find("sf_waybills", "sf_waybill_no", "SF1000000004")?.get("print_times")?.asInt == 1 }
        assertEquals("Baoan Clinic", store.find("sf_waybills", "sf_waybill_no", "SF1000000004").get("addressee_company").asString)
        // Exactly one raster image reaches the printer.
        waitFor { images(written.toByteArray()) == 1 }
    }

    @Test
    fun theCollectTabsTemperatureReportPageLoadsItsPluginAndItsBridgePrintsScansAndAnswersTheLoggerCalls() {
        val written = connectPrinter()
        // The same courier account as in the collect-list test.
        store.account("13800000001").addProperty("driver_type", "2")
        // the plugin that holds the report page, on the plugin list the app fetches at its start
        store.list("plugins").add(JsonParser.parseString("""{"plugin_id": "com.evrario.plugin.fengyun", "version": "1.0.0", "file": "fengyun.zip",
            "page": "reportGeneration", "content": "<html><body>Temperature report</body></html>"}"""))
        val home = HomeStart.open()
        assertTrue(home.fragments().filterIsInstance<CollectSendTaskFragment>().single().requireView().findViewById<View>(ViewIds.temperatureLlt).performClick())
        val plugin = home.top<BearPluginFragment>()
        // Waits for the plugin's web fragment to have a view before reaching into it for the
        // WebView.
        waitFor { plugin.childFragmentManager.fragments.any { it is BearWebFragment && it.view != null } }
        // The WebView is taken as the first child of the fragment's containerLl.
        val web = plugin.childFragmentManager.fragments.single { it is BearWebFragment }.requireView().findViewById<ViewGroup>(R.id.containerLl).getChildAt(0) as WebView
        // the plugin, fetched from the plugin list, opens on its report page
        waitFor { shadowOf(web).lastLoadedUrl?.endsWith("/fengyun.html?task_id=") == true }
        // The page is loaded from a local file URL.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("file://"))

        // Builds the bridge URL with the action, the URL-encoded params and a callback name, hands
        // it to HybridAPI.callNative, and idles the main looper.
        fun send(action: String, params: String, callback: String) {
            HybridAPI.callNative("sftc://websdk?action=$action&params=${Uri.encode(params)}&callback=$callback")
            idle()
        }
        // Only the last evaluated JavaScript is seen, so each reply must be read before the next
        // send. The payload is taken between ",'" and the next "'", Base64-decoded and parsed as
        // JSON.
        fun reply(callback: String): JSONObject {
            waitFor { shadowOf(web).lastEvaluatedJavascript?.contains("notify(\"$callback\"") == true }
            return JSONObject(String(java.util.Base64.getDecoder().decode(shadowOf(web).lastEvaluatedJavascript.substringAfter(",'").substringBefore("'"))))
        }
        // a picture the page sends is printed on the connected printer
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The params carry base_64_pic_list holding one Base64 PNG, a 40 × 20 all-black bitmap.
        send("ensurePrint", JSONObject().put("base_64_pic_list", JSONArray().put(java.util.Base64.getEncoder().encodeToString(png.toByteArray()))).toString(), "p1")
        waitFor { images(written.toByteArray()) == 1 }
        // A successful print replies with status 0.
        assertEquals(0, reply("p1").getInt("status"))
        // Params with no picture list reply with status -1.
        send("ensurePrint", "{}", "p2")
        assertEquals(-1, reply("p2").getInt("status"))

        // the scanner page hands its code back to the page (with its beep)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        send("scan", "{}", "s1")
        // The scan is delivered by calling onScanned on the scan fragment directly, with no camera
        // involved.
        home.top<ScanActivityFragment>().onScanned("SF1000000001")
        assertEquals("SF1000000001", reply("s1").getJSONObject("result").getString("code"))

        // no USB logger attached, so none connects and there is nothing read to upload
        send("connectTemperatureDevice", "{}", "t1")
        // The exact message text is compared, so any change to the app's message string breaks
        // this assertion.
        assertEquals("请连接USB设备", reply("t1").getJSONObject("result").getString("message"))
        send("uploadTemperatureData", """{"waybillNo":"SF1000000001"}""", "u1")
        // With nothing read from a logger, the upload replies with status -1.
        assertEquals(-1, reply("u1").getInt("status"))
    }

    @Test
    fun selectedBoxLabelsPrintAsEscRasterImagesAndRaiseTheirPrintCounts() {
        val written = connectPrinter()
        val activity = host()
        // The label screen is opened for waybill W9001 by waybill, on a bare host activity rather
        // than through Home.
        val screen = ChooseBoxLabelFragment.newInstance("W9001", ChooseBoxLabelFragment.Dimension.Waybill)
        activity.loadRootFragment(R.id.rootcontainerFl, screen)
        // The first stop (Central Hub) lists O5001 with two boxes and O5002 with one.
        waitFor { screen.view?.findViewById<TextView>(ViewIds.chooseBoxLabelLocationTv)?.text == "Central Hub" }
        val confirm = screen.requireView().findViewById<TextView>(ViewIds.confirmPrintTv)
        // Confirm stays disabled while no box is selected.
        assertTrue(!confirm.isEnabled)
        screen.requireView().findViewById<View>(ViewIds.allSelectCheckContainerLin).performClick()
        // The count in the button's text follows the selection: all three boxes of the first stop.
        assertEquals("确认打印(3)", confirm.text.toString())
        confirm.performClick()
        waitFor { listOf("BX-0001", "BX-0002", "BX-0003").all { store.find("boxes", "box_code", it).get("print_times").asInt == 1 } }
        // BX-0004 was not among the selected boxes, so its print count stays 0.
        assertEquals(0, store.find("boxes", "box_code", "BX-0004").get("print_times").asInt)

        // Each selected box becomes one raster image; the count is read again once it settles.
        waitFor { images(written.toByteArray()) == 3 }
        val bytes = written.toByteArray()
        assertEquals(3, images(bytes))
        // Skips the first image's 8-byte header and requires at least one non-zero raster byte, so
        // the label is not blank.
        assertTrue(bytes.drop(8).any { it != 0.toByte() })
    }

    @Test
    fun aProjectsBoxLabelsListUnderItsOrderTitleAndPrintInTheProjectsLayout() {
        val written = connectPrinter()
        // Home opens with a printer already connected, so the confirm tap prints without going
        // through the search page.
        val home = HomeStart.open()
        // W9002 belongs to project P01, whose labels name orders by the customer's number and print in its own layout (type 6)
        val running = home.fragments().filterIsInstance<RunningTaskListFragment>().first().requireView().findViewById<RecyclerView>(ViewIds.runningTaskRv)
        assertTrue(running.rows().filterIsInstance<DeliveringTaskView>().single { it.viewModel!!.waybillId == "W9002" }.findViewById<View>(ViewIds.printBoxTv).performClick())
        val screen = home.top<ChooseBoxLabelFragment>()
        waitFor { screen.view?.findViewById<TextView>(ViewIds.chooseBoxLabelLocationTv)?.text == "Central Hub" }
        // Collects every TextView text in the order list's rows, parents before children.
        val texts = screen.requireView().findViewById<RecyclerView>(ViewIds.orderBoxLabelRv).rows().flatMap { it.all() }.filterIsInstance<TextView>().map { it.text.toString() }
        // Empty texts are dropped before the comparison.
        assertEquals(listOf("客户单号: O5003", "子单号：O5003-1", "BX-0004"), texts.filter { it.isNotEmpty() })
        screen.requireView().findViewById<View>(ViewIds.allSelectCheckContainerLin).performClick()
        screen.requireView().findViewById<View>(ViewIds.confirmPrintTv).performClick()
        waitFor { store.find("boxes", "box_code", "BX-0004").get("print_times").asInt == 1 }
        // The project's single box yields one image.
        waitFor { images(written.toByteArray()) == 1 }
        // the project's waybill label (WaybillLabelView) prints 794 dots high; the standard box label (BoxLabelView) 752
        val bytes = written.toByteArray()
        // The height in the first header's bytes 6–7: 794 is 0x31A, so the bytes are 0x1A then
        // 0x03.
        assertEquals(794, (bytes[6].toInt() and 0xFF) or ((bytes[7].toInt() and 0xFF) shl 8))
    }

    @Test
    fun sfWaybillSheetsPrintAndCountOnTheirFirstMailNumber() {
        val written = connectPrinter()
        val activity = host()
        val screen = PrintOrderFragment.newInstance("W9001")
        activity.loadRootFragment(R.id.rootcontainerFl, screen)
        // Waybill W9001 lists two sheets.
        waitFor { screen.view?.findViewById<RecyclerView>(ViewIds.printOrderRv)?.adapter?.itemCount == 2 }
        screen.requireView().findViewById<View>(ViewIds.printOrderSelectAllIcon).performClick()
        val confirm = screen.requireView().findViewById<TextView>(ViewIds.printOrderConfirmTv)
        assertEquals("确认打印(2)", confirm.text.toString())
        // The tap sends both selected sheets at once.
        confirm.performClick()
        // blocked against a second tap while the sheets are requested
        assertFalse(confirm.isClickable)
        // Both sheets (mother SF1000000001 and its child) count on the first mail number, the mother's.
        waitFor { store.find("sf_waybills", "sf_waybill_no", "SF1000000001").get("print_times").asInt == 2 }
        // The child's own count stays 0.
        assertEquals(0, store.find("sf_waybills", "sf_waybill_no", "SF1000000002").get("print_times").asInt)
        // Each sheet becomes one raster image, two in all.
        waitFor { images(written.toByteArray()) == 2 }
    }
}
