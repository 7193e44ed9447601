/*
 * Runs a runtime-permission check as a fragment with no view and reports the outcome through
 * callbacks before removing itself. onCreate calls collectPermissions to split permissions into
 * granted and denied, then checkAndRequest either reports at once, hands off to onRationale, or
 * asks the system with request code 1018. onRequestPermissionsResult combines the results, and if
 * anything is still denied it shows a dialog listing the affected permission groups. If that
 * dialog's second action is chosen, the fragment stays attached and onStart re-checks and reports
 * when the user returns. permissions and the callbacks must be set before the fragment is added,
 * because onCreate reads them.
 */
package com.evrario.lib_androidx_permission2.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import com.evrario.lib_androidx_permission2.PermissionDialogHelper
import com.evrario.lib_androidx_permission2.SFPermissionType

class PermissionFragment : Fragment() {
    var permissions = mutableListOf<String>()
    /**
     * The first list holds granted permissions and the second holds denied ones.
     */
    var onResult: ((List<String>, List<String>) -> Unit)? = null
    /**
     * Receives a function that launches the system request, plus the denied list; nothing is
     * requested until the caller invokes that function.
     */
    var onRationale: ((() -> Unit, List<String>) -> Unit)? = null
    private val granted = ArrayList<String>()
    private val denied = ArrayList<String>()
    /**
     * Set only by the denied dialog's second action; it makes the next onStart re-check and
     * finish.
     */
    private var resumeRequested = false

    private fun collectPermissions() {
        denied.clear()
        granted.clear()
        val packageManager = requireContext().packageManager
        // The target SDK decides which check API is used below.
        val applicationInfo = packageManager.getPackageInfo(requireContext().packageName, 0).applicationInfo
        val targetSdkVersion = applicationInfo.targetSdkVersion
        permissions.forEach {
            // Below API 23 permissions are granted at install, so every entry counts as granted.
            // Apps targeting below API 23 take the PermissionChecker path instead.
            val isGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val result =
                    if (targetSdkVersion >= Build.VERSION_CODES.M) requireContext().checkSelfPermission(it)
                    else PermissionChecker.checkSelfPermission(requireContext(), it)
                result == PackageManager.PERMISSION_GRANTED
            } else {
                true
            }
            if (!isGranted) {
                denied.add(it)
            } else {
                granted.add(it)
            }
        }
    }

    private fun removeFromActivity() {
        requireActivity().supportFragmentManager.beginTransaction().let {
            it.remove(this)
            it.commitAllowingStateLoss()
        }
    }

    private fun requestSystemPermissions(list: List<String>) {
        // Requests only the denied subset. Code 1018 is the only code onRequestPermissionsResult
        // handles.
        requestPermissions(list.toTypedArray(), 1018)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 1018) {
            val markedGranted = ArrayList<String>()
            // Starts from the permissions that were already granted, so the reported granted list
            // covers the whole original set, not just this request.
            markedGranted.addAll(granted)
            val markedDenied = ArrayList<String>()
            // For each returned name, a linear search looks for its matching result. A name with
            // no result, for example when grantResults is shorter than permissions, counts as
            // denied.
            permissions.forEachIndexed { _, permission ->
                var flag = false
                for (index in grantResults.indices) {
                    val result = grantResults[index]
                    val name = permissions[index]
                    if (name == permission) {
                        flag = true
                        if (result == PackageManager.PERMISSION_GRANTED) markedGranted.add(permission)
                        else markedDenied.add(permission)
                        break
                    }
                }
                if (!flag) {
                    markedDenied.add(permission)
                }
            }
            if (markedDenied.isNotEmpty()) {
                // Maps denied names onto groups, so both storage permissions become a single
                // ReadWrite entry. Names outside these four groups add nothing, so this list can
                // be empty even when markedDenied is not.
                val permissionTypes = ArrayList<SFPermissionType>()
                markedDenied.forEach {
                    when (it) {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE -> {
                            if (!permissionTypes.contains(SFPermissionType.ReadWrite))
                                permissionTypes.add(SFPermissionType.ReadWrite)
                        }
                        Manifest.permission.CAMERA -> {
                            if (!permissionTypes.contains(SFPermissionType.Camera))
                                permissionTypes.add(SFPermissionType.Camera)
                        }
                        Manifest.permission.READ_PHONE_STATE -> {
                            if (!permissionTypes.contains(SFPermissionType.PhoneState))
                                permissionTypes.add(SFPermissionType.PhoneState)
                        }
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION -> {
                            if (!permissionTypes.contains(SFPermissionType.Location))
                                permissionTypes.add(SFPermissionType.Location)
                        }
                    }
                }
                // The first action reports and removes the fragment. The second action only sets
                // resumeRequested and leaves the fragment attached for the onStart re-check.
                PermissionDialogHelper.showPermissionsDeniedDialog(requireActivity(), permissionTypes, {
                    onResult?.invoke(markedGranted, markedDenied)
                    removeFromActivity()
                }, {
                    resumeRequested = true
                })
            } else {
                onResult?.invoke(markedGranted, markedDenied)
                removeFromActivity()
            }
        }
    }

    private fun checkAndRequest() {
        if (denied.isNotEmpty()) {
            // onRationale is used only when it is set and at least one denied permission wants a
            // rationale; otherwise the request goes out directly.
            if (onRationale != null && denied.any { shouldShowRequestPermissionRationale(it) }) {
                onRationale?.invoke({ requestSystemPermissions(denied) }, denied)
            } else {
                requestSystemPermissions(denied)
            }
        } else {
            // Nothing was denied, so the full list is reported as granted with an empty denied
            // list.
            onResult?.invoke(permissions.toList(), listOf())
            removeFromActivity()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        collectPermissions()
        checkAndRequest()
    }

    override fun onDestroy() {
        // Drops the list and callbacks so no result is delivered after the fragment is destroyed.
        permissions.clear()
        onResult = null
        onRationale = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Re-check the permissions when coming back after the user was sent to change them
    override fun onStart() {
        super.onStart()
        // onStart also runs on the first start, but resumeRequested is false then, so nothing
        // happens. After the settings round trip, the freshly collected lists are passed directly
        // to onResult.
        if (resumeRequested) {
            collectPermissions()
            onResult?.invoke(granted, denied)
            removeFromActivity()
        }
    }
}
