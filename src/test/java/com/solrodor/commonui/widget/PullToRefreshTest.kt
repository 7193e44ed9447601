/*
 * Drives a PullToRefreshRecyclerView with synthetic touch events at a fixed 480 by 800 px size. A
 * long pull must call onRefresh once and spin the header image while the content stays pushed
 * down. refreshFinish must then retract the content and stop the animation, and a short pull must
 * refresh nothing. Each touch is followed by a new measure and layout so child tops reflect the
 * pull. Child 0 of the list is a frame holding the RefreshHeaderView, and child 1 is the content
 * whose top is checked.
 */
package com.solrodor.commonui.widget

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.evrario.lib.nxdesignx.recyclerview.control.RefreshHeaderView
import com.solrodor.commonui.widget.recyclerview.PullToRefreshLayout
import com.solrodor.commonui.widget.recyclerview.PullToRefreshRecyclerView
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
class PullToRefreshTest {

    /**
     * An exact measure and layout stand in for a real layout pass, so child positions do not
     * depend on the window.
     */
    private fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 800)
    }

    /**
     * Every event is at x 200 with the current uptime, and it is recycled right after dispatch.
     */
    private fun touch(view: View, action: Int, y: Float) {
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, action, 200f, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
        layout(view)
    }

    @Test
    fun pullingPastTheHeaderRefreshesAndFinishingRetractsIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = PullToRefreshRecyclerView(activity)
        activity.setContentView(list)
        // Loading is turned off, so onPullRefresh, counted as loads, is expected never to fire.
        list.setAllowLoad(false)
        var refreshes = 0
        var loads = 0
        list.setOnRefreshListener(object : PullToRefreshLayout.PullToRefreshListener {
            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout?) { refreshes++ }
            override fun onPullRefresh(pullToRefreshLayout: PullToRefreshLayout?) { loads++ }
        })
        layout(list)
        val header = (list.getChildAt(0) as FrameLayout).getChildAt(0) as RefreshHeaderView

        touch(list, MotionEvent.ACTION_DOWN, 10f)
        var y = 10f
        // 20 moves of 20 px leave the finger at y 410, 400 px below the down point.
        repeat(20) { y += 20f; touch(list, MotionEvent.ACTION_MOVE, y) }
        // The animation is sampled before the release, while the header is still pulled past its
        // height.
        val spinning = header.imageView.animation != null
        touch(list, MotionEvent.ACTION_UP, y)
        // 500 ms of main-looper time lets the release settle into the refreshing state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        assertEquals(1, refreshes)
        assertEquals(0, loads)
        assertEquals(true, spinning)
        // While refreshing, the content child stays below the top.
        assertEquals(true, list.getChildAt(1).top > 0)

        // After refreshFinish(0) and 2 s of idle time, the content is back at top 0 and the
        // spinner's animation is cleared.
        list.refreshFinish(0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        layout(list)
        assertEquals(0, list.getChildAt(1).top)
        assertEquals(null, header.imageView.animation)

        // a short pull that stays above the header height refreshes nothing
        touch(list, MotionEvent.ACTION_DOWN, 10f)
        // This move is only 20 px, so refreshes must stay at 1.
        touch(list, MotionEvent.ACTION_MOVE, 30f)
        touch(list, MotionEvent.ACTION_UP, 30f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, refreshes)
    }
}
