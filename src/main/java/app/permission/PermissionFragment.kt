/*
 * A headless fragment that checks a list of runtime permissions, asks the system for the missing
 * ones, reports one PermissionResult through callback and then removes itself. Permissions are put
 * into pendingPermissions before the fragment is added. onStart runs the check, and the system's
 * answer arrives in onRequestPermissionsResult. deniedPermissions holds the request in flight.
 */
package app.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class PermissionFragment : Fragment() {

    /**
     * Exposes the live pending list, not a copy; PermissionRequester adds to it directly.
     */
    val permissions: ArrayList<String>
        get() = pendingPermissions

    private var activity: FragmentActivity? = null

    private val pendingPermissions = ArrayList<String>()

    private val grantedPermissions = ArrayList<String>()

    // Permissions that were not granted yet and have been handed to requestPermissions
    private val deniedPermissions = ArrayList<String>()

    var callback: ((PermissionResult) -> Unit)? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Kept so finish() can remove this fragment through the activity's fragment manager; the
        // cast throws if the host is not a FragmentActivity.
        this.activity = activity as FragmentActivity
    }

    override fun onDestroy() {
        this.activity = null
        this.pendingPermissions.clear()
        this.callback = null
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        onPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        super.onStart()
        // A request already waiting for its result is not sent again.
        if (deniedPermissions.isNotEmpty()) return
        // getActivity() throws here if the fragment is not attached.
        checkAndRequest(this, getActivity()!!, pendingPermissions)
    }

    private fun onPermissionResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // 1018 matches the code passed to requestPermissions below; results with other codes are
        // ignored. Each requested permission is granted or denied by its own entry. One with no
        // entry, as when an interrupted request returns empty arrays, counts as denied. E.g. for
        // the request [CAMERA, MIC] with only CAMERA granted, granted gains CAMERA and denied gets
        // MIC.
        if (requestCode == 1018) {
            val granted = ArrayList<String>()
            // Starts from the permissions that were already held when the check ran.
            granted.addAll(grantedPermissions)
            val denied = ArrayList<String>()
            for (deniedPermission in deniedPermissions) {
                var hasResults = false
                for (i in grantResults.indices) {
                    if (permissions[i] != deniedPermission) {
                        continue
                    }
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        granted.add(deniedPermission)
                    } else {
                        denied.add(deniedPermission)
                    }
                    hasResults = true
                    break
                }
                if (!hasResults) {
                    denied.add(deniedPermission)
                }
            }
            // Cleared before the callback, so a later onStart checks again instead of waiting.
            deniedPermissions.clear()
            callback?.run {
                this(
                    PermissionResult().apply {
                        addDenied(denied)
                        addGranted(granted)
                    }
                )
            }
            finish()
        }
    }

    private fun checkAndRequest(
        fragment: Fragment,
        context: Context,
        pendingPermissions: ArrayList<String>
    ) {
        val pendingRequestPermissions = ArrayList<String>()
        // The app's target SDK chooses between the framework check and ContextCompat's. Below API
        // 23 every permission goes straight to granted, because runtime permissions do not exist
        // there.
        val targetSdkVersion = context.packageManager
            .getPackageInfo(context.packageName, 0)
            .applicationInfo.targetSdkVersion
        // Recomputed on every check, so onPermissionResult merges only the latest granted set.
        grantedPermissions.clear()
        for (permission in pendingPermissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val hasPermission: Boolean
                hasPermission = if (targetSdkVersion >= Build.VERSION_CODES.M) {
                    context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                } else {
                    ContextCompat.checkSelfPermission(
                        context, permission
                    ) == PackageManager.PERMISSION_GRANTED
                }
                if (!hasPermission) {
                    pendingRequestPermissions.add(permission)
                    continue
                }
            }
            grantedPermissions.add(permission)
        }
        if (pendingRequestPermissions.isNotEmpty()) {
            deniedPermissions.clear()
            deniedPermissions.addAll(pendingRequestPermissions)
            fragment.requestPermissions(
                deniedPermissions.toTypedArray(),
                1018
            )
        } else {
            // Nothing is missing: every pending permission is reported as granted with an empty
            // denied list, and the fragment removes itself at once.
            callback?.run {
                this(
                    PermissionResult().apply {
                        addGranted(pendingPermissions)
                    }
                )
            }
            finish()
        }
    }

    private fun finish() {
        // Does nothing once detached, since onDestroy has already cleared activity.
        activity?.let {
            it.supportFragmentManager
                .beginTransaction()
                .remove(this)
                .commit()
        }
    }
}
