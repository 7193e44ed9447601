/*
 * Checks the location permissions. When any is missing, it wraps the missing ones in a
 * PermissionDenial and hands that to a Callback with a title string and the caller's message. The
 * callback can then open settingsIntent, the app's system details page.
 */
package com.evrario.extmse.driver.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import app.toast.ToastFacade
import com.evrario.extmse.driver.R

/** The location permissions the app still lacks, and the settings screen where they are granted. */
class PermissionDenial(private val context: Context, val permissions: List<String>) {

    interface Callback {
        fun onDenied(denial: PermissionDenial?, tile: String?, message: String?)
    }

    /**
     * The package URI makes the details page show this app.
     */
    fun settingsIntent(): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))

    companion object {
        // From Android 10 (Q), background location is a separate permission, so it is checked
        // alongside fine location.
        private val LOCATION = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        else
            listOf(Manifest.permission.ACCESS_FINE_LOCATION)

        /** Hands the missing location permissions to the callback with the message, or says that none is missing. */
        @JvmStatic
        fun showSettingsDialog(activity: Activity, message: String, callback: Callback) {
            // Only the permissions not granted are kept: if fine location is granted and
            // background is denied, the list holds one item.
            val missing = LOCATION.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
            if (missing.isEmpty()) {
                ToastFacade.showSuccess(activity.getString(R.string.location_permission_granted))
            } else {
                callback.onDenied(PermissionDenial(activity, missing), activity.getString(R.string.location_permission_check), message)
            }
        }
    }
}
