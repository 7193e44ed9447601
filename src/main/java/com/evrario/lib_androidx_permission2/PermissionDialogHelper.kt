/*
 * Builds and shows non-cancelable dialogs that say which permissions are missing and offer to open
 * a settings page. Both public methods inflate the same layout and set the window to 76% of the
 * screen width. Each fills the message from getPermissionName and wires two buttons. Each button
 * dismisses the dialog, runs the caller's callback and then reports the click; only the OK button
 * also opens a settings screen.
 */
package com.evrario.lib_androidx_permission2

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import java.util.ArrayList

@SuppressLint("SetTextI18n")
object PermissionDialogHelper {

    /**
     * Reads the display width in pixels from the default display's metrics; its only use is sizing
     * the dialog window.
     */
    private fun getScreenWidth(context: Context): Int {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        manager.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }

    /**
     * Maps each SFPermissionType to the Chinese label placed in the dialog message; the when has
     * no else branch, so any new SFPermissionType value needs a branch here.
     */
    private fun getPermissionName(type: SFPermissionType): String {
        return when (type) {
            SFPermissionType.Camera -> "相机权限"
            SFPermissionType.Photo -> "相册读取权限"
            SFPermissionType.ReadWrite -> "文件读写权限"
            SFPermissionType.PhoneState -> "读取电话状态权限"
            SFPermissionType.Location -> "位置权限"
            SFPermissionType.Notification -> "开启通知开关"
            SFPermissionType.GPS -> "开启GPS开关"
            SFPermissionType.Bluetooth -> "开启蓝牙开关"
            SFPermissionType.FloatWindow -> "开启悬浮窗开关"
        }
    }

    /**
     * Bluetooth, Notification, GPS and FloatWindow each go to their own settings screen; every
     * other type falls through to the app's settings page.
     */
    private fun openSettingsPage(fragmentActivity: FragmentActivity, permissionType: SFPermissionType) {
        when (permissionType) {
            SFPermissionType.Bluetooth -> BluetoothStateChecker.openBluetoothSettings()
            SFPermissionType.Notification -> BluetoothStateChecker.openNotificationSettings(fragmentActivity)
            SFPermissionType.GPS -> BluetoothStateChecker.openGpsSettings(fragmentActivity)
            SFPermissionType.FloatWindow -> BluetoothStateChecker.openFloatWindowSettings(fragmentActivity)
            else -> BluetoothStateChecker.openAppSettings(fragmentActivity)
        }
    }

    /**
     * 拒绝授予权限 - 弹框
     */
    fun showPermissionDeniedDialog(fragmentActivity: FragmentActivity, permissionType: SFPermissionType, cancelOpenPermissionCallback: () -> Unit, toOpenPermissionCallback: () -> Unit) {
        val view = View.inflate(fragmentActivity, R.layout.lib_sfpermission_dialog_deny, null)
        val dialog = Dialog(fragmentActivity, R.style.lib_sfpermission_NXDialogStyle)
        dialog.setContentView(view)
        val window = dialog.window
        val lp = window?.attributes
        if (lp != null) {
            // Only the width is changed; at a 1080 px screen width this gives (1080 *
            // 0.76).toInt() = 820 px.
            lp.width = (getScreenWidth(fragmentActivity) * 0.76).toInt() //设置宽度
        }
        val win = dialog.window
        win?.attributes = lp
        // Back presses and outside taps are blocked, so the dialog leaves the screen only through
        // cancelTv or okTv.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val contentTv = view.findViewById<TextView>(R.id.contentTv)
        val cancelTv = view.findViewById<TextView>(R.id.cancelTv)
        val okTv = view.findViewById<TextView>(R.id.okTv)
        contentTv.text = "没有${getPermissionName(permissionType)}，请前往设置开启"
        cancelTv.setOnClickListener {
            dialog.dismiss()
            cancelOpenPermissionCallback.invoke()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // The dialog is dismissed before the callback runs and before the settings page, chosen by
        // permissionType, is launched.
        okTv.setOnClickListener {
            dialog.dismiss()
            toOpenPermissionCallback.invoke()
            openSettingsPage(fragmentActivity, permissionType)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        dialog.show()
    }

    /**
     * 拒绝授予权限 - 弹框
     */
    fun showPermissionsDeniedDialog(fragmentActivity: FragmentActivity, permissionTypes: ArrayList<SFPermissionType>, cancelOpenPermissionCallback: () -> Unit, toOpenPermissionCallback: () -> Unit) {
        val view = View.inflate(fragmentActivity, R.layout.lib_sfpermission_dialog_deny, null)
        val dialog = Dialog(fragmentActivity, R.style.lib_sfpermission_NXDialogStyle)
        dialog.setContentView(view)
        val window = dialog.window
        val lp = window?.attributes
        if (lp != null) {
            lp.width = (getScreenWidth(fragmentActivity) * 0.76).toInt() //设置宽度
        }
        val win = dialog.window
        win?.attributes = lp
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val contentTv = view.findViewById<TextView>(R.id.contentTv)
        val cancelTv = view.findViewById<TextView>(R.id.cancelTv)
        val okTv = view.findViewById<TextView>(R.id.okTv)
        // Collects distinct labels: a label already present as text in the buffer is skipped, so
        // repeated types appear once. For example, Camera, Camera, Location yields two labels,
        // each followed by a full-width comma.
        val sb = StringBuffer()
        permissionTypes.forEach {
            if (!sb.contains(getPermissionName(it))) {
                sb.append("${getPermissionName(it)}，")
            }
        }
        // Removes the trailing full-width comma; with an empty list nothing was appended, so the
        // message has no label between its prefix and suffix.
        if (sb.isNotEmpty()) {
            sb.delete(sb.length - 1, sb.length)
        }
        contentTv.text = "没有$sb，请前往设置开启"
        cancelTv.setOnClickListener {
            dialog.dismiss()
            cancelOpenPermissionCallback.invoke()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // Unlike the single-type dialog, this button always opens the app settings page, whatever
        // types the list holds.
        okTv.setOnClickListener {
            dialog.dismiss()
            toOpenPermissionCallback.invoke()
            //跳转应用详情界面
            BluetoothStateChecker.openAppSettings(fragmentActivity)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        dialog.show()
    }

}
