/*
 * Holds the sign-in session state as a process-wide singleton: token names, token values, user id,
 * login and driver types, CAS ticket and password-login flag, all backed by a private
 * SharedPreferences file. init2 must run first, because it opens that file and stores the app and
 * CAS settings that the accessors and the CAS SDK setup depend on. Setters write through to disk
 * synchronously, and most getters fall back to the stored entry while the in-memory field is
 * empty. buildParams turns whatever is non-empty into a request parameter map, and clear wipes the
 * values but keeps the parameter names.
 */
package com.evrario.pass.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.solrodor.sdk_login.LoginClient
import com.solrodor.sdk_login.bean.rs.AppGetConfigureRsBean
import com.solrodor.sdk_login.bean.rs.GetUserInfoRsBean
import com.solrodor.sdk_login.service.LoginService
import com.solrodor.sdk_login.service.impl.CasLoginSdk
import com.solrodor.sdk_login.service.impl.CasLoginSdkInitBean
import com.solrodor.sdk_login.service.utils.CasLoginMode
import com.solrodor.sdk_login.service.utils.CasLoginWifiMode
import app.network.ApiConfig
import app.security.AesCipher
import app.session.VerifyMode
import java.lang.ref.WeakReference
import java.util.HashMap

object PassCore {
    /**
     * Names of entries in the pass_cache preferences file; USS_KEY, PTOKEN_KEY and STOKEN_KEY hold
     * request parameter names, while the *_VALUE entries hold the tokens themselves.
     */
    private const val USS_KEY = "SHARE_PREFERENCE_USS_KEY"
    private const val PTOKEN_KEY = "SHARE_PREFERENCE_PTOKEN_KEY"
    private const val TICKET_KEY = "SHARE_PREFERENCE_CAS_TICKET_VALUE"
    private const val LOGIN_TYPE_KEY = "SHARE_PREFERENCE_LOGIN_TYPE_VALUE"
    private const val DRIVER_TYPE_KEY = "SHARE_PREFERENCE_DRIVER_TYPE_VALUE"
    private const val USS_VALUE = "SHARE_PREFERENCE_USS_VALUE"
    private const val USS_VALUE_ENCRYPT = "SHARE_PREFERENCE_USS_VALUE_ENCRYPT"
    private const val PTOKEN_VALUE = "SHARE_PREFERENCE_PTOKEN_VALUE"
    private const val STOKEN_KEY = "SHARE_PREFERENCE_STOKEN_KEY"
    private const val STOKEN_VALUE = "SHARE_PREFERENCE_STOKEN_VALUE"
    private const val STOKEN_VALUE_ENCRYPT = "SHARE_PREFERENCE_STOKEN_VALUE_ENCRYPT"
    private const val UID_KEY = "SHARE_PREFERENCE_UID_KEY"
    private const val PSW_LOGIN = "SHARE_PREFERENCE_IS_PSW_LOGIN"

    // Key used to encrypt the stored token values
    private const val AES_IV_KEY = "REPLACE_WITH_32_CHAR_AES_KEY____"

    /**
     * Stays the default mode until init2 replaces it.
     */
    internal var verifyMode: VerifyMode = VerifyMode.DefaultMode()
        private set // 默认验签模式

    internal lateinit var application: Application
        private set

    internal var configure: AppGetConfigureRsBean? = null
    /**
     * Held weakly so this singleton does not keep a finished Activity alive; it must be set before
     * init2 for the login service to be initialised there.
     */
    var activity: WeakReference<Activity>? = null

    lateinit var appId: String
        private set

    lateinit var casServiceId: String
        private set

    lateinit var casService: String
        private set

    lateinit var platform: String
        private set

    lateinit var cuid: String
        private set

    lateinit var channel: String
        private set

    /**
     * Created on first access, so loading this object alone does not touch the login client.
     */
    internal val casLoginService: LoginService by lazy {
        LoginClient.getService(LoginService::class.java)
    }

    private lateinit var sharedPrefs: SharedPreferences

    /**
     * Unlike the token values further down, this getter and the three name getters after it never
     * cache the stored entry into the field, so each read while the field is empty goes back to
     * preferences.
     */
    var uid: String = ""
        get() {
            if (field.isEmpty()) {
                return sharedPrefs.getString(UID_KEY, "") ?: ""
            }
            return field
        }
        set(value) {
            field = value
            saveString(UID_KEY, value)
        }

    var ussKey: String = ""
        get() {
            if (field.isEmpty()) {
                return sharedPrefs.getString(USS_KEY, "") ?: ""
            }
            return field
        }
        set(value) {
            field = value
            saveString(USS_KEY, value)
        }

    var ptokenKey: String = ""
        get() {
            if (field.isEmpty()) {
                return sharedPrefs.getString(PTOKEN_KEY, "") ?: ""
            }
            return field
        }
        set(value) {
            field = value
            saveString(PTOKEN_KEY, value)
        }

    var stokenKey: String = ""
        get() {
            if (field.isEmpty()) {
                return sharedPrefs.getString(STOKEN_KEY, "") ?: ""
            }
            return field
        }
        set(value) {
            field = value
            saveString(STOKEN_KEY, value)
        }

    /**
     * Only the encrypted form is written for a non-empty value; the getter decrypts it and falls
     * back to the plain USS_VALUE entry when decryption yields null or empty, then caches the
     * result in the field.
     */
    var ussValue: String = ""
        get() {
            if (field.isEmpty()) {
                val ussValueEncrypt = sharedPrefs.getString(USS_VALUE_ENCRYPT, "") ?: ""
                val tempUssValue = AesCipher.decrypt(AES_IV_KEY, ussValueEncrypt)
                field = if (tempUssValue.isNullOrEmpty()) {
                    sharedPrefs.getString(USS_VALUE, "")?: ""
                } else {
                    tempUssValue
                }
            }
            return field
        }
        set(value) {
            field = value
            // Both entries are blanked so the plain fallback cannot bring a cleared value back on
            // the next read.
            if (value.isEmpty()) {
                saveString(USS_VALUE, "")
                saveString(USS_VALUE_ENCRYPT, "")
            } else {
                saveString(USS_VALUE_ENCRYPT, AesCipher.encrypt(AES_IV_KEY, value))
            }
        }

    /**
     * Stored in plain form, unlike ussValue and stokenValue; the first non-empty read is cached in
     * the field.
     */
    var ptokenValue: String = ""
        get() {
            if (field.isEmpty()) {
                field = sharedPrefs.getString(PTOKEN_VALUE, "") ?: ""
            }
            return field
        }
        set(value) {
            field = value
            saveString(PTOKEN_VALUE, value)
        }

    var loginType: String = ""
        get() {
            if (field.isEmpty()) {
                field = sharedPrefs.getString(LOGIN_TYPE_KEY, "") ?: ""
            }
            return field
        }
        set(value) {
            field = value
            saveString(LOGIN_TYPE_KEY, value)
        }

    var driverType: String = ""
        get() {
            if (field.isEmpty()) {
                field = sharedPrefs.getString(DRIVER_TYPE_KEY, "") ?: ""
            }
            return field
        }
        set(value) {
            field = value
            saveString(DRIVER_TYPE_KEY, value)
        }

    var casTicket: String = ""
        get() {
            if (field.isEmpty()) {
                field = sharedPrefs.getString(TICKET_KEY, "") ?: ""
            }
            return field
        }
        set(value) {
            field = value
            saveString(TICKET_KEY, value)
        }

    /**
     * Same encrypted scheme with plain fallback as ussValue, including the blanking of both
     * entries on empty.
     */
    var stokenValue: String = ""
        get() {
            if (field.isEmpty()) {
                val stokenValueEncrypt = sharedPrefs.getString(STOKEN_VALUE_ENCRYPT, "") ?: ""
                val tempStokenValue = AesCipher.decrypt(AES_IV_KEY, stokenValueEncrypt)
                field = if (tempStokenValue.isNullOrEmpty()) {
                    sharedPrefs.getString(STOKEN_VALUE, "")?: ""
                } else {
                    tempStokenValue
                }
            }
            return field
        }
        set(value) {
            field = value
            if (value.isEmpty()) {
                saveString(STOKEN_VALUE_ENCRYPT, "")
                saveString(STOKEN_VALUE, "")
            } else {
                saveString(STOKEN_VALUE_ENCRYPT, AesCipher.encrypt(AES_IV_KEY, value))
            }
        }

    /**
     * True if either the in-memory flag or the stored flag is set; the setter also writes false,
     * so setting false clears both.
     */
    var pswLogin: Boolean = false
        get() {
            return field || sharedPrefs.getBoolean(PSW_LOGIN, false)
        }
        set(value) {
            field = value
            saveBoolean(PSW_LOGIN, value)
        }

    /**
     * Reads the locale of the application's current resource configuration, so it needs init2 to
     * have set application.
     */
    internal val language: String
        get() = application.resources.configuration.locale.language

    internal fun getString(resId: Int): String = application.getString(resId)

    /**
     * Uses commit, which blocks until the preferences file is written; a null value removes the
     * key instead. The commit result is only used to tell the null case apart, since a non-null
     * value always yields a Boolean.
     */
    private fun saveString(key: String, value: String?) {
        val flag = value?.let {
            sharedPrefs.edit().putString(key, it).commit()
        }
        if (flag == null) {
            sharedPrefs.edit().remove(key).commit()
        }
    }

    private fun saveBoolean(key: String, value: Boolean?) {
        val flag = value?.let {
            sharedPrefs.edit().putBoolean(key, it).commit()
        }
        if (flag == null) {
            sharedPrefs.edit().remove(key).commit()
        }
    }

    /**
     * Each value goes through its setter, so it is also blanked on disk; ussKey, ptokenKey,
     * stokenKey and pswLogin are left unchanged.
     */
    fun clear() {
        ussValue = ""
        ptokenValue = ""
        stokenValue = ""
        uid = ""
        loginType = ""
        driverType = ""
        casTicket = ""
    }

    /**
     * A new map is built on each call. A token is added only when both its name and value are
     * non-empty; for example, ussKey "U" with ussValue "abc" gives {"U": "abc"}, while an empty
     * ussKey drops the USS value entirely. Login type, driver type and ticket use fixed names and
     * need only a non-empty value.
     */
    fun buildParams(): MutableMap<String, String> {
        val map = HashMap<String, String>()
        if (ussValue.isNotEmpty() && ussKey.isNotEmpty()) {
            map[ussKey] = ussValue
        }

        if (ptokenValue.isNotEmpty() && ptokenKey.isNotEmpty()) {
            map[ptokenKey] = ptokenValue
        }

        if (stokenValue.isNotEmpty() && stokenKey.isNotEmpty()) {
            map[stokenKey] = stokenValue
        }

        if (loginType.isNotEmpty()) {
            map["LOGIN_TYPE"] = loginType
        }

        if (driverType.isNotEmpty()) {
            map["DRIVER_TYPE"] = driverType
        }

        if (casTicket.isNotEmpty()) {
            map["CAS_TICKET"] = casTicket
        }

        return map
    }

    fun init2(
        application: Application,
        passUrl: String,
        casUrl: String,
        casService: String,
        casServiceId: String,
        platform: String,
        cuid: String,
        appId: String,
        channel: String,
        casLoginEnabled: Boolean,
        verifyMode: VerifyMode
    ) {
        // Must come first: every stored property above reads or writes this file, and touching one
        // before init2 throws because sharedPrefs is lateinit.
        sharedPrefs = application.getSharedPreferences("pass_cache", Context.MODE_PRIVATE)
        PassCore.application = application
        ApiConfig.baseUrl = passUrl
        ApiConfig.casUrl = casUrl
        PassCore.platform = platform
        PassCore.cuid = cuid
        PassCore.appId = appId
        PassCore.channel = channel
        PassCore.verifyMode = verifyMode
        PassCore.casServiceId = casServiceId
        PassCore.casService = casService

        // The settings assigned above are kept even when CAS setup is skipped by this early
        // return.
        if (casServiceId.isEmpty()|| casUrl.isEmpty()|| casService.isEmpty()|| casLoginEnabled.not()) {
            return
        }

        // The product flag and the SDK init below compare casUrl with the same fixed address, so
        // only that exact string is treated as the production environment.
        val casSdkInitBean = CasLoginSdkInitBean.Builder()
            .builderContext(application)
            .builderLoginMode(CasLoginMode.API)                  // 登录模式
            .builderWifiMode(CasLoginWifiMode.NORMAL)            // 在WIFI环境的登录模式

            .builderEnvUrl(ApiConfig.casUrl)                     // cas登录的服务器环境地址
            .builderProduct(ApiConfig.casUrl == "https://cas.example/cas")      // 是否为线上环境
            .builderKex(false) // 是否进行KEX公钥交换
            .build()

        CasLoginSdk.getInstance().init(application, ApiConfig.casUrl == "https://cas.example/cas")

        // Skipped when no activity has been set or it has already been collected, leaving the
        // login service uninitialised by this call.
        if (activity?.get() != null) {
            casLoginService.init(casSdkInitBean.hostUrl, activity?.get())
        }
    }

    internal fun setUserInfo(bean: GetUserInfoRsBean?) {
    }
}
