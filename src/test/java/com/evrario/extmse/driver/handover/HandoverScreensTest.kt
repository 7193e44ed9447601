/*
 * Opens ModifyOrderInfoFragment and CheckSkuFragment on a BaseActivity that is created and started
 * but not resumed, after signing in against BackendServer and initialising Uatu. Their data loads
 * on other threads, so the tests poll with a local waitFor that keeps draining the main looper.
 * Results come back through the callbacks handed to the fragments. The NXRecyclerView lists are
 * read by laying their inner RecyclerView out on a 1080 by 1920 frame and walking the whole view
 * tree.
 */
package com.evrario.extmse.driver.handover

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.session.LoginCache
import backend.BackendServer
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.handover.checksku.CheckSkuFragment
import com.evrario.extmse.driver.handover.deliveryinfo.ModifyOrderInfoFragment
import com.evrario.extmse.driver.model.requesetparams.WaybillInfoParams
import com.evrario.extmse.driver.model.OrderVolumeWeightModel
import com.google.gson.Gson
import me.yokeyword.fragmentation.ISupportFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The handover screens that run under Robolectric, opened as the app opens them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HandoverScreensTest {
    private val store get() = BackendServer.store()
    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        val stoken = store.signIn("13800000001")
        LoginCache.ussKey = "USS"
        LoginCache.ussValue = store.uss[stoken]!!
        LoginCache.stokenKey = "STOKEN"
        LoginCache.stokenValue = stoken
        // The stat log the screens write goes through Uatu, which the app starts after the privacy consent.
        com.evrario.lib_android_uatu.Uatu.init(org.robolectric.RuntimeEnvironment.getApplication(), com.evrario.lib_android_uatu.UatuConfig("extmsedriver", "127.0.0.1", "u1001", "driver",
                com.evrario.lib_android_uatu.model.Env.DEV, "https://log.example", uploadTriggerInterval = 3_600_000))
    }

    @After
    fun stop() {
        BackendServer.stop()
    }

    private fun open(fragment: ISupportFragment): View {
        // Created and started, not resumed: resuming reports to the Baidu stats SDK, whose old bytecode the test JVM refuses.
        val activity = Robolectric.buildActivity(BaseActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.create().start().get()
        activity.loadRootFragment(android.R.id.content, fragment)
        idle()
        return (fragment as androidx.fragment.app.Fragment).requireView()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls done for up to 10 seconds of wall time, draining the looper and sleeping 20 ms between
     * checks so background responses can post back. A final idle and check fail with "timed out"
     * if the condition never held.
     */
    private fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < until) {
            idle()
            Thread.sleep(20)
        }
        idle()
        assertTrue("timed out", done())
    }

    private fun View.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    @Test
    fun volumeAndWeightAreFetchedForTheWaybillAndOnlyChangedOrdersComeBackOnSave() {
        // W9001 is set running, and both of its orders get weight 1.5 and volume 0.2, so the
        // screen loads two rows.
        store.find("waybills", "waybill_id", "W9001").addProperty("waybill_status", "2000")
        listOf("O5001", "O5002").forEach {
            store.find("order_measures", "order_id", it).addProperty("weight", "1.5")
            store.find("order_measures", "order_id", it).addProperty("volume", "0.2")
        }
        var saved: ArrayList<OrderVolumeWeightModel>? = null
        // The callback receives the changed orders, so saved stays null until a save passes
        // validation.
        val view = open(ModifyOrderInfoFragment.getInstance("W9001", arrayListOf()) { saved = it })
        waitFor { view.findViewById<View>(R.id.haveModifiedOrdersRv).let { rows(it).size == 2 } }

        // A weight of "3." on the second row, O5002, is refused on save and the callback is not
        // called. "3.25" then passes, and only that changed row comes back, with its volume still
        // 0.2.
        rows(view.findViewById(R.id.haveModifiedOrdersRv))[1].findViewById<EditText>(R.id.weightEt).setText("3.")
        view.click(R.id.saveTv)
        assertEquals(null, saved)
        rows(view.findViewById(R.id.haveModifiedOrdersRv))[1].findViewById<EditText>(R.id.weightEt).setText("3.25")
        view.click(R.id.saveTv)
        assertEquals(listOf(OrderVolumeWeightModel("O5002", "O5002-1", "3.25", "0.2")), saved)
    }

    @Test
    fun skuCheckListsTheBoxesOfTheStopAndReturnsTheCountedPieces() {
        // Both the waybill and its first stop get status 2000, as for a driver who has arrived
        // there.
        store.find("waybills", "waybill_id", "W9001").addProperty("waybill_status", "2000")
        store.find("waybills", "waybill_id", "W9001").getAsJsonArray("sorts")[0].asJsonObject.addProperty("sort_status", "2000")
        var result: List<String>? = null
        // The waybills go in as JSON of WaybillInfoParams; the callback gives checked, total and
        // the SKU JSON, stored in that order.
        val fragment = CheckSkuFragment.newInstance(Gson().toJson(listOf(WaybillInfoParams("W9001", "1"))), "1", "1", null)
        fragment.resultCallback = { checked, total, skus -> result = listOf(checked, total, skus) }
        val view = open(fragment)
        val list = view.findViewById<View>(R.id.checkSkuRv)
        // The rows bind only once laidOut has laid the list out, so this waits for three box rows
        // to appear.
        waitFor { laidOut(list).count { it.id == R.id.boxCodeTv } == 3 }

        val counts = laidOut(list).filter { it.id == R.id.skuNumEt }.map { it as EditText }
        assertEquals(3, counts.size)
        // The three counts get 1, 2 and 3; the total in result[1] is their sum, 6, and the SKU
        // JSON names BX-0003.
        counts.forEachIndexed { i, et -> et.setText((i + 1).toString()) }
        view.click(R.id.completeTV)
        assertEquals("6", result!![1])
        assertTrue(result!![2].contains("\"box_code\":\"BX-0003\""))
    }

    /** The list rows of an NXRecyclerView (its inner RecyclerView's children that hold an order). */
    private fun rows(list: View): List<View> {
        // Only children holding a weightEt are kept, so other children of the inner list are
        // dropped.
        val rv = laidOut(list).filterIsInstance<androidx.recyclerview.widget.RecyclerView>().first()
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<View>(R.id.weightEt) != null }
    }

    /** The views of an NXRecyclerView once its inner RecyclerView is laid out on a phone-sized screen. */
    private fun laidOut(list: View): List<View> {
        // Takes the first RecyclerView found depth-first; measuring it at an exact size and laying
        // it out makes it bind the rows that fit, which the second walk then collects.
        val rv = allViews(list).filterIsInstance<androidx.recyclerview.widget.RecyclerView>().first()
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return allViews(list)
    }

    /**
     * Depth-first: the view itself comes first, then each child's subtree in child order.
     */
    private fun allViews(v: View): List<View> =
        listOf(v) + if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()
}
