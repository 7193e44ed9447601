package com.evrario.extmse.driver.util

import android.app.Activity
import android.content.Context
import android.view.WindowManager

/** The device's status bar: its height, and laying a screen out under a translucent one. */
object DeviceHelper {
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    fun setTranslucentStatus(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
}
