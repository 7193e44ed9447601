/*
 * Defines the device-binding request: Parameters holds the values for the /devicebind path, and
 * the reply is a MotherResultModel that is read through BaseSFTask's status mapping.
 */
package com.evrario.sfmixpush.network

import com.evrario.lib.support.websdk.network.anno.ExecuteMode
import com.evrario.lib.support.websdk.network.anno.TaskExecuteMode

@TaskExecuteMode(type = ExecuteMode.SingleInstance)
class DeviceBindTask : BaseSFTask<DeviceBindTask.Parameters, MotherResultModel<Any>>() {
    class Parameters(val appid: String,
                     val cuid: String,
                     val devicetype: String,
                     val status: String,
                     val sdk: String,
                     val token: String,
                     val sign: String): BaseRequestData() {
        override fun getPath(): String = "/devicebind?"
    }
}
