/*
 * Builds the header line sent with each upload by joining with "*" eight fields: app id, user
 * secret, "android", OS release, device model, app version name, latitude and longitude.
 */
package com.evrario.uatu2.model.commonlog

import android.os.Build
import com.evrario.uatu2.Uatu2

/**
 * 每次上报的公共头：应用、用户、设备、系统、应用版本与位置
 */
class Uatu2CommonLog(val lat: String, val lng: String) {

    fun format(): String {
        val app = Uatu2.application
        // The version becomes empty when the lookup throws or gives null, so the header always has
        // eight fields.
        val version = try {
            app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
        return listOf(Uatu2.config.appId, Uatu2.config.userSecret, "android", Build.VERSION.RELEASE,
            Build.MODEL, version, lat, lng).joinToString("*")
    }
}
