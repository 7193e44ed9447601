package com.evrario.extmse.driver.collectsendtask

import android.os.Looper
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import android.widget.FrameLayout
import android.widget.TextView
import android.app.Service
import org.robolectric.RuntimeEnvironment
import android.widget.ImageView
import android.graphics.drawable.BitmapDrawable
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import app.session.LoginCache
import backend.BackendServer
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.pass.DriverSession
import com.evrario.extmse.driver.util.AppInitializer
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.base.BaseFragment
import com.google.gson.JsonObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer

/** Runs the delivery screens in an activity of the app, signed in as the seeded driver against the backend stand-in. */
object DeliverTestHost {
    const val PHONE = "13800000001"
    val store get() = BackendServer.store()

    /** An empty page to start others from. */
    class Host : BaseFragment()

    private var started = false

    /** The activities that [show] opened in this test, destroyed by [close]. */
    private val shown = mutableListOf<ActivityController<BaseActivity>>()

    fun signIn() {
        // The app's own start-up work after the privacy consent (statistics, logs, map, push).
        if (!started) AppInitializer.init(SfApplication.instance)
        started = true
        shown.clear()
        // The scan beeps (raw sounds) play through Robolectric's media player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        BackendServer.start()
        BackendServer.reset()
        // what earlier tests left running ends first: a late logged-out answer would log this session out
        DriverSession.logout(false)
        val until = System.currentTimeMillis() + 500
        while (System.currentTimeMillis() < until) idle()
        LoginCache.stokenValue = store.signIn(PHONE)
        LoginCache.ussValue = PHONE
    }

    fun task(id: String): JsonObject = store.find("collect_tasks", "task_id", id)

    fun show(fragment: BaseFragment): BaseActivity {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().also { shown += it }.get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.rootcontainerFl })
        activity.loadRootFragment(R.id.rootcontainerFl, fragment)
        idle()
        return activity
    }

    /** Closes what [show] opened, as the driver leaving it: its pages end their work (a pay page its polling, whose id a later
     *  pay page would otherwise find taken). */
    fun close() {
        shown.forEach { it.pause().stop().destroy() }
        shown.clear()
        idle()
    }

    /** Runs what the main looper has due, moving its clock on so that delayed work (debounced input) comes due too. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /** Runs the main looper until [done] holds, while the request tasks run on their pool. */
    fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < until) {
            idle()
            Thread.sleep(20)
        }
        idle()
        assertTrue("timed out", done())
    }

    /** The text of the QR code that [code] shows, as a customer's phone reads it. The bitmap is read as the pure, upright
     *  code it is (PURE_BARCODE): zxing's finder-pattern search misses some codes drawn at whole-pixel modules, about one
     *  random pay link in 40. */
    fun qrText(code: ImageView): String {
        val qr = (code.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val pure = mapOf(DecodeHintType.PURE_BARCODE to true)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels))), pure).text
    }

    /** The customer pays at the link of [code] once the pay page shows it: the stand-in's task behind it is settled ([field] "1"). */
    fun payAt(page: BaseFragment, field: String) {
        val code = page.view<ImageView>(R.id.payCodeIv)
        // the code shows with the answer; until then the image is empty, and on a failed answer it is the pay-failed picture
        var link: String? = null
        waitFor {
            link = if (code.drawable is BitmapDrawable) runCatching { qrText(code) }.getOrNull() else null
            link != null
        }
        store.find("collect_tasks", "pay_token", link!!.substringAfterLast('/')).addProperty(field, "1")
    }

    /** Lets the pay page's polling (a tick each 5 s) run through its services until [done]. */
    fun pollUntil(done: () -> Boolean) = waitFor {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        runStartedServices()
        done()
    }

    /** Runs the services the app has started, as the device would: the pay page's polling ticks through them. */
    fun runStartedServices() {
        val app = RuntimeEnvironment.getApplication()
        generateSequence { shadowOf(app).nextStartedService }.forEach {
            Robolectric.buildService(Class.forName(it.component!!.className).asSubclass(Service::class.java), it).create().startCommand(0, 1)
        }
    }

    /** The row of [list] that shows [text], scrolled into sight. */
    fun rowShowing(list: RecyclerView, text: String): View? = (0 until (list.adapter?.itemCount ?: 0)).asSequence().mapNotNull { i ->
        list.scrollToPosition(i)
        idle()
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in texts(it) }
    }.firstOrNull()

    /** Every text shown under [v]. */
    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun <T : View> BaseFragment.view(id: Int): T = requireView().findViewById(id)

    /** The RecyclerView inside a list view (NXRecyclerView wraps one). */
    fun rows(root: View): RecyclerView = if (root is RecyclerView) root else
        (0 until (root as ViewGroup).childCount).asSequence().map { root.getChildAt(it) }.filterIsInstance<ViewGroup>()
            .mapNotNull { runCatching { rows(it) }.getOrNull() }.first()
}
