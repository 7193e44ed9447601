/*
 * Checks and requests runtime permissions for storage and navigation, and reports each result
 * through an optional Boolean callback. It can also show a dialog that leads to the app's settings
 * page, and it reports whether the GPS provider is on. The request paths cast the given Context to
 * FragmentActivity, so callers must pass one. Request results arrive later, through SFPermission's
 * delegateRst callback.
 */
package com.evrario.extmse.driver.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.util.Logger
import com.evrario.lib.androidx.permission.SFPermission
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import app.resources.ResourceUtils

object PermissionsUtil {
    private fun hasStoragePermissions(context: Context): Boolean {
        return hasAllPermissions(context, storagePermissions())
    }

    private fun storagePermissions(): ArrayList<String> {
        return arrayListOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Returns false at the first permission that is not granted. Below Android M the check is
     * skipped, so the result is always true, and an empty list also gives true.
     */
    fun hasAllPermissions(context: Context, permissions: ArrayList<String>): Boolean {
        permissions.forEach { permission ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false
        }
        return true
    }

    fun checkWriteExternalStoragePermissions(context: Context, onResult: ((result: Boolean) -> Unit)?) {
        // If everything is already granted, the callback fires at once with true and no prompt
        // appears.
        if (hasStoragePermissions(context)) {
            onResult?.invoke(true)
        } else {
            // The callback gets true only when the result's denied list is empty; for example,
            // read granted but write denied gives false.
            SFPermission.requestPermissions(context as FragmentActivity, storagePermissions(), delegateRst = {
                onResult?.invoke(it.getDeniedPermissions().isEmpty())
            })
        }

    }

    fun checkNavigationPermissions(context: Context, onResult: ((result: Boolean) -> Unit)?) {
        // All five permissions are requested without checking grants first, so every call goes
        // through SFPermission; the result is true only when none are denied.
        SFPermission.requestPermissions(context as FragmentActivity, arrayListOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE), delegateRst = {
            onResult?.invoke(it.getDeniedPermissions().isEmpty())
        })
    }

    fun readDeviceInfoAndWriteExternalStorageDialog(context: Context) {
        val builder = NXDialog.createConfirmBuilder(context as FragmentActivity)
        builder.setMessage(ResourceUtils.getString(R.string.navigation_gps_disable))
        builder.addButton(DialogButton(ResourceUtils.getString(R.string.cancel), DialogButtonType.Normal) {
            it.dismissAllowingStateLoss()
        })
        // The highlighted button closes the dialog and opens this app's settings page, while
        // Cancel only closes it.
        builder.addButton(DialogButton(ResourceUtils.getString(R.string.go_to_settings), DialogButtonType.Highlight) {
            it.dismissAllowingStateLoss()
            SFPermission.openAppSettings(context as FragmentActivity)
        })
        builder.build().show()
    }

    fun isGpsEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is checked, so other location providers being on does not make
        // this true.
        val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        Logger.log("GPS Open", gpsEnabled.toString())
        return gpsEnabled
    }
}
