package com.evrario.extmse.driver.util

import android.os.Build

/**
 * Tells the phone maker's system build apart, for the status-bar handling that differs on them.
 */
object RomUtils {
    private fun maker(vararg names: String) = names.any { Build.MANUFACTURER.equals(it, ignoreCase = true) }

    fun isMiui() = maker("Xiaomi")

    fun isEmui() = maker("HUAWEI", "HONOR")

    fun isFlyme() = Build.DISPLAY.orEmpty().contains("flyme", ignoreCase = true)

    fun isOppo() = maker("OPPO")
}
