package com.evrario.lib.support.websdk.task

// 客户端传递给云端的插件信息，如pluginId和version
data class RequestPluginInfoModel(
        val list: List<RequestPluginListModel>
)
