package app.extensions

import android.content.Context
import app.device.DeviceId

/**
 * @Desc : 设备的拓展函数
 */

fun TextViewHolder<out Context>.getCuid(): String = DeviceId.getCUID(origin)
