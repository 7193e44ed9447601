/*
 * Converts between dp, sp and pixels using the display density, taken either from a given Context
 * or from the application instance, and reads screen size and resource colors. The DensityUtils
 * object only forwards to the top-level functions or to the Android APIs, so callers can reach
 * everything through one name. The App-suffixed variants need SfApplication.instance to be set
 * before they are called.
 */
package com.evrario.extmse.driver.util

import android.content.Context
import androidx.core.content.ContextCompat
import com.evrario.extmse.driver.SfApplication
import kotlin.math.roundToInt

/**
 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
 */
fun Context.px2dp(pxValue: Int): Float {
    val scale = resources.displayMetrics.density
    // Returns an unrounded Float, e.g. 55px at density 2.75 gives 20.0.
    return pxValue / scale
}

fun dp2pxApp(dpValue: Float): Int {
    val scale = SfApplication.instance.resources.displayMetrics.density
    // Adding 0.5 before truncation rounds half up for positive values, e.g. 10dp at density 2.75
    // gives 27.5 + 0.5 = 28; for those values this matches the roundToInt used by Context.dp2px.
    return (dpValue * scale + 0.5f).toInt()
}

/**
 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
 */
fun Context.dp2px(dpValue: Float): Int {
    val scale = resources.displayMetrics.density
    return (dpValue * scale).roundToInt()
}

fun px2dpApp(pxValue: Float): Int {
    val scale = SfApplication.instance.resources.displayMetrics.density
    return (pxValue / scale + 0.5f).toInt()
}

/** The conversions above, called through the object name as most callers do, and the screen sizes the UI kit's callers read. */
object DensityUtils {
    fun dp2pxApp(dpValue: Float) = com.evrario.extmse.driver.util.dp2pxApp(dpValue)
    fun px2dpApp(pxValue: Float) = com.evrario.extmse.driver.util.px2dpApp(pxValue)
    @JvmStatic fun dp2px(context: Context, dpValue: Float) = context.dp2px(dpValue)
    @JvmStatic fun sp2px(context: Context, spValue: Float) = (spValue * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()
    @JvmStatic fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels
    @JvmStatic fun getScreenHeight(context: Context?) = context!!.resources.displayMetrics.heightPixels
    @JvmStatic fun getColor(context: Context, colorRes: Int) = ContextCompat.getColor(context, colorRes)
    /**
     * The context-free overloads use the application's density, not that of a particular activity.
     */
    fun dp2px(dpValue: Float) = dp2pxApp(dpValue)
    fun dpToPx(dpValue: Float) = dp2pxApp(dpValue)
    fun dpToPx(context: Context, dpValue: Float) = context.dp2px(dpValue)
    fun px2dp(context: Context, pxValue: Int) = context.px2dp(pxValue)
}
