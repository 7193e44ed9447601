/*
 * Keeps downloaded upgrade apks in an upgrade folder under the app's cache directory and maps an
 * Upgrade to the file names used there. The folder is worked out again on every read of
 * downloadDir, so each call sees the storage state at that moment. A download is written under the
 * name from getTempApkFileName, and saveApk renames it to the final name that hasApk and
 * getApkFile look for. deleteOtherVersions reads versions back out of those names through
 * parseVersion.
 */
package com.evrario.upgrade.apkstorage

import android.app.Application
import android.os.Build
import android.os.Environment
import com.evrario.upgrade.Upgrader
import com.evrario.upgrade.network.model.Upgrade
import java.io.File

object ApkStorage {

    /** 检查存储是否可用 */
    @Suppress("DEPRECATION")
    private val isExternalStorageUsable: Boolean
        get() {
            var result = false
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                val externalStorageDirectory = Environment.getExternalStorageDirectory() ?: return false
                // Needs a writable root and more than 10 * 1024 * 1024 = 10,485,760 bytes free; if
                // either check fails, result stays false.
                if (externalStorageDirectory.canWrite() && externalStorageDirectory.freeSpace > 10 * 1024 * 1024) {
                    result = true
                }
            }
            return result
        }

    /** 获取 externalCacheDir  目录 */
    private val externalCachePath: String
        get() = Upgrader.application?.externalCacheDir?.absolutePath ?: ""

    /** 获取 cacheDir 目录 */
    private val internalCachePath: String
        get() = Upgrader.application?.cacheDir?.absolutePath ?: ""

    private val upgradeDirName = "/upgrade"

    /** apk 保存路径 */
    private val upgradeDirPath: String
        get() {
            val path = when {
                // From Android N (API 24) on, the internal cache is always used; below it, the
                // external cache is used only when isExternalStorageUsable passes.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> internalCachePath
                isExternalStorageUsable -> externalCachePath
                else -> internalCachePath
            }

            return path + upgradeDirName
        }

    /** files 遍历目录 service 也可调用 */
    @Suppress("MemberVisibilityCanBePrivate")
    val downloadDir: String
        get() = upgradeDirPath

    /** 列出目录下文件 */
    private fun listFiles(): Array<out File>? {
        val dir = File(downloadDir)
        // A folder not yet created yields null rather than an empty array, and callers treat that
        // as nothing to find or delete.
        if (!dir.exists()) {
            return null
        }
        return dir.listFiles()
    }

    /**
     * 解析文件名获取版本号，文件名定义为
     * [com.evrario.upgrade.Upgrader.platform]-[version].apk
     * 或 temporary-[com.evrario.upgrade.Upgrader.platform]-[version].apk
     */
    private fun parseVersion(file: File): String? {
        val version: String?
        version = when {
            // The temporary prefix is checked first; the cut skips the prefix, the platform and
            // one separator, e.g. with platform p, temporary-p-1.2.apk is cut at 10 + 1 + 1 = 12,
            // giving 1.2.apk.
            file.name.startsWith("temporary-" + Upgrader.platform) -> file.name.substring("temporary-".length + Upgrader.platform.length + 1, file.name.length)
            file.name.startsWith(Upgrader.platform) -> file.name.substring(Upgrader.platform.length + 1, file.name.length)
            else -> return null
        }
        // Every occurrence of .apk is removed, not only a trailing one, so 1.2.apk becomes 1.2.
        return version.replace(".apk", "")
    }

    /** 删除比当前或更新版旧的相同平台下的 apk 文件 */
    fun deleteOtherVersions(version: String) {
        val files = listFiles()
        files?.let {
            val deleteFileList: MutableList<File> = mutableListOf()
            it.forEach { file ->
                val fileVersion = parseVersion(file)
                // Names that match neither pattern arrive here with a null version, so what
                // happens to them depends on how isNewerVersion treats null.
                if (!Upgrader.isNewerVersion(version, fileVersion)) {
                    // 目录下文件是相同版本或者更旧的，应该被删除
                    deleteFileList.add(file)
                }
            }
            deleteFileList.forEach {file ->
                file.delete()
            }
        }
    }

    /** 是否已下载同名的 apk */
    fun hasApk(upgrade: Upgrade): Boolean {
        val fileName = getApkFileName(upgrade)
        // A null version gives no name, so the result is false without listing the folder.
        if (!fileName.isNullOrEmpty()) {
            val files = listFiles()
            files?.let {
                val sameFiles: MutableList<File> = mutableListOf()
                it.forEach { file ->
                    if (file.name == fileName) {
                        sameFiles.add(file)
                    }
                }
                if (sameFiles.isNotEmpty()) {
                    return true
                }
            }
        }
        return false
    }

    fun getApkFile(upgrade: Upgrade): File? {
        return if (hasApk(upgrade)) {
            File(downloadDir.plus("/").plus(getApkFileName(upgrade)))
        } else null
    }

    /** 获取保存本地的 apk 文件名称 */
    fun getApkFileName(upgrade: Upgrade): String? {
        val version = upgrade.r_version ?: return null
        return Upgrader.platform + "-" + version + ".apk"
    }

    /** 获取正式包下载名称，文件在最终下载完成后会重命名为 [getApkFileName] */
    fun getTempApkFileName(upgrade: Upgrade): String? {
        val version = upgrade.r_version ?: return null
        return "temporary-" + Upgrader.platform + "-" + version + ".apk"
    }

    /** 保存下载好的 apk 文件 */
    fun saveApk(upgrade: Upgrade, apkFile: File) {
        val apkFileNew = File(downloadDir.plus("/").plus(getApkFileName(upgrade)))
        // Moves the finished file, wherever it was written, into downloadDir under the final name.
        apkFile.renameTo(apkFileNew)
    }
}
