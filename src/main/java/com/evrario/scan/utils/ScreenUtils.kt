package com.evrario.scan.utils

import android.content.Context
import android.graphics.Color
import com.solrodor.commonui.DensityUtils

/**
 * The scanner's colours and its dp/sp conversions.
 */
object ScreenUtils {

    object colors {
        fun laserColor(): Int = Color.parseColor("#1E88E5")

        fun defaultMaskColor(): Int = Color.parseColor("#60000000")

        fun resultMaskColor(): Int = Color.parseColor("#B0000000")
    }

    fun dpToPx(context: Context, dp: Float): Int = DensityUtils.dp2px(context, dp)

    fun spToPx(context: Context, sp: Float): Int = DensityUtils.sp2px(context, sp)
}
