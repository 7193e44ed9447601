package com.evrario.pass.core.sftask

import android.os.Handler
import android.os.Looper
import app.session.LoginCache
import com.solrodor.sdk_login.bean.re.AppLoginBean
import com.solrodor.sdk_login.bean.rs.AppGetConfigureRsBean
import com.solrodor.sdk_login.bean.rs.AppLoginRsBean
import com.solrodor.sdk_login.bean.rs.GetUserInfoRsBean
import com.solrodor.sdk_login.bean.rs.MessageValidateRsBean
import com.solrodor.sdk_login.bean.rs.SendPhoneMessageRsBean
import com.solrodor.sdk_login.constant.LoginResTypeEnum
import com.solrodor.sdk_login.net.HttpReply

// The CAS steps of the pass screens, each one call of the login SDK's LoginService. Every callback
// runs on the main thread and gets null when the call fails.

private val mainHandler = Handler(Looper.getMainLooper())

private fun <T> reply(callback: (T?) -> Unit) = object : HttpReply<T> {
    override fun onFinished(result: T) {
        mainHandler.post { callback(result) }
    }

    override fun onError(e: Exception) {
        mainHandler.post { callback(null) }
    }
}

/** Loads the CAS login configuration for the app's service id and keeps it in the cache. */
fun getAppConfig(cache: LoginCache, callback: (AppGetConfigureRsBean?) -> Unit) {
    cache.service.initLoginConfigure(cache.casServiceId, reply<AppGetConfigureRsBean> {
        cache.configureBean = it
        callback(it)
    })
}

/** Logs the account in at CAS; a SUCCESS reply carries the service ticket st. */
fun login(cache: LoginCache, account: String, password: String, callback: (AppLoginRsBean?) -> Unit) {
    cache.service.appLogin(AppLoginBean.Builder()
            .builderUserName(account)
            .builderPassword(password)
            .builderDeviceId(cache.cuid)
            .builderService(cache.casService)
            .builderHttpReply(reply(callback))
            .build())
}

/** Sends the new-device SMS code to the phone. */
fun sendSms(cache: LoginCache, phone: String, callback: (SendPhoneMessageRsBean?) -> Unit) {
    cache.service.sendPhoneMessage(phone, reply(callback))
}

/** Checks the new-device SMS code. */
fun verifyCode(cache: LoginCache, code: String, callback: (MessageValidateRsBean?) -> Unit) {
    cache.service.validateMessage(code, "SMS", reply(callback))
}

/** The logged-in CAS account's user info (its bound phone). */
fun getUserInfo(cache: LoginCache, callback: (GetUserInfoRsBean?) -> Unit) {
    cache.service.getUserInfo(reply<GetUserInfoRsBean> {
        cache.setUserInfo(it)
        callback(it)
    })
}

/** The message shown for a CAS status that is not SUCCESS. */
fun getErrorMessage(status: String?): String = when (LoginResTypeEnum.typeOfName(status)) {
    LoginResTypeEnum.INVALID_PASSWORD, LoginResTypeEnum.USER_INFO_ERROR -> "账号或密码错误"
    LoginResTypeEnum.ACCOUNT_LOCKED -> "账号已锁定"
    LoginResTypeEnum.PASSWORD_EXPIRED -> "密码已失效，请修改密码"
    LoginResTypeEnum.LOGIN_TOO_FREQUENTLY -> "登录过于频繁，请稍后再试"
    LoginResTypeEnum.DEVICE_ERROR, LoginResTypeEnum.DEVICE_CHANGED -> "设备异常，请验证后登录"
    LoginResTypeEnum.INVALID_SMS_VERIFY_CODE, LoginResTypeEnum.CODE_ERROR -> "验证码无效"
    LoginResTypeEnum.MSG_SEND_ERROR -> "短信发送失败"
    else -> "登录失败" + (status?.let { "[$it]" } ?: "")
}
