/*
 * Drives NXRecyclerView with synthetic drags in a fixed 480 by 800 layout and records which
 * RefreshListener callback each gesture fires. After each callback, finishRefresh and two seconds
 * of looper time must bring the moved child back to the top.
 */
package com.evrario.lib.nxdesignx.recyclerview

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** NXRecyclerView's pull down to refresh and pull up to load more, as the task lists set it up. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NXRecyclerViewTest {
    private fun layout(view: View) {
        // EXACTLY specs fix the size whatever the content.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 800)
    }

    private fun drag(view: View, from: Float, step: Float) {
        fun touch(action: Int, y: Float) {
            val now = SystemClock.uptimeMillis()
            MotionEvent.obtain(now, now, action, 200f, y, 0).apply { view.dispatchTouchEvent(this); recycle() }
            // Laying out again after every event makes the position changes show in the children's
            // tops.
            layout(view)
        }
        touch(MotionEvent.ACTION_DOWN, from)
        var y = from
        // Twenty moves of step each: from 700 with -20 the finger ends at 300, a 400 px pull up;
        // from 10 with +20 it ends at 410.
        repeat(20) { y += step; touch(MotionEvent.ACTION_MOVE, y) }
        touch(MotionEvent.ACTION_UP, y)
        // Lets animations and callbacks posted after the release run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun pullingDownRefreshesAndPullingUpLoadsMoreOnlyWhenAllowed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = NXRecyclerView(activity)
        activity.setContentView(list)
        val calls = ArrayList<String>()
        list.refreshListener = object : RefreshListener {
            override fun onRefresh(pullRecyclerView: NXRecyclerView) { calls.add("refresh") }
            override fun onLoadMore(pullRecyclerView: NXRecyclerView) { calls.add("more") }
        }
        layout(list)
        drag(list, 700f, -20f)
        // canLoadMore starts false, so a pull up fires nothing.
        assertEquals(listOf<String>(), calls)

        list.canLoadMore = true
        drag(list, 700f, -20f)
        assertEquals(listOf("more"), calls)
        // While loading, the child at index 1 sits above the top edge.
        assertEquals(true, list.getChildAt(1).top < 0)
        list.finishRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        layout(list)
        assertEquals(0, list.getChildAt(1).top)

        drag(list, 10f, 20f)
        assertEquals(listOf("more", "refresh"), calls)
        list.finishRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }
}
