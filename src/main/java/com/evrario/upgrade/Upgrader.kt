/*
 * Checks a server for a newer app version and starts the APK download and install. init must run
 * first: it stores the platform, version and flag that each request sends, passes the current
 * version to ApkStorage.deleteOtherVersions, and sets the prompt cooldown and the cache expiry.
 * The check methods throw until init has run. A check reads the cached response while
 * UpgradeResponseStore reports one and otherwise requests through UpgradeApi, which saves the
 * response and its timestamp before any callback runs. The server's r_version is compared with the
 * local version field to decide what the callback reports and whether a prompt is shown.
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
import com.evrario.upgrade.foregroundservice.DownloadApkService
import com.evrario.upgrade.cache.UpgradeResponseStore
import com.evrario.upgrade.apkstorage.ApkStorage
import com.evrario.upgrade.network.model.Upgrade
import com.evrario.upgrade.network.model.UpgradeResponseModel
import com.evrario.upgrade.request.UpgradeApi
import com.evrario.upgrade.ui.UpgradeManager
import com.evrario.upgrade.util.Clock
import java.io.File

object Upgrader {

    lateinit var application: Application
        private set
    var platform: String = ""
        private set
    var version: String = "0.0.0"
        private set
    var hdFlag: String = ""
        private set
    /**
     * requestUpgradeInfo calls checkUpgradeV2 when this is true and checkUpgrade otherwise.
     */
    private var useAltApi = true // or use old api

    /**
     * Set only as the last step of init, so a failure earlier in init leaves both check methods
     * throwing UpgraderNotInitException.
     */
    private var initialized = false

    fun init(
      application: Application,
      platform: String,
      version: String,
      hdFlag: String,
      uiOptions: UIOptions? = null,
      useAltApi: Boolean = true,
      // time interval between two requests
      cacheExpiry: Long = 10 * 60 * 1000,
      promptCoolDownDuration: Long = 2 * 60 * 60 * 1000
    ) {
        this.application = application
        this.platform = platform
        this.version = version
        this.hdFlag = hdFlag
        this.useAltApi = useAltApi

        ApkStorage.deleteOtherVersions(version)
        UpgradeManager.initialize(promptCoolDownDuration, uiOptions)
        UpgradeResponseStore.setCacheExpiry(cacheExpiry)
        initialized = true
    }

    /**
     * Reports only through the callback and never prompts. A cached response without update_info
     * gives false, and a failed request gives false with its error text dropped.
     */
    fun checkUpgrade(callback: (hasNewerVersion: Boolean) -> Unit) {
        if (!initialized) {
            throw UpgraderNotInitException()
        }

        if (UpgradeResponseStore.hasCache()) {
            val result = (UpgradeResponseStore.getResponse())?.data?.update_info

            result?.let {
                callback(hasNewerVersion(it))
            } ?: run {
                callback(false)
            }
        } else {
            requestUpgradeInfo({ data ->
                callback(hasNewerVersion(data))

            }) { clientData ->
                callback(false)
            }
        }
    }

    /**
     * Unlike checkUpgrade, a newer version also calls UpgradeManager.promptUpgrade, and
     * forceNewRequest both skips the cache and is passed on to the prompt. On the cached path the
     * callback runs before the prompt, and on the network path it runs after it.
     */
    fun checkUpgradeWithCache(forceNewRequest: Boolean = false, callback: ((hasNewerVersion: Boolean) -> Unit)? = null) {
        if (!initialized) {
            throw UpgraderNotInitException()
        }

        if (!forceNewRequest && UpgradeResponseStore.hasCache()) {
            checkUpgrade { hasNewerVersion ->
                if (hasNewerVersion) {
                    callback?.invoke(true)
                    UpgradeManager.promptUpgrade(forceNewRequest)
                } else {
                    callback?.invoke(false)
                }
            }
        } else {
            requestUpgradeInfo({ upgradeInfo ->
                val hasNewerVersion = hasNewerVersion(upgradeInfo)
                if (hasNewerVersion) {
                    UpgradeManager.promptUpgrade(forceNewRequest)
                }
                callback?.invoke(hasNewerVersion)
            }) {errMsg ->
                Log.e("Upgrade", "升级接口调用失败 : $errMsg")
                callback?.invoke(false)
            }
        }

    }

    /**
     * Both branches save the whole response and stamp it with Clock.now() before looking at
     * update_info, so even a response without update data refreshes the cache. A missing
     * update_info goes to onError with the no-data string, and a null network error is replaced by
     * the request-failure string.
     */
    private fun requestUpgradeInfo(
        onSuccess: (Upgrade) -> Unit,
        onError: (String) -> Unit
    ) {
        if (useAltApi) {
            UpgradeApi.checkUpgradeV2(platform, hdFlag, version, {
                it.run {
                    UpgradeResponseStore.save(it)
                    UpgradeResponseStore.setTimestamp(Clock.now())

                    it.data?.update_info?.let { upgradeInfo ->
                        onSuccess(upgradeInfo)
                    } ?: run {
                        onError(application.getString(R.string.lib_android_upgrade_no_data))
                    }
                }
            }, {
                onError(it ?: application.getString(R.string.lib_android_upgrade_err_msg_net_request_fail))
            })
        } else {
            UpgradeApi.checkUpgrade(platform, hdFlag, version, {
                it.run {
                    UpgradeResponseStore.save(it)
                    UpgradeResponseStore.setTimestamp(Clock.now())

                    it.data?.update_info?.let { upgradeInfo ->
                        onSuccess(upgradeInfo)
                    } ?: run {
                        onError(application.getString(R.string.lib_android_upgrade_no_data))

                    }
                }
            }, {
                onError(it ?: application.getString(R.string.lib_android_upgrade_err_msg_net_request_fail))

            })
        }
    }

    /**
     * A null r_version counts as no newer version.
     */
    private fun hasNewerVersion(upgradeInfo: Upgrade): Boolean {
        return upgradeInfo.r_version?.let {
            isNewerVersion(version, it)
        } ?: run {
            false
        }
    }

    /**
     * Compares the numeric parts left to right and pads the shorter version with zeros. Local 1.2
     * against server 1.2.1 compares 1=1, then 2=2, then 0<1, and returns true. Local 1.10 against
     * 1.9 returns false because 10>9. Equal versions, empty input and any non-numeric part all
     * return false.
     */
    fun isNewerVersion(
        localVersion: String?,
        serverVersion: String?
    ): Boolean {
        if (TextUtils.isEmpty(localVersion) || TextUtils.isEmpty(serverVersion)) {
            return false
        }

        // dropLastWhile removes trailing empty pieces, so "1.2." splits to [1, 2] rather than
        // ending with an empty part that would fail parseInt.
        val localArr = localVersion!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val serverArr = serverVersion!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val maxCount = Math.max(localArr.size, serverArr.size)

        for (i in 0 until maxCount) {
            try {
                val localPart = if (i < localArr.size) Integer.parseInt(localArr[i]) else 0
                val serverPart = if (i < serverArr.size) Integer.parseInt(serverArr[i]) else 0
                val comparison = localPart.compareTo(serverPart)
                if (comparison > 0) {
                    return false
                }
                if (comparison < 0) {
                    return true
                }
            } catch (e: Exception) {
                return false
            }

        }

        return false
    }

    /**
     * Returns without starting the service when ApkStorage gives no temp file name or the upgrade
     * has no r_url.
     */
    fun downloadUpgrade(context: Context, upgradeInfo: Upgrade) {
        val apkName = ApkStorage.getTempApkFileName(upgradeInfo) ?: return
        val downloadDir = ApkStorage.downloadDir
        val url =  upgradeInfo.r_url ?: return
        DownloadApkService.start(context, upgradeInfo, url, downloadDir, apkName)
    }

    fun getInstallIntent(context: Context, upgradeInfo: Upgrade): Intent {
        // When no stored APK exists for this upgrade, the result is an empty Intent with no action
        // or data.
        val apkFile = ApkStorage.getApkFile(upgradeInfo) ?: return Intent()
        return generateInstallIntent(context, apkFile)
    }

    private fun generateInstallIntent(context: Context, apkFile: File): Intent {
        val uri: Uri
        val intent = Intent()

        // From Android N on, file URIs cannot be handed to other apps, so the APK is exposed
        // through FileProvider under the package name plus ".provider", with read permission
        // granted to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            uri = FileProvider.getUriForFile(context,  "${application.packageName}.provider", apkFile)
        } else {
            uri = Uri.fromFile(apkFile)
        }

        // NEW_TASK allows the intent to be started from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        return intent

    }

    fun getCachedResponse(): UpgradeResponseModel? {
        return UpgradeResponseStore.getResponse()
    }

    /**
     * Colour resource ids that init passes to UpgradeManager.initialize.
     */
    data class UIOptions(
      val themeColorRes: Int,
      val themeTextColorRes: Int,
      val tipBackgroundColorRes: Int,
      val tipTextColorRes: Int
    )

}
