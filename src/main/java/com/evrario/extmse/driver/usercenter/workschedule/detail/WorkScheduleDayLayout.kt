package com.evrario.extmse.driver.usercenter.workschedule.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.RelativeLayout
import android.widget.Scroller
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import app.util.dimen.dp2px
import kotlin.math.max

/**
 * Bottom panel moved by a negative scrollY. expandedScrollY shows only the panel at the bottom,
 * and maxScrollY (0) shows the full height.
 */
class WorkScheduleDayLayout constructor(context: Context, attrs:AttributeSet? = null, defStyleAttr:Int = 0): RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Negative height of the panel (395dp), unit: pixel (px)
     */
    private val collapsedScrollY = -context.dp2px(395F)

    /**
     * Scroll position at which only the panel is shown at the bottom of the screen (negative)
     */
    private val expandedScrollY = -(DensityUtils.getScreenHeight(context) + collapsedScrollY)

    /**
     * Upper scroll boundary
     */
    private val maxScrollY = -context.dp2px(0F)

    /**
     * 触发拖拽滚动松手后自动弹上（收）、弹起（开）的分界线
     */
    private val midScrollY = (expandedScrollY + maxScrollY) / 2

    /**
     * 顶线宽度
     */
    private val topLineHeight = context.dp2px(30F)

    /**
     * 标题栏实际高度（除去可上下移动的顶线标签）
     */
    private val titleBarHeight = context.dp2px(71F)

    /**
     * 上次事件的 X 坐标
     */
    private var lastTouchX = 0

    /**
     * 上次事件的 Y 坐标
     */
    private var lastTouchY = 0

    /**
     * 面板滚动动画帮助类
     */
    private val scroller = Scroller(context)

    /**
     * Inflates the dialog content into this layout, which WorkScheduleDetailDialog then looks up
     * by id.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.dialog_work_schedule_by_day, this)
    }

    private fun isScrollInRange(): Boolean {
        // True from the bottom position up to, but not including, the fully raised position.
        return expandedScrollY <= scrollY && maxScrollY > scrollY
    }

    /**
     * A non-negative dy is a downward move. canScrollVertically(-1) being false means the list is
     * already at its top.
     */
    private fun isFrontListAtTop(dy: Int):Boolean {
        val frontView = this@WorkScheduleDayLayout.findViewById<WorkScheduleViewPager>(ViewIds.viewpager_schedule).frontView as RecyclerView
        return dy >= 0 && !frontView.canScrollVertically(-1)
    }

    /**
     * 使用甩动回调设置滚动动画
     * @param targetScrollY 目标Y位移
     */
    private fun animateScrollTo(targetScrollY :Int) {
        val delta = targetScrollY - scrollY
        // The Scroller only computes positions. computeScroll applies them on each redraw.
        scroller.startScroll(0, scrollY, 0, delta)
        invalidate() // 执行 View 的重绘
    }

    override fun computeScroll() {
        // View.computeScroll():  Scroller.computeScrollOffset() 计算需要移动到的位置，存入 mScrollX, mScrollY
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, scroller.currY)

            // 继续重绘直到滚动结束
            invalidate()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        val currentX = ev!!.x.toInt()
        val currentY = ev.y.toInt()

        var doIntercept = false

        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = currentX
                lastTouchY = currentY
            }

            MotionEvent.ACTION_MOVE -> {
                val deltaX = currentX - lastTouchX
                val deltaY = currentY - lastTouchY

                // Only moves that are mostly vertical are taken here, so horizontal swipes still
                // reach the pager.
                if (Math.abs(deltaY) - Math.abs(deltaX) > 0) {
                    // The panel is not yet at its upper boundary
                    if (isScrollInRange()) {
                        doIntercept = true
                    } else if (isFrontListAtTop(deltaY)) {
                        // The foreground list is at its top and the finger moves down
                        doIntercept = true
                    }
                }
            }
        }

        return doIntercept
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        val currentY = ev!!.y.toInt()

        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN-> {
                lastTouchY = currentY

                // A touch above the bottom of the title bar dismisses the dialog
                if (currentY <= -scrollY + titleBarHeight) {
                    performClick()
                }

            }

            MotionEvent.ACTION_MOVE -> {
                val deltaY = currentY - lastTouchY

                var actualDeltaY = deltaY
                if (deltaY <= 0) {
                    // Scroll up, do not move past maxScrollY
                    actualDeltaY = max(scrollY - maxScrollY, deltaY)
                }

                scrollBy(0, -actualDeltaY)

                // Dragged down by more than a third of the panel height: dismiss
                if (scrollY < expandedScrollY + collapsedScrollY / 3) {
                    performClick()
                }

                // Note that currentY is not the scrolling distance
                lastTouchY = currentY
            }

            MotionEvent.ACTION_UP -> {
                // Set scroll position when released
                val finalY = if (scrollY < midScrollY) expandedScrollY else maxScrollY
                animateScrollTo(finalY)
            }
        }
        return true
    }
}
