/*
 * Keeps the driver app's login session in one singleton: a logged-in flag, plus the driver type
 * and the policy-agreement flag, both held in memory and written through to preferences.
 * setCookies reads identity values from PassManager, adds a login type, the driver type and a
 * platform value derived from it, and saves each as a cookie through CookieHelper.
 * bindMessageService starts location upload and binds NewMessageService, whose Messenger receives
 * message code 1. logout undoes this: it clears cookies, driver type and cached user info, stops
 * location upload and polling, unbinds only when bound, may open the login page, and clears
 * LoginSession.
 */
package com.evrario.extmse.driver.pass

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.util.Log
import app.prefs.PrefsStore
import app.toast.ToastFacade
import com.solrodor.polling.PollingHelper
import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.location.UploadLocationManager
import com.evrario.extmse.driver.network.cookie.CookieHelper
import com.evrario.extmse.driver.push.NewMessageService
import com.evrario.extmse.driver.util.LoginSession
import com.evrario.pass.ui.LoginStatus
import com.evrario.pass.ui.PassManager
import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * 登录状态会话管理
 *
 */
object DriverSession {
    /**
     * Null until onServiceConnected runs, and reset to null on disconnect.
     */
    private var messenger: Messenger? = null
    /**
     * Set only when bindService returned true; logout checks it so unbindService runs only for a
     * binding that was made, then resets it.
     */
    private var bound = false
    private var loggedIn: Boolean = false

    /**
     * Null means not yet read, so getDriverType falls back to preferences; after logout it holds
     * "" rather than null.
     */
    private var driverType: String? = null
    private var policyAgreed: Boolean? = null

    fun setCookies() {
        val user = PassManager.getLoginPhone()
        val stoken: String = PassManager.getUserUid()
        val sfcode: String = PassManager.getShunfengUserCode()

        // "2" only when PassManager reports SHUNFENGLOGIN; any other status gives "1".
        val logintype = if (PassManager.getLoginStatus() === LoginStatus.SHUNFENGLOGIN) {
            "2"
        } else {
            "1"
        }
        // All cookies share one host and path "/". An exception while building or saving any
        // cookie skips the remaining ones but keeps those already saved, then shows a toast.
        try {
            var cookie = Cookie.Builder().domain(HttpUrl.parse("https://driver-app.example")!!.host()).path("/")
                .name("USS").value(user).build()
            CookieHelper.saveCookie(cookie)
            cookie = Cookie.Builder().domain(HttpUrl.parse("https://driver-app.example")!!.host()).path("/")
                .name("STOKEN").value(stoken).build()
            CookieHelper.saveCookie(cookie)
            cookie = Cookie.Builder().domain(HttpUrl.parse("https://driver-app.example")!!.host()).path("/")
                .name("CAS_TICKET").value(sfcode).build()
            CookieHelper.saveCookie(cookie)
            cookie = Cookie.Builder().domain(HttpUrl.parse("https://driver-app.example")!!.host()).path("/")
                .name("LOGIN_TYPE").value(logintype).build()
            CookieHelper.saveCookie(cookie)
            // A missing driver type is stored as an empty cookie value.
            cookie = Cookie.Builder().domain(HttpUrl.parse("https://driver-app.example")!!.host())
                .path("/").name("DRIVER_TYPE").value(getDriverType() ?: "").build()
            CookieHelper.saveCookie(cookie)
            cookie = Cookie.Builder().domain(HttpUrl.parse("https://driver-app.example")!!.host()).path("/")
                .name("tblh-platform").value(platform).build()
            CookieHelper.saveCookie(cookie)

        } catch (e: Exception) {
            e.printStackTrace()
            ToastFacade.showInfo("Cookie is Error")
        }
    }

    fun setDriverType(driverType: String) {
        this.driverType = driverType
        // Written through to preferences, so the value survives a restart even though the field
        // starts as null.
        PrefsStore(SfApplication.instance, "drivetype").putString("DRIVER_TYPE", driverType)
    }

    /**
     * The preference value is not copied into the field, so preferences are read on every call
     * until setDriverType runs. The result is null only when reading preferences throws; an absent
     * entry gives "".
     */
    fun getDriverType(): String? {
        var type = driverType
        if (type == null) {
            type = try {
                PrefsStore(SfApplication.instance, "drivetype").getString("DRIVER_TYPE", "") ?: ""
            } catch (e: Exception) {
                null
            }
        }
        return type
    }

    /** PassConfig.isOverseas/useGoogleNavigation: the overseas driver login navigates with Google Maps. */
    fun isOverseas(): Boolean = getDriverType() == "driver-overseas"

    /**
     * A null argument is ignored, which leaves both the field and the stored value unchanged.
     */
    fun setPolicyAgreed(agreed: Boolean?) {
        if (agreed != null) {
            policyAgreed = agreed
            PrefsStore(SfApplication.instance, "fengyunapp").putBoolean("POLICY_AGREED", agreed)
        }
    }

    fun getPolicyAgreed(): Boolean? {
        var agreed = policyAgreed
        // With no cached value, an absent preference reads as false, and a read that throws also
        // gives false.
        if (agreed == null) {
            try {
                agreed =
                    PrefsStore(SfApplication.instance, "fengyunapp").getBoolean("POLICY_AGREED", false)
            } catch (e: Exception) {
                agreed = false
            }
        }
        return agreed
    }

    /**
     * Only the types "driver" and "operator" map to a platform string. Any other type, including
     * "" after logout, yields "", so the tblh-platform cookie is then empty.
     */
    val platform: String get() = when (getDriverType()) {
        "driver" -> {
            "LTA-OT-DRIVER|OTY0"
        }
        "operator" -> {
            "LTA-OT-RIDER|ODc5"
        }
        else -> {
            ""
        }
    }

    fun isLoggedIn(): Boolean {
        return loggedIn
    }

    fun setLoggedIn(loggedIn: Boolean) {
        this.loggedIn = loggedIn
    }

    fun logout(withLogin: Boolean = true) {
        loggedIn = false
        CookieHelper.clearCookies()
        // Persisting "" makes isOverseas false and platform empty until a new driver type is set.
        setDriverType("")
        CacheManager.userInfo = null
        PassManager.logout()
        EventPoster.postEvent(401)
        UploadLocationManager.stop()
        PollingHelper.stopAll()
        if (bound) {
            SfApplication.instance.unbindService(serviceConnection)
            bound = false
        }
        // Callers pass false to end the session without opening the login page.
        if (withLogin) {
            openLoginPage()
        }
        LoginSession.clear(SfApplication.instance)
    }


    fun bindMessageService() {
        UploadLocationManager.start()
        if (SfApplication.instance
                .bindService(
                    Intent(SfApplication.instance, NewMessageService::class.java),
                    serviceConnection,
                    Context.BIND_AUTO_CREATE
                )
        ) {
            bound = true
            Log.d("msg_service", "Success to bind the NewMessageService!")
        } else {
            Log.e(
                "msg_service",
                "Error: The NewMessageService doesn't exist, or this client isn't allowed access to it."
            )
        }
        // The connection is set up asynchronously, so on a first bind the messenger is still null
        // and nothing is sent here. In that case onServiceConnected sends message 1 once it runs.
        messenger?.send(Message.obtain(null, 1))
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            messenger = Messenger(service)
            messenger?.send(Message.obtain(null, 1))
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // The disconnect only drops the messenger; bound stays true, so logout still unbinds.
            messenger = null
        }
    }

    fun openLoginPage() {
        SFPassLoginActivity.start(SfApplication.instance)
    }
}
