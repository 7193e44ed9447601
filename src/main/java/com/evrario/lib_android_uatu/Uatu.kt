/*
 * Entry point of the Uatu logging library. init stores the Application, the config and a "uatu"
 * preference store in lateinit fields and starts LogManager polling. info and error wrap a model
 * in an AddedLog operation with its level, and forceUploadLog and onAppDestroy ask LogManager for
 * a forced upload of memory logs. Fields read before init throw.
 */
package com.evrario.lib_android_uatu

import android.app.Application

import com.evrario.lib_android_uatu.file.LogFileOperator
import com.evrario.lib_android_uatu.managers.LogManager
import com.evrario.lib_android_uatu.managers.SealedLogOperateType
import com.evrario.lib_android_uatu.model.UatuLogReportBaseExtModel

import app.prefs.PrefsStore

object Uatu {

    /**
     * Being lateinit, reading these before init throws UninitializedPropertyAccessException.
     */
    internal lateinit var application: Application
    internal lateinit var config: UatuConfig
    internal lateinit var uatuSharePreferencesUtils: PrefsStore

    /**
     * 在application中初始化 UATU 日志
     * Kotlin:
     * class Uatu2Application : Application() {
     * override fun attachBaseContext(base: Context?) {
     * super.attachBaseContext(base)
     * Uatu.init(this, UatuConfig())
     * }
     * }
     */
    fun init(application: Application, config: UatuConfig) {
        this.application = application
        this.config = config
        uatuSharePreferencesUtils = PrefsStore(application, "uatu")
        // Polling starts only after the fields above are set.
        LogManager.startPolling()
        UatuUtils.testLog("开启轮训")
    }

    /**
     * 手动上传 level等级以上 的所有日志和缓存
     */
    fun forceUploadLog(level: EnumLogLevel) {
        LogManager.logOperate(SealedLogOperateType.UploadMemoryLogs(level = level, isForce = true))
    }

    /**
     * 应用退出或者需要销毁的时候必须手动调用日志,否则丢失上次的日志
     */
    fun onAppDestroy() {
        // Same request as forceUploadLog(EnumLogLevel.INFO).
        LogManager.logOperate(SealedLogOperateType.UploadMemoryLogs(EnumLogLevel.INFO, true))
    }

    /**
     * 清空所有日志缓存
     */
    fun deleteAllLogs() {
        LogFileOperator.deleteAllLogs()
    }

    /**
     * info等级的日志
     */
    fun <LogTypeModel : UatuLogReportBaseExtModel> info(model: LogTypeModel) {
        log(model, EnumLogLevel.INFO)
    }

    /**
     * error等级的日志
     */
    fun <LogTypeModel : UatuLogReportBaseExtModel> error(model: LogTypeModel) {
        log(model, EnumLogLevel.ERROR)
    }

    /**
     * info and error both end here, differing only in the level they pass.
     */
    private fun <LogTypeModel : UatuLogReportBaseExtModel> log(model: LogTypeModel, logLevel: EnumLogLevel) {
        LogManager.logOperate(SealedLogOperateType.AddedLog(log = model, level = logLevel))
    }

}
