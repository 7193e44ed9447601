/*
 * Runs a runtime permission request that has no UI of its own. onCreate splits permissions into
 * granted and denied, asks the system only for the denied ones, and reports the outcome through
 * onGranted before the fragment removes itself. Callers must set permissions, onGranted and
 * optionally onRationale before the fragment is created, since onCreate reads them at once. When
 * some permissions stay denied, PermissionDialogHelper shows a dialog. If the user chooses to open
 * settings, resumeCheck is set and the next onStart re-reads every permission and reports that
 * result instead. grantedPermissions and deniedPermissions are refilled by classifyPermissions and
 * shared by every step.
 */
package com.evrario.lib_androidx_permission2.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.evrario.lib_androidx_permission2.PermissionDialogHelper
import com.evrario.lib_androidx_permission2.SFPermissionType

class PermissionRequestFragment : Fragment() {

    //    需申请的（包括已申请的）权限列表
    var permissions: MutableList<String> = ArrayList()
    /**
     * Receives the granted and denied permission names. It is called once per finished flow, right
     * before the fragment removes itself.
     */
    var onGranted: ((grantedPermissions: List<String>, deniedPermissions: List<String>) -> Unit)? = null
    /**
     * Used only when it is set and the system says a rationale should be shown for any denied
     * permission. It receives an apply function that starts the request, and until apply is
     * invoked the fragment stays attached and nothing is reported.
     */
    var onRationale: ((apply: () -> Unit, deniedPermissions: List<String>) -> Unit)? = null

    //    需检测的权限结果
    private var resumeCheck = false
    private val grantedPermissions = ArrayList<String>()
    private val deniedPermissions = ArrayList<String>()
    /**
     * The granted list starts with what classifyPermissions already found granted and then adds
     * names from this result, so only names from the result can end up denied. For example, with
     * CAMERA granted earlier and a request for fine and coarse location returning GRANTED and
     * DENIED, granted becomes [CAMERA, ACCESS_FINE_LOCATION] and denied becomes
     * [ACCESS_COARSE_LOCATION].
     */
    private fun handlePermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == AndPermissionRequestCode) {
            val finalGrantedPermissions = ArrayList<String>().apply {
                addAll(grantedPermissions)
            }
            val finalDeniedPermissions = ArrayList<String>()
            permissions.forEach { permission ->
                val resultIndex = grantResults.indices.firstOrNull {
                    permissions[it] == permission
                }
                if (resultIndex != null && grantResults[resultIndex] == PackageManager.PERMISSION_GRANTED) {
                    finalGrantedPermissions.add(permission)
                } else {
                    finalDeniedPermissions.add(permission)
                }
            }
            if (finalDeniedPermissions.isNotEmpty()) {
                // Maps denied names to dialog types, one entry per type. Denying both location
                // permissions adds Location only once, because takeIf yields null when the type is
                // already present. Names without a mapping stay in finalDenied but add nothing to
                // this list.
                val deniedMultiSpecialPermissions = ArrayList<SFPermissionType>()
                finalDeniedPermissions.forEach { item ->
                    val permissionType = when (item) {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        -> SFPermissionType.Location.takeIf {
                            !deniedMultiSpecialPermissions.contains(it)
                        }
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        -> SFPermissionType.ReadWrite.takeIf {
                            !deniedMultiSpecialPermissions.contains(it)
                        }
                        Manifest.permission.READ_PHONE_STATE -> SFPermissionType.PhoneState.takeIf {
                            !deniedMultiSpecialPermissions.contains(it)
                        }
                        Manifest.permission.CAMERA -> SFPermissionType.Camera.takeIf {
                            !deniedMultiSpecialPermissions.contains(it)
                        }
                        else -> null
                    }
                    permissionType?.let {
                        deniedMultiSpecialPermissions.add(it)
                    }
                }
                // Choosing to open settings only sets resumeCheck and leaves the fragment
                // attached, so onStart does the reporting later. Cancelling reports this result at
                // once.
                PermissionDialogHelper.showPermissionsDeniedDialog(
                    fragmentActivity = requireActivity(), permissionTypes = deniedMultiSpecialPermissions,
                    toOpenPermissionCallback = {
                        resumeCheck = true
                    },
                    cancelOpenPermissionCallback = {
                        onGranted?.invoke(finalGrantedPermissions, finalDeniedPermissions)
                        removeFromActivity()
                    },
                )
            } else {
                onGranted?.invoke(finalGrantedPermissions, finalDeniedPermissions)
                removeFromActivity()
            }
        }
    }

    /**
     * Uses the fragment-level request, so results come back to onRequestPermissionsResult on this
     * fragment.
     */
    private fun requestPermissionList(permissions: List<String>) =
        requestPermissions(permissions.toTypedArray(), AndPermissionRequestCode)

    /**
     * Rebuilds both lists from scratch on each call. Below API 23 every permission counts as
     * granted. Otherwise the check uses Context.checkSelfPermission when the app targets API 23 or
     * higher, and ContextCompat.checkSelfPermission when it targets lower.
     */
    private fun classifyPermissions() {
        deniedPermissions.clear()
        grantedPermissions.clear()
        val packageInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
        val targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion
        permissions.forEach { permission ->
            val isGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (targetSdkVersion >= Build.VERSION_CODES.M) {
                    requireContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                } else {
                    ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED
                }
            } else true
            if (isGranted)
                grantedPermissions.add(permission)
            else deniedPermissions.add(permission)
        }
    }

    private fun removeFromActivity() {
        requireActivity()
            .supportFragmentManager
            .beginTransaction()
            .remove(this@PermissionRequestFragment)
            .commit()
    }

    /**
     * When nothing is denied, reports a copy of the whole permissions list as granted and finishes
     * without any system request.
     */
    private fun requestDeniedPermissions() {
        if (deniedPermissions.isNotEmpty()) {
            onRationale?.let {
                if (deniedPermissions.any { name ->
                        shouldShowRequestPermissionRationale(name)
                    }) {
                    it.invoke({
                        requestPermissionList(deniedPermissions)
                    }, deniedPermissions)
                    return
                }
            }
            requestPermissionList(deniedPermissions)
        } else {
            onGranted?.invoke(permissions.toList(), emptyList())
            removeFromActivity()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        classifyPermissions()
        requestDeniedPermissions()
    }

    /**
     * Clears the request list and drops the callbacks, so the caller's lambdas are not held after
     * destruction.
     */
    override fun onDestroy() {
        permissions.clear()
        onGranted = null
        onRationale = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        handlePermissionResult(requestCode, permissions, grantResults)
    }

    /**
     * Acts only after the user chose to open settings from the denied dialog. It re-checks all
     * permissions, not just the denied ones, and passes the fragment's own lists to onGranted.
     */
    override fun onStart() {
        super.onStart()
        if (resumeCheck) {
            classifyPermissions()
            onGranted?.invoke(grantedPermissions, deniedPermissions)
            removeFromActivity()
        }
    }

    companion object {
        /**
         * Checked in handlePermissionResult, so results that carry any other request code are
         * ignored.
         */
        private const val AndPermissionRequestCode = 1018
    }
}
