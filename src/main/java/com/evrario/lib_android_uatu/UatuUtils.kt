/*
 * Reads the app label, version name and SIM carrier name from the application held by Uatu. Each
 * lookup returns an empty string when it fails. It also defines the separator used when log lists
 * are joined.
 */
package com.evrario.lib_android_uatu

import android.content.Context
import android.telephony.TelephonyManager

object UatuUtils {
    /**
     * Used by joinLogListToString to separate log entries.
     */
    const val LOG_SEPARATION = "||"

    fun getAppName(): String {
        var appName = ""
        val application = Uatu.application
        try {
            val labelRes = application.packageManager?.getPackageInfo(
                application.packageName,
                0
            )?.applicationInfo?.labelRes
            // A null labelRes becomes 0, and getString(0) throws a resource-not-found exception.
            // That exception is caught, so "" is returned, as it is for a label given as a plain
            // string.
            appName = application.resources.getString(labelRes ?: 0) ?: ""
        } catch (e: Exception) {
        }
        return appName
    }

    fun getAppVersionName(): String {
        var versionName = ""
        val application = Uatu.application
        try {
            versionName = application.packageManager?.getPackageInfo(
                application.packageName,
                0
            )?.versionName ?: ""
        } catch (e: Exception) {
        }
        return versionName
    }

    /**
     * Matches the SIM operator code against a fixed table. An unlisted code, a missing SIM (an
     * empty operator string) or any exception gives "".
     */
    val Context.carrierName: String
        get() {
            try {
                val telephonyManager = Uatu.application.getSystemService(
                    Context.TELEPHONY_SERVICE
                ) as TelephonyManager
                //通过telephonyManager获取运营商,注意运营商是SIM卡内置的数据(SIM卡中的IMSI前5位或6位(因运营商而异)来识别移动运营商。
                val operator = telephonyManager.simOperator
                if (operator != null) {
                    when (operator) {
                        "46000", "46002", "46007" -> return "中国移动"
                        "46001" -> return "中国联通"
                        "46003" -> return "中国电信"
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

    fun testLog(msg: String) {
    }
}
