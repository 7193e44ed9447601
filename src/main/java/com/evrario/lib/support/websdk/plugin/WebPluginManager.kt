/*
 * Keeps the web plugin list loaded from PluginInfoManager, downloads missing plugins on a pool of
 * five threads and installs them. Downloads start from downloadIfNeed for one plugin with a
 * callback, or from downloadPluginList for a batch. addUpdateTask puts each plugin in
 * downloadingList so the same md5 is not queued twice, and each finished task reports to
 * notifyResult. notifyResult stores and saves the new state, then installs a single plugin, or
 * waits until no plugin is failed or loading and then installs all or first asks through a dialog.
 * Callbacks waiting on a plugin id are posted once to the main thread and then dropped.
 */
package com.evrario.lib.support.websdk.plugin

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.evrario.lib.support.websdk.DialogActivity
import com.evrario.lib.support.websdk.NXWebView
import com.evrario.lib.support.websdk.model.PluginListModel
import com.evrario.lib.support.websdk.model.UATUModel
import com.evrario.lib.support.websdk.model.WarnType
import com.evrario.lib.support.websdk.model.WebPluginModel
import com.evrario.network2.convert.gsonadapter.GsonProvider
import com.evrario.lib.support.websdk.utils.WebPluginUtils
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.model.uelog.Uatu2CustomLog
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * 插件管理器
 */
@SuppressLint("StaticFieldLeak")
object WebPluginManager {

    /**
     * Filled from saved plugin info, or empty if there is none. refreshPlugins and installPlugins
     * change this same list instance in place, so other code holding it sees those changes.
     */
    internal val allPlugins by lazy {
        PluginInfoManager.getPluginInfo()?.plugins ?: arrayListOf()
    }

    /**
     * The plugin leaves downloadingList before notifyResult runs, so the batch check in
     * notifyResult does not count this plugin as still loading.
     */
    class WebPluginUpdateTask(private val context: Context, private val plugin: WebPluginModel, private val install: Boolean = false, private val single: Boolean = false) : Runnable {
        override fun run() {
            if (WebPluginUtils.updatePlugin(context, plugin, installEnable = install)) {
                downloadingList.remove(plugin)
                notifyResult(plugin, WebPluginUpdateState.DOWNLOADED, install, single, context)
            } else {
                downloadingList.remove(plugin)
                notifyResult(plugin, WebPluginUpdateState.FAILED, install, single, context)
            }
        }
    }

    /**
     * At most five downloads run at once; further tasks wait in the pool's queue.
     */
    private val mExecutorPool = Executors.newFixedThreadPool(5)
    /**
     * Maps a plugin id to the callbacks waiting for that plugin's download result.
     */
    private val downloadPluginObservers = mutableMapOf<String?, MutableList<((pluginID: String, status: SealedPluginDownloadResultStatus, errorMessage: String?) -> Unit)>?>()

    /**
     * Each callback runs once, after the user confirms the dialog and the plugins are installed.
     * If this map is empty, no dialog is shown.
     */
    val refreshStrategyMap = linkedMapOf<NXWebView?, () -> Unit>()
    /**
     * Holds plugins whose task is queued or running; isLoading matches entries by md5, not by id.
     */
    private val downloadingList = CopyOnWriteArrayList<WebPluginModel>()

    internal val gson: Gson = GsonProvider.gson

    /**
     *
     * 如果当前插件已经可用或没有找到对应插件Model，直接回调状态为成功或者插件找不到：
     * 1.插件可用不需要下载，直接回调成功状态
     * 2.找不到直接回调找不到的状态值及错误信息
     *
     * 如果需要下载：
     * 1.记录回调的completion，插件如果正在下载则不重复触发下载
     * 2.如果没有，就开启单个插件下载
     * 3.下载结束后需要将最新状态通知所有记录过completion的回调
     */
    fun downloadIfNeed(context: Context, pluginId: String, completion: (pluginID: String, status: SealedPluginDownloadResultStatus, errorMessage: String?) -> Unit): Boolean {
        // Returns true when completion will be called later from notifyResult, and false when it
        // has already been called here.
        val pluginModel = findPluginById(pluginId)
        val status: SealedPluginDownloadResultStatus
        val errmsg: String?
        if (pluginModel != null) {
            // DOWNLOADED, INSTALLED and INVALID all count as done, so these states answer Success
            // at once.
            if (!isDownLoaded(pluginId, pluginModel.plugin_md5)) {
                // The callback is added before the loading check, so a download that is already
                // running also reports to it.
                addDownloadObserver(pluginId, completion)
                if (isLoading(findPluginById(pluginId))) {
                    return true
                }
                // install and single are both true, so after the download notifyResult installs
                // only this plugin.
                addUpdateTask(context, pluginModel, true, true)
                return true
            } else {
                status = SealedPluginDownloadResultStatus.Success
                errmsg = null
            }
        } else {
            status = SealedPluginDownloadResultStatus.NotFound
            errmsg = "Can Not Found Plugin Model"
        }
        completion.invoke(pluginId, status, errmsg)
        return false
    }

    @Synchronized
    fun downloadPluginList(context: Context, pluginList: List<WebPluginModel>?, install: Boolean = false) {
        // A null md5 makes isDownLoaded false, so such a plugin is always queued; addUpdateTask
        // still skips one that is already loading.
        if (pluginList == null || pluginList.isEmpty()) return
        for (plugin in pluginList) {
            if (isDownLoaded(plugin.plugin_id, plugin.plugin_md5)) continue
            addUpdateTask(context, plugin, install = install)
        }
    }


    @Synchronized
    fun findPluginById(pluginId: String): WebPluginModel? {
        return allPlugins.find { it -> it.plugin_id == pluginId }
    }

    /**
     * 所有的插件均没有下载失败时，再安装
     */
    @Synchronized
    fun installPlugins(context: Context) {
        // Nothing is installed while any plugin is in the FAILED state.
        val findFail = allPlugins.find { it.updateState == WebPluginUpdateState.FAILED }
        if (findFail != null) {
            return
        }
        // The loop removes entries from allPlugins, so it walks a copy instead of the list it
        // changes.
        val tempPlugins = arrayListOf<WebPluginModel>()
        tempPlugins.addAll(allPlugins)
        for (plugin in tempPlugins) {
            WebPluginUtils.installPlugin(context, plugin)
            // A plugin left INVALID after installPlugin has its files deleted and is dropped from
            // the list before the list is saved.
            if (plugin.updateState == WebPluginUpdateState.INVALID) {
                WebPluginUtils.deleteOldPlugin(context, plugin.plugin_id)
                allPlugins.remove(plugin)
            }
        }
        PluginInfoManager.savePluginInfo(PluginListModel(allPlugins))
    }

    /**
     * State is read from the allPlugins entry with this id. An id that is not in the list, or a
     * null md5, gives false.
     */
    fun isDownLoaded(pluginId: String, md5: String?): Boolean {
        if (md5 == null) return false
        return findPluginById(pluginId)?.updateState == WebPluginUpdateState.DOWNLOADED
                || findPluginById(pluginId)?.updateState == WebPluginUpdateState.INSTALLED
                || findPluginById(pluginId)?.updateState == WebPluginUpdateState.INVALID
    }

    @Synchronized
    fun refreshPlugins() {
        // Stored states replace the in-memory ones, including the state of any download still
        // running.
        allPlugins.clear()
        allPlugins.addAll(PluginInfoManager.getPluginInfo()?.plugins ?: arrayListOf())
    }

    @get:Synchronized
    private val downloadedPluginList
        get() = allPlugins.filter { it.updateState == WebPluginUpdateState.DOWNLOADED }

    /**
     * A null plugin is compared as a null md5.
     */
    private fun isLoading(plugin: WebPluginModel?) = downloadingList.find { it.plugin_md5 == plugin?.plugin_md5 } != null

    private fun notifyAllPluginsDownloaded(context: Context) {
        // The dialog's warn value comes from the first plugin marked STRONG or WEAK; with no such
        // plugin, nothing happens.
        val warningPlugin = allPlugins.find { it.warn == WarnType.STRONG || it.warn == WarnType.WEAK } ?: return
        if (refreshStrategyMap.isNullOrEmpty()) return
        val stringBuilder = StringBuilder()
        // The dialog text is the content of each DOWNLOADED plugin, one per line.
        for (plugin in downloadedPluginList) {
            stringBuilder.append(plugin.plugin_content).append("\n")
        }
        if (Uatu2.isInit()) {
            Uatu2.log(Uatu2CustomLog(UATUModel(action = "dialogShow", plugins = downloadedPluginList)))
        }
        DialogActivity.startActivity(context, warningPlugin.warn.value, stringBuilder.toString()) {
            if (it) {
                if (Uatu2.isInit()) {
                    Uatu2.log(Uatu2CustomLog(UATUModel(action = "dialogOk", plugins = downloadedPluginList)))
                }
                installPlugins(context)
                // The map is copied and cleared before the callbacks run, so each runs once, and a
                // callback that registers again waits for the next dialog.
                val tempMap = linkedMapOf<NXWebView?, () -> Unit>()
                tempMap.putAll(refreshStrategyMap)
                refreshStrategyMap.clear()
                tempMap.forEach {
                    it.value.invoke()
                }
            } else if (Uatu2.isInit()) {
                Uatu2.log(Uatu2CustomLog(UATUModel(action = "dialogCancel", plugins = downloadedPluginList)))
            }
        }
    }

    @Synchronized
    fun notifyResult(plugin: WebPluginModel, state: WebPluginUpdateState, install: Boolean = false, single: Boolean = false, context: Context) {
        val observers = downloadPluginObservers[plugin.plugin_id]
        var downLoadResult: SealedPluginDownloadResultStatus? = null
        var errmsg: String? = null
        // The state is set on the list entry with this id, which may be a different object from
        // plugin.
        findPluginById(plugin.plugin_id)?.updateState = state
        // Everything below runs in the save callback, after the list with the new state has been
        // saved.
        PluginInfoManager.savePluginInfo(PluginListModel(allPlugins)) {
            if (state == WebPluginUpdateState.DOWNLOADED) {
                downLoadResult = SealedPluginDownloadResultStatus.Success
                if (single) {
                    WebPluginUtils.installPlugin(context, plugin)
                } else if (allPlugins.find { it.updateState == WebPluginUpdateState.FAILED || isLoading(it) } == null) {
                    if (install) {
                        installPlugins(context)
                    } else {
                        notifyAllPluginsDownloaded(context)
                    }
                }
            } else if (state == WebPluginUpdateState.FAILED) {
                downLoadResult = SealedPluginDownloadResultStatus.Failed
                errmsg = "Plugin Down Failed"
            } else {
                downLoadResult = SealedPluginDownloadResultStatus.Success
            }
            // Observers always run on the main thread. They are removed from the map, so a
            // later result for the same id does not reach them again.
            downloadPluginObservers.remove(plugin.plugin_id)
            val handler = Handler(Looper.getMainLooper())
            observers?.forEach { observer ->
                handler.post {
                    // Every branch above sets downLoadResult, so it is never null here.
                    observer.invoke(plugin.plugin_id, downLoadResult!!, errmsg)
                }
            }
        }
    }

    @Synchronized
    private fun addUpdateTask(context: Context, plugin: WebPluginModel?, install: Boolean = false, single: Boolean = false) {
        if (plugin == null) return
        if (isLoading(plugin)) return
        // The plugin is added before the task starts, so a second call made while it runs is
        // skipped.
        downloadingList.add(plugin)
        val download = WebPluginUpdateTask(context, plugin, install, single)
        mExecutorPool.execute(download)
    }

    @Synchronized
    private fun addDownloadObserver(pluginId: String, observer: (pluginID: String, status: SealedPluginDownloadResultStatus, errorMessage: String?) -> Unit) {
        // A new list holding the old callbacks plus this one replaces the entry; the same callback
        // added twice is called twice.
        val set: MutableList<(pluginID: String, status: SealedPluginDownloadResultStatus, errorMessage: String?) -> Unit> = LinkedList()
        downloadPluginObservers[pluginId]?.let { set.addAll(it) }
        set.add(observer)
        downloadPluginObservers[pluginId] = set
    }
}
