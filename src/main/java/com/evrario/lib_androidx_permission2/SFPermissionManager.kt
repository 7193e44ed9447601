/*
 * Requests a mix of Android runtime permissions and device switches (notifications, GPS,
 * Bluetooth, overlay drawing) for a FragmentActivity and reports one combined PermissionResult.
 * requestPermissions sorts the requested types into runtime types, whose permission strings go to
 * a headless PermissionRequestFragment, and special types, whose on/off state is checked
 * afterwards. The runtime outcome is stored in this singleton's fields. handleSpecialTypes then
 * checks the switches, prompts through a dialog fragment or a settings dialog, and merges the
 * denied runtime types with the still-disabled special types. Because the object keeps state
 * between calls, every new request clears the lists left by the previous one.
 */
package com.evrario.lib_androidx_permission2

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import app.base.BaseApplication
import com.evrario.lib_androidx_permission2.fragment.PermissionDialogFragment
import com.evrario.lib_androidx_permission2.fragment.PermissionRequestFragment

/**
 * AndroidX库同封装的权限请求管理工具
 *
 */
object SFPermissionManager {

    /**
     * 是否正在等待结果(包括进入到权限界面等待权限开启 或 点击弹框相应的按钮再进入系统界面开启button的弹框)
     */
    private var settingsPending: Boolean = false

    //需要请求运行时权限的多个type所对应的权限字符串
    private val permissionStrings = ArrayList<String>()
    //需要请求运行时权限的多个type
    private val runtimeTypes = ArrayList<SFPermissionType>()
    //需要做状态判定的权限type
    private val specialTypes = ArrayList<SFPermissionType>()
    //以下判别用以控制权限弹框顺序，保证运行时权限提示先于其它类型权限提示
    private var runtimeCheckEnabled = true
    /**
     * Each flag is set false when its phase starts and true when that phase ends, and
     * resultCallback is invoked only where both read true.
     */
    private var specialCheckEnabled = true

    private var grantedPermissions:List<String> = emptyList()
    /**
     * Filled from the request fragment's result and read by collectDeniedTypes. A later request
     * with only special types keeps the old strings, but runtimeTypes is cleared by then, so they
     * map to no type.
     */
    private var deniedPermissions: List<String> = emptyList()

    //将type转换为所需的permission系统权限字符串
    private val permissionsByType = hashMapOf(
        SFPermissionType.Camera to listOf(Manifest.permission.CAMERA),
        SFPermissionType.Photo to listOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ),
        SFPermissionType.ReadWrite to listOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ),
        SFPermissionType.PhoneState to listOf(Manifest.permission.READ_PHONE_STATE),
        SFPermissionType.Location to listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    )

    /**
     * Returns a fresh list on each call, in the order types first match, so callers can append
     * disabled special types to it without touching shared state.
     */
    private fun collectDeniedTypes(): ArrayList<SFPermissionType> {
        val deniedTypes = ArrayList<SFPermissionType>()
        // A permission can belong to several types, for example CAMERA is in both Camera and
        // Photo. Each denied string is credited to every matching type in runtimeTypes, so a
        // request for [Camera, Photo] with CAMERA denied reports both Camera and Photo.
        for (perm in deniedPermissions) {
            for (t in runtimeTypes) {
                val list = permissionsByType[t]
                if (list != null && list.contains(perm)) {
                    if (!deniedTypes.contains(t)) deniedTypes.add(t)
                }
            }
        }
        return deniedTypes
    }

    /**
     * Reads the current state of each requested special type and returns the ones that are off, in
     * request order; any other type in specialTypes is ignored.
     */
    private fun collectDisabledTypes(activity: FragmentActivity): ArrayList<SFPermissionType> {
        val disabledTypes = ArrayList<SFPermissionType>()
        for (t in specialTypes) {
            when (t) {
                SFPermissionType.Notification -> {
                    if (!NotificationManagerCompat.from(activity)
                            .areNotificationsEnabled()
                    ) {
                        disabledTypes.add(t)
                    }
                }

                SFPermissionType.GPS -> {
                    val lm = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        disabledTypes.add(t)
                    }
                }

                SFPermissionType.Bluetooth -> {
                    val ba = BluetoothAdapter.getDefaultAdapter()
                    // A device with no default adapter counts as disabled.
                    if (ba == null || !ba.isEnabled) {
                        disabledTypes.add(t)
                    }
                }

                SFPermissionType.FloatWindow -> {
                    // Overlay permission is only checked from API 23 (M), so FloatWindow is never
                    // reported disabled on older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(
                            activity
                        )
                    ) {
                        disabledTypes.add(t)
                    }
                }
                else -> {}
            }
        }
        return disabledTypes
    }

    /**
     * Second phase, which takes one of three paths: several disabled switches share one dialog
     * fragment, a single disabled switch is rechecked or prompted for alone, and no disabled
     * switch reports the runtime result directly.
     */
    private fun handleSpecialTypes(
        activity: FragmentActivity,
        resultCallback: (PermissionResult) -> Unit
    ) {
        //判断其他类型的权限的状态
        val disabledTypes = collectDisabledTypes(activity)
        if (disabledTypes.isNotEmpty()) {
            if (disabledTypes.size > 1) {
                // If a dialog with this tag is already attached, the method returns without
                // calling resultCallback and specialCheckEnabled stays false.
                if (activity.supportFragmentManager.findFragmentByTag(PermissionDialogFragment::class.java.name) != null) {
                    return
                }
                val dialogFragment = PermissionDialogFragment()
                dialogFragment.permissions = disabledTypes
                // The dialog hands back the types it still treats as denied; they are appended
                // after the denied runtime types.
                dialogFragment.onConfirm = { denied ->
                    specialCheckEnabled = true
                    if (runtimeCheckEnabled && specialCheckEnabled) {
                        val allDenied = collectDeniedTypes()
                        allDenied.addAll(denied)
                        if (allDenied.isEmpty()) resultCallback(PermissionResult.Granted)
                        else resultCallback(PermissionResult.Denied(allDenied))
                    }
                }
                val ft = activity.supportFragmentManager.beginTransaction()
                ft.add(dialogFragment, PermissionDialogFragment::class.java.name)
                ft.commit()

            } else {
                // A lone Bluetooth switch is reported at once from BluetoothState.isEnabled()
                // instead of showing a dialog.
                if (disabledTypes[0] == SFPermissionType.Bluetooth) {
                    //蓝牙状态不用手动操作
                    val isOpened = BluetoothState.isEnabled()
                    specialCheckEnabled = true
                    if (runtimeCheckEnabled && specialCheckEnabled) {
                        val allDenied = collectDeniedTypes()
                        if (!isOpened) allDenied.add(SFPermissionType.Bluetooth)
                        if (allDenied.isEmpty()) resultCallback(PermissionResult.Granted)
                        else resultCallback(PermissionResult.Denied(allDenied))
                    }
                } else{
                    // A lone Notification, GPS or FloatWindow switch gets a dialog offering to
                    // open settings; cancelling reports that type as denied.
                    PermissionDialogHelper.showPermissionDeniedDialog(
                        activity,
                        disabledTypes[0],
                        cancelOpenPermissionCallback = {
                        specialCheckEnabled = true
                        if (runtimeCheckEnabled && specialCheckEnabled) {
                            val allDenied = collectDeniedTypes()
                            allDenied.add(disabledTypes[0])
                            // The cancel path always yields Denied, because the disabled type is
                            // added even when no runtime permission was refused.
                            resultCallback(PermissionResult.Denied(allDenied))
                        }
                    }, toOpenPermissionCallback = {
                        settingsPending = true //设置状态为正确等待此次回调结果
                        class PermissionStateCheck : () -> Unit {
                            var granted = false
                            override fun invoke() {
                                // settingsPending is set just before registration and cleared at
                                // the end, so a return to the foreground triggers the result only
                                // once per settings trip.
                                if (settingsPending) {
                                    when (disabledTypes[0]) {
                                        SFPermissionType.Notification -> {
                                            granted = NotificationManagerCompat.from(activity)
                                                .areNotificationsEnabled()
                                        }

                                        SFPermissionType.GPS -> {
                                            val lm =
                                                activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                                            granted =
                                                lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                        }

                                        SFPermissionType.Bluetooth -> {
                                            granted = BluetoothAdapter.getDefaultAdapter().isEnabled
                                        }

                                        SFPermissionType.FloatWindow -> {
                                            // Below API 23 overlays count as allowed, matching
                                            // collectDisabledTypes.
                                            granted =
                                                Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(
                                                    activity
                                                )
                                        }
                                        else -> {}
                                    }
                                    specialCheckEnabled = true
                                    if (runtimeCheckEnabled && specialCheckEnabled) {
                                        val allDenied = collectDeniedTypes()
                                        if (!granted) allDenied.add(disabledTypes[0])
                                        if (allDenied.isEmpty()) resultCallback(
                                            PermissionResult.Granted
                                        )
                                        else resultCallback(PermissionResult.Denied(allDenied))
                                    }
                                    // Cleared so later returns to the foreground do not report
                                    // this request again.
                                    settingsPending = false
                                }
                            }
                        }

                        //返回前台后执行以上检查
                        BaseApplication.instance.addFrontCallback(Pair("permission2", PermissionStateCheck()))
                    })
                }
            }
        } else {
            // No switch is off, so the result depends only on the denied runtime permissions.
            specialCheckEnabled = true
            if (runtimeCheckEnabled && specialCheckEnabled) {
                val allDenied = collectDeniedTypes()
                if (allDenied.isEmpty()) resultCallback(PermissionResult.Granted)
                else resultCallback(PermissionResult.Denied(allDenied))
            }
        }
    }

    /**
     * First phase: it runs the system permission request through a headless fragment and passes
     * its result to the special-type phase or straight to resultCallback.
     */
    private fun requestRuntimePermissions(
        activity: FragmentActivity,
        onRationale: ((() -> Unit, List<String>) -> Unit)?,
        resultCallback: (PermissionResult) -> Unit
    ) {
        // When a request fragment is already attached, this call returns without a callback and
        // runtimeCheckEnabled stays false.
        if (activity.supportFragmentManager.findFragmentByTag(PermissionRequestFragment::class.java.name) != null) {
            return
        }
        val requestFragment = PermissionRequestFragment()
        // Copied so the fragment's list is not the shared one that the next requestPermissions
        // call clears.
        requestFragment.permissions = permissionStrings.toMutableList()
        requestFragment.onGranted = { granted, denied ->
            grantedPermissions = granted
            deniedPermissions = denied
            runtimeCheckEnabled = true
            if(specialTypes.isNotEmpty()) {
                // The special phase starts only after the runtime result arrives, which keeps the
                // system permission dialogs ahead of the switch prompts.
                specialCheckEnabled = false
                handleSpecialTypes(activity, resultCallback)
            }
            else{
                // For example, Photo alone requests three strings: three granted with none denied
                // gives Granted, and anything else maps the denied strings back to types.
                if (granted.size == permissionStrings.size && denied.isEmpty()) resultCallback(
                    PermissionResult.Granted
                )
                else {
                    val deniedTypes = collectDeniedTypes()
                    resultCallback(PermissionResult.Denied(deniedTypes))
                }
            }
        }
        // The rationale callback is passed through unchanged; the fragment decides when to call
        // it.
        requestFragment.onRationale = onRationale
        val ft = activity.supportFragmentManager.beginTransaction()
        // Added without a container view and tagged with the class name, which is the tag the
        // duplicate check above looks up.
        ft.add(requestFragment, PermissionRequestFragment::class.java.name)
        ft.commit()
    }

    //@param permissionTypes 需要请求权限的类型
    //@param onRationale 当权限拒绝时调用，是否显示权限解释
    //@param resultCallback 权限申请结果回调
    fun requestPermissions(
        activity: FragmentActivity,
        permissionTypes: List<SFPermissionType>,
        resultCallback: (PermissionResult) -> Unit,
        onRationale: (((() -> Unit), List<String>) -> Unit)?
    ) {
        // An empty list only logs and returns, so resultCallback is never invoked.
        if(permissionTypes.isEmpty()){
            Log.d("SFPermission2","你传了个空的进来要干啥")
            return
        }
        val types = permissionTypes
        // The shared lists still hold the previous request and must be cleared before sorting the
        // new types.
        permissionStrings.clear()
        runtimeTypes.clear()
        specialTypes.clear()
        for (type in types) {
            when (type) {
                SFPermissionType.Camera, SFPermissionType.Photo, SFPermissionType.ReadWrite, SFPermissionType.PhoneState, SFPermissionType.Location -> {
                    permissionsByType[type]?.forEach {
                        // Strings are deduplicated across types, e.g. [Photo, ReadWrite] yields
                        // CAMERA, READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE, not five
                        // entries.
                        if (!permissionStrings.contains(it)) permissionStrings.add(it)
                    }
                    runtimeTypes.add(type)
                }
                SFPermissionType.Notification, SFPermissionType.GPS, SFPermissionType.FloatWindow, SFPermissionType.Bluetooth -> {
                    // Special types have no runtime permission string; only their current state is
                    // checked later.
                    specialTypes.add(type)
                }
                else -> { }
            }
        }
        // Runtime permissions go first and the special types follow from the fragment's callback.
        // Special types run here directly only when no runtime string was collected, and if both
        // lists are empty nothing is called.
        if (permissionStrings.isNotEmpty()) {
            runtimeCheckEnabled = false
            requestRuntimePermissions(activity, onRationale, resultCallback)
        } else if (specialTypes.isNotEmpty()) {
            specialCheckEnabled = false
            handleSpecialTypes(activity, resultCallback)
        }
    }

}
