/*
 * Lets the first child be dragged rightwards with ViewDragHelper and, on release, either settles
 * it at its right edge or snaps it back. onLayout records the resting and right-edge points, touch
 * events go to the helper, and computeScroll drives each settle animation. The slidable flag gates
 * touch handling and the release listener.
 */
package com.evrario.extmse.driver.home.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper

open class HorizontalDragSlideRightOperateContainer @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attributeSet, defStyleAttr) {

    private var dragOffset: Int = 0
    /**
     * Set in onFinishInflate from the first child, so onLayout fails if the container was inflated
     * without one.
     */
    private lateinit var mChildView: View
    private val childOriginPoint: Point = Point()
    private val rightEdgePoint: Point = Point()
    var slidable = true
    var mOnReleasedListener: (() -> Unit)? = null

    private val dragHelper: ViewDragHelper? by lazy { ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return true
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            // Keeps the raw left even when negative, so the release test sees the unclamped
            // position.
            dragOffset = left
            // The child can never move left of x = 0.
            return Math.max(0, left)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // With a measured width of 600, a release at left 301 or more settles at the right
            // edge and fires the listener; at 300 or less the child returns to its origin.
            if (dragOffset > measuredWidth / 2) {
                dragHelper?.settleCapturedViewAt(rightEdgePoint.x, rightEdgePoint.y)
                invalidate()
                if (slidable) {
                    mOnReleasedListener?.invoke()
                }
            } else {
                dragHelper?.settleCapturedViewAt(childOriginPoint.x, childOriginPoint.y)
                invalidate()
            }
            super.onViewReleased(releasedChild, xvel, yvel)
        }
    }) }

    fun resetPosition() {
        dragHelper?.smoothSlideViewTo(mChildView, childOriginPoint.x, childOriginPoint.y)
        invalidate()
        // Resets the recorded offset so a stale drag value does not carry into the next release.
        dragOffset = childOriginPoint.x
    }

    override fun computeScroll() {
        super.computeScroll()
        // Returns true while a settle is under way, so each frame invalidates again until the
        // child stops.
        if (dragHelper?.continueSettling(true) == true) {
            invalidate()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mChildView = getChildAt(0)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // When not slidable, touches are neither intercepted nor consumed, so they pass on to the
        // child or parent.
        return if (!slidable) false else (dragHelper?.shouldInterceptTouchEvent(ev) ?: false)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        childOriginPoint.x = mChildView.left
        childOriginPoint.y = mChildView.top
        rightEdgePoint.x = mChildView.right
        rightEdgePoint.y = mChildView.top
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!slidable) return false

        dragHelper?.processTouchEvent(event)
        return true
    }
}
