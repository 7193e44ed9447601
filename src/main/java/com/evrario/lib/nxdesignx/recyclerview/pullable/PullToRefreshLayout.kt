/*
 * A vertical pull-to-refresh and pull-to-load container that expects three children in order: a
 * header, a scrollable content view implementing PullEdgeChecker, and a footer.
 * onInterceptTouchEvent uses the content view's edge checks to decide whether a drag belongs to
 * the container. onTouchEvent then turns finger travel into the pullDownY or pullUpY offset, and
 * onLayout shifts all three children by their sum. Dragging past the header or footer height moves
 * a private state machine, and lifting the finger in a release state calls onRefresh or
 * onLoadMore. A settle timer repeatedly runs settleStep to slide the offset back, either to that
 * height while work runs or to zero, and subclasses call finishRefreshing to end a refresh.
 */
package com.evrario.lib.nxdesignx.recyclerview.pullable

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.evrario.lib.nxdesignx.recyclerview.control.PullingView
import com.evrario.lib.nxdesignx.recyclerview.util.PeriodicHandler
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Subclasses implement onRefresh and onLoadMore, which onTouchEvent calls when the finger lifts in
 * a release state.
 */
abstract class PullToRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * RELEASE_* states are reached once a drag passes its threshold, REFRESHING and LOADING last
     * while callback work runs, and DONE lasts while the header slides away after
     * finishRefreshing.
     */
    private enum class RefreshState {
        INIT,
        RELEASE_TO_REFRESH,
        REFRESHING,
        RELEASE_TO_LOAD,
        LOADING,
        DONE
    }

    private var state = RefreshState.INIT

    private var lastX: Float = 0f
    private var lastY: Float = 0f
    private var downY: Float = 0f
    private var downX: Float = 0f

    /**
     * Header offset, held at zero or above; pullUpY is the footer offset, held at zero or below,
     * and layout uses their sum.
     */
    private var pullDownY: Float = 0f
    private var pullUpY: Float = 0f
    //    切换方向时不滚动
    private var pullDownEnabled = true
    private var pullUpEnabled = true
    //    回弹定时器
    private var settleTimer: PeriodicHandler? = null
    /**
     * Set when the user drags during REFRESHING or LOADING; while true, settleStep does not pin
     * the offset at the threshold, so a release short of it lets the view slide to zero.
     */
    private var holdPosition: Boolean = false

    /**
     * Defaults only: the first layout replaces both with the measured height of the header's and
     * footer's first child.
     */
    private var refreshDist = 200f
    private var loadmoreDist = 200f
    /**
     * Divisor applied to finger travel, recomputed on every move from the current offset.
     */
    private var dampingFactor: Float = 2f

    //    协助区分下拉和刷新事件 0时认为生效事件
    protected var scrollRecognizeSlop: Float = 0f

    /**
     * Guards the one-time child lookup in onLayout.
     */
    private var initialized = false

    /* 内部View*/
    protected var refreshView: View? = null
    protected var pullableView: View? = null
    protected var loadmoreView: View? = null

    var pullingHeaderView: PullingView? = null
    var pullingFooterView: PullingView? = null

    abstract fun onRefresh(pullToRefreshLayout: PullToRefreshLayout)
    abstract fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout)

    /**
     * INIT and DONE clear both indicators, RELEASE_TO_REFRESH starts the header, RELEASE_TO_LOAD
     * and LOADING start the footer, and REFRESHING leaves them as they are.
     */
    private fun changeState(newState: RefreshState) {
        state = newState
        when (newState) {
            RefreshState.INIT -> {
                pullingHeaderView?.clear()
                pullingFooterView?.clear()

            }

            RefreshState.RELEASE_TO_REFRESH -> pullingHeaderView?.start()

            RefreshState.RELEASE_TO_LOAD -> pullingFooterView?.start()

            RefreshState.REFRESHING -> {

            }

            RefreshState.LOADING -> pullingFooterView?.start()

            RefreshState.DONE -> {
                pullingHeaderView?.clear()
                pullingFooterView?.clear()
            }
        }


    }

    /**
     * After 100 ms it marks DONE and starts settling; settleStep then slides the header to zero
     * and returns to INIT. It does nothing when pullingHeaderView is null.
     */
    protected fun finishRefreshing() {
        if (pullingHeaderView == null) {
            return
        }
        postDelayed(Runnable {
            changeState(RefreshState.DONE)
            startSettleTimer()
        }, 100)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        var intercept = false
        when (ev.actionMasked) {
            // A new gesture lets the content view intercept again.
            MotionEvent.ACTION_DOWN -> {
                lastY = ev.y
                downY = lastY
                lastX = ev.x
                downX = lastX
                (pullableView as? TouchInterceptable)?.shouldInterceptTouchEvent = true
            }

            MotionEvent.ACTION_MOVE -> {
                // Until the finger has moved scrollRecognizeSlop vertically from the down point,
                // neither the content view nor this layout claims the gesture; a slop of 0 skips
                // this check.
                if (scrollRecognizeSlop > 0 && abs(ev.y - downY) < scrollRecognizeSlop) {
                    (pullableView as? TouchInterceptable)?.shouldInterceptTouchEvent = false
                    return false
                }

                (pullableView as? TouchInterceptable)?.shouldInterceptTouchEvent = true
                // Only mostly vertical moves count: horizontal travel from the down point is
                // compared with vertical travel from lastY.
                if (abs(ev.x - downX) < abs(ev.y - lastY)) {
                    // For a downward finger move, the gesture is taken when canPullUp holds (at
                    // the list top, in PullableRecyclerView), or whenever a refresh or load is
                    // running, so that the pinned header or footer can be dragged.
                    if (ev.y > lastY) {
                        if ((pullableView as PullEdgeChecker).canPullUp()) {
                            intercept = true
                        } else {
                            if (state == RefreshState.REFRESHING || state == RefreshState.LOADING) {
                                intercept = true
                            }
                        }
                    } else {
                        // This mirrors the downward case for an upward move, using canPullDown for
                        // the bottom edge.
                        if ((pullableView as PullEdgeChecker).canPullDown()) {
                            intercept = true
                        } else {
                            if (state == RefreshState.LOADING || state == RefreshState.REFRESHING) {
                                intercept = true
                            }
                        }
                    }
                }
            }

            MotionEvent.ACTION_UP -> (pullableView as? TouchInterceptable)?.shouldInterceptTouchEvent =
                true

            else -> (pullableView as? TouchInterceptable)?.shouldInterceptTouchEvent = true
        }
        return intercept
    }

    /**
     * Children stack vertically, offset by pullDownY + pullUpY. With pullDownY 120, the header
     * spans from 120 minus its height to 120 and the content starts at 120. With pullUpY -80, the
     * content starts at -80 and the footer sits directly below it.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (!initialized) {
            refreshView = this.getChildAt(0)
            pullableView = this.getChildAt(1)
            loadmoreView = this.getChildAt(2)

            // The type check only prints a stack trace; layout continues either way.
            try {
                if (pullableView !is PullEdgeChecker) {
                    throw ClassNotPullException("pullableView is not a Class of Pullable")
                }
            } catch (e: ClassNotPullException) {
                e.printStackTrace()
            }
            initialized = true

            // Both the header and the footer must be ViewGroups with at least one child.
            refreshDist = (refreshView as ViewGroup).getChildAt(0).measuredHeight.toFloat()
            loadmoreDist = (loadmoreView as ViewGroup).getChildAt(0).measuredHeight.toFloat()
        }

        /* 改变子控件的布局，这样既可以实现上拉效果*/

        val y = (pullDownY + pullUpY).toInt()

        /* 刷新头*/
        refreshView?.layout(
            0,
            y - (refreshView?.measuredHeight ?: 0),
            (refreshView?.measuredWidth ?: 0),
            y
        )

        /* 列表*/
        pullableView?.layout(
            0,
            y,
            (pullableView?.measuredWidth ?: 0),
            y + (pullableView?.measuredHeight ?: 0)
        )

        /* 加载框*/
        loadmoreView?.layout(
            0,
            y + (pullableView?.measuredHeight ?: 0),
            (loadmoreView?.measuredWidth ?: 0),
            y + (pullableView?.measuredHeight
                ?: 0) + (loadmoreView?.measuredHeight ?: 0)
        )
    }


    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            // The direction flags are reset so each gesture may pull either way.
            MotionEvent.ACTION_DOWN -> {
                lastY = ev.y
                downY = lastY

                resetDirectionFlags()
            }

            MotionEvent.ACTION_MOVE -> {
                // The first handled move compares against the raw y recorded at down, so the slop
                // is subtracted once. With slop 20, down at 100 and a move to 130, moveY is 110
                // and the offset grows by 10 / 2 = 5. Later moves cancel the slop out, because
                // lastY already has it subtracted.
                val moveY = ev.y - scrollRecognizeSlop

                // At the top edge, the header offset follows the finger scaled by dampingFactor;
                // this branch does not run while LOADING.
                if ((pullableView as PullEdgeChecker).canPullUp() && pullDownEnabled && state != RefreshState.LOADING) {
                    pullDownY = pullDownY + (moveY - lastY) / dampingFactor

                    // Dragging back past zero clamps the offset and disables this branch. The next
                    // move then goes to the footer branch if the list is at the bottom; otherwise
                    // the final else re-enables both.
                    if (pullDownY < 0) {
                        pullDownY = 0f
                        pullDownEnabled = false
                        pullUpEnabled = true
                    }

                    if (state == RefreshState.REFRESHING) {
                        holdPosition = true
                    }
                } else if ((pullableView as PullEdgeChecker).canPullDown() && pullUpEnabled && state != RefreshState.REFRESHING) {
                    pullUpY = pullUpY + (moveY - lastY) / dampingFactor

                    if (pullUpY > 0) {
                        pullUpY = 0f
                        pullDownEnabled = true
                        pullUpEnabled = false
                    }

                    if (state == RefreshState.LOADING) {
                        holdPosition = true
                    }
                } else {
                    resetDirectionFlags()
                }
                lastY = moveY
                // The damping grows with the offset: for a height of 1000, an offset of 0 gives 2,
                // and 500 gives 2 + tan(π/4)·2 = 4. It rises without limit as the offset nears the
                // full height.
                dampingFactor =
                    (2 + Math.tan(Math.PI / 2 / measuredHeight.toDouble() * (pullDownY + abs(pullUpY))) * 2).toFloat()
                requestLayout()

                // Thresholds only move between INIT and the release states, so a running refresh
                // or load is not changed by dragging.
                if (pullDownY <= refreshDist && state == RefreshState.RELEASE_TO_REFRESH) {
                    changeState(RefreshState.INIT)
                } else if (pullDownY >= refreshDist && state == RefreshState.INIT) {
                    changeState(RefreshState.RELEASE_TO_REFRESH)
                } else if (-pullUpY <= loadmoreDist && state == RefreshState.RELEASE_TO_LOAD) {
                    changeState(RefreshState.INIT)
                } else if (-pullUpY >= loadmoreDist && state == RefreshState.INIT) {
                    changeState(RefreshState.RELEASE_TO_LOAD)
                }

                if (pullDownY + abs(pullUpY) > 8) {
                    ev.action = MotionEvent.ACTION_CANCEL
                }
            }

            MotionEvent.ACTION_UP -> {
                // A release beyond the threshold clears holdPosition, so settleStep pins the
                // offset at the threshold. Any smaller nonzero offset just slides back.
                if (pullDownY > refreshDist || -pullUpY > loadmoreDist) {
                    holdPosition = false
                    startSettleTimer()
                } else if (pullDownY > 0 || -pullUpY > 0) {
                    startSettleTimer()
                }

                // Release states start the work and call back; any other state returns here and
                // keeps whatever timer was already started.
                if (state == RefreshState.RELEASE_TO_REFRESH) {
                    changeState(RefreshState.REFRESHING)
                    onRefresh(this)
                } else if (state == RefreshState.RELEASE_TO_LOAD) {
                    changeState(RefreshState.LOADING)
                    onLoadMore(this)
                } else {
                    return true
                }

                // The timer restarts after the state change, so settleStep sees REFRESHING or
                // LOADING.
                startSettleTimer()
            }

            MotionEvent.ACTION_CANCEL -> {
                if (pullDownY > 0 || -pullUpY > 0) {
                    startSettleTimer()
                }
            }
        }

        return true
    }

    /**
     * Runs one settle frame. The step is 12 px at offset 0 and 17 px at half the height, because
     * tan(π/4) = 1.
     */
    private fun settleStep() {
        val step = (12 + 5 * Math.tan(
            Math.PI / 2 / measuredHeight * (pullDownY + abs(
                pullUpY
            ))
        )).toFloat()

        // Unless the user held the view, a running refresh or load stops at its threshold: the
        // offset is snapped to the distance and the timer stops, leaving the header or footer
        // visible.
        if (!holdPosition) {
            if (state == RefreshState.REFRESHING && pullDownY <= refreshDist) {
                pullDownY = refreshDist
                stopSettleTimer()
                Log.e(
                    "myTimer",
                    "state == RefreshState.REFRESHING && pullDownY <= refreshDist"
                )
                requestLayout()
                return
            } else if (state == RefreshState.LOADING && -pullUpY <= loadmoreDist) {
                pullUpY = -loadmoreDist
                stopSettleTimer()
                Log.e(
                    "myTimer",
                    "state == RefreshState.LOADING && -pullUpY <= loadmoreDist"
                )
                requestLayout()
                return
            }
        }

        // Only one side moves per frame, the header first.
        if (pullDownY > 0) {
            pullDownY -= step
        } else if (pullUpY < 0) {
            pullUpY += step
        }

        // Overshooting zero clamps the offset and stops the timer. Idle states return to INIT,
        // while running states are left for the next check.
        if (pullDownY < 0) {
            pullDownY = 0f
            if (state != RefreshState.REFRESHING && state != RefreshState.LOADING) {
                changeState(RefreshState.INIT)
                Log.e(
                    "disposable",
                    "pullDownY < 0 state != RefreshState.REFRESHING && state != RefreshState.LOADING"
                )
            }

            stopSettleTimer()
        }

        if (pullUpY > 0) {
            pullUpY = 0f
            if (state != RefreshState.REFRESHING && state != RefreshState.LOADING) {
                changeState(RefreshState.INIT)
                Log.e(
                    "disposable",
                    "pullUpY>0 state != RefreshState.REFRESHING && state != RefreshState.LOADING"
                )
            }
            stopSettleTimer()
        }

        // Reaching zero while still REFRESHING or LOADING, as after a held drag released short of
        // the threshold, drops back to INIT.
        if (pullDownY == 0f && state == RefreshState.REFRESHING
            || pullUpY == 0f && state == RefreshState.LOADING
        ) {
            changeState(RefreshState.INIT)
            stopSettleTimer()
            Log.e(
                "myTimer",
                "(pullDownY == 0 && state == RefreshState.REFRESHING) || (pullUpY == 0 && state == RefreshState.LOADING)"
            )
        }

        // DONE ends at INIT once both offsets are zero.
        if (state == RefreshState.DONE && pullDownY == 0f && pullUpY == 0f) {
            changeState(RefreshState.INIT)
            stopSettleTimer()
            Log.e("myTimer", "pullDownY == 0 && pullUpY == 0")
        }
        requestLayout()
    }

    /**
     * Any running timer is stopped first, so only one loop drives settleStep, which is scheduled
     * with 5-millisecond arguments.
     */
    private fun startSettleTimer() {
        settleTimer?.stop()
        settleTimer = PeriodicHandler.create(5, 5, TimeUnit.MILLISECONDS) {
            settleStep()
        }
    }

    private fun resetDirectionFlags() {
        pullDownEnabled = true
        pullUpEnabled = true
    }

    private fun stopSettleTimer() {
        settleTimer?.stop()
        settleTimer = null
    }

    /* 加载错误异常*/
    inner class ClassNotPullException(errorMsg: String) : Exception(errorMsg)
}
