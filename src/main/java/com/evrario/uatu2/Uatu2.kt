/*
 * Entry point for a logging component: init checks and stores the config and setting, then starts
 * upload polling and the crash and app-life monitors. Logging, forced upload and cache clearing
 * each forward one operation mode to Uatu2LogManager. Since config is lateinit, reading it before
 * init throws.
 */
package com.evrario.uatu2

import android.app.Application

import com.evrario.uatu2.manager.Uatu2LogManager
import com.evrario.uatu2.manager.Uatu2LogOperateMode
import com.evrario.uatu2.model.init.Uatu2Config
import com.evrario.uatu2.model.init.Uatu2Setting
import com.evrario.uatu2.model.uelog.Uatu2UELog
import com.evrario.uatu2.monitor.Uatu2AppLifeMonitor
import com.evrario.uatu2.monitor.Uatu2CrashMonitor

import app.base.BaseApplication

object Uatu2 {

    lateinit var config: Uatu2Config
    internal lateinit var setting: Uatu2Setting
    /**
     * Taken from BaseApplication when this object is first loaded, before init runs.
     */
    internal var application: Application = BaseApplication.getInstance()
    private var isInit: Boolean = false

    fun isInit() = isInit

    fun init(config: Uatu2Config, setting: Uatu2Setting = Uatu2Setting()) {
        // An empty appId throws before any state is set, so isInit stays false.
        if (config.appId.isEmpty()) {
            throw Exception("Uatu2 init fail because of empty parameters")
        } else {
            isInit = true
            this.config = config
            this.setting = setting

            // 启动轮询器
            Uatu2LogManager.startUploadPolling()
            // 监控启动
            Uatu2CrashMonitor.start()
            Uatu2AppLifeMonitor.start(application = application)
        }
    }

    fun log(log: Uatu2UELog) {
        Uatu2LogManager.handle(Uatu2LogOperateMode.AddLog(log))
    }

    fun forceUpload() {
        Uatu2LogManager.handle(Uatu2LogOperateMode.UploadLog)
    }

    fun clearCache() {
        Uatu2LogManager.handle(Uatu2LogOperateMode.ClearAllLog)
    }

    fun updateConfig(config: (config: Uatu2Config) -> Unit) {
        // Guards the lateinit access, so the callback is skipped until init has stored a config;
        // afterwards it receives that stored instance.
        if (!this::config.isInitialized) {
            return
        }

        config(this.config)
    }
}
