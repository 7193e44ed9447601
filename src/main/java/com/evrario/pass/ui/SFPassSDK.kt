/*
 * Exposes a single SDK entry point that initializes the pass core and cache layers, reports
 * session values and login status from them, and launches the login UI as a fragment. Call
 * initialize first, because most members read lateinit state that it sets and startFlow returns
 * without effect until it has run. Results travel back through stored callbacks: startFlow stores
 * resultCallback and flowCallback, dispatchResult and dispatchFlowResult forward to them, and
 * loginFengYuan stores loginSuccessCallback for its async task callback. logout chooses a server
 * logout task from the current login status and then clears local session state.
 */
package com.evrario.pass.ui

import android.annotation.SuppressLint
import android.app.Application
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.cache.PassCache
import app.network.NetworkTask
import app.network.TaskExecutor
import app.security.AesCipher
import com.evrario.pass.core.PassCore
import com.evrario.pass.core.model.request.AbsBaseRequestModel
import com.evrario.pass.core.model.request.LogoutRequestModel
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.NetStatusSuccess
import com.evrario.pass.core.task.PassLogoutTask
import com.evrario.pass.ui.login.ShunfengLoginPasswordRequestModel
import com.evrario.pass.ui.login.ShunfengLoginPasswordTask
import com.evrario.pass.ui.login.ShunfengPassAccountModel
import com.evrario.pass.ui.util.PrefsHelper
import java.lang.ref.WeakReference

@SuppressLint("StaticFieldLeak")
object SFPassSDK {

    internal lateinit var passUIConfig: PassUIConfig
    internal lateinit var application: Application
    /**
     * Each callback is replaced on every startFlow or loginFengYuan call, so only the latest
     * caller is notified.
     */
    private var resultCallback: ((PassFlowResult) -> Unit)? = null
    private var flowCallback: ((PassEvent) -> Unit)? = null
    private var loginSuccessCallback: ((Boolean) -> Unit)? = null
    @SuppressLint("StaticFieldLeak")
    private var activityRef: WeakReference<AppCompatActivity>? = null
    internal lateinit var passFlow: PassFlow

    val externalToken: String
        get() = PassCache.ticket

    val token: String
        get() = PassCore.stokenValue

    val uid: String
        get() = PassCore.uid

    val loginUserPhone: String
        get() {
            return PrefsHelper.getString("login_user_phone", "")
        }

    val account: String
        get() = PassCore.ussValue

    fun initialize(passConfig: SFPassInitConfig) {
        passUIConfig = passConfig.passUIConfigBuilder.build()
        application = passUIConfig.application
        // Without a casConfig, the CAS URL, service and service id are all passed as empty
        // strings.
        PassCore.init2(
            application,
            passConfig.passUrl,
            passConfig.casConfig?.casUrl ?: "",
            passConfig.casConfig?.casService ?: "",
            passConfig.casConfig?.casServiceId ?: "",
            passConfig.platform,
            passConfig.cuid,
            passConfig.appId,
            passConfig.channel,
            true,
            passConfig.verifyMode
        )
        PassCache.init(
            application,
            passConfig.casUrl,
            passConfig.driverType
        )
    }

    /**
     * Both lateinit fields are set together in initialize, so this is true only after initialize
     * has completed.
     */
    fun isInitialized(): Boolean {
        return ::passUIConfig.isInitialized && ::application.isInitialized
    }

    /**
     * Runs when the async login task finishes. A successful result stores the user code, ticket
     * and uid and reports success. A successful status whose result is unsuccessful shows the
     * server error message, or a fallback string when that message is empty, and reports false.
     * Only a NetStatusSuccess status reaches either callback.
     */
    private fun fengyuanLoginResultCallback(task: ShunfengLoginPasswordTask) {
        val userCode = task.request.sf_ucode
        val response = task.response.status
        if (response is NetStatusSuccess) {
            // The non-null assertion throws if a successful status carries no jsonData.
            val model = task.response.jsonData!!
            if (model.isResultSuccessful) {
                val jsonData: BaseResponseModel<ShunfengPassAccountModel>? = task.response.jsonData
                jsonData?.let {
                    PrefsHelper.putString("shunfeng_user_code", userCode)
                    // A missing ticket or uid is stored as an empty string. The same ticket goes
                    // to both PassCache and PassCore.
                    PassCache.saveTicket(it.data?.ticket ?: "")
                    PassCore.casTicket = it.data?.ticket ?: ""
                    PassCore.uid = it.data?.uid ?: ""
                    dispatchResult(PassFlowResult.LoginSuccessResult)
                    loginSuccessCallback?.invoke(true)
                    return
                }
            }
            Toast.makeText(
                application,
                if (model.errmsg.isEmpty()) application.getString(
                    R.string.fengyuan_account_not_exist
                ) else model.errmsg,
                Toast.LENGTH_SHORT
            ).show()
            loginSuccessCallback?.invoke(false)
        }
    }

    fun loginFengYuan(account: String, loginSuccess: ((Boolean) -> Unit)) {
        PassCore.loginType = "2"
        PassCore.driverType = "operator"
        loginSuccessCallback = loginSuccess
        // Encrypted operator password sent with the login request
        val s = AesCipher.encrypt("YOUR_16_CHAR_KEY", "YOUR_PASSWORD") ?: ""
        // The request runs asynchronously, so loginFengYuan returns before loginSuccess is
        // invoked.
        TaskExecutor.executeAsync(
            ShunfengLoginPasswordTask::class.java,
            ShunfengLoginPasswordRequestModel(account, s),
            this::fengyuanLoginResultCallback
        )
    }

    fun dispatchResult(result: PassFlowResult) {
        resultCallback?.invoke(result)
    }


    /**
     * A core session outranks a ticket. For example, non-empty uss and stoken with pswLogin true
     * give PASSWORDLOGIN even when a ticket also exists, and a ticket alone gives SHUNFENGLOGIN.
     */
    fun getLoginStatus(): LoginStatus {
        return when {
            PassCore.ussValue.isNotEmpty() && PassCore.stokenValue
                .isNotEmpty() -> if (PassCore.pswLogin) LoginStatus.PASSWORDLOGIN else LoginStatus.SMSLOGIN
            PassCache.ticket.isNotEmpty() -> LoginStatus.SHUNFENGLOGIN
            else -> LoginStatus.NOTLOGIN
        }
    }

    fun dispatchFlowResult(result: PassEvent) {
        flowCallback?.invoke(result)
    }

    fun logout() {
        // The status must be read before PassCore.clear and PassCache.clearSession, because
        // clearing them would make it NOTLOGIN.
        if (getLoginStatus() == LoginStatus.SHUNFENGLOGIN) {
            TaskExecutor.executeAsync(LogoutTask::class.java, LogoutRequestModel2()) {
            }
        } else {
            TaskExecutor.executeAsync(PassLogoutTask::class.java, LogoutRequestModel()) {
            }
        }
        // Local state is cleared right after the async task is started, without waiting for the
        // server reply.
        PassCore.clear()
        PassCache.clearSession()
    }

    /**
     * Looks up the fragment by the class-name tag that startFlow uses when it commits the
     * transaction.
     */
    fun isLoginFragmentShowing(): Boolean {
        val fragment =
            activityRef?.get()?.supportFragmentManager?.findFragmentByTag(PassNavigationFragment::class.java.name)
        return if (fragment is PassNavigationFragment) fragment.isVisible else false
    }

    fun setLoginUserPhone(s: String?) {
        PrefsHelper.putString("login_user_phone", s ?: "")
    }

    /**
     * Does nothing unless the current flow is a LoginFlow. Throws if startFlow has never
     * set passFlow.
     */
    fun invokeFlowCallback(test: Boolean) {
        (passFlow as? PassFlow.LoginFlow)?.loginCallback?.invoke(test)
    }

    fun startFlow(
        passFlow: PassFlow,
        activity: AppCompatActivity,
        callback: (PassFlowResult) -> Unit,
        containerId: Int = android.R.id.content,
        flowResultCallback: ((PassEvent) -> Unit)? = null
    ) {
        // Without initialization nothing is stored or shown, and the callback is never called.
        if (!isInitialized()) return
        // A login flow always starts from a logged-out state, so any existing session is ended
        // first.
        if (passFlow is PassFlow.LoginFlow && getLoginStatus() != LoginStatus.NOTLOGIN) logout()
        this.passFlow = passFlow
        SFPassSDK.resultCallback = callback
        SFPassSDK.flowCallback = flowResultCallback
        activityRef = WeakReference(activity)
        activity.supportFragmentManager.beginTransaction().apply {
            replace(
                containerId,
                PassNavigationFragment.newInstance(containerId),
                PassNavigationFragment::class.java.name
            )
            // The back stack entry lets a back press pop the navigation fragment and restore the
            // previous container content.
            addToBackStack(PassNavigationFragment::class.java.name)
        }.commit()
    }

    /**
     * Sent only when getLoginStatus reports SHUNFENGLOGIN, and posts to the driver logout path on
     * PassCache.baseUrl.
     */
    class LogoutTask : NetworkTask<LogoutRequestModel2, BaseResponseModel<Any>>()

    class LogoutRequestModel2 : AbsBaseRequestModel() {

        override fun requestUrl(): String {
            return PassCache.baseUrl
        }

        override fun path(): String {
            return "/driver/logout"
        }
    }
}
