package com.evrario.upgrade.request

import android.util.Log
import com.evrario.upgrade.StringIds
import com.evrario.upgrade.Upgrader
import com.evrario.upgrade.network.model.UpgradeRequestModel
import com.evrario.upgrade.network.model.UpgradeResponseModel
import com.evrario.upgrade.transport.RequestDispatcher
import com.evrario.upgrade.util.Clock

object UpgradeApi {

    /**
     *
     * 检查版本
     *
     * */
    fun checkUpgrade(
        project: String,
        cuid: String,
        version: String,
        requestFinishFun: (UpgradeResponseModel) -> Unit,
        requestFailFun: (errmsg: String) -> Unit
    ) {
        RequestDispatcher.execute(UpgradeFirstResponse::class.java, UpgradeRequestModel(project, "android", cuid, version)) {
            it.c()?.apply {
                val d = jsonData
                if (d == null) {
                    requestFailFun(Upgrader.getApplication().getString(StringIds.lib_android_upgrade_err_msg_empty_return))
                    return@execute
                }
                Clock.sync(d.st)
                if (d.errno == 0 && d.data != null) {
                    requestFinishFun(d)
                } else {
                    Log.e("data", "${d.data}")
                    requestFailFun(d.errmsg)
                }
                return@execute
            }
            requestFailFun(Upgrader.getApplication().getString(StringIds.lib_android_upgrade_err_msg_empty_return))
        }
    }

    /**
     *
     * 检查版本v2
     *
     * */
    fun checkUpgradeV2(
        project: String,
        cuid: String,
        version: String,
        requestFinishFun: (UpgradeResponseModel) -> Unit,
        requestFailFun: (errmsg: String) -> Unit
    ) {
        RequestDispatcher.execute(
            UpgradeSecondResponse::class.java,
            UpgradeRequestModel(project, "android", cuid, version)
        ) {
            it.c()?.apply {
                val d = jsonData
                if (d == null) {
                    requestFailFun(Upgrader.getApplication().getString(StringIds.lib_android_upgrade_err_msg_empty_return))
                    return@execute
                }
                Clock.sync(d.st)
                if (d.errno == 0 && d.data != null) {
                    requestFinishFun(d)
                } else {
                    Log.e("data", "${d.data}")
                    requestFailFun(d.errmsg)
                }
                return@execute
            }
            requestFailFun(Upgrader.getApplication().getString(StringIds.lib_android_upgrade_err_msg_empty_return))

        }

    }

}
