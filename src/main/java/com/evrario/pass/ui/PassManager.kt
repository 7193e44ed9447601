/*
 * Singleton that runs the pass flow and holds login state. init must run first: it builds the UI
 * config, takes the Application from it and sets up LoginCache and PassCache. Until then startFlow
 * quietly does nothing. startFlow stores the flow, its two listeners and a weak reference to the
 * host activity, then shows PassNavigationFragment. dispatchFlowResult and dispatchFlowEvent pass
 * results and events to those listeners. Password login runs an async task whose callback saves
 * the ticket and uid. getLoginStatus and logout both derive their state from the two caches.
 */
package com.evrario.pass.ui

import android.annotation.SuppressLint
import android.app.Application
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import com.evrario.pass.core.model.request.AbsBaseRequestModel
import com.evrario.pass.core.model.request.LogoutRequestModel
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.NetStatusSuccess
import com.evrario.pass.ui.login.ShunfengLoginPasswordRequestModel
import com.evrario.pass.ui.login.ShunfengLoginPasswordTask
import com.evrario.pass.ui.util.PrefsHelper
import app.session.LoginCache
import app.network.NetworkTask
import app.network.TaskExecutor
import app.security.AesCipher
import com.evrario.pass.core.task.PassLogoutTask
import app.cache.PassCache
import java.lang.ref.WeakReference

/**
 * The object keeps the Application in a static field. The host Activity is held only through a
 * WeakReference.
 */
@SuppressLint("StaticFieldLeak")
object PassManager {
    val instance: PassManager get() = this
    /**
     * Set only by startFlow. Reading it earlier, for example through notifyLoginSuccess, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var passFlow: PassFlow
    lateinit var passUIConfig: PassUIConfig
    lateinit var application: Application
    /**
     * Both listeners are replaced on every startFlow call, so a new flow without startPassEvent
     * drops all events.
     */
    private var onFlowFinished: ((PassFlowResult) -> Unit)? = null
    private var onFlowEvent: ((PassEvent) -> Unit)? = null
    //当前证件流程的Activity
    private var activityRef: WeakReference<AppCompatActivity?>? = null
    /**
     * Set by loginWithPassword and read by fengyuanLoginResultCallback once the async task
     * finishes.
     */
    private var loginSuccessCallback: ((Boolean) -> Unit)? = null

    fun init(passConfig: SFPassInitConfig) {
        // The config is built first because application is read from it on the next line.
        this.passUIConfig = passConfig.passUIConfigBuilder.build()
        this.application = passUIConfig.application
        // A missing casConfig passes empty strings for all three CAS values.
        LoginCache.init(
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
        // Takes the top-level passConfig.casUrl, not casConfig.casUrl.
        PassCache.init(application, passConfig.casUrl, passConfig.driverType)
    }

    /**
     * Goes to the listener of the latest startFlow, and does nothing if there is none.
     */
    fun dispatchFlowEvent(result: PassEvent) {
        onFlowEvent?.invoke(result)
    }

    /**
     * 开始证件流程
     *
     * @param passFlow 流程类型（如登录流程/注册流程）
     * @param activity 当前Activity实例，用于创建导航容器
     * @param callback 流程结果回调
     * @param containerId 流程容器ID（默认为内容根视图）
     * @param startPassEvent 流程事件回调
     */
    fun startFlow(
        passFlow: PassFlow,
        activity: AppCompatActivity,
        callback: ((PassFlowResult) -> Unit),
        @IdRes containerId: Int = android.R.id.content,
        startPassEvent: ((PassEvent) -> Unit)? = null
    ) {
        // Returns without calling the callback if init has not run.
        if (!isInitialized()) return

        // 登录流程需先登出现有会话
        if (passFlow is PassFlow.LoginFlow && getLoginStatus() != LoginStatus.NOTLOGIN) {
            // logout clears both caches before it returns, so getLoginStatus already reports
            // NOTLOGIN when the new flow starts, even while the logout request is still running.
            logout()
        }

        this.passFlow = passFlow
        onFlowFinished = callback
        this.onFlowEvent =  startPassEvent
        // Weak, so the singleton does not keep the activity alive. Once it is collected,
        // isFragmentActive returns false.
        activityRef = WeakReference(activity)
        // 创建并显示导航Fragment
        val fragmentTag = PassNavigationFragment::class.java.name
        // The tag is the same one isFragmentActive searches for. addToBackStack lets back
        // navigation pop the flow. commit runs later, so the fragment cannot be found until the
        // transaction has executed.
        activity.supportFragmentManager.beginTransaction()
            .replace(
                containerId,
                PassNavigationFragment.newInstance(containerId), // 传递containerId
                fragmentTag
            )
            .addToBackStack(fragmentTag)
            .commit()
    }

    /**
     * 分发流程结果
     */
    fun dispatchFlowResult(result: PassFlowResult) {
        onFlowFinished?.invoke(result)
    }

    fun saveLoginPhone(phone: String?) {
        // A null phone is stored as "", so getSavedLoginPhone cannot tell a null phone from an
        // empty one.
        PrefsHelper.putString("login_user_phone", phone ?: "")
    }

    /**
     * 发起密码登录请求
     * @param account 账号
     */
    fun loginWithPassword(account: String, loginSuccess: (Boolean) -> Unit) {
        // These LoginCache values are set before the request is built and sent.
        LoginCache.loginType = "2"
        LoginCache.driverType = "operator"
        loginSuccessCallback = loginSuccess
        val password = AesCipher.decrypt("YOUR_ENCRYPTION_KEY", "YOUR_LOGIN_PASSWORD") ?: ""
        val requestModel =
            ShunfengLoginPasswordRequestModel(account, password)

        // The result is delivered later to fengyuanLoginResultCallback through a function
        // reference.
        TaskExecutor.executeAsync(
            ShunfengLoginPasswordTask::class.java,
            requestModel,
            ::fengyuanLoginResultCallback
        )
    }

    /**
     * Only a NetStatusSuccess response is handled here. If isResultSuccessful holds, the user
     * code, ticket and uid are saved and success is dispatched. Otherwise a toast is shown and the
     * callback gets false.
     */
    private fun fengyuanLoginResultCallback(task: ShunfengLoginPasswordTask) {
        val sf_ucode = task.request.sf_ucode
        if (task.response.status is NetStatusSuccess) {
            val jsonData = task.response.jsonData!!
            if (jsonData.isResultSuccessful) {
                task.response.jsonData?.let { response ->
                    // 保存用户编码
                    PrefsHelper.putString("shunfeng_user_code", sf_ucode)
                    // 保存票据到缓存
                    val ticket = response.data?.ticket ?: ""
                    // A non-empty ticket makes getLoginStatus report SHUNFENGLOGIN, unless both
                    // ussValue and stokenValue are set. If data is missing, the ticket is "".
                    PassCache.saveTicket(ticket)
                    LoginCache.casTicket = ticket
                    LoginCache.uid = response.data?.uid ?: ""
                    dispatchFlowResult(PassFlowResult.LoginSuccessResult)
                    loginSuccessCallback?.invoke(true)
                    // The return skips the failure toast and the false callback below.
                    return
                }
            }
            // 响应数据处理失败
            val errorMsg = jsonData.errmsg.ifEmpty { application.getString(R.string.fengyuan_account_not_exist) }
            Toast.makeText(
                application,
                errorMsg,
                Toast.LENGTH_SHORT
            ).show()
            loginSuccessCallback?.invoke(false)
        }
    }

    /**
     * 通知登录结果
     */
    fun notifyLoginSuccess(isSuccess: Boolean) {
        // The safe cast turns this into a no-op for ResumeFlow and DefaultFlow.
        val loginFlow = passFlow as? PassFlow.LoginFlow
        loginFlow?.loginCallback?.invoke(isSuccess)
    }

    fun getShunfengUserCode(): String {
        // Returns the ticket that fengyuanLoginResultCallback saved.
        return PassCache.ticket
    }

    fun getUserUid() = LoginCache.stokenValue

    fun getUserSecret() = LoginCache.uid

    fun getSavedLoginPhone(): String {
        return PrefsHelper.getString("login_user_phone", "")
    }

    fun getLoginPhone() = LoginCache.ussValue

    fun isInitialized(): Boolean = ::passUIConfig.isInitialized && ::application.isInitialized//是否初始化

    /**
     * Session tokens take precedence over the ticket. For example, ussValue "a", stokenValue ""
     * and ticket "t" give SHUNFENGLOGIN, while ussValue "a" and stokenValue "b" give PASSWORDLOGIN
     * or SMSLOGIN.
     */
    fun getLoginStatus(): LoginStatus {
        return when {
            LoginCache.ussValue.isNotEmpty() && LoginCache.stokenValue.isNotEmpty() -> {
                if (LoginCache.isPswLogin) LoginStatus.PASSWORDLOGIN else LoginStatus.SMSLOGIN
            }

            PassCache.ticket.isNotEmpty() -> {
                LoginStatus.SHUNFENGLOGIN
            }

            else -> {
                LoginStatus.NOTLOGIN
            }
        }
    }

    fun logout() {
        // 根据登录状态选择合适的登出任务
        when (getLoginStatus()) {
            // The status is read before the caches are cleared below, because afterwards it would
            // always be NOTLOGIN.
            LoginStatus.SHUNFENGLOGIN -> {
                // ShunfengLogout接口
                val requestModel = ShunfengLogoutRequestModel()
                TaskExecutor.executeAsync(
                    ShunfengLogoutTask::class.java,
                    requestModel
                ) { }
            }

            else -> {
                // Requests run fire-and-forget with empty callbacks, and their results are
                // ignored.
                TaskExecutor.executeAsync(PassLogoutTask::class.java, LogoutRequestModel()) { }
            }
        }
        // Local state is cleared right away, without waiting for the server to respond.
        LoginCache.clear()
        PassCache.clearSession()
    }

    /**
     * Returns the fragment's handleBackPress result. It is false when the activity is gone or the
     * fragment is not found.
     */
    fun isFragmentActive(): Boolean {
        val activity = activityRef?.get() ?: return false
        val navizFragment =
            activity.supportFragmentManager.findFragmentByTag(PassNavigationFragment::class.java.name) as? PassNavigationFragment
        return navizFragment?.handleBackPress() ?: false
    }

    // 顺丰登出请求任务
    class ShunfengLogoutTask : NetworkTask<ShunfengLogoutRequestModel, BaseResponseModel<Any>>()

    // 顺丰登出请求模型
    class ShunfengLogoutRequestModel : AbsBaseRequestModel() {
        /**
         * The request goes to PassCache.baseUrl with path "/driver/logout".
         */
        override fun requestUrl(): String {
            return PassCache.baseUrl
        }

        override fun path(): String {
            return "/driver/logout"
        }
    }

}
