/*
 * Shows one printer row in a device list. setData binds a PrinterItemData to the name, MAC
 * address, tag and status icon views. setListener installs a click handler that hands back
 * whichever item was bound last. setData must run before any click, because mDevice is lateinit
 * and reading it unset throws.
 */
package com.evrario.extmse.driver.print.boxsign.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.resources.ResourceUtils
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.bluetooth.BluetoothManager
import com.evrario.extmse.driver.print.boxsign.PrinterItemData
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.view_device_item.view.*

/**
 * 功能：ListView单个设备item
 */
class DeviceItemView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    // Replaced on each setData call. The click lambda reads it at click time, so a rebound row
    // reports its new item.
    private lateinit var mDevice: PrinterItemData

    init {
        View.inflate(context, R.layout.view_device_item, this)
        // The selector drawable gives the row its pressed-state background.
        setBackgroundResource(R.drawable.selector_printer_click)
    }

    fun setData(printerItemData: PrinterItemData) {
        mDevice = printerItemData
        // 设备名
        tvDeviceName?.text = mDevice.deviceInfo.device.name
        // 设备mac地址
        tvMac?.text = mDevice.deviceInfo.device.address
        //停止旋转
        ivStatus?.stopRotation()
        // Cancelling leaves the view at whatever angle it had reached, so the angle is reset to
        // upright before state 2 may start a new spin.
        ivStatus?.rotation = 0f
        //标记
        deviceTagTv.visibility = View.VISIBLE
        deviceTagTv?.text = when {
            // The last-connected check comes first, so a last-used printer whose name also matches
            // a recommended prefix shows the last-connection tag.
            mDevice.deviceInfo.device.address == BluetoothManager.lastDevice?.address -> {
                ResourceUtils.getString(R.string.last_connection)
            }
            // A null device name makes every prefix check false, so the device gets no tag.
            mDevice.deviceInfo.device.name?.startsWith("BTP") == true
                    || mDevice.deviceInfo.device.name?.startsWith("XT423") == true
                    || mDevice.deviceInfo.device.name?.startsWith("SFH") == true -> {
                ResourceUtils.getString(R.string.recommend)
            }
            else -> {
                deviceTagTv.visibility = View.GONE
                ""
            }
        }
        // For iconState 1, 2 and 3, the icon is hidden, spinning with the loading image, or
        // showing the selected image with a blue bold name. Any other value leaves the icon
        // visibility and name style from the earlier binding.
        when (printerItemData.iconState) {
            1 -> {
                ivStatus.visibility = View.GONE
                tvDeviceName?.setTextColor(resources.getColor(R.color.color_333333))
                tvDeviceName?.setTypeface(null, Typeface.NORMAL)
            }
            2 -> {
                ivStatus.visibility = View.VISIBLE
                // One full turn takes 1000 ms and repeats until the next setData stops it.
                ivStatus?.startRotation(1000)
                ivStatus?.setImageResource(R.drawable.icon_circle_loading)
                tvDeviceName?.setTextColor(resources.getColor(R.color.color_333333))
                tvDeviceName?.setTypeface(null, Typeface.NORMAL)
            }
            3 -> {
                ivStatus?.setImageResource(R.drawable.icon_box_select)
                ivStatus.visibility = View.VISIBLE
                tvDeviceName?.setTextColor(resources.getColor(R.color.color_app_blue))
                tvDeviceName?.setTypeface(null, Typeface.BOLD)
            }
        }

    }

    fun setListener(onClickFun: (PrinterItemData) -> Unit) {
        // Each call replaces the view's click listener. It runs the callback first, then records
        // the click for tracking.
        setOnClickListener {
            onClickFun(mDevice)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }


}
