/*
 * Watches each touch delivered to this view before its children see it, turning a 300 ms hold into
 * a stream of finger reports. ACTION_DOWN stores the raw point and posts longPressRunnable. If the
 * finger is still down when it runs, the LongClickViewProvider picks the view under that point.
 * From then on, moves and the final up are consumed and sent to the FingerListener instead of the
 * children. The view must be created with an Activity context, and both listeners are set from
 * outside.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.lib.nxdesignx.imguploader.DebugLog
import com.evrario.lib.nxdesignx.imguploader.view.RoundedSelectableImageView

class CameraRootView : ConstraintLayout {

    internal lateinit var mActivity: Activity
    internal var mTouchSlop: Int = 0
    private var released: Boolean = false
    private var longPressed: Boolean = false
    private var longClickListener: LongClickViewProvider? = null
    private var fingerListener: FingerListener? = null
    private var longClickView: RoundedSelectableImageView? = null

    internal var downX = 0
    internal var downY = 0

    private val longPressRunnable = object : Runnable {
        override fun run() {
            DebugLog.logError("isRelease", "get:$released")
            // Stops a hold that ended before the delay elapsed from turning into a long press.
            if (released) return
            mActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    DebugLog.logError(TAG, "ONLONGCLICK")
                    longClickView = longClickListener?.getViewAt(downX, downY)
                    // longPressed turns on only if the provider returned a view, so a hold over
                    // empty space leaves normal dispatch untouched.
                    longPressed = longClickView != null
                }
            })

        }
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun init(context: Context?) {
        // Construction requires an Activity context; any other context fails this cast.
        mActivity = context as Activity
        val configuration = ViewConfiguration.get(mActivity)
        mTouchSlop = configuration.scaledTouchSlop
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when(ev.action){
            MotionEvent.ACTION_DOWN -> {
                // Clears a callback left from an earlier gesture so one hold cannot trigger twice.
                removeCallbacks(longPressRunnable)
                downX = ev.rawX.toInt()
                downY = ev.rawY.toInt()
                // 将按下时的坐标存储
                released = false

                DebugLog.logError("isRelease", "set:false")
                longPressed = false
                postDelayed(longPressRunnable, LONG_PRESS_DELAY.toLong())
                // 使用Handler使long press事件延迟300ms触发
                DebugLog.logError(TAG, "ACTION_DOWN")
            }
            MotionEvent.ACTION_CANCEL ->{
                // A cancelled gesture is treated like a release, and its pending long press is
                // dropped.
                released = true
                removeCallbacks(longPressRunnable)
            }
            MotionEvent.ACTION_UP ->{
                released = true
                DebugLog.logError("isRelease", "set:true")

                // The up is consumed and not passed on, so children never see it in a long-press
                // gesture. The coordinates sent are the last ones stored by ACTION_MOVE.
                if (longPressed) {
                    DebugLog.logError(TAG, "ACTION_UP:true")
                    longPressed = false
                    fingerListener?.onFingerEvent(downX, downY, longClickView, true)
                    return true
                }
            }
            MotionEvent.ACTION_MOVE ->{
                if (longPressed) {
                    DebugLog.logError(TAG, "ACTION_MOVE:true")
                    // Reports the previous point before storing the new one, so each report lags
                    // one event. For example, down at (100, 200) and a move to (110, 205) reports
                    // (100, 200), then stores (110, 205).
                    fingerListener?.onFingerEvent(downX, downY, longClickView, false)
                    downX = ev.rawX.toInt()
                    downY = ev.rawY.toInt()
                    return true
                } else {
                    // Example from (100, 200): moving to (95, 210) gives y = 10 and cancels the
                    // pending press, while (90, 190) gives negative deltas and keeps it.
                    val x = ev.rawX.toInt() - downX
                    val y = ev.rawY.toInt() - downY
                    // 如果手指向右或向下移动，则直接取消长按
                    if (x > 0 || y > 0) {
                        removeCallbacks(longPressRunnable)
                    }
                }
            }
        }

        val dispatchTouchEvent = super.dispatchTouchEvent(ev)
        // Claiming an unhandled ACTION_DOWN keeps the rest of the gesture coming to this view,
        // which the long-press tracking needs.
        return if (ev.action == MotionEvent.ACTION_DOWN && !dispatchTouchEvent) {
            DebugLog.logError(TAG, "ACTION_DOWN:true")
            true
        } else {
            DebugLog.logError(TAG, "${ev.action}:$dispatchTouchEvent")
            dispatchTouchEvent
        }
    }

    fun setFingerListener(listener: FingerListener) {
        fingerListener = listener
    }

    fun setLongClickListener(listener: LongClickViewProvider) {
        longClickListener = listener
    }

    companion object {
        val TAG = "CameraRootView"
        private val LONG_PRESS_DELAY = 300
    }

    /**
     * Receives raw screen coordinates of the down point.
     */
    interface LongClickViewProvider {
        fun getViewAt(x: Int, y: Int): RoundedSelectableImageView?
    }

    /**
     * isUp is true only for the final report on ACTION_UP.
     */
    interface FingerListener {
        fun onFingerEvent(x: Int, y: Int, view: RoundedSelectableImageView?, isUp: Boolean)
    }
}
