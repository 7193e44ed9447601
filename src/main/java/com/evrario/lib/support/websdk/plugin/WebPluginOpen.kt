package com.evrario.lib.support.websdk.plugin

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log

import com.evrario.lib.support.websdk.utils.WebPluginUtils

import java.io.File

object WebPluginOpen {
    /**
     * 从url中获取对应的本地离线资源位置
     * @param context
     * @return String?
     */
    fun getPluginOpenUrl(context: Context, originUrl: String): String? {
        // Parse errors are swallowed and end in the null return below.
        try {
            val uri = Uri.parse(originUrl)
            val pluginId = uri.getQueryParameter("pluginId") ?: return null
            val pageName = uri.getQueryParameter("pageName") ?: return null
            // The whole original query, pluginId and pageName included, is carried over to the
            // local page URL.
            return getPluginOpenUrl(context, pluginId, pageName, uri.query)
        } catch (e: Exception) {
        }

        return null
    }

    /**
     * 获取插件离线包中的url地址
     */
    fun getPluginOpenUrl(context: Context, pluginId: String, pageName: String, query: String? = null): String? {
        Log.e("time:getPluginOpenUrl", "${System.currentTimeMillis() / 1000}")
        val dirPath = WebPluginUtils.getPluginDir(context, pluginId)
        val model = WebPluginUtils.getConfigModel(context, pluginId) ?: return null
        val pageModel = WebPluginUtils.getPageFile(pageName, model) ?: return null
        Log.e("time:getPluginOpenUrl", "${System.currentTimeMillis() / 1000}" + "url:" + "${pageModel.file}")
        // A page entry with a null or empty file name gives null.
        if (pageModel.file.isNullOrEmpty()) return null
        return "file://" + dirPath + File.separator + pageModel.file +
                if (query.isNullOrEmpty()) "" else "?$query"
    }

    /**
     * Callbacks for the outcome of a forced package update, passed on to
     * WebPluginUtils.downloadPKG.
     */
    interface OnPluginForceUpdateListener {
        fun onUpdateSuccess()
        fun onUpdateFailure()
    }
    /**
     * Returns true only when the link has a non-empty downloadUrl and the download was handed to
     * downloadPKG. It does not say whether the download succeeded; that is left to the listener.
     * pluginId may be null here.
     */
    fun openPluginWithForceUpdate(context: Context, originalUrl: String, listener: OnPluginForceUpdateListener): Boolean {
        var downloadAttempted = false
        val uri = Uri.parse(originalUrl)
        val pluginId = uri.getQueryParameter("pluginId")
        val downloadUrl = uri.getQueryParameter("downloadUrl")
        if (!TextUtils.isEmpty(downloadUrl)) {
            // 下载压缩包
            WebPluginUtils.downloadPKG(context, downloadUrl, pluginId, listener)
            downloadAttempted = true
        }
        return downloadAttempted
    }

}
