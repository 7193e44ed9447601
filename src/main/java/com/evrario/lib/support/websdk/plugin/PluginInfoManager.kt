/*
 * Stores the plugin list as JSON in shared preferences under PLUGIN_INFO and refreshes it from the
 * server. getPluginInfo rereads and parses the stored JSON on every call and overwrites the cached
 * field, so a value set through setPluginInfo lasts only until the next read. savePluginInfo and a
 * successful updatePluginInfo write synchronously, then call WebPluginManager.refreshPlugins
 * before reporting completion. If the write or removal fails, nothing is refreshed and no callback
 * runs. updatePluginInfo logs to Uatu2 only when it is initialized.
 */
package com.evrario.lib.support.websdk.plugin

import android.content.Context
import com.google.gson.Gson
import com.evrario.lib.support.websdk.NXWebManager
import com.evrario.lib.support.websdk.model.PluginListModel
import com.evrario.lib.support.websdk.model.UATUModel
import com.evrario.lib.support.websdk.network.SealedResponseResultStatus
import com.evrario.lib.support.websdk.network.WebTaskManager
import com.evrario.lib.support.websdk.task.GetPluginListTask
import com.evrario.lib.support.websdk.task.RequestPluginInfoModel
import com.evrario.lib.support.websdk.task.RequestPluginListModel
import com.evrario.lib.support.websdk.utils.SharedPrefManager
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.model.uelog.Uatu2CustomLog

object PluginInfoManager {

    const val PLUGIN_INFO = "PLUGIN_INFO"
    private var pluginInfo: PluginListModel? = null

    fun getPluginInfo(): PluginListModel? {
        // A missing stored value parses to null, and malformed JSON is caught and also gives null.
        pluginInfo = try {
            val pluginInfoString = SharedPrefManager.getStringInSharePref(PLUGIN_INFO, null)
            Gson().fromJson(pluginInfoString, PluginListModel::class.java)
        } catch (ex: Exception) {
            null
        }
        return pluginInfo
    }

    fun savePluginInfo(pluginInfo: PluginListModel?, doFinish: (() -> Unit)? = null) {
        // Passing null clears the stored info. The refresh and doFinish happen only if the
        // synchronous removal succeeds.
        if (pluginInfo == null) {
            val removeResult = SharedPrefManager.removeSync(PLUGIN_INFO)
            if (!removeResult) {
                return
            }
            WebPluginManager.refreshPlugins()
            doFinish?.invoke()
            return
        }
        val result = Gson().toJson(pluginInfo)
        val resultCode = SharedPrefManager.saveStringInSharedPrefSync(PLUGIN_INFO, result)
        if (!resultCode) {
            return
        }
        WebPluginManager.refreshPlugins()
        doFinish?.invoke()
    }

    fun setPluginInfo(pluginInfo: PluginListModel?) {
        this.pluginInfo = pluginInfo
    }

    fun updatePluginInfo(
        context: Context,
        completion: ((pluginModel: PluginListModel?, success: Boolean, errorMsg: String?) -> Unit)? = null
    ) {
        val taskOperator = WebTaskManager.with(context)
        val platform = NXWebManager.platfrom
        val appVersion = NXWebManager.appVersion
        val allPlugins = getPluginInfo()
        // A plugin without a version is sent with an empty version string; with no stored info,
        // the request carries an empty list.
        val requestPlugins = allPlugins?.plugins?.map {
            RequestPluginListModel(it.plugin_id, it.plugin_version ?: "")
        } ?: emptyList()

        taskOperator.execute(
            GetPluginListTask.RequestData(platform, appVersion, RequestPluginInfoModel(requestPlugins)),
            GetPluginListTask::class.java
        ) {
            when (val resultStatus = it.resultStatus) {
                is SealedResponseResultStatus.Success -> {
                    if (Uatu2.isInit()) {
                        // This success log records the stored plugins as they were before the
                        // merge below.
                        Uatu2.log(
                            Uatu2CustomLog(
                                UATUModel(
                                    "updateInfoSuccess",
                                    getPluginInfo()?.plugins
                                )
                            )
                        )
                    }
                    val resultData = it.response?.data
                    // Local plugins missing from the new list are kept as invalid; changed ones are marked ready
                    getPluginInfo()?.plugins?.forEach { oldWeb ->
                        val newWeb = resultData?.plugins?.find { newWeb -> newWeb.plugin_id == oldWeb.plugin_id }
                        if (newWeb == null) {
                            oldWeb.updateState = WebPluginUpdateState.INVALID
                            // Appending to the response's own list makes the merged list the one
                            // that gets saved; if the response has no plugin list, the old entry
                            // is lost.
                            resultData?.plugins?.add(oldWeb)
                        } else {
                            // Equal md5 values keep the stored update state, while any md5 change
                            // forces READY so the plugin is treated as needing an update.
                            newWeb.updateState = if (newWeb.plugin_md5 == oldWeb.plugin_md5) {
                                oldWeb.updateState
                            } else {
                                WebPluginUpdateState.READY
                            }
                        }
                    }
                    // A missing response body and a failed write both take the error path and
                    // report a null model.
                    if (resultData != null && SharedPrefManager.saveStringInSharedPrefSync(PLUGIN_INFO, Gson().toJson(resultData))) {
                        WebPluginManager.refreshPlugins()
                        completion?.invoke(resultData, true, null)
                    } else {
                        if (Uatu2.isInit()) {
                            Uatu2.log(
                                Uatu2CustomLog(
                                    UATUModel(
                                        "updateInfoError",
                                        getPluginInfo()?.plugins
                                    )
                                )
                            )
                        }
                        completion?.invoke(null, false, "获取离线插件信息失败")
                    }
                }
                is SealedResponseResultStatus.ResultError -> {
                    if (Uatu2.isInit()) {
                        Uatu2.log(
                            Uatu2CustomLog(
                                UATUModel(
                                    "updateInfoError",
                                    getPluginInfo()?.plugins
                                )
                            )
                        )
                    }
                    // The error message from the result status is passed to the caller unchanged.
                    completion?.invoke(null, false, resultStatus.errMsg)
                }
            }
        }
    }
}
