/*
 * Singleton that checks for a newer app build, prompts with a dialog, downloads the APK and builds
 * its install intent. `init` must run first: it stores the platform, version and flag, and
 * configures the APK helper, dialog and store. `checkUpgrade` and `hasNewVersion` throw until
 * then. A check either reuses the response cached in `UpgradeStore` or calls one of two
 * `NetworkProxy` endpoints, saving the result. It then compares the server `r_version` with the
 * local version through `compareVersion`. When the server version is newer, `checkUpgrade` shows
 * `UpgradeDialog`, while `downloadApk` and `getInstallIntent` act on the chosen `Upgrade`.
 */
package com.evrario.upgrade

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.core.content.FileProvider
import com.evrario.upgrade.apk.ApkFileHelper
import com.evrario.upgrade.foregroundservice.DownloadApkService
import com.evrario.upgrade.network.NetworkProxy
import com.evrario.upgrade.network.model.Upgrade
import com.evrario.upgrade.network.model.UpgradeResponseModel
import com.evrario.upgrade.store.UpgradeStore
import com.evrario.upgrade.ui.UpgradeDialog
import com.evrario.upgrade.util.device.DeviceInfoHelper
import kotlin.math.max

object SfUpgrader {
    /**
     * Assigned only in `init`; reading it earlier, including from `getInstallIntent`, throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var application: Application
    var platform: String = ""
        private set
    /**
     * Local version compared against the server's `r_version`; the default is used only until
     * `init` replaces it.
     */
    private var version: String = "0.0.0"
    private var hdFlag: String = ""

    /**
     * Checked by `checkUpgrade` and `hasNewVersion`, which throw `UpgraderNotInitException` while
     * it is false.
     */
    private var isInitialized = false
    private var useSecureRequest: Boolean = true

    /**
     * 本地保存的升级信息
     */
    val upgradeResponseModel: UpgradeResponseModel?
        get() = UpgradeStore.instance.getResponse()

    /**
     * 检查服务器返回的版本号是否比当前版本新
     */
    private fun isNewerThanCurrent(upgrade: Upgrade): Boolean {
        // A missing or empty server version counts as no upgrade rather than an error.
        return if (upgrade.r_version.isNullOrEmpty()) {
            false
        } else {
            compareVersion(version, upgrade.r_version!!)
        }
    }

    /**
     * 发送检查更新接口
     */
    private fun sendCheckUpgradeRequest(onSuccess: (Upgrade) -> Unit, onFail: (String) -> Unit) {

        // Shared by both endpoints; the response and device id are saved even when `update_info`
        // is absent, so that empty result is cached too.
        val onRequestSuccess: (UpgradeResponseModel) -> Unit = {
            UpgradeStore.instance.saveResponse(it)
            UpgradeStore.instance.saveDeviceId(DeviceInfoHelper.getDeviceId())
            val upgrade = it.data?.update_info
            if (upgrade != null) {
                onSuccess.invoke(upgrade)
            } else {
                // A successful response without `update_info` is reported through `onFail` with a
                // localized message.
                onFail.invoke(application.getString(StringResources.lib_android_upgrade_no_data))
            }
        }
        // A null error message is replaced by the generic network-failure string.
        val onRequestFail: (String?) -> Unit = {
            onFail.invoke(it ?: application.getString(StringResources.lib_android_upgrade_err_msg_net_request_fail))
        }

        // The flag set in `init` picks the endpoint; both receive the same parameters and
        // handlers.
        if (useSecureRequest) {
            // 默认
            NetworkProxy.checkUpdate(
                platform = platform, hd_flag = hdFlag, version = version,
                onSuccess = onRequestSuccess,
                onFail = onRequestFail
            )
        } else {
            NetworkProxy.checkOfflineUpdate(
                platform = platform, hd_flag = hdFlag, version = version,
                onSuccess = onRequestSuccess,
                onFail = onRequestFail
            )
        }
    }

    /**
     * 库初始化, 需要尽早被调用
     * @param application - 必传
     * @param platform - 必传
     * @param version - 必传
     * @param hdFlag - 必传
     * @param uiOptions - 原生UI的自定义选项
     * @param useSecureRequest - 选择使用的检查更新接口
     * @param storeExpiry - 本地保存的检查升级信息的过期时间
     * @param dialogExpiry - 传给升级弹窗的时间设置
     */
    fun init(
        application: Application,
        platform: String, version: String,
        hdFlag: String,
        uiOptions: UIOptions? = null,
        useSecureRequest: Boolean = true,
        storeExpiry: Long = 10 * 60 * 1000L,
        dialogExpiry: Long = 120 * 60 * 1000L
    ) {
        this.application = application
        this.platform = platform
        this.version = version
        this.hdFlag = hdFlag

        this.useSecureRequest = useSecureRequest
        // The version is passed on so the APK helper can name and locate files for this build.
        ApkFileHelper.instance.setVersion(version)
        UpgradeDialog.instance.setup(dialogExpiry, uiOptions)
        UpgradeStore.instance.setExpiry(storeExpiry)

        // Set last, so checks are allowed only after every collaborator has been configured.
        isInitialized = true
    }

    /**
     * 检查新版本, 如果有会自动弹窗更新提示
     * @param isActive 是否是主动触发, 主动触发时总是请求接口
     * @param callback 回调是否有新版本
     */
    fun checkUpgrade(isActive: Boolean = false, callback: ((hasNewVersion: Boolean) -> Unit)? = null) {
        if (!isInitialized) throw UpgraderNotInitException()

        // Passive checks reuse the cache through `hasNewVersion`; active checks always go to the
        // network.
        if (!isActive && UpgradeStore.instance.hasCache()) {
            hasNewVersion {
                if (it) {
                    callback?.invoke(true)
                    // On the cached path the callback runs before the dialog is shown.
                    UpgradeDialog.instance.show(isActive)
                } else {
                    callback?.invoke(false)
                }
            }
            return
        }

        sendCheckUpgradeRequest(
            onSuccess = {
                val hasNewVersion = isNewerThanCurrent(it)
                if (hasNewVersion) {
                    // On the network path the dialog is shown before the callback runs, the
                    // reverse of the cached path.
                    UpgradeDialog.instance.show(isActive)
                }
                callback?.invoke(hasNewVersion)
            }, onFail = {
                Log.e("Upgrade", "升级接口调用失败 : $it")
                callback?.invoke(false)
            }
        )
    }

    /**
     * 下载新版本, 需要在有新版本时才调用
     * @param context 用来启动下载服务
     */
    fun downloadApk(context: Context, upgrade: Upgrade) {
        // A null name makes the method return without starting any download or reporting anything.
        val apkFileName = ApkFileHelper.instance.apkFileName(upgrade)
        if (apkFileName == null) {
            return
        } else {
            val saveFileDir = ApkFileHelper.instance.downloadDir()
            // A null download URL is also skipped silently.
            if (upgrade.r_url != null) {
                DownloadApkService.start(
                    context,
                    upgrade,
                    upgrade.r_url!!,
                    saveFileDir,
                    apkFileName
                )
            }
        }
    }

    /**
     * 获取安装应用的 Intent
     * @param context 用来适配不同版本安装特性用, 用 Application 即可, 无需 Activity
     */
    fun getInstallIntent(context: Context, upgrade: Upgrade): Intent {
        val apkFile = ApkFileHelper.instance.apkFile(upgrade)
        if (apkFile != null) {
            val install =
                Intent()
            val apkUri: Uri
            apkUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                FileProvider.getUriForFile(context, "${application.packageName}.provider", apkFile)
            } else {
                Uri.fromFile(apkFile)
            }
            // `NEW_TASK` allows starting the intent from an Application context, as the doc
            // suggests.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            install.action = Intent.ACTION_VIEW
            install.setDataAndType(
                apkUri,
                "application/vnd.android.package-archive"
            )
            return install
        } else {
            // With no downloaded file, an Intent with no action or data is returned instead of
            // null.
            return Intent()
        }
    }

    /**
     * 查询是否有新版本
     * @param callback - 异步回调
     */
    fun hasNewVersion(callback: (hasNewVersion: Boolean) -> Unit) {
        if (!isInitialized) throw UpgraderNotInitException()

        // The cached path answers synchronously; otherwise the callback fires later from the
        // request, with any failure mapped to false.
        if (UpgradeStore.instance.hasCache()) {
            val upgrade = UpgradeStore.instance.getResponse()?.data?.update_info
            if (upgrade != null) {
                callback.invoke(isNewerThanCurrent(upgrade))
            } else {
                callback.invoke(false)
            }
        } else {
            sendCheckUpgradeRequest(
                onSuccess = {
                    callback.invoke(isNewerThanCurrent(it))
                }, onFail = {
                    callback.invoke(false)
                }
            )
        }
    }

    /**
     * 如果使用原生UI的自定义选项
     * @param themeColorRes - 主题背景颜色
     * @param themeTextColorRes - 主题文字颜色
     * @param tipBackgroundColorRes - 忽略提示背景颜色
     * @param tipTextColorRes - 忽略提示文字颜色
     */
    data class UIOptions(
        val themeColorRes: Int,
        val themeTextColorRes: Int,
        val tipBackgroundColorRes: Int,
        val tipTextColorRes: Int
    )

    /**
     * 版本号对比
     */
    fun compareVersion(currentVersion: String?, newVersion: String?): Boolean {
        /**
         * Returns true only when `newVersion` is strictly greater; an empty input yields false.
         */
        if (TextUtils.isEmpty(currentVersion) || TextUtils.isEmpty(newVersion)) {
            return false
        }

        /**
         * Trailing empty segments are dropped, so "1.2." splits to [1, 2].
         */
        val currentVersionArray =
            currentVersion!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val newVersionArray = newVersion!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        /**
         * Missing segments count as 0. For example, "1.2" vs "1.2.1" compares 1=1, 2=2, then 0<1
         * and returns true, and "1.10" vs "1.9" returns false at 10>9.
         */
        for (i in 0 until max(currentVersionArray.size, newVersionArray.size)) {
            try {
                val valuePart1 =
                    if (i < currentVersionArray.size) currentVersionArray[i].toInt() else 0
                val valuePart2 = if (i < newVersionArray.size) newVersionArray[i].toInt() else 0
                if (valuePart1 > valuePart2) {
                    // 本地版本更大
                    return false
                } else if (valuePart1 < valuePart2) {
                    // 有新版
                    return true
                }
            } catch (e: Exception) {
                // Any non-numeric segment, such as "2-beta", aborts the comparison as not newer.
                return false
            }
        }
        /**
         * Equal versions, such as "1.0" and "1.0.0", are not an upgrade.
         */
        return false
    }
}
