/*
 * Wraps runtime permission checks and requests for storage, location and phone state, plus a
 * dialog shown when GPS is off. Requests go through SFPermission and report one Boolean that is
 * true only when no requested permission was denied. Every method that requests permissions or
 * shows a dialog casts the Context to FragmentActivity, so callers must pass an activity of that
 * type or the cast throws.
 */
package com.evrario.extmse.driver.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.lib.androidx.permission.SFPermission
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import app.resources.ResourceUtils

object PermissionUtils {


    private fun getStoragePermissions(): ArrayList<String> {
        return arrayListOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    private fun hasStoragePermissions(context: Context): Boolean {
        return hasPermissions(context, getStoragePermissions())
    }

    /**
     * Requests all five permissions each time without first checking which are already granted,
     * unlike requestStoragePermissions.
     */
    fun requestLocationAndStorage(context: Context, callback: ((hasAllPermissions: Boolean) -> Unit)?) {
        val permissions = arrayListOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
        )

        SFPermission.requestPermissions(context as FragmentActivity, permissions = permissions) {
            callback?.invoke(it.getDeniedPermissions().isEmpty())
        }
    }

    fun isGpsEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Reports only the GPS provider; network-based location is not considered.
        val isOpen: Boolean = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        Logger.log("GPS Open", "$isOpen")
        return isOpen
    }

    fun hasPermissions(context: Context, permissions: ArrayList<String>): Boolean {
        for (perm in permissions) {
            // Below API 23 permissions are granted at install, so the loop never returns false
            // there; an empty list also yields true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)) {
                return false
            }
        }
        return true
    }

    fun showGpsDisabledDialog(context: Context) {
        val builder = DialogHelper.createBuilder(context as FragmentActivity).apply {
            setMessage(ResourceUtils.getString(R.string.navigation_gps_disable))
        }

        builder.addButton(
            ButtonMessageWrapper(ResourceUtils.getString(R.string.cancel), ButtonStatus.Grey) {
                it.dismissAllowingStateLoss()
            }
        )
        builder.addButton(
            ButtonMessageWrapper(ResourceUtils.getString(R.string.go_to_settings), ButtonStatus.Default) {
                it.dismissAllowingStateLoss()
                // The dialog is dismissed first, then the app's system settings page is opened so
                // the user can change permissions there; Cancel only dismisses.
                SFPermission.openAppSettings(context as FragmentActivity)
            }
        )

        builder.build().showDialog()
    }

    fun requestStoragePermissions(context: Context, callback: ((hasAllPermissions: Boolean) -> Unit)?) {
        // When storage is already granted the callback runs synchronously with true and no prompt
        // is shown.
        if (hasStoragePermissions(context)) {
            callback?.invoke(true)
            return
        }

        SFPermission.requestPermissions(
            context as FragmentActivity, permissions = getStoragePermissions()) {
            callback?.invoke(it.getDeniedPermissions().isEmpty())
        }
    }
}
