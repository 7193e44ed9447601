package com.evrario.lib.support.websdk.task

import com.evrario.lib.support.websdk.network.IModel

// 客户端传递给云端的插件信息，如pluginId和version
data class RequestPluginListModel(
        val pluginId: String,
        val version: String
) : IModel
