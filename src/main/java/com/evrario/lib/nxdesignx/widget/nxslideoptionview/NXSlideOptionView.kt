/*
 * A horizontal ViewGroup that lays a content child at full width with an optional option child to
 * its right, and reveals the option child by scrolling itself between 0 and rightOptionWidth.
 * Touches pass through onInterceptTouchEvent, which takes horizontal drags past touchSlop. They
 * then reach onTouchEvent, which makes the row follow the finger, feeds a GestureDetector for fast
 * flings, and on release snaps open or closed through open() and close(). While open, a
 * transparent non-modal Dialog covers the content's screen area, so a tap there or the back key
 * closes the row. Sliding depends on the first onMeasure, which fixes rightOptionWidth and the
 * default callSlideWidth.
 */
package com.evrario.lib.nxdesignx.widget.nxslideoptionview

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.evrario.lib.nxdesignx.R
import kotlin.math.abs

class NXSlideOptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {
    /**
     * Upper bound of scrollX. It is taken once from the option child's measured width on the first
     * measure, and is 0 when there is no option child, which keeps getOpenState false.
     */
    private var rightOptionWidth: Int = 0
    private var openAnimator: ValueAnimator? = null
    private var closeAnimator: ValueAnimator? = null
    /**
     * Set by onFling after a fast fling so that ACTION_UP skips its own snap decision. It is reset
     * on each ACTION_DOWN in onInterceptTouchEvent.
     */
    private var flinging = false
    /**
     * Makes open() and close() ignore calls while an animation runs. It is cleared only when an
     * animator's frame reaches that animator's end value.
     */
    private var animating = false
    private var gestureDetector: GestureDetector? = null
    var canSlide: Boolean = true            //是否可以滑动
    /**
     * downPoint anchors the total drag used for the slop and snap tests, while lastPoint gives the
     * per-move deltas in onTouchEvent.
     */
    private var downPoint: PointF = PointF(0f, 0f)
    private var lastPoint: PointF = PointF(0f, 0f)
    /**
     * -2 marks an id that was not supplied through XML attributes.
     */
    private var contentAreaId = -2
    private var rightOptionAreaId = -2
    private var firstMeasure = true
    /**
     * The dialog is built on its first show, so its size comes from the measurements at that
     * moment. Its position is refreshed on every show by updateDialogPosition.
     */
    private val dialog by lazy {
        return@lazy createDialog()
    }
    /**
     * Starts from the system's scaled touch slop and is replaced by the touchSlop attribute when
     * one is given.
     */
    private var touchSlop = 0
    /**
     * 松手时右菜单触发滑动手势展开的判断值
     */
    var callSlideWidth: Int = 0

    init {
        val vc = ViewConfiguration.get(context)
        touchSlop = vc.scaledTouchSlop
        // Attributes are read only when attrs is non-null. Without them contentAreaId stays -2,
        // and onMeasure throws unless some child carries that id.
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.NXSlideOptionView, defStyleAttr, 0)
            val swidth = typedArray.getDimensionPixelSize(R.styleable.NXSlideOptionView_callSlideWidth, -1)
            val ts = typedArray.getDimensionPixelSize(R.styleable.NXSlideOptionView_touchSlop, -1)
            // A value of -1 means the attribute is absent, so the system slop or a callSlideWidth
            // of 0 is kept. A width of 0 lets onMeasure derive a default.
            if (-1 != swidth) {
                callSlideWidth = swidth
            }
            if (-1 != ts) {
                touchSlop = ts
            }
            val noId = -2
            val roid = typedArray.getResourceId(R.styleable.NXSlideOptionView_rightOptionAreaId, noId)
            if (noId != roid)
                rightOptionAreaId = roid
            val coid = typedArray.getResourceId(R.styleable.NXSlideOptionView_contentAreaId, noId)
            // The content area id is required, so inflating without it fails at construction.
            if (noId == coid)
                throw RuntimeException("NXSlideOptionView contentArea set Error!")
            else
                contentAreaId = coid
            typedArray.recycle()
        }
        initGestureDetector(context)
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when it is not
     * found. The dialog code subtracts it to turn a screen y into a window y.
     */
    private fun getStatusBarHeight(context: Context): Int {
        var result = 0
        val resourceId = context.resources
            .getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * Hit-tests rawX/rawY against the view's on-screen box, with all edges inclusive. For example,
     * a 300x80 view at screen (100,200) contains the point (400,280).
     */
    private fun isTouchInView(e: MotionEvent, v: View?): Boolean {
        val location = IntArray(2)
        v?.getLocationOnScreen(location)
        val left = location[0]
        val right = left + (v?.measuredWidth ?: 0)
        val top = location[1]
        val bottom = top + (v?.measuredHeight ?: 0)
        return e.rawX >= left && e.rawX <= right && e.rawY >= top && e.rawY <= bottom
    }

    private fun initGestureDetector(context: Context?) {
        context?.let {
            gestureDetector = GestureDetector(context, object : GestureDetector.OnGestureListener {
                override fun onShowPress(e: MotionEvent?) {

                }

                override fun onSingleTapUp(e: MotionEvent?): Boolean {
                    return false
                }

                override fun onDown(e: MotionEvent?): Boolean {
                    return false
                }

                // Of all the listener callbacks, only the fling does any work; the others return
                // false.
                override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                    flinging = true
                    // A horizontal speed above 3000 in magnitude jumps straight to an end without
                    // animating: a negative (leftward) velocity opens and a positive one closes.
                    // Slower flings clear the flag so that ACTION_UP makes the decision.
                    if (Math.abs(velocityX) > 3000) {
                        // When the row already rests at an end, flinging stays true, so ACTION_UP
                        // does not re-snap it.
                        if (scrollX == rightOptionWidth || scrollX == 0)
                            return true
                        if (velocityX < 0) {
                            scrollTo(rightOptionWidth, 0)
                        } else {
                            scrollTo(0, 0)
                        }
                    } else {
                        flinging = false
                    }
                    return false
                }

                override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                    return false
                }

                override fun onLongPress(e: MotionEvent?) {

                }
            })
        }
    }

    /**
     * Only running animators are cancelled and dropped; a finished animator stays referenced until
     * open() or close() replaces it.
     */
    private fun cancelAnimators() {
        closeAnimator?.let {
            if (it.isRunning) {
                closeAnimator?.cancel()
                closeAnimator = null
            }

        }
        openAnimator?.let {
            if (it.isRunning) {
                openAnimator?.cancel()
                openAnimator = null
            }
        }
    }

    /**
     * Sizes the dialog to the part of this view left of the option area, with a minimum width of
     * 1, e.g. 720 - 200 = 520 wide. It is anchored start|top at the view's screen position, with
     * the status bar height subtracted from y.
     */
    @SuppressLint("ResourceType")
    private fun createDialog(): Dialog {
        val location = IntArray(2)
        getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        val realTop = top - getStatusBarHeight(context)
        val width = if (0 < measuredWidth - rightOptionWidth) measuredWidth - rightOptionWidth else 1
        val height = measuredHeight
        // 生成对话框的实例
        val mDialog = Dialog(context)
        val dialogView = View(context)
        dialogView.layoutParams = LinearLayout.LayoutParams(width, height)
        // 把自定义的layout设置给dialog
        mDialog.setContentView(dialogView)
        // 获得dialog的window窗口
        val window = mDialog.window
        // 设置window的大小和位置
        val attr = window?.attributes
        attr?.width = width
        attr?.height = height
        attr?.x = left
        attr?.y = realTop
        attr?.gravity = Gravity.START or Gravity.TOP
        // A dim amount of 0 leaves the content behind the dialog undimmed.
        attr?.dimAmount = 0f
        window?.attributes = attr
        // FLAG_NOT_TOUCH_MODAL 与 FLAG_WATCH_OUTSIDE_TOUCH
        window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        // Together with the previous line, touches outside the dialog window, such as on the
        // option area, go on to the windows behind it, and the dialog is told about them as
        // outside touches.
        window?.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.decorView?.setBackgroundColor(Color.parseColor("#00000000"))
        // On release of the back key, the row closes, the dialog goes away, and the back press is
        // passed to the hosting Activity when the context is one. Returning false leaves the key
        // unconsumed.
        mDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
                close()
                dismissDialog()
                (context as? Activity)?.onBackPressed()
            }
            return@setOnKeyListener false
        }

        // Any touch event delivered to the dialog's root view closes the row and dismisses the
        // dialog, and the event is consumed.
        window?.decorView?.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                event?.let {
                    close()
                    dismissDialog()
                }
                return true
            }
        })
        // However the dialog is dismissed, close() runs, but it does nothing while an animation is
        // running.
        mDialog.setOnDismissListener {
            close()
        }
        return mDialog
    }

    /**
     * onMeasure uses this check to require a child whose id equals contentAreaId.
     */
    private fun hasContentChild(): Boolean {
        childCount.let {
            for (i in 0 until it) {
                getChildAt(i)?.let {
                    if (it.id == contentAreaId) {
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun dismissDialog() {
        if (dialog.isShowing)
            dialog.dismiss()
    }

    /**
     * Moves the dialog only; its size stays as it was computed when the dialog was created.
     */
    private fun updateDialogPosition() {
        val location = IntArray(2)
        getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        val realTop = top - getStatusBarHeight(context)
        val window = dialog.window
        // 更新window的位置
        val attr = window?.attributes
        attr?.x = left
        attr?.y = realTop
        window?.attributes = attr
    }

    /**
     * Falls back to child 0 when no id matches, although onMeasure has already ensured that a
     * match exists.
     */
    private fun getContentChild(): View {
        childCount.let {
            for (i in 0 until it) {
                getChildAt(i)?.let {
                    if (it.id == contentAreaId)
                        return getChildAt(i)
                }
            }
        }
        return getChildAt(0)
    }

    /**
     * Returns null when no child has rightOptionAreaId, including when that attribute was not
     * given.
     */
    private fun getRightOptionChild(): View? {
        childCount.let {
            for (i in 0 until it) {
                getChildAt(i)?.let {
                    if (it.id == rightOptionAreaId)
                        return getChildAt(i)
                }
            }
        }
        return null
    }

    /**
     * The dialog is dismissed before this view leaves its window so that it is not left showing on
     * its own.
     */
    override fun onDetachedFromWindow() {
        dismissDialog()
        super.onDetachedFromWindow()
    }

    /**
     * The position is refreshed before the isShowing check, so calling this again on a visible
     * dialog still moves it to the view's current spot.
     */
    private fun showDialog() {
        updateDialogPosition()
        if (dialog.isShowing)
            return
        dialog.show()
    }

    @SuppressLint("Recycle")
    fun close() {
        if (animating)
            return
        cancelAnimators()
        animating = true
        // Animates scrollX from its current value down to 0 using the animator's default duration.
        closeAnimator = ValueAnimator.ofInt(scrollX, 0)
        closeAnimator?.addUpdateListener { animation ->
            val value = animation?.animatedValue
            val i = value as? Int
            scrollTo(i ?: 0, 0)
            if (i == 0) {
                animating = false
            }
        }
        closeAnimator?.start()
    }

    @SuppressLint("Recycle")
    fun open() {
        if (animating)
            return
        cancelAnimators()
        animating = true
        // Animates scrollX from its current value to rightOptionWidth, e.g. from 80 to 200 when
        // the option area is 200 wide.
        openAnimator = ValueAnimator.ofInt(scrollX, rightOptionWidth)
        openAnimator?.addUpdateListener { animation ->
            val value = animation?.animatedValue
            val i = value as? Int
            scrollTo(i ?: 0, 0)
            if (i == rightOptionWidth) {
                animating = false
            }
        }
        openAnimator?.start()
    }

    /**
     * Counts as open only when scrolled exactly to the option width, so a width of 0 is never
     * open.
     */
    fun getOpenState() = rightOptionWidth > 0 && scrollX == rightOptionWidth

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            // If the row is open and the down lands on the content, this view takes the whole
            // gesture and closes the row, so the content's children never get that tap.
            MotionEvent.ACTION_DOWN -> {
                downPoint = PointF(ev.x, ev.y)
                lastPoint = PointF(ev.x, ev.y)
                flinging = false
                if (getOpenState() && isTouchInView(ev, getContentChild())) {
                    close()
                    parent.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (!canSlide)
                    return false
                // Only horizontal distance from the down point is checked. Past the slop, this
                // view takes the gesture from its children and stops ancestors from intercepting.
                if (abs(ev.x - downPoint.x) > touchSlop) {
                    parent.requestDisallowInterceptTouchEvent(true)
                    return true
                }

            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * The content sits at x 0 and the option child directly to its right, outside the visible
     * bounds. With content 720 wide and option 200 wide, the option spans 720..920, and scrollX
     * 200 shows the range 200..920.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val contentChild = getContentChild()
        val rightOptionChild = getRightOptionChild()
        contentChild.layout(0, 0, contentChild.measuredWidth, contentChild.measuredHeight)
        val rightLeft = contentChild.measuredWidth + 0
        rightOptionChild?.layout(rightLeft, 0, rightLeft + rightOptionChild.measuredWidth, rightOptionChild.measuredHeight)
        rightOptionChild?.measuredWidth
    }


    /**
     * The content is measured at exactly the parent's width with unbounded height, and the group's
     * own height equals the content's height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!hasContentChild())
            throw RuntimeException("NXSlideOptionView Not Find contentArea!")
        val parentWidth = MeasureSpec.getSize(widthMeasureSpec)
        childCount.let {
            val contentChild = getContentChild()
            val rightOptionChild = getRightOptionChild()
            for (i in 0 until it) {
                // This first pass gives every child a width. Option children that are not
                // ViewGroups with children reuse that width below.
                measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec)

            }
            contentChild.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

            if (rightOptionChild != null) {
                // An option ViewGroup with children takes its natural width; any other option
                // child keeps its first-pass width. Both get the content's height exactly.
                val throughMeasureSpec = if (rightOptionChild is ViewGroup && rightOptionChild.childCount > 0)
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                else
                    MeasureSpec.makeMeasureSpec(rightOptionChild.measuredWidth, MeasureSpec.EXACTLY)
                rightOptionChild.measure(throughMeasureSpec, MeasureSpec.makeMeasureSpec(contentChild.measuredHeight, MeasureSpec.EXACTLY))
            }
            // Runs only once, so later measures update neither rightOptionWidth nor
            // callSlideWidth, even if the option child's size changes.
            if (firstMeasure) {
                firstMeasure = false
                rightOptionWidth = rightOptionChild?.measuredWidth ?: 0
                // The default threshold is half the width of the option's first inner child, or
                // half the option width when it has no children; e.g. a first button 120 wide
                // gives 60. A zero-width first child leaves 0.
                if (callSlideWidth <= 0)
                    rightOptionChild?.let {
                        if (rightOptionChild.measuredWidth > 0) {
                            if (rightOptionChild is ViewGroup) {
                                callSlideWidth = if (rightOptionChild.childCount > 0) {
                                    rightOptionChild.getChildAt(0).let {
                                        val width = it?.measuredWidth ?: 0
                                        if (width > 0)
                                            width / 2
                                        else
                                            0
                                    }
                                } else
                                    rightOptionChild.measuredWidth / 2
                            } else
                                callSlideWidth = rightOptionChild.measuredWidth / 2
                        }
                    }
            }
            setMeasuredDimension(parentWidth, contentChild.measuredHeight)
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // The detector sees every event first, so onFling can set flinging before the ACTION_UP
        // branch below reads it.
        gestureDetector?.onTouchEvent(ev)
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                if (!canSlide)
                    return false
                if (abs(ev.x - downPoint.x) > touchSlop)
                    parent.requestDisallowInterceptTouchEvent(true)
                // The finger's delta since the previous event is applied as a negative scroll so
                // the content follows the finger. scrollX is then clamped into [0,
                // rightOptionWidth].
                val x = ev.x - lastPoint.x
                lastPoint = PointF(ev.x, ev.y)
                scrollBy((-x).toInt(), 0)
                if (scrollX > rightOptionWidth)
                    scrollTo(rightOptionWidth, 0)
                else if (scrollX < 0)
                    scrollTo(0, 0)
            }
            MotionEvent.ACTION_UP -> {
                // The dialog is shown when the row is released fully open and dismissed when it is
                // released fully closed.
                if (getOpenState()) {
                    showDialog()
                }
                if (scrollX == 0) {
                    dismissDialog()
                }
                // A partial position snaps by drag distance. Past callSlideWidth, direction
                // decides: a right drag closes and a left drag opens. Within it, the result is
                // reversed. With a threshold of 60, dragging left by 90 (d = -90) opens, while
                // dragging left by 40 (d = -40) closes.
                if (!flinging && scrollX != rightOptionWidth && scrollX != 0) {
                    val d = ev.x - downPoint.x
                    if (abs(d) > callSlideWidth) {
                        when {
                            d > 0 -> {
                                close()
                                dismissDialog()
                            }
                            d < 0 -> {
                                open()
                                showDialog()
                            }
                            else -> {
                            }
                        }
                    } else {
                        when {
                            d > 0 -> {
                                open()
                                showDialog()
                            }
                            d < 0 -> {
                                close()
                                dismissDialog()
                            }
                            else -> {
                            }
                        }
                    }

                }
            }
        }
        // Every event is consumed, so move and up events keep arriving at this view.
        return true
    }
}
