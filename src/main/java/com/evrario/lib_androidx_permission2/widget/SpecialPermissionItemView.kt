package com.evrario.lib_androidx_permission2.widget

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.evrario.lib_androidx_permission2.BluetoothStateChecker
import com.evrario.lib_androidx_permission2.SFPermissionType

/** One row of the special-permission list: the switch's name and, when off, a link to its settings page. */
class SpecialPermissionItemView(context: Context) : LinearLayout(context) {
    private val nameTv = TextView(context)
    private val stateTv = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(nameTv, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(stateTv)
    }

    fun bind(type: SFPermissionType) {
        nameTv.text = when (type) {
            SFPermissionType.Notification -> "通知"
            SFPermissionType.GPS -> "GPS"
            SFPermissionType.Bluetooth -> "蓝牙"
            else -> "悬浮窗"
        }
        val on = when (type) {
            SFPermissionType.Notification -> NotificationManagerCompat.from(context).areNotificationsEnabled()
            SFPermissionType.GPS -> (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)
            SFPermissionType.Bluetooth -> BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
            else -> Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
        }
        stateTv.text = if (on) "已开启" else "去开启"
        stateTv.setTextColor(if (on) Color.GRAY else Color.parseColor("#FF6600"))
        stateTv.setOnClickListener(if (on) null else OnClickListener {
            when (type) {
                SFPermissionType.Notification -> BluetoothStateChecker.openNotificationSettings(context)
                SFPermissionType.GPS -> BluetoothStateChecker.openGpsSettings(context)
                SFPermissionType.Bluetooth -> BluetoothStateChecker.openBluetoothSettings()
                else -> BluetoothStateChecker.openFloatWindowSettings(context)
            }
        })
    }
}
