package com.evrario.extmse.driver.util

import android.content.res.Resources

/** This many dp in pixels of the device's screen, rounded. */
val Float.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
