/*
 * Runs one runtime permission request as a headless fragment. The caller fills permissions and
 * callback before adding it. onStart then splits the list into already granted and still needed,
 * and either reports at once or asks the system. The system's answer arrives in
 * onRequestPermissionsResult, which merges it with the earlier grants into a PermissionResult,
 * invokes the callback and removes the fragment. requestedPermissions doubles as the marker for a
 * request in flight.
 */
package com.evrario.lib.androidx.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class PermissionFragment : Fragment() {

    var permissions = ArrayList<String>()
    var callback: ((PermissionResult) -> Unit)? = null

    /**
     * Results carrying any other request code are ignored.
     */
    private val REQUEST_CODE = 1018
    /**
     * Permissions that checkAndRequest found already granted; they are merged into the granted
     * list when the system answers.
     */
    private val grantedPermissions = ArrayList<String>()
    /**
     * Permissions sent to the system and still awaiting an answer. While this list is non-empty,
     * onStart does not check again.
     */
    private val requestedPermissions = ArrayList<String>()

    /**
     * Kept from onAttach so removeSelf can reach the fragment manager; it is cleared in onDestroy.
     */
    private var activity: FragmentActivity? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The cast throws if the host activity is not a FragmentActivity.
        this.activity = activity as FragmentActivity
    }

    override fun onDestroy() {
        activity = null
        permissions.clear()
        callback = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 内部处理权限请求结果
     */
    private fun handleRequestResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Each requested permission lands in exactly one list. Example: CAMERA and LOCATION were
        // requested and the arrays hold only CAMERA as granted. Then granted is the earlier grants
        // plus CAMERA, and denied is LOCATION. Empty arrays put every requested permission in
        // denied.
        if (requestCode == REQUEST_CODE) {
            val granted = ArrayList<String>()
            granted.addAll(grantedPermissions)
            val denied = ArrayList<String>()
            requestedPermissions.forEach { requestedPermission ->
                var isGranted = false
                for (it in grantResults.indices) {
                    if (permissions[it] == requestedPermission) {
                        if (grantResults[it] == PackageManager.PERMISSION_GRANTED) {
                            granted.add(requestedPermission)
                        } else {
                            denied.add(requestedPermission)
                        }
                        // Marks the permission as found in the results, whatever its outcome; it
                        // does not mean granted.
                        isGranted = true
                        break
                    }
                }
                if (!isGranted) {
                    denied.add(requestedPermission)
                }
            }
            // Clearing lets a later onStart run a fresh check.
            requestedPermissions.clear()

            val result = PermissionResult()
            result.addDeniedPermissions(denied)
            result.addGrantedPermissions(granted)
            callback?.invoke(result)
            removeSelf()
        }
    }

    /**
     * 检查权限状态。已经授予的权限放入grantedPermissions，未授予的权限，发起权限请求
     */
    private fun checkAndRequest(
        fragment: Fragment,
        context: Context,
        permissions: ArrayList<String>
    ) {

        // This local list shadows the field. The field is filled only once a system request is
        // actually needed.
        val requestedPermissions = ArrayList<String>()

        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion

        permissions.forEach { permission ->
            var denied = false
            // Below Android M there is no runtime check, so denied stays false and every
            // permission counts as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                val checkResult = if (targetSdkVersion >= Build.VERSION_CODES.M) {
                    context.checkSelfPermission(permission)
                } else {
                    ContextCompat.checkSelfPermission(context, permission)
                }
                if (checkResult != PackageManager.PERMISSION_GRANTED) {
                    denied = true
                }
            }
            if (denied) {
                requestedPermissions.add(permission)
            } else {
                grantedPermissions.add(permission)
            }
        }
        if (requestedPermissions.isNotEmpty()) {
            this.requestedPermissions.clear()
            this.requestedPermissions.addAll(requestedPermissions)
            fragment.requestPermissions(requestedPermissions.toTypedArray(), REQUEST_CODE)
        } else {
            val result = PermissionResult()
            result.addGrantedPermissions(permissions)
            callback?.invoke(result)
            removeSelf()
        }
    }

    private fun removeSelf() {
        // commit is asynchronous, so the fragment is removed after this call returns.
        activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commit()
    }

    override fun onStart() {
        super.onStart()
        // A request already waiting for its result is not sent again.
        if (requestedPermissions.isNotEmpty()) return
        // getActivity()!! throws if onStart runs while the fragment is detached.
        checkAndRequest(this, getActivity()!!, permissions)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The cast only changes the static type; the array's contents are passed on unchanged.
        handleRequestResult(requestCode, permissions as Array<String>, grantResults)
    }
}
