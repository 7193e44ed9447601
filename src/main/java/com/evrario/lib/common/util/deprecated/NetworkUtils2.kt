package com.evrario.lib.common.util.deprecated

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils2 {
    /**
     * 当前网络类型：无网络为 "NONE"，WiFi 为 "WIFI"，移动网络为其制式名（如 "LTE"）
     */
    @Suppress("DEPRECATION")
    fun getNetworkTypeName(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = cm?.activeNetworkInfo
        return when {
            info == null || !info.isConnected -> "NONE"
            info.type == ConnectivityManager.TYPE_WIFI -> "WIFI"
            info.type == ConnectivityManager.TYPE_MOBILE && !info.subtypeName.isNullOrEmpty() -> info.subtypeName
            else -> info.typeName ?: "UNKNOWN"
        }
    }
}
