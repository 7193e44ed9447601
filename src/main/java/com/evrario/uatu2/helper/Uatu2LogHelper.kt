/*
 * Helpers for the log reporter: logcat output in debug mode only, full stack trace text, building
 * the upload body, and age and size checks on cache files. Java calls them as static methods of
 * Uatu2LogHelper.
 */
@file:JvmName("Uatu2LogHelper")

package com.evrario.uatu2.helper

import android.util.Log
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.model.commonlog.Uatu2CommonLog
import com.evrario.uatu2.network.task.Uatu2NetWorkTask
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter

/**
 * 调试模式下打印到 logcat
 */
fun log(message: String) {
    // isInit is checked first, so config is read only after initialisation.
    if (Uatu2.isInit() && Uatu2.config.isDebug) Log.d("Uatu2", message)
}

/**
 * 异常的完整堆栈文本
 */
fun logcat(throwable: Throwable): String = StringWriter().also { throwable.printStackTrace(PrintWriter(it)) }.toString()

/**
 * 组装上报内容：公共头 + "####" + 日志（内存日志以 "|" 连接，文件内容原样）
 */
internal fun buildLog(logs: Uatu2NetWorkTask.Uatu2LogUploadType, callback: (String?) -> Unit) {
    // Memory logs are joined through each log's toString, using LOG_SEPARATION; file content is
    // sent as stored.
    val body = when (logs) {
        is Uatu2NetWorkTask.Uatu2LogUploadType.Memory -> logs.modelList.joinToString(separator = Uatu2FileUtil.LOG_SEPARATION)
        is Uatu2NetWorkTask.Uatu2LogUploadType.File -> logs.content
    }
    // An empty body gives null. Otherwise a header with lat and lng of "0" is followed by "####"
    // and the body, as in "header####log1|log2".
    callback(if (body.isEmpty()) null else Uatu2CommonLog(lat = "0", lng = "0").format() + "####" + body)
}

/**
 * 在有效期内的缓存文件
 */
internal fun File.isValid(): Boolean = System.currentTimeMillis() - lastModified() < Uatu2.setting.fileValidTime

/**
 * 未在写入或上传、且未写满的缓存文件可继续写入
 */
internal fun File.canWriteAgain(): Boolean =
    extension == com.evrario.uatu2.cache.file.Uatu2FileCacheExtName.NORMAL.extName && length() < Uatu2.setting.maxFileSize
