/*
 * Entry point for permission handling. requestPermissions starts a request by adding a tagged
 * PermissionFragment to the activity, which reports through the given callback. openAppSettings
 * opens this app's system details screen.
 */
package com.evrario.lib.androidx.permission

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.FragmentActivity

object SFPermission {

    enum class SFPermissionType {
        Camera,
        Photo,
        Write,
        Read,
        ReadWrite,
        PhoneState,
        Location,
        Notification,
        GPS,
        Bluetooth,
        FloatWindow
    }

    fun openAppSettings(fragmentActivity: FragmentActivity) {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package-scheme URI built from the activity's package name selects which app's
        // details page opens.
        val uri: Uri = Uri.fromParts("package", fragmentActivity.packageName, null)
        intent.data = uri
        fragmentActivity.startActivity(intent)
    }

    fun requestPermissions(
        fragment: FragmentActivity,
        permissions: List<String>,
        delegateRst: (PermissionResult) -> Unit
    ) {
        val tag = PermissionFragment::class.java.name
        // Only one request runs per activity. While a fragment with this tag is present, a new
        // call returns and its callback is never invoked.
        if (null != fragment.supportFragmentManager.findFragmentByTag(tag)) {
            return
        }

        val permissionFragment = PermissionFragment()
        // The permissions and callback are set before the fragment is added, so they are in place
        // when its onStart runs the check.
        permissionFragment.permissions.addAll(permissions)
        permissionFragment.callback = delegateRst
        val transaction = fragment.supportFragmentManager.beginTransaction()
        transaction.add(permissionFragment, tag)
        transaction.commit()
    }
}
