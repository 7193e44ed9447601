/*
 * Entry point that initializes push and starts device binding. init hands the config to the
 * binding utility first. For JPush it reads the app key from manifest metadata and registers for a
 * token asynchronously. A zero return code binds the device with platform "3" and the new token.
 * The callback is stored after registration is started.
 */
package com.evrario.sfmixpush.managers

import android.content.pm.PackageManager
import android.util.Log
import app.base.BaseApplication
import cn.jpush.android.ups.JPushUPSManager
import com.evrario.sfmixpush.PushCallback
import com.evrario.sfmixpush.SFDeviceBindUtil
import com.evrario.sfmixpush.modle.CommonConfig
import com.evrario.sfmixpush.modle.PushPlatformConfig

object SFMixPushManager {
    /**
     * Assigned only at the end of init, so it throws if read earlier.
     */
    lateinit var callback: PushCallback

    fun init(baseConfig: CommonConfig, platformConfig: PushPlatformConfig, callback: PushCallback) {
        SFDeviceBindUtil.init(BaseApplication.instance, baseConfig)
        if (platformConfig is PushPlatformConfig.JPush) {
            val info = BaseApplication.instance.packageManager.getApplicationInfo(
                    BaseApplication.instance.packageName, PackageManager.GET_META_DATA)
            val key = info.metaData.getString("JPUSH_APPKEY")
            Log.e("Push", "jpuish_appkey:$key")

            JPushUPSManager.registerToken(BaseApplication.instance, key, null, null) {
                if (it.returnCode != 0) {
                    Log.e("Push", "JPush push init failed !returnCode: ${it.returnCode}")
                } else {
                    Log.e("Push", "JPush push init success:returnCode: ${it.returnCode}： token:${it.token}")
                    SFDeviceBindUtil.bindDevice("3", it.token)
                }
            }
        }
        this.callback = callback
    }

    /**
     * Retries the bind only when no earlier bind succeeded.
     */
    fun bindDevice() {
        SFDeviceBindUtil.checkBind()
    }
}
