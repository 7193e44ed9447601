/*
 * Checks whether a point lies within a view's on-screen bounds, built from its screen position and
 * measured size.
 */
package com.evrario.extmse.driver.util

import android.view.View
import android.view.ViewGroup

object ViewHitChecker {
    /**
     * 判断指定点是否在某个控件范围内
     */
    fun containsPoint(view: View, x: Int, y: Int): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)

        val realLeft = location[0]
        val realTop = location[1]

        val realRight = realLeft + view.measuredWidth
        val realBottom = realTop + view.measuredHeight

        (view.parent as ViewGroup).getLocationOnScreen(location)

        // Only y is shifted by the parent's screen top, while x is compared as given. Both edges
        // count as inside.
        val calY = y + location[1]

        // 这里没有叠加计算，所以源码中 getLocationOnScreen 有兴趣的可以去看一下
        return realTop <= calY  && realBottom >= calY && realLeft <= x && realRight >= x
    }
}
