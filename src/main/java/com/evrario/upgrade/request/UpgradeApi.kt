/*
 * Asks the upgrade server whether a newer build exists for a project, device id and version,
 * through one of two transporter subclasses that differ only in their API path. Each check builds
 * an UpgradeRequestModel with the platform fixed to "android" and hands it to RequestDispatcher.
 * Its callback then routes the parsed reply to exactly one of the caller's two callbacks.
 */
package com.evrario.upgrade.request

import com.evrario.upgrade.R
import android.util.Log
import com.evrario.upgrade.Upgrader
import com.evrario.upgrade.network.model.UpgradeRequestModel
import com.evrario.upgrade.network.model.UpgradeResponseModel
import com.evrario.upgrade.transport.RequestDispatcher
import com.evrario.upgrade.transport.RequestTransporter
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
            // If result is null, the apply block is skipped and the fallback failure at the end
            // fires instead.
            it.result?.apply {
                val d = jsonData
                if (d == null) {
                    requestFailFun(Upgrader.application.getString(R.string.lib_android_upgrade_err_msg_empty_return))
                    return@execute
                }
                // The reply's st value goes to Clock.sync for every parsed reply, error replies
                // included, before success is decided.
                Clock.sync(d.st)
                if (d.errno == 0 && d.data != null) {
                    requestFinishFun(d)
                } else {
                    Log.e("data", "${d.data}")
                    requestFailFun(d.errmsg)
                }
                // Without this return, the fallback failure below would also run after a callback
                // had already fired.
                return@execute
            }
            requestFailFun(Upgrader.application.getString(R.string.lib_android_upgrade_err_msg_empty_return))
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
            it.result?.apply {
                val d = jsonData
                if (d == null) {
                    requestFailFun(Upgrader.application.getString(R.string.lib_android_upgrade_err_msg_empty_return))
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
            requestFailFun(Upgrader.application.getString(R.string.lib_android_upgrade_err_msg_empty_return))

        }

    }

}

/** The upgrade check of the first API. */
class UpgradeFirstResponse : RequestTransporter<UpgradeRequestModel, UpgradeResponseModel>() {
    override fun getApiPath() = "/upgrade/api/checkUpdate"
}

/** The upgrade check of the second API (the default). */
class UpgradeSecondResponse : RequestTransporter<UpgradeRequestModel, UpgradeResponseModel>() {
    override fun getApiPath() = "/upgrade/api/v2/checkUpdate"
}
