/*
 * Tests the receipt signature page under Robolectric with BackendServer. SignResults is registered
 * on EventPoster only around the confirm click, to catch the event the page posts. The first test
 * draws a stroke with synthetic touch events, confirms, and checks that the event carries the slot
 * position and a saved image file. It then passes that path to a SignatureView and expects the
 * same bytes to reach the store's files. The second test checks that a straight stroke made of
 * many small moves spans the canvas path.
 */
package com.evrario.extmse.driver.handover.receipt

import android.Manifest
import android.graphics.RectF
import android.view.MotionEvent
import android.widget.TextView
import app.session.LoginCache
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.model.SignatureData
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Collects the signature results that the sign page posts (event 6000). */
class SignResults {
    val events = arrayListOf<EventBean>()

    @Subscribe
    fun onEvent(e: EventBean) {
        // Only type 6000 is kept; any other event on the bus is ignored.
        if (e.type == 6000) events.add(e)
    }
}

/** A receipt signature: drawn on the sign page, saved as a PNG, handed back to its slot and uploaded from there. */
@RunWith(RobolectricTestRunner::class)
class SignActivityTest {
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
    }

    @After
    fun stop() = BackendServer.stop()

    /**
     * Each call obtains a new MotionEvent with down time, event time and meta state all 0, and
     * dispatches it straight to the view.
     */
    private fun touch(view: android.view.View, action: Int, x: Float, y: Float) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    @Test
    fun aDrawnSignatureIsSavedHandedBackToItsSlotAndUploaded() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val host = Robolectric.buildActivity(BaseActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.create().start().get()
        SignActivity.start(host, "Bao'an Station", "Receiver", 2)
        // The sign page is built from the intent that SignActivity.start fired on the host, so its
        // extras, including slot position 2, arrive as the app set them. visible() attaches the
        // window so that touches reach the canvas.
        val sign = Robolectric.buildActivity(SignActivity::class.java, shadowOf(host).nextStartedActivity)
                .also { it.get().setTheme(R.style.AppTheme) }.create().start().visible().get()
        val confirm = sign.findViewById<TextView>(R.id.confirmTv)
        assertFalse("nothing drawn yet", confirm.isEnabled)
        val canvas = sign.findViewById<SignCanvasView>(R.id.canvasView)
        // Down, one move and up make a single stroke from (20, 20) to (80, 90); after it, confirm
        // is enabled.
        touch(canvas, MotionEvent.ACTION_DOWN, 20f, 20f)
        touch(canvas, MotionEvent.ACTION_MOVE, 80f, 90f)
        touch(canvas, MotionEvent.ACTION_UP, 80f, 90f)
        assertTrue(confirm.isEnabled)

        val results = SignResults()
        // Registered only for the click, so 6000 events from any other point in the test are not
        // collected.
        EventPoster.register(results)
        confirm.performClick()
        EventPoster.unregister(results)
        // single() fails if the click posted no 6000 event or more than one.
        val saved = results.events.single()
        assertEquals("the slot's position comes back with the file", 2, saved.data)
        val image = File(saved.message).readBytes()
        // FF D8 is the JPEG start-of-image marker; only the first two bytes of the saved file are
        // compared.
        assertArrayEquals("the canvas is written as an image", byteArrayOf(0xFF.toByte(), 0xD8.toByte()), image.copyOf(2))
        assertTrue(sign.isFinishing)

        // A new slot bound to signature data with null in its first and third fields and
        // "Receiver" as its name; applyLocalPath then starts the upload of the saved file.
        val slot = SignatureView(host).apply { bindSignature(SignatureData(null, "Receiver", null)) }
        slot.applyLocalPath(saved.message)
        assertTrue(slot.isUploading())
        // contentEquals compares bytes, so some stored file must be identical to the one the sign
        // page saved.
        waitFor { store.files.values.any { it.contentEquals(image) } }
    }

    @Test
    fun aStraightSlowStrokeIsDrawn() {
        val host = Robolectric.buildActivity(BaseActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.create().start().get()
        val canvas = SignCanvasView(host)
        touch(canvas, MotionEvent.ACTION_DOWN, 20f, 50f)
        // Moves every 2 px from x = 22 to x = 120 on y = 50, which is 50 moves. The path's bounds
        // must be wider than 90 of the 100 px travelled, so the small steps must still extend the
        // stroke.
        for (x in 22..120 step 2) touch(canvas, MotionEvent.ACTION_MOVE, x.toFloat(), 50f)
        touch(canvas, MotionEvent.ACTION_UP, 120f, 50f)
        val bounds = RectF()
        canvas.path.computeBounds(bounds, true)
        assertTrue("the stroke reaches across: $bounds", bounds.width() > 90f)
    }
}
