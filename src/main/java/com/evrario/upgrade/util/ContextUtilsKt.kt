/*
 * Context helpers for converting dp to pixels, reading the app's label and checking whether this
 * app owns the top running task.
 */
package com.evrario.upgrade.util

import android.app.ActivityManager
import android.content.Context
import android.text.TextUtils
import com.evrario.upgrade.Upgrader

/**
 * dp转换像素
 */
fun Context.dpToPx(dp: Float): Int {
    val scale = resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5
    // = 5.
    return (dp * scale + 0.5f).toInt()
}

/**
 * 获取app名字
 */
fun Context.getAppName(): String {
    return applicationInfo.loadLabel(packageManager).toString()
}

/**
 * 当前app是否在前台
 */
fun isAppInForeground(): Boolean {
    val application = Upgrader.application
    val pkgName: Any = application?.packageName ?: false
    val myActivityManager = Upgrader.application
        ?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Any failure, such as an empty task list, is printed and treated as not in the foreground.
    try {
        val topActivity = myActivityManager.getRunningTasks(1)[0].topActivity
        val topPackageName = topActivity.packageName
        // 判定TopActivity 的Package 名字是否相同。
        if (!TextUtils.isEmpty(topPackageName) && topPackageName == pkgName)
            return true
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}
