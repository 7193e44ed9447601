package com.evrario.lib.common.util.deprecated

import android.content.Context

/**
 * 屏幕尺寸（像素），没有 Context 时为 0
 */
object ScreenUtils {
    fun getScreenWidth(context: Context?): Int = context?.resources?.displayMetrics?.widthPixels ?: 0

    fun getScreenHeight(context: Context?): Int = context?.resources?.displayMetrics?.heightPixels ?: 0
}
