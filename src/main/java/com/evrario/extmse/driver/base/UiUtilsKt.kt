/*
 * Offers UI helpers for activities and contexts: resource lookups through the application, status
 * bar height, returning home, dialing a number and switching the status bar icons between dark and
 * light. The icon switch first tries the path chosen by hasSmartBar and then the one chosen by
 * isMiuiRom. Both use reflection that logs and ignores failures. Otherwise it falls back to the
 * standard system UI flags.
 */
package com.evrario.extmse.driver.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.SfApplication
import app.toast.ToastFacade
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Properties

fun getColor2(resId: Int): Int {
    // Resolves through the application's resources, so no activity theme is applied.
    return SfApplication.instance.resources.getColor(resId)
}

fun getDrawable2(resId: Int): Drawable {
    return SfApplication.instance.resources.getDrawable(resId)
}

fun Context.getStatusBarHeight(): Int {
    // Below KitKat this returns 0; otherwise it reads the platform's status_bar_height dimension.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        return 0
    } else {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }
}

fun Activity.goHomeActivity() {
    val intent = Intent(this, HomeActivity::class.java)
    startActivity(intent)
}

fun Activity.setStatusBarTextColor(isAlphaTranslucent: Boolean) {
    if (hasSmartBar()) {// 1. 设置魅族特殊的，文字颜色
        setMeizuStatusBarDarkIcon(isAlphaTranslucent, this)
    } else if (isMiuiRom()) {
        setMiuiStatusBarDarkIcon(isAlphaTranslucent, this)
    } else {
        // A true argument asks for dark icons on a light bar. Below Android 6.0 that is not
        // possible here, so the call returns with nothing changed.
        val ui = if (isAlphaTranslucent) {
            //android6.0以后可以对状态栏文字颜色和图标进行修改
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return
            }
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        val decorView = window.decorView
        decorView.systemUiVisibility = ui
    }
}

fun Context.callPhone(phoneNumber: String?) {
    try {
        // ACTION_DIAL opens the dialer with the number filled in and places no call. The new-task
        // flag lets this run from a context that is not an activity.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    } catch (e: Exception) {
        // Any failure to start the dialer shows a warning toast instead of crashing.
        ToastFacade.showWarning(getString(R.string.wrong_tele_number))
    }
}

private fun setMeizuStatusBarDarkIcon(tranlucent: Boolean, activity: Activity) {
    val window = activity.window
    val lp = window.attributes
    try {
        val instance = Class.forName("android.view.WindowManager\$LayoutParams")
        val darkFlag = instance.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
        val bit = darkFlag.getInt(lp)
        val meizuFlags =
            instance.getDeclaredField("meizuFlags")
        meizuFlags.isAccessible = true
        var value = meizuFlags.getInt(lp)
        // True sets the dark-icon bit in the flags; false clears only that bit and keeps the rest.
        if (tranlucent) {
            value = value or bit
        } else {
            value = value and bit.inv()
        }
        meizuFlags.set(lp, value)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun hasSmartBar(): Boolean {
    try {
        val method = Build::class.java.getMethod("hasSmartBar")
        // getMethod throws when the method is absent, so reaching this line means it exists and
        // the result is true.
        return method != null
    } catch (e: Exception) {
    }
    return false
}

fun isMiuiRom(): Boolean {
    try {
        val properties = Properties()
        FileInputStream(File(Environment.getRootDirectory(), "build.prop")).use { properties.load(it) }
        // Any one of the three properties marks the ROM as MIUI, and an unreadable file counts as
        // not MIUI.
        if (properties.getProperty("ro.miui.ui.version.code", null) == null
                && properties.getProperty("ro.miui.ui.version.name", null) == null
                && properties.getProperty("ro.miui.internal.storage", null) == null) {
            return false
        }
        return true
    } catch (e: IOException) {
    }
    return false
}

@SuppressLint("PrivateApi")
private fun setMiuiStatusBarDarkIcon(darkIcon: Boolean, activity: Activity) {
    val clazz = activity.window.javaClass
    try {
        var darkModeFlag = 0
        val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
        val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
        darkModeFlag = field.getInt(layoutParams)
        val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
        if (darkIcon) {
            // setExtraFlags takes a value and a mask: passing the flag as the value sets it, and
            // passing 0 clears it.
            extraFlagField.invoke(activity.window, darkModeFlag, darkModeFlag)//状态栏透明且黑色字体
        } else {
            extraFlagField.invoke(activity.window, 0, darkModeFlag)//清除黑色字体
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
