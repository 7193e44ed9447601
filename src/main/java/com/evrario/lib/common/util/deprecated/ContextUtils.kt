package com.evrario.lib.common.util.deprecated

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ContextUtils {
    fun appContext(context: Context?): Context? = context?.applicationContext

    /**
     * 取得承载窗口的 Activity；包装层中没有 Activity 时返回原 Context
     */
    fun getWindowContext(context: Context?): Context? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return context
    }

    fun getScreenWidth(context: Context?): Int = ScreenUtils.getScreenWidth(context)

    fun getScreenHeight(context: Context?): Int = ScreenUtils.getScreenHeight(context)
}
