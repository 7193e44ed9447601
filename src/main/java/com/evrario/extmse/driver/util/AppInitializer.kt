/*
 * Sets up the app's SDKs and background services at startup in two stages. init wires Bluetooth,
 * map and location, AMap navigation privacy consent, Baidu stats, Uatu logging, the upgrader and
 * push, then starts NewMessageService and records launch events. initLibraries sets up polling,
 * dialogs, toasts and the shared HTTP config, then configures the login SDK by driver type, the
 * web container and Uatu2. Push and login settings read manifest meta-data through getMetaData,
 * and push callbacks feed StatLogger and NewMessagePusher. StatLogger forwards to Uatu2 only after
 * Uatu2.isInit() is true, and Uatu2 is initialized only in initLibraries.
 */
package com.evrario.extmse.driver.util

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.amap.api.navi.NaviSetting
import com.baidu.mobstat.StatService
import com.solrodor.ghostinmatrix.lib_android_shadow.ShadowHelper
import com.solrodor.mapsdk.location.SFLocationManager
import com.solrodor.polling.PollingHelper
import com.solrodor.commonui.toast.ToastUtil
import com.evrario.extmse.driver.BuildConfig
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.bluetooth.BluetoothManager
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.hybirdmap.MapManager
import com.evrario.extmse.driver.pass.DriverSession
import com.evrario.extmse.driver.push.NewMessagePusher
import com.evrario.extmse.driver.push.NewMessageService
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.support.websdk.NXWebManager
import com.evrario.lib.support.websdk.model.WebConfigModel
import com.evrario.lib_android_uatu.Uatu
import com.evrario.lib_android_uatu.UatuConfig
import com.evrario.lib_android_uatu.model.Env
import com.evrario.pass.ui.CasConfig
import com.evrario.pass.ui.PassManager
import com.evrario.pass.ui.PassUIConfigBuilder
import com.evrario.pass.ui.SFPassInitConfig
import com.evrario.sfmixpush.PushCallback
import com.evrario.sfmixpush.managers.SFMixPushManager
import com.evrario.sfmixpush.modle.CommonConfig
import com.evrario.sfmixpush.modle.Message
import com.evrario.sfmixpush.modle.PushPlatformConfig
import com.evrario.upgrade.Upgrader
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.model.init.Uatu2Config
import com.evrario.uatu2.network.cookie.SfCookieJar
import app.device.DeviceId
import app.http.HttpConfig
import app.http.HttpConfigHolder
import app.toast.ToastFacade
import app.lib.base.util.android.channel.Utils
import java.net.Inet4Address
import java.net.NetworkInterface

object AppInitializer {
    /**
     * Returns "" rather than null when the package info can't be loaded, the manifest declares no
     * meta-data bundle, or the key is absent, so callers can pass the result straight into SDK
     * configs.
     */
    fun getMetaData(key: String, application: Application): String {
        val applicationInfo = try {
            application.packageManager.getApplicationInfo(
                application.packageName,
                PackageManager.GET_META_DATA
            )
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return applicationInfo
            ?.metaData
            ?.getString(key) ?: ""
    }

    /**
     * Walks the interfaces in enumeration order and returns the first non-loopback IPv4 address.
     * It returns "" when none exists or when enumeration throws.
     */
    private fun getLocalIp(): String {
        var ipAddress: String = ""
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                val addresses = networkInterface.inetAddresses
                while (addresses.hasMoreElements()) {
                    val inetAddress = addresses.nextElement()
                    if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                        ipAddress = inetAddress.hostAddress?.toString() ?: ""
                        return ipAddress
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * The callback given to SFMixPushManager in initPush. It keeps the application only as the
     * context for StatLogger.
     */
    private class PushListener(private val application: Application) : PushCallback {
        /**
         * A click is only counted and does not trigger a message refresh.
         */
        override fun onNotificationClick(message: Message) {
            StatLogger.logStat(application, "msgpushmd.msgbt click 推送点击数量")
        }

        /**
         * A text message is counted as delivered, then NewMessagePusher is asked to fetch new
         * messages.
         */
        override fun onTextMessage(message: Message) {
            StatLogger.logStat(application, "msgpushmd show 推送触达数量")
            NewMessagePusher.requestNewMessages()
            Logger.log("FengYunPush", "收到消息")
        }
    }

    /**
     * The version "6.8.0" is also passed to Upgrader in initUpgrade, so the two must change
     * together.
     */
    private fun initNxWeb(application: Application) {
        val model = WebConfigModel(
            "https://h5.example",
            "https://h5.example",
            "extmsedriver",
            "sftc",
            appVersion = "6.8.0"
        )
        NXWebManager.init(application, model)
    }

    /**
     * Missing meta-data entries become "" and are passed to the push SDK unchanged; JPush is the
     * fixed platform.
     */
    private fun initPush(application: Application) {

        val accessId = getMetaData("SF_PUSH_ACCESS_ID", application)
        val accessKey = getMetaData("SF_PUSH_ACCESS_KEY", application)
        val pushUrl = getMetaData("SF_PUSH_URL", application)

        // Logs the access id and URL but leaves out the access key.
        Logger.log("Push Key", "$accessId $pushUrl")

        SFMixPushManager.init(
            CommonConfig(
                accessId,
                accessKey,
                pushUrl,
                Utils.getChannelName(application) ?: ""
            ),
            PushPlatformConfig.JPush,
            PushListener(application)
        )

        LoginSession.init(application)

    }

    /**
     * "operator" gets the rider login config, while "driver", any other value and no type all get
     * the driver config. The privacy content is "" in every case.
     */
    private fun initRoleRouting(application: Application) {
        when (DriverSession.getDriverType()) {
            "driver" -> {
                showDriverLogin(application, "")
            }
            "operator" -> {
                showRiderLogin(application, "")
            }
            else -> showDriverLogin(application, "")
        }
    }

    /**
     * The local IP and pass user secret are read once here, so the config keeps the values present
     * at init time.
     */
    private fun initUatu(application: Application) {

        val config = UatuConfig(
            project_name = "extmsedriver",
            ipaddress = getLocalIp(),
            passuid = PassManager.getUserSecret(),
            app_name = "丰运2",
            envType = if (BuildConfig.BUILD_TYPE == "release") {
                Env.PRODUCTION
            } else {
                Env.DEV
            },
            environmentUrl = "https://log.example",
            uploadTriggerInterval = 10000
        )
        Uatu.init(application, config)
    }

    private fun initUatu2(application: Application) {
        // Falls back to "" when no user info is cached yet, for example before the first login.
        val uid = CacheManager.userInfo?.passUid ?: ""
        Uatu2.init(Uatu2Config(false, appId = "YOUR_UATU2_APP_ID", userSecret = uid))
    }

    /**
     * The app id "extmsedriver" and version "6.8.0" match those in initNxWeb; a missing channel
     * name becomes "".
     */
    private fun initUpgrade(application: Application) {
        Upgrader.init(
            application,
            "extmsedriver",
            "6.8.0",
            Utils.getChannelName(application) ?: "",
            null,
            true,
            60000,
            0
        )
    }

    /**
     * Builds the shared config with a 10000 timeout and SfCookieJar. Each call assigns a new
     * config to HttpConfigHolder.config, replacing the previous one.
     */
    fun initHttpClient(){
        val configBuilder = HttpConfig.Builder()
        with(configBuilder){
            timeout(10000)
            cookieJar(SfCookieJar)
        }
        HttpConfigHolder.config = configBuilder.build()
    }

    fun init(application: Application){
        // Push is configured before NewMessageService is started, and the launch stats are logged
        // last, after StatService.start and initUatu have run.
        BluetoothManager.register(application)

        MapManager.getInstance().apply {
            setApplication(application)
        }
        SFLocationManager.getInstance().init(application)
        // the AMap navigation SDK opens no page until it is told of the privacy consent that the splash obtained
        NaviSetting.updatePrivacyShow(application, true, true)
        NaviSetting.updatePrivacyAgree(application, true)
        // Started before the launch events at the end of this method, which StatLogger also sends
        // through StatService.onEvent.
        StatService.start(application)
        initUatu(application)
        initUpgrade(application)
        initPush(application)
        // The helper is registered with NewMessageService before the service is started below.
        ShadowHelper.register(application, NewMessageService::class.java)
        try {
            // From Android O, a service started from the app has to be started as a foreground
            // service. Any exception from either start call, such as a background-start refusal,
            // is printed and swallowed so the launch stats still run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                application.startForegroundService(
                    Intent(
                        application,
                        NewMessageService::class.java
                    )
                )
            } else {
                application.startService(Intent(application, NewMessageService::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Each string has exactly three space-separated parts; StatLogger silently drops any other
        // shape.
        StatLogger.logStat(application, "appLaunch show APP启动")
        StatLogger.logStat(application, "testapppoint show 测试App启动")
        StatLogger.logStat(application, "appaplashmtj show 测试App闪屏页")
    }

    /**
     * Configures PassManager for drivers with auto-register login on and driverType "driver". The
     * platform is the push access id from meta-data, and content, which may be null, becomes the
     * privacy text.
     */
    fun showDriverLogin(application: Application, content: CharSequence?) {
        val accessId = getMetaData("SF_PUSH_ACCESS_ID", application)
        PassManager.instance.init(
            SFPassInitConfig(
                passUrl = "https://passport.example",
                casUrl = "https://app.example",
                casConfig = CasConfig(
                    casUrl = "https://cas.example/cas",
                    casService = "https://app.example",
                    casServiceId = "YOUR_CAS_SERVICE_ID"
                ),
                appId = "YOUR_DRIVER_APP_ID",
                channel = Utils.getChannelName(application) ?: "",
                passUIConfigBuilder = PassUIConfigBuilder(application).apply {
                    setPrivacyContent(content)
                    setAutoRegisterLogin(true)
                    setForgetPassPasswordEnable(true)
                    setForgetShunfengPasswordEnable(false)
                    setLoginButtonBackground(R.drawable.selector_blue_btn)
                    setLogo(application.resources.getDrawable(R.drawable.image_about_appicon_xxhdpi))
                },
                platform = accessId,
                cuid = DeviceId.getCUID(application),
                driverType = "driver"
            )
        )
    }

    /**
     * Identical to showDriverLogin except for the app id, auto-register login off and driverType
     * "operator".
     */
    fun showRiderLogin(application: Application, content: CharSequence?) {
        val accessId = getMetaData("SF_PUSH_ACCESS_ID", application)
        PassManager.instance.init(
            SFPassInitConfig(
                passUrl = "https://passport.example",
                casUrl = "https://app.example",
                casConfig = CasConfig(
                    casUrl = "https://cas.example/cas",
                    casService = "https://app.example",
                    casServiceId = "YOUR_CAS_SERVICE_ID"
                ),
                appId = "YOUR_RIDER_APP_ID",
                channel = Utils.getChannelName(application) ?: "",
                passUIConfigBuilder = PassUIConfigBuilder(application).apply {
                    setPrivacyContent(content)
                    setAutoRegisterLogin(false)
                    setForgetPassPasswordEnable(true)
                    setForgetShunfengPasswordEnable(false)
                    setLoginButtonBackground(R.drawable.selector_blue_btn)
                    setLogo(application.resources.getDrawable(R.drawable.image_about_appicon_xxhdpi))
                },
                platform = accessId,
                cuid = DeviceId.getCUID(application),
                driverType = "operator"
            )
        )
    }

    /**
     * The HTTP config is set before role routing and the web container, and Uatu2 comes last.
     * Until that point, StatLogger skips Uatu2.
     */
    fun initLibraries(application: Application) {
        PollingHelper.init(application)
        DialogHelper.init(application, R.color.color_app_blue, R.drawable.inputbox_cursor_xxhdpi)
        ToastFacade.init(application, 2000)
        ToastUtil.init(application)
        initHttpClient()
        initRoleRouting(application)
        initNxWeb(application)
        initUatu2(application)
    }
}
