/*
 * Lets a parent switch a child's own touch interception through one flag.
 */
package com.evrario.lib.nxdesignx.recyclerview.pullable

import android.view.MotionEvent

interface TouchInterceptable {
    var shouldInterceptTouchEvent: Boolean

    fun shouldInterceptTouch(event: MotionEvent): Boolean {
        return shouldInterceptTouchEvent
    }
}
