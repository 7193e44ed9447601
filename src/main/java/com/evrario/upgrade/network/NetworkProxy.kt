/*
 * Sends an upgrade check through RequestCenter and turns the reply into exactly one of two
 * callbacks. Both functions build the same UpgradeRequestModel with the platform fixed to
 * "android" and differ only in the response class they pass. Both handle the reply the same way. A
 * missing response or JSON body reports a localized empty-return message. Otherwise the returned
 * st is stored via DeviceInfoHelper, and then errno and data decide between success and failure.
 */
package com.evrario.upgrade.network

import android.util.Log
import com.evrario.upgrade.SfUpgrader
import com.evrario.upgrade.StringResources
import com.evrario.upgrade.utils.device.DeviceInfoHelper
import com.evrario.upgrade.network.request.RequestCenter
import com.evrario.upgrade.network.model.UpgradeRequestModel
import com.evrario.upgrade.network.model.UpgradeResponseModel

/**
 * 请求代理
 */
object NetworkProxy {
    /**
     * 离线更新
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun checkOfflineUpdate(
        project: String,
        cuid: String,
        version: String,
        requestFinishFun: (model: UpgradeResponseModel) -> Unit,
        requestFailFun: (err: String) -> Unit
    ) {
        val model = UpgradeRequestModel(project, "android", cuid, version)
        // Every branch of this lambda ends in exactly one callback, so the caller hears once per
        // delivered result.
        RequestCenter.instance.request(OfflineResponse::class.java, model) {
            val response = it.netResponse()
            val entity = response?.jsonData
            if (response == null || entity == null) {
                requestFailFun.invoke(
                    SfUpgrader.getApplication().getString(
                        StringResources.lib_android_upgrade_err_msg_empty_return
                    )
                )
            } else {
                // st is stored before the errno check, so it is recorded even when the reply
                // reports an error.
                DeviceInfoHelper.updateSt(entity.st)
                // Success needs both errno 0 and non-null data. A reply with errno 0 but null data
                // still goes to the failure callback with errmsg.
                if (entity.errno == 0 && entity.data != null) {
                    requestFinishFun.invoke(entity)
                } else {
                    Log.e("data", entity.data.toString())
                    requestFailFun.invoke(entity.errmsg)
                }
            }
        }
    }

    /**
     * 版本升级
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun checkUpdate(
        project: String,
        cuid: String,
        version: String,
        requestFinishFun: (model: UpgradeResponseModel) -> Unit,
        requestFailFun: (err: String) -> Unit
    ) {
        val model = UpgradeRequestModel(project, "android", cuid, version)
        RequestCenter.instance.request(UpdateResponse::class.java, model) {
            val response = it.netResponse()
            val entity = response?.jsonData
            if (response == null || entity == null) {
                requestFailFun.invoke(
                    SfUpgrader.getApplication().getString(
                        StringResources.lib_android_upgrade_err_msg_empty_return
                    )
                )
            } else {
                // Same order as in checkOfflineUpdate: st is saved before the result is judged.
                DeviceInfoHelper.updateSt(entity.st)
                if (entity.errno == 0 && entity.data != null) {
                    requestFinishFun.invoke(entity)
                } else {
                    Log.e("data", entity.data.toString())
                    requestFailFun.invoke(entity.errmsg)
                }
            }
        }
    }
}
