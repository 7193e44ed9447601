/*
 * Lets the user drag the last child of a RelativeLayout, keeps it inside the container's margins
 * and snaps it to the left or right edge on release. onFinishInflate picks that child and, once it
 * is laid out, switches it from alignment rules to absolute left and top margins. Touches reach a
 * ViewDragHelper only when the down point hits the child. The helper's callback clamps each move
 * and writes the position into the child's margins. On release it starts a settle that
 * computeScroll drives frame by frame.
 */
package com.evrario.extmse.driver.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.customview.widget.ViewDragHelper
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.util.ViewHitChecker
import app.resources.ResourceUtils

/**
 * 可通过手势拖拽的容器
 */
class SFDragLayout @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {
    enum class State {
        Drag,
        Release
    }

    //不能拖拽到父容器之外，需要记录四角间隔值
    private var leftMargin = 0
    private var topMargin = 0
    private var rightMargin = 0
    private var bottomMargin = 0

    //记录被拖拽子view的宽高
    private var dragViewWidth = 0
    private var dragViewHeight = 0

    //是否持续拖拽状态
    private var isTouchOnDragView = false

    //被拖拽的子view
    private lateinit var mDragView: View

    private var stateListener: ((state: State) -> Unit)? = null

    /**
     * 拖拽操作的回调，产生拖拽效果，并做一些边界处理
     */
    private val mDragCallBack: ViewDragHelper.Callback = object : ViewDragHelper.Callback() {

        //决定了可以拖拽范围的宽度
        override fun getViewHorizontalDragRange(child: View): Int {
            return measuredWidth - child.measuredWidth
        }

        //决定了可拖拽范围的高度
        override fun getViewVerticalDragRange(child: View): Int {
            return measuredHeight - child.measuredHeight
        }

        //决定了child在x轴移动的距离，保证其不越界
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            var margin = 0
            when {
                left < leftMargin -> margin = leftMargin
                // Left stays between leftMargin and width minus child width minus rightMargin;
                // with width 1080, child 200 and rightMargin 20, a requested left of 900 returns
                // 860.
                left > width - child.measuredWidth - rightMargin -> margin = width - child.measuredWidth - rightMargin
                else -> margin = left
            }
            return margin
        }

        //决定了child在y轴移动的距离，保证其不越界
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            var margin = 0
            when {
                top < topMargin -> margin = topMargin
                top > height - child.measuredHeight - bottomMargin -> margin = height - child.measuredHeight - bottomMargin
                else -> margin = top
            }
            return margin
        }

        /**
         * 决定onInterceptEvent方法的返回值
         * 只有在最后一个子view上的drag才产生效果，不影响其他view的点击事件
         * disallowInterceptTouchEvent作用：即在子View处理事件的时候，可以通过requestDisallowInterceptTouchEvent方法干预父容器的事件分发。
         */
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            // For any other child nothing is reported and false lets the touch reach that child.
            if (this@SFDragLayout.getChildAt(this@SFDragLayout.childCount - 1) == child) {
                this@SFDragLayout.requestDisallowInterceptTouchEvent(true)
                stateListener?.invoke(State.Drag)
            }

            return this@SFDragLayout.getChildAt(this@SFDragLayout.childCount - 1) == child
        }

        //保证view只能停留在左侧或右侧，然后用ViewDragHelper的settleCapturedViewAt方法执行
        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            this@SFDragLayout.requestDisallowInterceptTouchEvent(false)
            // Snaps to the nearer side by comparing the child's center with half the width.
            val left = if (releasedChild.left + releasedChild.width / 2 >= this@SFDragLayout.width / 2) {
                width - releasedChild.width - rightMargin
            } else {
                leftMargin
            }
            // Only starts the settle, and the top stays where it was released; computeScroll moves
            // the child each frame until continueSettling returns false.
            dragHelper.settleCapturedViewAt(left, releasedChild.top)
            stateListener?.invoke(State.Release)
            invalidate()
        }

        //处理view的具体移动，通过设置子view的leftMargin和topMargin来实现对drag和release事件的影响
        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            // Storing the position in margins keeps the child where it was dropped through the
            // next layout pass.
            val lp = changedView.layoutParams as RelativeLayout.LayoutParams
            lp.leftMargin = left
            lp.topMargin = top
            changedView.layoutParams = lp
        }

    }

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 2f, mDragCallBack)

    override fun computeScroll() {
        // While the settle is still moving, invalidate asks for another frame and so another
        // computeScroll call.
        if (dragHelper.continueSettling(true)) {
            invalidate()
        }
    }

    fun setupDragView() {
        if (childCount == 0) {
            // Fails early when there is nothing to drag, since every later touch and measure step
            // reads mDragView.
            throw IllegalStateException(ResourceUtils.getString(R.string.add) + " child view!")
        }
        mDragView = getChildAt(childCount - 1)
        //需要在宽高测量出来后才能记录间隔值
        mDragView.post(object : Runnable {
            override fun run() {
                val lp = mDragView.layoutParams as RelativeLayout.LayoutParams

                // Only a child with zero left and top margins is converted; leftMargin and
                // topMargin then stay 0, while rightMargin and bottomMargin keep the child's own
                // gaps.
                if (lp.leftMargin == 0 && lp.topMargin == 0) {
                    leftMargin = lp.leftMargin
                    topMargin = lp.topMargin
                    rightMargin = lp.rightMargin
                    bottomMargin = lp.bottomMargin
                    dragViewWidth = mDragView.measuredWidth
                    dragViewHeight = mDragView.measuredHeight

                    //去掉所有的对齐属性，转成绝对值坐标
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)

                    // Puts the child in the bottom-right corner, inset by its right and bottom
                    // gaps, which are now written as left and top margins.
                    lp.leftMargin = width - mDragView.measuredWidth - lp.rightMargin
                    lp.topMargin = height - mDragView.measuredHeight - lp.bottomMargin
                    lp.rightMargin = 0
                    lp.bottomMargin = 0
                    mDragView.layoutParams = lp
                }
            }
        })
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setupDragView()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            //重置状态，判断down点是否在子view内，避免触摸事件只针对子view的效果
            MotionEvent.ACTION_DOWN -> {
                isTouchOnDragView = false
                // Set only on ACTION_DOWN, so the answer holds for the whole gesture; onTouchEvent
                // returns it.
                isTouchOnDragView =
                        ViewHitChecker.containsPoint(mDragView, ev.x.toInt(), ev.y.toInt())
                // A down outside the child is never intercepted, so taps there go to other
                // children.
                if (!isTouchOnDragView) return false
            }
        }
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event goes to the helper; returning true only for gestures that began on the child
        // keeps the rest of that gesture coming here.
        dragHelper.processTouchEvent(event)
        return isTouchOnDragView
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //拖拽view越界时，修正其位置
        if (mDragView.left + dragViewWidth + rightMargin > width || mDragView.top + dragViewHeight + bottomMargin > height) {
            val lp = mDragView.layoutParams as RelativeLayout.LayoutParams
            lp.leftMargin = width - mDragView.measuredWidth - rightMargin
            lp.topMargin = height - mDragView.measuredHeight - bottomMargin
            lp.rightMargin = 0
            lp.bottomMargin = 0
            mDragView.layoutParams = lp
        }
    }
}
