/*
 * Describes the request that asks the server path /fox/api/apppluginlist for the plugin list,
 * sending project name, version and the client's current plugins. The reply is read as a
 * PluginListModel inside BaseResponseModel.
 */
package com.evrario.lib.support.websdk.task

import com.google.gson.Gson
import com.evrario.lib.support.websdk.model.PluginListModel
import com.evrario.lib.support.websdk.network.BaseRequestData
import com.evrario.lib.support.websdk.network.BaseResponseModel
import com.evrario.lib.support.websdk.network.BaseTask

class GetPluginListTask : BaseTask<GetPluginListTask.RequestData, BaseResponseModel<PluginListModel>>() {

    /**
     * cur_plugins holds the model serialized to JSON by Gson. A null model is sent as an empty
     * JSON array "[]".
     */
    class RequestData(
            val project_name: String,
            val version: String, model: RequestPluginInfoModel?
    ) : BaseRequestData() {

        // 接收的数据是json编码模式
        val cur_plugins = Gson().toJson(model ?: emptyList<RequestPluginInfoModel>())

        override fun getPath() = "/fox/api/apppluginlist"

    }
}
