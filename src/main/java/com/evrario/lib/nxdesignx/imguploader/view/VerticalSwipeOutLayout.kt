/*
 * Lets a ViewPager child be dragged vertically with ViewDragHelper, fading this layout's alpha as
 * the child moves away from its starting top. On release the child either settles back or slides
 * down or up out of place, and once the drag goes idle alpha is restored or delegateOnViewVanished
 * is called. Start and end points are taken once, at the first layout that has children.
 * onInterceptTouchEvent and onTouchEvent feed touches to the helper, and computeScroll drives the
 * settle animation.
 */
package com.evrario.lib.nxdesignx.imguploader.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.customview.widget.ViewDragHelper
import androidx.viewpager.widget.ViewPager
import com.evrario.lib.nxdesignx.imguploader.DebugLog
import kotlin.math.abs
import kotlin.math.max

class VerticalSwipeOutLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    var viewDragHelper: ViewDragHelper? = null; var delegateOnViewVanished: (() -> Unit)? = null
    var captureView: View? = null
    var firstLayout = true
    var mChildStartPoint = Point()
    var mChildEntPoint = Point()
    var mAlpha : Float = 1f
    var oldTop : Int = 0
    var resultIsStay = true
    fun diff(int1: Int, int2: Int) = (int1 - int2)

    init {
        viewDragHelper = ViewDragHelper.create(this, 1.0f, object : ViewDragHelper.Callback() {
            //松手后：拖动超过高度的四分之一则滑出，否则回到起始位置
            override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
                // oldTop is compared as a raw top, not as an offset: with a height of 800 the
                // child leaves once the absolute value of its top exceeds 200.
                if (abs(oldTop) > measuredHeight / 4) {
                    resultIsStay = false
                    // A positive difference means the child was dragged down, so its top settles
                    // at its original bottom; otherwise it settles at the negated bottom, above
                    // the layout.
                    if (diff(oldTop , mChildStartPoint.y) > 0) {
                        viewDragHelper?.settleCapturedViewAt(mChildEntPoint.x, mChildEntPoint.y)
                    } else {
                        viewDragHelper?.settleCapturedViewAt(mChildEntPoint.x, -mChildEntPoint.y)
                    }
                } else {
                    resultIsStay = true
                    viewDragHelper?.settleCapturedViewAt(mChildStartPoint.x, mChildStartPoint.y)
                }
                invalidate()
            }

            override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
                // oldTop still holds the previous top here, so alpha lags one callback behind:
                // with start 0, oldTop 400 and height 800, alpha becomes 0.5.
                mAlpha = 1 - (max(0f, abs(mChildStartPoint.y - oldTop).toFloat() / measuredHeight))
                alpha = mAlpha
                DebugLog.log("alpha", mAlpha.toString())
                oldTop = top
            }

            override fun getViewVerticalDragRange(child: View): Int = measuredHeight

            // Returns top unchanged so the drag is unbounded, while also recording it for the
            // release check.
            override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
                oldTop = top
                return top
            }

            override fun tryCaptureView(child: View, pointerId: Int): Boolean = child is ViewPager

            override fun onViewDragStateChanged(state: Int) {
                // The stay-or-vanish choice made at release is applied only after settling
                // finishes.
                if (state == ViewDragHelper.STATE_IDLE) {
                    if (resultIsStay) {
                        alpha = 1f
                    } else {
                        delegateOnViewVanished?.invoke()
                    }
                }
            }
        })
    }

    override fun computeScroll() {
        // Each call moves the child one step, and invalidate schedules the next call until
        // settling ends.
        if (viewDragHelper!!.continueSettling(true)) {
            invalidate()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return viewDragHelper!!.shouldInterceptTouchEvent(ev)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Runs only once, so later layouts cannot overwrite the start point.
        if (firstLayout && childCount > 0) {
            captureView = getChildAt(0)
            firstLayout = false


            mChildStartPoint.x = captureView!!.left
            mChildStartPoint.y = captureView!!.top

            mChildEntPoint.x = captureView!!.left
            mChildEntPoint.y = captureView!!.bottom
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        viewDragHelper!!.processTouchEvent(ev)
        // Always consumes the event so the whole gesture keeps reaching the helper.
        return true
    }
}
