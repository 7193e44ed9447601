/*
 * Runs one permission request that covers two kinds of types. Runtime types are expanded through
 * permissionGroupMap into Android permissions and requested by a headless PermissionFragment.
 * Special types (notification, GPS, Bluetooth, overlay) are checked against system state and, when
 * they are off, sent to a dialog or a requester. requestPermissions resets the shared lists,
 * splits the types and starts the runtime step; that step's result handler moves on to the special
 * step when special types exist. The two idle flags track which step is still pending, and the
 * special step delivers a result only when both are true, merging denied runtime types with denied
 * special types. All state lives in this singleton, so a new call clears lists that a pending
 * request still reads.
 */
package com.evrario.lib_androidx_permission2

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity

import com.evrario.lib_androidx_permission2.fragment.MultiSpecialPermissionDialog
import com.evrario.lib_androidx_permission2.fragment.PermissionFragment

import app.base.BaseApplication

import java.util.ArrayList

object SFPermissionImpl {
    /**
     * 使用的权限列表
     */
    private val requestedPermissions = mutableListOf<String>()
    /**
     * Requested runtime types in call order, used to map denied Android permissions back to types.
     * A type passed twice is stored twice.
     */
    private val runtimePermissionTypes = mutableListOf<SFPermissionType>()
    /**
     * Special types, which are checked only after the runtime step or when no runtime permission
     * was requested.
     */
    private val specialPermissionTypes = mutableListOf<SFPermissionType>()

    /**
     * Set when one special type is handed to SpecialPermissionRequester with a front callback. The
     * callback acts only while this is true and then clears it, so its re-check and result happen
     * once per request.
     */
    private var specialRequestInProgress = false

    /**
     * 处理状态
     */
    private var runtimeRequestIdle = true
    /**
     * Each step sets its flag to false before it starts and back to true when it ends. The special
     * step only reports a result when both flags are true.
     */
    private var specialRequestIdle = true

    /**
     * Filled from the latest PermissionFragment result. computeDeniedPermissionTypes reads
     * deniedPermissions, so special-step results include runtime denials from that same result.
     */
    private var grantedPermissions = listOf<String>()
    private var deniedPermissions = listOf<String>()

    /**
     * 各权限类型所对应的Android权限列表
     */
    private val permissionGroupMap = hashMapOf(
        SFPermissionType.Camera to listOf(
            Manifest.permission.CAMERA
        ),
        SFPermissionType.Photo to listOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ),
        SFPermissionType.ReadWrite to listOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ),
        SFPermissionType.PhoneState to listOf(
            Manifest.permission.READ_PHONE_STATE
        ),
        SFPermissionType.Location to listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    )

    /**
     * Maps each denied Android permission to every requested runtime type whose group contains
     * it, adding each type once. Example: types [Camera, Photo] with CAMERA denied gives [Camera,
     * Photo].
     */
    private fun computeDeniedPermissionTypes() = ArrayList<SFPermissionType>().apply {
        for (deniedPermission in deniedPermissions) {
            for (permissionType in runtimePermissionTypes) {
                if (permissionGroupMap[permissionType]?.contains(deniedPermission) == true) {
                    if (!contains(permissionType)) add(permissionType)
                }
            }
        }
    }

    /**
     * Returns the special types whose system state is currently off. A type that passes its check,
     * or any type outside the four handled ones, is skipped by continue. Example: [GPS, Bluetooth]
     * with GPS on and Bluetooth off gives [Bluetooth].
     */
    private fun collectUngrantedSpecialTypes(activity: FragmentActivity) = ArrayList<SFPermissionType>().apply {
        for (specialType in specialPermissionTypes) {
            when (specialType) {
                SFPermissionType.Notification -> {
                    if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) continue
                }
                SFPermissionType.GPS -> {
                    val locationManager =
                        activity.getSystemService(Activity.LOCATION_SERVICE) as LocationManager
                    val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    if (gpsEnabled) continue
                }
                SFPermissionType.Bluetooth -> {
                    // A device without a default adapter yields null, and that counts as not
                    // enabled.
                    if (BluetoothAdapter.getDefaultAdapter()?.isEnabled == true) continue
                }
                SFPermissionType.FloatWindow -> {
                    // Below API level M the overlay is always counted as allowed.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) continue
                }
                else -> continue
            }

            add(specialType)
        }
    }

    private fun requestRuntimePermissions(
        activity: FragmentActivity,
        deniedNoticeCallback: ((() -> Unit, List<String>) -> Unit)?,
        resultCallback: (PermissionResult) -> Unit
    ) {
        // If a fragment with this tag is already attached, this returns without ever calling
        // resultCallback.
        if (activity.supportFragmentManager.findFragmentByTag(PermissionFragment::class.java.name) != null) return

        val permissionFragment = PermissionFragment()
        // A copy is passed, so a later clear() of requestedPermissions does not change the list
        // the fragment holds.
        permissionFragment.permissions = requestedPermissions.toMutableList()
        // runtimeRequestIdle is set back to true before the special step runs, because that step
        // reports only when both flags are true.
        permissionFragment.onResult = { granted, denied ->
            grantedPermissions = granted
            deniedPermissions = denied

            runtimeRequestIdle = true

            if (specialPermissionTypes.isNotEmpty()) {
                specialRequestIdle = false
                requestSpecialPermissions(activity, resultCallback)
            } else {
                // Example: three permissions requested and three granted with none denied gives
                // Granted; any denial gives Denied with the matching types.
                if (granted.size == requestedPermissions.size && denied.isEmpty()) {
                    resultCallback(PermissionResult.Granted)
                } else {
                    resultCallback(PermissionResult.Denied(computeDeniedPermissionTypes()))
                }
            }
        }
        permissionFragment.onRationale = deniedNoticeCallback

        activity.supportFragmentManager.beginTransaction().apply {
            add(permissionFragment, PermissionFragment::class.java.name)
            // commitAllowingStateLoss lets the fragment be added even after the activity's state
            // has been saved.
            commitAllowingStateLoss()
        }
    }

    private fun requestSpecialPermissions(
        activity: FragmentActivity,
        resultCallback: (PermissionResult) -> Unit
    ) {
        val noAuthorizedSpecialPermissions = collectUngrantedSpecialTypes(activity)

        if (noAuthorizedSpecialPermissions.isNotEmpty()) {
            // Two or more missing special types go to one multi-permission dialog; a single one is
            // handled directly below.
            if (noAuthorizedSpecialPermissions.size > 1) {
                // A dialog that is already showing makes this return without calling
                // resultCallback.
                if (activity.supportFragmentManager.findFragmentByTag(MultiSpecialPermissionDialog::class.java.name) != null) return

                val specialPermissionDialog = MultiSpecialPermissionDialog()
                specialPermissionDialog.permissions = noAuthorizedSpecialPermissions
                // The dialog reports the types that are still denied, and these are appended after
                // the runtime denials. An empty merged list means Granted.
                specialPermissionDialog.confirmCallback = { reallyDeniedPermissions ->
                    specialRequestIdle = true

                    if (runtimeRequestIdle && specialRequestIdle) {
                        val deniedPermissionTypes = computeDeniedPermissionTypes().apply {
                            addAll(reallyDeniedPermissions)
                        }
                        if (deniedPermissionTypes.isEmpty()) resultCallback(PermissionResult.Granted)
                        else resultCallback(PermissionResult.Denied(deniedPermissionTypes))
                    }
                }

                activity.supportFragmentManager.beginTransaction().apply {
                    add(
                        specialPermissionDialog,
                        MultiSpecialPermissionDialog::class.java.name
                    )
                    commitAllowingStateLoss()
                }
            } else {
                // Bluetooth alone opens no UI here: the result comes at once from
                // BluetoothState.isEnabled().
                if (noAuthorizedSpecialPermissions[0] == SFPermissionType.Bluetooth) {
                    val bluetoothEnabled = BluetoothState.isEnabled()
                    specialRequestIdle = true
                    if (runtimeRequestIdle && specialRequestIdle) {
                        val deniedPermissionTypes = computeDeniedPermissionTypes()
                        if (!bluetoothEnabled) deniedPermissionTypes.add(SFPermissionType.Bluetooth)
                        if (deniedPermissionTypes.isEmpty()) resultCallback(PermissionResult.Granted)
                        else resultCallback(PermissionResult.Denied(deniedPermissionTypes))
                    }
                } else {
                    // The first lambda treats the type as denied and reports at once. The second
                    // marks the request as in progress and registers a front callback that checks
                    // the state again.
                    SpecialPermissionRequester.request(
                        activity,
                        noAuthorizedSpecialPermissions[0],
                        {
                            specialRequestIdle = true
                            if (runtimeRequestIdle && specialRequestIdle) {
                                val deniedPermissionTypes =
                                    computeDeniedPermissionTypes().apply {
                                        add(noAuthorizedSpecialPermissions[0])
                                    }
                                resultCallback(PermissionResult.Denied(deniedPermissionTypes))
                            }
                        },
                        {
                            specialRequestInProgress = true
                            // 注册回调，回调时重新检查该特殊权限是否已开启
                            BaseApplication.instance.addFrontCallback("permission2" to {
                                if (specialRequestInProgress) {
                                    val activitySpecialPermission: Boolean
                                    when (noAuthorizedSpecialPermissions[0]) {
                                        SFPermissionType.Notification -> {
                                            activitySpecialPermission =
                                                NotificationManagerCompat.from(activity).areNotificationsEnabled()
                                        }
                                        SFPermissionType.GPS -> {
                                            val locationManager =
                                                activity.getSystemService(Activity.LOCATION_SERVICE) as LocationManager
                                            activitySpecialPermission =
                                                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                        }
                                        SFPermissionType.Bluetooth -> {
                                            activitySpecialPermission =
                                                BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
                                        }
                                        SFPermissionType.FloatWindow -> {
                                            activitySpecialPermission =
                                                Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(
                                                    activity
                                                )
                                        }
                                        else -> {
                                            // Any other type counts as not granted.
                                            activitySpecialPermission = false
                                        }
                                    }

                                    specialRequestIdle = true
                                    if (runtimeRequestIdle && specialRequestIdle) {
                                        val deniedPermissionTypes = computeDeniedPermissionTypes()
                                        if (!activitySpecialPermission) {
                                            deniedPermissionTypes.add(
                                                noAuthorizedSpecialPermissions[0]
                                            )
                                        }
                                        if (deniedPermissionTypes.isEmpty()) {
                                            resultCallback(PermissionResult.Granted)
                                        } else {
                                            resultCallback(PermissionResult.Denied(deniedPermissionTypes))
                                        }
                                    }

                                    // Cleared so that later invocations of this callback do
                                    // nothing until another request sets the flag again.
                                    specialRequestInProgress = false
                                }
                            })
                        })
                }
            }

        } else {
            // Every special type is already on, so the result depends only on the runtime denials.
            specialRequestIdle = true
            if (runtimeRequestIdle && specialRequestIdle) {
                val deniedPermissionTypes = computeDeniedPermissionTypes()
                if (deniedPermissionTypes.isNotEmpty()) {
                    resultCallback(PermissionResult.Denied(deniedPermissionTypes))
                } else resultCallback(PermissionResult.Granted)
            }
        }
    }

    fun requestPermissions(
        activity: FragmentActivity,
        permissionTypes: List<SFPermissionType>,
        resultCallback: (PermissionResult) -> Unit,
        deniedNoticeCallback: ((() -> Unit, List<String>) -> Unit)?
    ) {
        // An empty list only logs and returns, and resultCallback is never called.
        if (permissionTypes.isEmpty()) {
            Log.d("SFPermission2", "你传了个空的进来要干啥")
            return
        }
        // Clears the lists filled by the previous call. The idle flags are not reset here.
        requestedPermissions.clear()
        runtimePermissionTypes.clear()
        specialPermissionTypes.clear()

        for (permissionType in permissionTypes) {
            when (permissionType) {
                SFPermissionType.Camera, SFPermissionType.Photo,
                SFPermissionType.ReadWrite, SFPermissionType.PhoneState,
                SFPermissionType.Location -> {
                    permissionGroupMap[permissionType]?.let {
                        for (permission in it) {
                            // Permissions shared between groups are added once. Example: [Camera,
                            // Photo] gives CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE.
                            if (!requestedPermissions.contains(permission)) {
                                requestedPermissions.add(permission)
                            }
                        }
                    }

                    runtimePermissionTypes.add(permissionType)
                }
                SFPermissionType.Notification, SFPermissionType.GPS,
                SFPermissionType.Bluetooth, SFPermissionType.FloatWindow -> {
                    specialPermissionTypes.add(permissionType)
                }
                else -> {
                }
            }
        }

        // The runtime step runs first. If no runtime permissions were requested, the special step
        // starts directly. If neither list has entries, nothing is requested and no callback
        // fires.
        if (requestedPermissions.isNotEmpty()) {
            runtimeRequestIdle = false

            requestRuntimePermissions(activity, deniedNoticeCallback, resultCallback)
        } else if (specialPermissionTypes.isNotEmpty()) {
            specialRequestIdle = false
            requestSpecialPermissions(activity, resultCallback)
        }
    }
}
