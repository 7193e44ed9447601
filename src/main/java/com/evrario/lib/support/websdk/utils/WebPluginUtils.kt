/*
 * Downloads web plugin zip packages over HTTP into an SFWebPlugins folder under the app's internal
 * files directory, checks them by MD5 and unpacks each into a folder named by its plugin id.
 * updatePlugin streams the zip to "<id>.zip", and installPlugin later checks its MD5, clears the
 * old folder, unzips it, notifies WebPluginManager and deletes the zip. downloadPKG runs a
 * download-only update on a background thread and reports back on the main thread. getConfigModel
 * and getPageFile read an installed plugin's config.json and find a page in it. Download and
 * install outcomes are logged to Uatu2 only when it is initialised.
 */
package com.evrario.lib.support.websdk.utils

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast

import com.evrario.lib.support.websdk.model.UATUModel
import com.evrario.lib.support.websdk.model.WebPluginConfigModel
import com.evrario.lib.support.websdk.model.WebPluginModel
import com.evrario.lib.support.websdk.model.WebPluginPageModel
import com.evrario.lib.support.websdk.plugin.WebPluginManager
import com.evrario.lib.support.websdk.plugin.WebPluginOpen
import com.evrario.lib.support.websdk.plugin.WebPluginUpdateState
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.model.uelog.Uatu2CustomLog

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

object WebPluginUtils {

    /**
     * 指定文件的md5码进行校验
     */
    fun checkPluginMD5(pluginFile: File, pluginMD5: String?): Boolean {
        // True only when an expected MD5 is given and equals the computed string exactly, so case
        // matters; a null expected value or a null computed MD5 gives false.
        FileUtils.getFileMD5(pluginFile)?.takeIf { pluginMD5 != null && it == pluginMD5 }?.let { return true }
        return false
    }

    /**
     * Debug强制更新插件
     * @param context 上下文
     * @param pluginModel 插件数据模型
     */
    fun debugUpdatePlugin(context: Context, pluginModel: WebPluginModel): Boolean {
        // With installEnable false this only downloads, leaving "<id>.zip" in storage for a later
        // installPlugin call.
        return updatePlugin(context, pluginModel, installEnable = false)
    }

    /**
     * 删除旧版插件包
     * @param context 上下文
     * @param pluginId 插件pid
     */
    fun deleteOldPlugin(context: Context, pluginId: String): Boolean {
        // Deletes the whole installed folder <storage>/<pluginId>, the same path getPluginDir
        // builds.
        val deleteFilePath = "${getStorageDir(context)}${File.separator}$pluginId"
        val deleteFile = File(deleteFilePath)
        FileUtils.deleteFileRecursive(deleteFile)
        // Reports true whatever deleteFileRecursive did.
        return true
    }

    /**
     * 下载插件测试包
     */
    fun downloadPKG(
        context: Context,
        url: String?,
        pluginId: String?,
        listener: WebPluginOpen.OnPluginForceUpdateListener?
    ) {
        try {
            // A null or empty url or pluginId stops here with a toast, before any thread is
            // started.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pluginId)) {
                Toast.makeText(context, "url和pluginId不能为空", Toast.LENGTH_SHORT).show()
                return
            }
            Toast.makeText(context, "开始更新测试包", Toast.LENGTH_SHORT).show()
            // The network copy runs off the main thread, and both listener callbacks are posted to
            // the main looper so the listener may touch the UI.
            Thread(Runnable {
                val webPluginModel = WebPluginModel(pluginId ?: "", url)
                if (debugUpdatePlugin(context, webPluginModel)) {
                    Handler(Looper.getMainLooper()).post { listener?.onUpdateSuccess() }
                } else {
                    Handler(Looper.getMainLooper()).post { listener?.onUpdateFailure() }
                }

            }).start()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 插件映射
     * @param context 上下文
     * @param pluginId 插件pid
     * @return 对应pid的pluginConfig实体
     */
    fun getConfigModel(context: Context, pluginId: String): WebPluginConfigModel? {
        // For id "abc" this reads <filesDir>/SFWebPlugins/abc/config.json, and gives null when
        // that file is missing.
        val configPath = getPluginDir(context, pluginId) + File.separator + "config.json"
        val configFile = File(configPath)
        if (configFile.exists() && configFile.isFile) {
            val json = FileUtils.read(configPath)
            return GsonConverter<WebPluginConfigModel>().from(json, WebPluginConfigModel::class.java)
        }
        return null
    }

    /**
     * 获取页面的配置项
     */
    fun getPageFile(pageName: String, pluginConfigModel: WebPluginConfigModel): WebPluginPageModel? {
        // A null page list is treated as empty, so the result is null.
        val pages = pluginConfigModel.pages ?: emptyList()
        pages.forEach { pageModel ->
            if (pageModel.name.equals(pageName, true)) {
                return pageModel
            }
        }
        return null
    }

    fun getPluginDir(context: Context, pluginId: String): String {
        return getStorageDir(context) + File.separator + pluginId
    }

    /**
     * 安装插件
     * @param context 上下文
     * @param pluginModel 插件数据模型
     */
    fun installPlugin(context: Context, pluginModel: WebPluginModel): Boolean {
        var zipFile: File? = null
        try {
            val rootPath = getStorageDir(context)
            // Must match the name updatePlugin writes, so an install only works after a download
            // for the same id.
            zipFile = File("$rootPath${File.separator}${pluginModel.plugin_id}.zip")
            if (!zipFile.exists()) {
                return false
            } else {
                // An MD5 mismatch returns before the old folder is deleted, so the current install
                // stays in place.
                if(!checkPluginMD5(zipFile, pluginModel.plugin_md5)){
                    return false
                }
                // The old folder is cleared first so files from the previous version do not mix
                // with the new ones.
                if(!deleteOldPlugin(context, pluginModel.plugin_id)){
                    return false
                }
                val result = unzipPlugin(zipFile.absolutePath, "$rootPath${File.separator}${pluginModel.plugin_id}")
                if (!result) {
                    if(Uatu2.isInit()){
                        val uatuLog = Uatu2CustomLog(UATUModel("install_failed", plugins = listOf(pluginModel)))
                        Uatu2.log(uatuLog)
                    }
                    return false
                }
                // The INSTALLED state is only sent after the unzip succeeded.
                WebPluginManager.notifyResult(pluginModel, WebPluginUpdateState.INSTALLED, context = context)
                if(Uatu2.isInit()){
                    val uatuLog = Uatu2CustomLog(UATUModel("install_success", plugins = listOf(pluginModel)))
                    Uatu2.log(uatuLog)
                }
                return result
            }
        } catch (e: Exception) {
            // Any exception in the checks or the notify step is logged as install_failed and
            // turned into false.
            if(Uatu2.isInit()){
                val uatuLog = Uatu2CustomLog(UATUModel("install_failed", plugins = listOf(pluginModel)))
                Uatu2.log(uatuLog)
            }
            return false
        } finally {
            // 安装包用完即删除
            zipFile?.delete()
        }
    }

    fun unzipPlugin(sourceZipPath: String, destFilePath: String): Boolean {
        return FileUtils.unzip(sourceZipPath, destFilePath)
    }

    /**
     * Returns true once the zip is fully written, or, with installEnable, the result of
     * installPlugin; any exception is logged as download_failed and returns false.
     */
    fun updatePlugin(context: Context, pluginModel: WebPluginModel, installEnable: Boolean = false): Boolean {
        try {
            val url = URL(pluginModel.plugin_url)
            val conn = url.openConnection() as HttpURLConnection
            // 30 * 1000 ms, a 30-second limit that applies to opening the connection.
            conn.connectTimeout = 30 * 1000
            val inputStream = conn.inputStream

            val storageDir = getStorageDir(context)
            if (!File(storageDir).isDirectory) {
                File(storageDir).mkdir()
            }
            val file = File("$storageDir${File.separator}${pluginModel.plugin_id}.zip")
            if (!file.exists()) {
                file.createNewFile()
            }

            // FileOutputStream without append truncates the file, so an older zip with the same id
            // is overwritten.
            val fileOutputStream = FileOutputStream(file)
            val bufferedInputStream = BufferedInputStream(inputStream)

            try {
                val bytes = ByteArray(1024)
                var length = bufferedInputStream.read(bytes)
                // Copies in chunks of up to 1024 bytes until read signals end of stream with -1.
                while (length != -1) {
                    fileOutputStream.write(bytes, 0, length)
                    length = bufferedInputStream.read(bytes)
                }
            } finally {
                fileOutputStream.close()
                bufferedInputStream.close()
                inputStream.close()
                conn.disconnect()
            }

            // download_success is logged before any install, so it is logged even when the install
            // that follows fails.
            if(Uatu2.isInit()){
                val uatuLog = Uatu2CustomLog(UATUModel("download_success", plugins = listOf(pluginModel)))
                Uatu2.log(uatuLog)
            }
            return if (installEnable) {
                //直接安装
                installPlugin(context, pluginModel)
            } else {
                true
            }
        } catch (e: Exception) {
            if(Uatu2.isInit()){
                val uatuLog = Uatu2CustomLog(UATUModel("download_failed", plugins = listOf(pluginModel)))
                Uatu2.log(uatuLog)
            }
            return false
        }
    }

    private fun getStorageDir(context: Context): String {
        return context.filesDir.toString() + File.separator + "SFWebPlugins"
    }

    private fun isExternalStorageWritable(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

}
