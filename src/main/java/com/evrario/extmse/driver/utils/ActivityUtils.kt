/*
 * Reads width and height from the context's display metrics, and takes the status bar height from
 * DeviceHelper.
 */
package com.evrario.extmse.driver.utils

import android.content.Context
import android.graphics.Point
import com.evrario.extmse.driver.util.DeviceHelper

/** The screen measures that the driver's screens read, in pixels. */
object ActivityUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenSize(context: Context): Point = context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }

    /**
     * Zero when the system defines no status bar height dimension.
     */
    fun getStatusBarHeight(context: Context): Int = DeviceHelper.getStatusBarHeight(context)
}
