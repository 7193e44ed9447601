/*
 * Holds the settings the logging library reads at run time: identity fields, build environment,
 * upload address, and timing and size limits. Durations are in milliseconds, so the upload
 * interval defaults to 60,000 and log expiry to 259,200,000. The memory cap is in bytes, with a
 * default of 1,048,576.
 */
package com.evrario.lib_android_uatu

import com.evrario.lib_android_uatu.model.Env

data class UatuConfig constructor(
    val project_name: String,
    val ipaddress: String,
    val passuid: String,
    val app_name:String,
    /**
     * 打包环境
     */
    val envType: Env,
    /**
     * 上传的url。注意，正式环境如有使用http协议的， 请在 AndroidManifest的Application节点增加属性：android:usesCleartextTraffic=“true”
     */
    val environmentUrl: String,
    /**
     * 上传时间间隔，默认为1分钟
     */
    val uploadTriggerInterval: Long = 1 * 60 * 1000,
    /**
     * 在内存存储的最大Log数据，默认内存存储大小为1M
     */
    val maxMemoryLogSize: Int = 1 * 1024 * 1024,
    /**
     * 最小上传时间间隔，默认为30s
     */
    val minUploadTimeInterval: Long = 30 * 1000,
    /**
     * Android版本的log文件有效期，默认保存3天
     */
    val expirationInterval: Long = 3 * 24 * 60 * 60 * 1000,
    /**
     * Android 上传log文件名
     */
    val uploadFileName: String = "file"
)
