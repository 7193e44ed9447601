package com.solrodor.ghostinmatrix.lib_android_shadow

import android.content.Context

/** Remembers the app's core service which the push and location parts keep running. */
object ShadowHelper {
    var serviceClass: Class<out CoreService>? = null
        private set

    fun register(context: Context, serviceClass: Class<out CoreService>) {
        this.serviceClass = serviceClass
    }
}
