/*
 * A ScrollView that, when dragged past its top or bottom edge, shifts itself by translationY
 * instead of scrolling and springs back to an offset of 0 when the finger lifts. onTouchEvent
 * records the raw Y where the overscroll drag began and sets the offset to a third of the distance
 * dragged from there. On up or cancel it starts springAnim to return the view. The spring's
 * stiffness and damping are read once in init, from XML attributes or from the defaults.
 */
package com.evrario.upgrade.ui

import com.evrario.upgrade.R
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

/**
 * 带Spring回弹效果的ScrollView
 */
internal class SpringScrollView @JvmOverloads constructor(context: Context,
                                                          attrs: AttributeSet? = null,
                                                          defStyleAttr: Int = 0)
    : ScrollView(context, attrs, defStyleAttr) {

    /**
     * Animates TRANSLATION_Y toward a final position of 0, so starting it always pulls the view
     * back to where it rests.
     */
    private val springAnim = SpringAnimation(this, DynamicAnimation.TRANSLATION_Y, 0f)
    /**
     * Raw screen Y where the current edge drag started; 0 means not yet set, and it is reset to 0
     * on up or cancel.
     */
    private var touchStartY = 0f
    var enablePullUp = true
    var enablePullDown = true
    /**
     * stiffness and damping reach the spring only in init, so assigning them afterwards does not
     * change springAnim.
     */
    var stiffness = 800f
    var damping = 1f

    init {
        if (attrs != null) {
            val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.SpringScrollView, defStyleAttr, defStyleAttr)
            enablePullUp = attrsArray.getBoolean(R.styleable.SpringScrollView_lib_upgrade_enable_pull_up, true)
            enablePullDown = attrsArray.getBoolean(R.styleable.SpringScrollView_lib_upgrade_enable_pull_down, true)
            stiffness = attrsArray.getFloat(R.styleable.SpringScrollView_lib_upgrade_stiffness, 800f)
            damping = attrsArray.getFloat(R.styleable.SpringScrollView_lib_upgrade_damping, 1f)
            attrsArray.recycle()
        }
        // Runs after the attributes are read, so XML values override the defaults.
        springAnim.spring.stiffness = stiffness
        springAnim.spring.dampingRatio = damping
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The spring starts only if the view is actually displaced.
                if (translationY != 0f) {
                    springAnim.start()
                }
                touchStartY = 0f
            }
            MotionEvent.ACTION_MOVE -> {
                // scrollY <= 0 means the content is at its top, so a downward drag becomes
                // overscroll.
                if (scrollY <= 0) {
                    if (!enablePullDown) {
                        return super.onTouchEvent(event)
                    }
                    // The first move event at the edge anchors the drag, so the offset counts from
                    // there rather than from ACTION_DOWN.
                    if (0f == touchStartY) {
                        touchStartY = event.rawY
                    }
                    // 位移取手指拖动距离的三分之一
                    if (event.rawY - touchStartY > 0) {
                        // For example, dragging 90 px below the anchor gives translationY 30;
                        // returning true keeps ScrollView from scrolling.
                        translationY = (event.rawY - touchStartY) / 3
                        return true
                    }
                } else {
                    // The bottom is reached once scrollY + height >= the child's measured height,
                    // e.g. 700 + 800 >= 1500; before that, events scroll normally.
                    if (scrollY + height < getChildAt(0).measuredHeight || !enablePullUp) {
                        return super.onTouchEvent(event)
                    }
                    if (0f == touchStartY) {
                        touchStartY = event.rawY
                    }
                    // Only an upward drag from the anchor pulls the view up at the bottom edge.
                    if (event.rawY - touchStartY < 0) {
                        translationY = (event.rawY - touchStartY) / 3
                        return true
                    }
                }
                // Reached when the finger moves back past the anchor: any running spring stops and
                // the offset clears, so normal scrolling takes over.
                springAnim.cancel()
                translationY = 0f
            }
        }
        return super.onTouchEvent(event)
    }
}
