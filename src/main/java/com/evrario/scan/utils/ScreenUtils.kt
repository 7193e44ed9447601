package com.evrario.scan.utils

import android.content.Context
import android.graphics.Color
import com.evrario.extmse.driver.util.DensityUtils

/**
 * The scanner's colours and its dp/sp conversions.
 */
object ScreenUtils {

    object colors {
        fun laserColor(): Int = Color.parseColor("#1E88E5")

        fun defaultMaskColor(): Int = Color.parseColor("#60000000")

        fun resultMaskColor(): Int = Color.parseColor("#B0000000")
    }

    /** Height of the status bar, or fallbackDp when the system names none. */
    fun statusBarHeight(context: Context, fallbackDp: Float): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else dpToPx(context, fallbackDp)
    }

    fun dpToPx(context: Context, dp: Float): Int = DensityUtils.dp2px(context, dp)

    fun spToPx(context: Context, sp: Float): Int = DensityUtils.sp2px(context, sp)
}
