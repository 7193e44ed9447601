package com.evrario.pass.ui

import android.annotation.SuppressLint
import android.app.Application
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.evrario.pass.core.PassCore
import com.evrario.pass.core.crypto.AesCipher
import com.evrario.pass.core.request.BaseRequestTask
import com.evrario.pass.core.request.RequestDispatcher
import com.evrario.pass.core.model.request.AbsBaseRequestModel
import com.evrario.pass.core.model.request.LogoutRequestModel
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.NetStatusSuccess
import com.evrario.pass.core.task.PassLogoutTask
import com.evrario.pass.ui.login.ShunfengLoginPasswordRequestModel
import com.evrario.pass.ui.login.ShunfengLoginPasswordTask
import com.evrario.pass.ui.login.ShunfengPassAccountModel
import com.evrario.pass.ui.storage.PreferenceStore
import thirdparty.login.session.ExternalSession
import java.lang.ref.WeakReference

@SuppressLint("StaticFieldLeak")
object SFPassSDK {

    internal lateinit var passUIConfig: PassUIConfig
    internal lateinit var application: Application
    private var resultCallback: ((PassEvent) -> Unit)? = null
    private var flowCallback: ((FlowResult) -> Unit)? = null
    private var loginSuccessCallback: ((Boolean) -> Unit)? = null
    @SuppressLint("StaticFieldLeak")
    private var activityRef: WeakReference<AppCompatActivity>? = null
    internal lateinit var passFlow: PassFlow

    val externalToken: String
        get() = ExternalSession.getToken()

    val token: String
        get() = PassCore.getStokenValue()

    val uid: String
        get() = PassCore.getUid()

    val loginUserPhone: String
        get() {
            return PreferenceStore.getString("login_user_phone", "")
        }

    val account: String
        get() = PassCore.getUssValue()

    fun initialize(passConfig: PassConfig) {
        passUIConfig = passConfig.uiSetting.passUIConfig
        application = passUIConfig.application
        PassCore.init(
            application,
            passConfig.appId,
            passConfig.clientInfo?.clientId ?: "",
            passConfig.clientInfo?.clientKey ?: "",
            passConfig.clientInfo?.clientSecret ?: "",
            passConfig.env,
            passConfig.deviceId,
            passConfig.appVersion,
            passConfig.channel,
            true,
            passConfig.debug
        )
        ExternalSession.init(
            application,
            passConfig.sessionAppId,
            passConfig.sessionEnv
        )
    }

    fun isInitialized(): Boolean {
        return ::passUIConfig.isInitialized && ::application.isInitialized
    }

    private fun fengyuanLoginResultCallback(task: ShunfengLoginPasswordTask) {
        val userCode = task.request.sf_ucode
        val response = task.response.status
        if (response is NetStatusSuccess) {
            val model = task.response.jsonData!!
            if (model.isResultSuccessful) {
                val jsonData: BaseResponseModel<ShunfengPassAccountModel>? = task.response.jsonData
                jsonData?.let {
                    PreferenceStore.putString("shunfeng_user_code", userCode)
                    // A missing ticket or uid is stored as an empty string. The same ticket goes
                    // to both ExternalSession and PassCore.
                    ExternalSession.saveTicket(it.data?.ticket ?: "")
                    PassCore.setCasTicket(it.data?.ticket ?: "")
                    PassCore.setUid(it.data?.uid ?: "")
                    dispatchResult(PassEvent.ResetSuccessEvent)
                    loginSuccessCallback?.invoke(true)
                    // Skips the failure toast and the false callback below.
                    return
                }
            }
            // Falls back to the account-not-exist message when the server sends an empty errmsg.
            Toast.makeText(
                application,
                if (model.errmsg.isEmpty()) application.getString(
                    StringRes.fengyuan_account_not_exist
                ) else model.errmsg,
                Toast.LENGTH_SHORT
            ).show()
            // Reached when the response succeeded at network level but the result did not. For any
            // other status neither the toast nor loginSuccessCallback fires.
            loginSuccessCallback?.invoke(false)
        }
    }

    fun loginFengYuan(account: String, loginSuccess: ((Boolean) -> Unit)) {
        PassCore.setLoginType("2")
        PassCore.setDriverType("operator")
        loginSuccessCallback = loginSuccess
        // Encrypted operator password sent with the login request
        val s = AesCipher.encrypt("YOUR_16_CHAR_KEY", "YOUR_PASSWORD") ?: ""
        RequestDispatcher.execute(
            ShunfengLoginPasswordTask::class.java,
            ShunfengLoginPasswordRequestModel(account, s),
            this::fengyuanLoginResultCallback
        )
    }

    fun dispatchResult(result: PassEvent) {
        resultCallback?.invoke(result)
    }


    fun getLoginStatus(): LoginStatus {
        return when {
            // Both the uss and stoken values must be non-empty for a Pass login, and a Pass login
            // takes precedence over an external token.
            PassCore.getUssValue().isNotEmpty() && PassCore.getStokenValue()
                .isNotEmpty() -> if (PassCore.isPswLogin()) LoginStatus.PASSWORDLOGIN else LoginStatus.SMSLOGIN
            ExternalSession.getToken().isNotEmpty() -> LoginStatus.SHUNFENGLOGIN
            else -> LoginStatus.NOTLOGIN
        }
    }

    fun dispatchFlowResult(result: FlowResult) {
        flowCallback?.invoke(result)
    }

    fun logout() {
        if (getLoginStatus() == LoginStatus.SHUNFENGLOGIN) {
            RequestDispatcher.execute(LogoutTask::class.java, LogoutRequestModel2()) {
            }
        } else {
            RequestDispatcher.execute(PassLogoutTask::class.java, LogoutRequestModel()) {
            }
        }
        // Local state is cleared only after the endpoint is chosen, because getLoginStatus reads
        // these stored tokens; clearing first would always pick PassLogoutTask. The requests'
        // results are ignored and local state is cleared without waiting for them.
        PassCore.clear()
        ExternalSession.clear()
    }

    fun isLoginFragmentShowing(): Boolean {
        // False when no flow was started or the activity has been collected.
        val fragment =
            activityRef?.get()?.supportFragmentManager?.findFragmentByTag(PassLoginFragment::class.java.name)
        return if (fragment is PassLoginFragment) fragment.isShowing() else false
    }

    /**
     * Null is stored as an empty string, which loginUserPhone also returns when nothing was saved.
     */
    fun setLoginUserPhone(s: String?) {
        PreferenceStore.putString("login_user_phone", s ?: "")
    }

    /**
     * Does nothing unless the current flow is a CallbackPassFlow. Throws if startFlow has never
     * set passFlow.
     */
    fun invokeFlowCallback(test: Boolean) {
        (passFlow as? PassFlow.CallbackPassFlow)?.onLoginResult?.invoke(test)
    }

    fun startFlow(
        passFlow: PassFlow,
        activity: AppCompatActivity,
        callback: (PassEvent) -> Unit,
        containerId: Int = android.R.id.content,
        flowResultCallback: ((FlowResult) -> Unit)? = null
    ) {
        if (!isInitialized()) return
        // A callback flow always starts from a logged-out state, so any existing session is ended
        // first.
        if (passFlow is PassFlow.CallbackPassFlow && getLoginStatus() != LoginStatus.NOTLOGIN) logout()
        this.passFlow = passFlow
        SFPassSDK.resultCallback = callback
        SFPassSDK.flowCallback = flowResultCallback
        // Held weakly so this singleton does not keep the activity alive.
        activityRef = WeakReference(activity)
        activity.supportFragmentManager.beginTransaction().apply {
            replace(
                containerId,
                PassLoginFragment.newInstance(containerId),
                PassLoginFragment::class.java.name
            )
            // Uses the same tag that isLoginFragmentShowing looks up.
            addToBackStack(PassLoginFragment::class.java.name)
        }.commit()
    }

    class LogoutTask : BaseRequestTask<LogoutRequestModel2, BaseResponseModel<Any>>()

    class LogoutRequestModel2 : AbsBaseRequestModel() {

        override fun requestUrl(): String {
            return ExternalSession.getRequestUrl()
        }

        override fun path(): String {
            return "/driver/logout"
        }
    }
}
