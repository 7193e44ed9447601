/*
 * Registers this device's push token with the backend through a signed bind request. The app must
 * call init first, because it supplies the context and config that signing reads. bindDevice
 * stores the platform and token, builds the signed parameters and runs the bind task
 * asynchronously. A Success result sets a flag that the shown code never clears. checkBind resends
 * only while that flag is false, and rebind resends regardless.
 */
package com.evrario.sfmixpush

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import app.base.BaseApplication
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.sfmixpush.modle.CommonConfig
import com.evrario.sfmixpush.network.DeviceBindTask
import com.evrario.sfmixpush.network.SealedTMSEResponseResultStatus
import com.evrario.sfmixpush.network.extStatus
import com.evrario.sfmixpush.utils.MD5

@SuppressLint("StaticFieldLeak")
internal object SFDeviceBindUtil {

    /**
     * Both lateinit fields throw if read before init runs.
     */
    lateinit var context: Context
    lateinit var config: CommonConfig
    /**
     * Written from the task callback, so it stays false until the async bind reports Success.
     */
    private var bindSuccess = false

    /**
     * The last platform and token passed to bindDevice are kept so that checkBind and rebind can
     * resend them without the caller.
     */
    private var mSdk: String? = null
    private var mToken: String? = null

    fun init(context: Context, config: CommonConfig) {
        this.context = context
        this.config = config
    }

    /**
     * The signature is the MD5 of a '#'-joined key=value string ending in the app key. Device type
     * "2" and status "1" are repeated in the returned parameters, so the signed and sent values
     * must change together.
     */
    private fun buildPostParams(sdk: String, token: String): DeviceBindTask.Parameters {
        val builder = StringBuilder()
        builder.append("appid=")
        builder.append(config.appId)
        builder.append("#cuid=")
        builder.append(config.cuid)
        builder.append("#devicetype=")
        builder.append("2")
        builder.append("#sdk=")
        builder.append(sdk)
        builder.append("#status=")
        builder.append("1")
        builder.append("#token=")
        builder.append(token)
        builder.append("#k=")
        // the signing key itself is kept out of the log
        val keyStart = builder.length
        builder.append(config.appKey)

        Log.e("Push", "before sign: ${builder.substring(0, keyStart)}***")
        val sign = MD5.toMD5(builder.toString().toByteArray(), false)

        return DeviceBindTask.Parameters(config.appId, config.cuid, "2", "1", sdk, token, sign)
    }

    fun bindDevice(platform: String, token: String) {
        mSdk = platform
        mToken = token
        // The task runs off the caller's thread, so bindDevice returns before the result is known.
        MultiThreadManager.with(BaseApplication.instance)
            .execute(buildPostParams(platform, token), DeviceBindTask::class.java) {
                Log.e("Push", "result:${it.response}")
                when (it.extStatus()) {
                    is SealedTMSEResponseResultStatus.Success -> bindSuccess = true
                    else -> {
                    }
                }
            }
    }

    /**
     * Does nothing after a successful bind, or while no platform and token have been stored.
     */
    fun checkBind() {
        val sdk = mSdk
        val token = mToken
        if (!bindSuccess && !sdk.isNullOrEmpty() && !token.isNullOrEmpty()) {
            bindDevice(sdk, token)
        }
    }

    fun rebind() {
        val sdk = mSdk
        val token = mToken
        if (!sdk.isNullOrEmpty() && !token.isNullOrEmpty()) {
            bindDevice(sdk, token)
        }
    }
}
