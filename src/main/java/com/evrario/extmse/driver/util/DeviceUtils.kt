/*
 * Laser bargun support requires a model name starting with HHT7 and not in the cached user's
 * exclusion list; with no cached user, nothing is excluded.
 */
package com.evrario.extmse.driver.util

import android.os.Build
import com.evrario.extmse.driver.cache.CacheManager

val deviceModel: String
    get() {
        return Build.MODEL
    }

val isSupportLaserBargun: Boolean
    get() {
        val noLaserBargunList = CacheManager.userInfo?.noLaserBargunList ?: emptyList()
        return deviceModel.startsWith("HHT7") && !noLaserBargunList.contains(deviceModel)
    }
