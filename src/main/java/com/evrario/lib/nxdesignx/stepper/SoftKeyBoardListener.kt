/*
 * Detects the soft keyboard opening and closing by measuring the height of the window's visible
 * display frame on each global layout pass of the activity's decor view. register attaches one
 * lazily created layout listener and unregister removes it. Each pass compares the new height with
 * a stored baseline and reports a change of more than 200 pixels, in either direction, as the
 * keyboard height.
 */
package com.evrario.lib.nxdesignx.stepper

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver

/**
 * Description:软键盘弹出/收起监听工具类
 */
class SoftKeyBoardListener(activity: Activity, private val onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener) {
    private val decorView: View = activity.window.decorView
    /**
     * This baseline is measured when the object is built. If the window has not been laid out yet
     * it is 0, and the first layout pass then only stores a baseline without reporting anything.
     */
    private var visibleHeight = Rect().let { rect ->
        decorView.getWindowVisibleDisplayFrame(rect)
        rect.height()
    }

    /**
     * Created lazily but kept as one instance, so the listener that unregister removes is the same
     * object that register added.
     */
    private val globalLayoutListener = lazy {
        ViewTreeObserver.OnGlobalLayoutListener {
            onGlobalLayout()
        }
    }

    private fun onGlobalLayout() {
        val rect = Rect()
        decorView.getWindowVisibleDisplayFrame(rect)
        val currentVisibleHeight = rect.height()

        println(currentVisibleHeight.toString() + "")

        if (visibleHeight == 0) {
            visibleHeight = currentVisibleHeight
            return
        }

        // Changes of 200 pixels or less fall through both branches below without updating the
        // baseline, so the next pass still compares against the old height.
        if (visibleHeight == currentVisibleHeight) {
            return
        }

        // 可见高度变化超过200像素才视为软键盘弹出或收起
        if (visibleHeight - currentVisibleHeight > 200) {
            // Example: the baseline is 1800 and the current height is 1000, so
            // onKeyboardOpened(800) is called and the baseline becomes 1000.
            onSoftKeyBoardChangeListener.onKeyboardOpened(visibleHeight - currentVisibleHeight)
            visibleHeight = currentVisibleHeight
        } else if (currentVisibleHeight - visibleHeight > 200) {
            onSoftKeyBoardChangeListener.onKeyboardClosed(currentVisibleHeight - visibleHeight)
            visibleHeight = currentVisibleHeight
        }
    }

    fun register() {
        // Removing first keeps repeated register calls from attaching the listener twice.
        unregister()
        decorView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener.value)
    }

    fun unregister() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener.value)
        } else {
            @Suppress("DEPRECATION")
            decorView.viewTreeObserver.removeGlobalOnLayoutListener(globalLayoutListener.value)
        }

    }

    interface OnSoftKeyBoardChangeListener {
        fun onKeyboardOpened(keyboardHeight: Int)
        fun onKeyboardClosed(keyboardHeight: Int)
    }
}
