/*
 * Builds an NXSlideOptionView in code, with a full-width content child and an optional 200px-wide
 * option child, and drives it with single-pointer touch events. Each gesture is followed by a
 * two-second clock advance so any scroll animation finishes. The view's scrollX and getOpenState
 * then show whether the option area was left open. A second test with no option area checks that a
 * plain tap still reaches the content's click listener.
 */
package com.evrario.lib.nxdesignx

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrario.lib.nxdesignx.widget.nxslideoptionview.NXSlideOptionView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SlideOptionViewTest {

    /**
     * Every event uses the same time and a y of 20, inside the 80px-high children, and is recycled
     * after dispatch.
     */
    private fun touch(view: View, action: Int, x: Float) {
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, action, x, 20f, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    /**
     * idleFor moves the looper's clock forward 2 seconds, long enough for the settle animations in
     * these tests.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun swipingLeftPastHalfTheOptionsOpensThemAndATapOnTheContentClosesThem() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The attributes name the content and option child ids and an 8px touch slop.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.contentAreaId, "@id/content")
            .addAttribute(R.attr.rightOptionAreaId, "@id/ok")
            .addAttribute(R.attr.touchSlop, "8px")
            .build()
        val view = NXSlideOptionView(activity, attrs)
        view.addView(TextView(activity).apply { id = R.id.content; text = "运单" }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80))
        // The option area is 200px wide, so fully open means scrollX 200, and half of it is 100.
        view.addView(TextView(activity).apply { id = R.id.ok; text = "删除" }, ViewGroup.LayoutParams(200, 80))
        activity.setContentView(view)
        settle()

        // a short drag springs back
        touch(view, MotionEvent.ACTION_DOWN, 400f)
        // A 40px drag passes the 8px slop but not the 100px halfway point, so the view scrolls
        // back to 0.
        touch(view, MotionEvent.ACTION_MOVE, 360f)
        touch(view, MotionEvent.ACTION_UP, 360f)
        settle()
        assertEquals(0, view.scrollX)

        touch(view, MotionEvent.ACTION_DOWN, 400f)
        // The drag reaches 150px (from 400 to 250), past the halfway point, so the view settles
        // fully open.
        touch(view, MotionEvent.ACTION_MOVE, 300f)
        touch(view, MotionEvent.ACTION_MOVE, 250f)
        touch(view, MotionEvent.ACTION_UP, 250f)
        settle()
        assertEquals(true, view.getOpenState())
        assertEquals(200, view.scrollX)

        // A tap on the content while the view is open closes it.
        touch(view, MotionEvent.ACTION_DOWN, 100f)
        touch(view, MotionEvent.ACTION_UP, 100f)
        settle()
        assertEquals(false, view.getOpenState())
        assertEquals(0, view.scrollX)
    }

    @Test
    fun withoutOptionsATapReachesTheContent() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Without rightOptionAreaId there are no options to reveal.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.contentAreaId, "@id/content").build()
        val view = NXSlideOptionView(activity, attrs)
        var clicks = 0
        view.addView(TextView(activity).apply { id = R.id.content; setOnClickListener { clicks++ } }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80))
        activity.setContentView(view)
        settle()
        touch(view, MotionEvent.ACTION_DOWN, 100f)
        touch(view, MotionEvent.ACTION_UP, 100f)
        settle()
        // The tap is not taken as a swipe, so the content's listener counts exactly one click.
        assertEquals(1, clicks)
    }
}
