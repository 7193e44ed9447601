/*
 * Signs the user in by account and password on one of two panels: a password panel checked by an
 * image captcha or a swipe check, and a CAS panel that loads the app configuration and then trades
 * a service ticket for a login. onViewCreated runs initView, which sets up the tabs, saved
 * accounts, login button, input groups, forgot-password entry and verify mode from PassManager's
 * UI config, and then initData warms up the app config. A login click is routed by the selected
 * tab: figureVerify or swipeVerify sends an encrypted LoginPasswordTask handled in
 * loginResultCallback, while the CAS path runs getAppConfig, then requestCasLogin, then
 * LoginCasTask, then loginCasResultCallback. Results are written to LoginCache and reported as
 * PassManager flow results and events, and errors appear in txt_error. The isPrivacySelected flag,
 * toggled by the privacy icon, is checked on each login path before any request is sent.
 */
package com.evrario.pass.ui.login

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.solrodor.sdk_login.constant.LoginResTypeEnum
import app.cache.PassCache
import app.session.LoginCache
import app.session.PassCoreUtil
import app.session.VerifyMode
import com.evrario.pass.core.model.request.LoginCasRequestModel
import com.evrario.pass.core.model.request.LoginPasswordRequestModel
import com.evrario.pass.core.model.response.NetStatusFailed
import com.evrario.pass.core.model.response.NetStatusSuccess
import com.evrario.pass.core.model.response.PassAccountModel
import app.network.TaskExecutor
import app.network.ApiConfig
import app.security.AesCipher
import com.evrario.pass.core.task.LoginCasTask
import com.evrario.pass.core.task.LoginPasswordTask
import com.evrario.pass.core.sftask.getAppConfig
import com.evrario.pass.core.sftask.getErrorMessage
import com.evrario.pass.core.sftask.login
import com.evrario.pass.ui.SupportFragment
import com.evrario.pass.ui.PassEvent
import com.evrario.pass.ui.PassFlowResult
import com.evrario.pass.ui.PassManager
import com.evrario.pass.ui.R
import com.evrario.pass.ui.forgetvalidate.ForgetValidateFragment
import com.evrario.pass.ui.forgetvalidate.ResetPasswordFragment
import com.evrario.pass.ui.login.swipeverification.LoginSwipeVerificationFragment
import com.evrario.pass.ui.number.VerifyCodeFragment
import com.evrario.pass.ui.util.InputUtils
import com.evrario.pass.ui.util.PrefsHelper
import com.evrario.pass.ui.view.EditTextGroup
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.lib_pass_fragment_login_pwd.*

/**
 * 通过密码登录
 */
internal class LoginPwdFragment : SupportFragment() {

    // 手机-密码登录 页面用的 EditTextGroup实现
    private var passLoginEditorGroup: EditTextGroup? = null
    // CAS 登录页面用的 EditTextGroup实现
    private var shunfengLoginEditorGroup: EditTextGroup? = null
    //配置页面同意协议状态
    private var isPrivacySelected = false

    companion object {
        fun newInstance(): LoginPwdFragment {
            return LoginPwdFragment()
        }
    }

    // Called by the btn_switch click handler; when it is null, the click only records tracking.
    var switchBlock: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.lib_pass_fragment_login_pwd, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first because it wires the views that initData's callbacks and the
        // captcha load rely on.
        initView()
        initData()
        // Loads a captcha image whatever the verify mode; in TokenMode the captcha row stays
        // hidden by initVerifyMode.
        img_view_captcha.loadCaptcha()
    }

    /**
     * 发起图形验证
     */
    private fun figureVerify() {
        val username = et_username.editableText.toString()
        val password = et_password.editableText.toString()
        val verifyCode = et_captcha.editableText.toString()
        // All three fields, captcha text included, must be non-empty, otherwise a toast is shown
        // and no request or loading dialog starts.
        if (username.isEmpty() || password.isEmpty() || verifyCode.isEmpty()) {
            InputUtils.showToast(getString(R.string.please_input_complete_info))
            return
        }
        if (!isPrivacySelected) {
            InputUtils.showToast(getString(R.string.agreen_privacy_tip))
            return
        }
        showLoadingDialog()
        // The password goes through PassCoreUtil.getEncrypt and then AES; if AesCipher returns
        // null, the request carries an empty password.
        val encrypt = PassCoreUtil.getEncrypt(password)
        val encryptedPassword = AesCipher.encrypt("REPLACE_WITH_KEY", encrypt)
        // The token ties the typed code to the captcha image the user was shown.
        val captchaToken = img_view_captcha.captchaToken
        val requestModel = LoginPasswordRequestModel(username, encryptedPassword ?: "", verifyCode, captchaToken)
        // The callback hands the finished task to loginResultCallback, which also closes the
        // loading dialog opened above.
        TaskExecutor.executeAsync(LoginPasswordTask::class.java, requestModel) {
            loginResultCallback(it)
        }
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // 仅仅执行预请求操作
        if (!LoginCache.instance.casServiceId.isNullOrEmpty() &&
            ApiConfig.baseUrl.isNotEmpty() &&
            !LoginCache.instance.casService.isNullOrEmpty()
        ) {
            // Runs only when casServiceId, baseUrl and casService are all non-empty; the empty
            // callback discards the result, so this is a pre-request only.
            getAppConfig(LoginCache.instance) {
            }
        }
    }

    /**
     * 初始化ui
     */
    private fun initEditor() {
        // onChildrenFilled enables btn_login and onChildEdited disables it, so the button follows
        // the group's filled state.
        val passGroup = EditTextGroup(object : EditTextGroup.GroupListener {
            override fun onChildrenFilled() =
                run { btn_login.isEnabled = true }

            override fun onChildEdited() =
                run { btn_login.isEnabled = false }
        })
        passGroup.addEditor(et_username, "account")
        passGroup.addEditor(et_password.editor, "pwd")

        val verifyMode = LoginCache.verifyMode
        // The captcha field joins the group only in DefaultMode, so in TokenMode the button does
        // not wait for a hidden field.
        if (verifyMode == VerifyMode.DefaultMode()) {
            // 图形验证
            passGroup.addEditor(et_captcha, "captcha")
        }

        passLoginEditorGroup = passGroup

        // This group drives the same btn_login as the password group, so edits on either panel can
        // switch the button.
        val shunfengGroup = EditTextGroup(object : EditTextGroup.GroupListener {
            override fun onChildrenFilled() =
                run { btn_login.isEnabled = true }

            override fun onChildEdited() =
                run { btn_login.isEnabled = false }
        })

        shunfengGroup.addEditor(shunfengUserNameEt, "account")
        shunfengGroup.addEditor(shunfengPwdEt.editor, "pwd")

        shunfengLoginEditorGroup = shunfengGroup
    }

    /**
     * 获取本地保存的账号，并填充到输入框中
     */
    private fun initEditorAccount() {
        // These keys are written by loginResultCallback and shunfengLoginResultCallback after a
        // successful login; an empty stored value leaves the field as it is.
        val passAccountName = PrefsHelper.getString("login_user_name", "")
        val shunfengAccountCode = PrefsHelper.getString("shunfeng_user_code", "")
        if (passAccountName.isNotEmpty()) {
            et_username.setText(passAccountName)
        }
        if (shunfengAccountCode.isNotEmpty()) {
            shunfengUserNameEt.setText(shunfengAccountCode)
        }
    }

    /**
     * 忘记密码入口显示时机
     */
    private fun initForgotPwdEntry(showPass: Boolean, showCas: Boolean) {
        // The host must be a SupportFragment; any other parent makes this cast throw.
        val click: View.OnClickListener = View.OnClickListener {
            (parentFragment as SupportFragment).start(ForgetValidateFragment.newInstance())
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // The entry shows only when the matching flag is on and that panel is visible; for
        // example, showPass=false and showCas=true with the CAS panel visible reaches the second
        // branch and shows it.
        if (showPass && passLoginLl.visibility == View.VISIBLE) {
            btn_forgot_pwd.setVisibility(View.VISIBLE)
            btn_forgot_pwd.setOnClickListener(click)
        } else if (showCas && shunfengCASLoginLl.visibility == View.VISIBLE) {
            btn_forgot_pwd.setVisibility(View.VISIBLE)
            btn_forgot_pwd.setOnClickListener(click)
        } else {
            btn_forgot_pwd.setVisibility(View.GONE)
            return
        }
    }

    /**
     * 设置登录按钮
     */
    private fun initLoginButton() {
        // Starts disabled until an editor group reports all its fields filled.
        btn_login.setEnabled(false)
        btn_login.setBackgroundDrawable(PassManager.instance.passUIConfig.getLoginButtonBackground())
        btn_login.setTextColor(resources.getColorStateList(PassManager.instance.passUIConfig.loginButtonTextColor))

        btn_login.setOnClickListener {
            resetErrTxt()
            // A selected fengyun title means the password panel is active; the verify mode then
            // picks captcha or swipe.
            if (fengyunLoginTitleTv.isSelected) {
                val verifyMode = LoginCache.verifyMode
                when (verifyMode) {
                    is VerifyMode.DefaultMode -> {
                        figureVerify()
                    }

                    is VerifyMode.TokenMode -> {
                        swipeVerify()
                    }
                }
            } else {
                val shunfengUserName = shunfengUserNameEt.editableText.toString()
                val shunfengPwd = shunfengPwdEt.editableText.toString()
                // The emptiness check applies only when the shunfeng tab is selected.
                if (shunfengLoginTitleTv.isSelected && (shunfengUserName.isEmpty() || shunfengPwd.isEmpty())) {
                    InputUtils.showToast(getString(R.string.please_input_complete_info))
                } else if (isPrivacySelected) {
                    showLoadingDialog()
                    showLoadingDialog()
                    // The app config is fetched again before each CAS login; a null result closes
                    // the dialog and shows an error, while success hands off to requestCasLogin,
                    // which closes it later.
                    getAppConfig(LoginCache.instance) { beanInfo ->
                        if (beanInfo == null) {
                            dismissLoadingDialog()
                            showErrTxt(getString(R.string.cas_initialization_configuration_failed))
                        } else {
                            requestCasLogin(shunfengUserName, shunfengPwd)
                        }
                    }
                } else {
                    InputUtils.showToast(getString(R.string.agreen_privacy_tip))
                }
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * 初始化登录系统
     */
    private fun initLoginSystem(loginPasswordType: LoginPasswordType) {
        // Acts only when the tab is not already selected, so repeat clicks do not clear errors; it
        // swaps panels and indicators, enlarges the active title to 24 against 20, and rebuilds
        // the forgot-password entry, which depends on panel visibility.
        fengyunLoginTitleLl.setOnClickListener {
            if (!fengyunLoginTitleTv.isSelected) {
                fengyunLoginTitleTv.isSelected = true
                fengyunLoginIndicatorView.visibility = View.VISIBLE
                shunfengLoginIndicatorView.visibility = View.GONE
                passLoginLl.visibility = View.VISIBLE
                shunfengCASLoginLl.visibility = View.GONE
                shunfengLoginTitleTv.isSelected = false
                shunfengLoginTitleTv.textSize = 20F
                fengyunLoginTitleTv.textSize = 24F
                resetErrTxt()
                initForgotPwdEntry(PassManager.instance.passUIConfig.forgetPassPasswordEnable,
                    PassManager.instance.passUIConfig
                        .forgetShunfengPasswordEnable)
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        shunfengLoginTitleLl.setOnClickListener {
            if (!shunfengLoginTitleTv.isSelected) {
                shunfengLoginTitleTv.isSelected = true
                fengyunLoginIndicatorView.visibility = View.GONE
                shunfengLoginIndicatorView.visibility = View.VISIBLE
                passLoginLl.visibility = View.GONE
                shunfengCASLoginLl.visibility = View.VISIBLE
                fengyunLoginTitleTv.isSelected = false
                fengyunLoginTitleTv.textSize = 20F
                shunfengLoginTitleTv.textSize = 24F
                resetErrTxt()
                initForgotPwdEntry(PassManager.instance.passUIConfig.forgetPassPasswordEnable,
                    PassManager.instance.passUIConfig
                        .forgetShunfengPasswordEnable)
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // The configured type decides which tabs exist and which tab is selected first.
        when (loginPasswordType) {
            is LoginPasswordType.PassOnly -> {
                //仅仅展示密码登录
                fengyunLoginTitleLl.visibility = View.VISIBLE
                shunfengLoginTitleLl.visibility = View.GONE
                passLoginLl.visibility = View.VISIBLE
            }

            is LoginPasswordType.CASOnly -> {
                //仅仅展示CAS登录
                fengyunLoginTitleLl.visibility = View.GONE
                shunfengLoginTitleLl.visibility = View.VISIBLE
                passLoginLl.visibility = View.GONE
                shunfengCASLoginLl.visibility = View.VISIBLE
                // Selecting the CAS tab by click and returning skips the tail below, which would
                // hide the CAS panel and select the password tab.
                shunfengLoginTitleLl.performClick()
                return
            }

            is LoginPasswordType.Both -> {
                //两者都需要
                fengyunLoginTitleLl.visibility = View.VISIBLE
                shunfengLoginTitleLl.visibility = View.VISIBLE
                passLoginLl.visibility = View.VISIBLE
            }

            else -> return
        }
        // PassOnly and Both reach here: the CAS panel is hidden and the password tab is selected
        // through its click handler.
        shunfengCASLoginLl.visibility = View.GONE
        fengyunLoginTitleLl.performClick()
    }

    /**
     * 初始化验证码组件
     */
    private fun initVerifyMode() {
        // DefaultMode shows and loads the image captcha; TokenMode hides it because swipeVerify
        // checks the user instead.
        when (val verifyMode = LoginCache.verifyMode) {
            is VerifyMode.DefaultMode -> {
                rl_captcha.visibility = View.VISIBLE
                img_view_captcha.loadCaptcha()
            }

            is VerifyMode.TokenMode -> {
                rl_captcha.visibility = View.GONE
            }
        }
    }

    /**
     * 初始化ui
     */
    private fun initView() {
        // LinkMovementMethod makes links inside the privacy text clickable.
        txt_privacy.movementMethod = LinkMovementMethod.getInstance()
        txt_privacy.text = PassManager.instance.passUIConfig.privacyContent
        
        iv_logo.setImageDrawable(PassManager.instance.passUIConfig.logo)

        // The tab setup runs before the later steps, and its performClick already calls
        // initForgotPwdEntry, which is then called again below.
        initLoginSystem(PassManager.instance.passUIConfig.loginPasswordType)
        initEditorAccount()
        initLoginButton()
        initEditor()
        initForgotPwdEntry(PassManager.instance.passUIConfig.forgetPassPasswordEnable,
            PassManager.instance.passUIConfig
                .forgetShunfengPasswordEnable)
        initVerifyMode()

        btn_switch.setOnClickListener {
            this.switchBlock?.invoke()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // INVISIBLE rather than GONE keeps the switch button's space in the layout.
        btn_switch.visibility = if (PassManager.instance.passUIConfig.switchLoginTypeEnable) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        iv_back.setOnClickListener {
            activity?.onBackPressed()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        pwdPrivacySelectIv.setOnClickListener {
            // This flag alone records consent; the icon only mirrors it.
            isPrivacySelected = !isPrivacySelected
            pwdPrivacySelectIv.setImageResource(
                    if (isPrivacySelected) R.drawable.lib_pass_icon_privacy_selected else R.drawable.lib_pass_icon_privacy_normal
            )
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * 使用密码登录后回调
     */
    private fun loginResultCallback(task: LoginPasswordTask) {
        dismissLoadingDialog()
        val userName = task.request.loginName
        val response = task.response
        val status = response.status
        if (status is NetStatusSuccess) {
            // Throws if a success status arrives without a body.
            val model = response.jsonData!!
            // On success the account name is saved for prefilling, tokens go to LoginCache, and
            // LoginSuccessResult and then EventStarted are dispatched before returning.
            if (model.isResultSuccessful) {
                PrefsHelper.putString("login_user_name",
                    userName) //更新登录账号
                response.jsonData?.let {
                    LoginCache.isPswLogin = true
                    // Missing fields are stored as empty strings, not null.
                    LoginCache.stokenValue = it.data?.stoken ?: ""//更新最后一次的token
                    LoginCache.uid = it.data?.uid ?: ""
                    LoginCache.stokenKey = it.data?.stokenKey ?: ""
                    PassManager.instance.saveLoginPhone(it.data?.phone)
                    PassManager.instance.dispatchFlowResult(PassFlowResult.LoginSuccessResult)
                    PassManager.instance.dispatchFlowEvent(PassEvent.EventStarted)
                    return
                }
            }

            // 错误码 30002 且返回 token 时进入下一步验证页面
            if (model.errno == 30002) {
                (model.data as PassAccountModel?)?.let {
                    if (it.containsKey("token")) {
                        it["token"]?.let { token ->
                            PassManager.instance.notifyLoginSuccess(true)
                            (parentFragment as SupportFragment).start(
                                ResetPasswordFragment.newInstance(token.toString(), userName, model.errmsg)
                            )
                            return
                        }
                    }
                }
            }
            // Any other server result shows its message and reloads the captcha so the next
            // attempt uses a fresh image.
            showErrTxt(model.errmsg)
            img_view_captcha?.loadCaptcha()
        } else if (status is NetStatusFailed) {
            showErrTxt(status.errorMessage)
            img_view_captcha?.loadCaptcha()
        } else {
            // A status that is neither success nor failure returns without an error or
            // EventFinished.
            return
        }
        // Reached only after an error is shown on either branch above.
        PassManager.instance.dispatchFlowEvent(PassEvent.EventFinished)
    }

    /**
     * 发起CAS登录
     *
     */
    private fun requestCasLogin(account: String, password: String) {
        InputUtils.hideKeyboard(activity)
        // The callback clears LoginCache.configureBean before checking the status, so the next CAS
        // click fetches the config again.
        login(LoginCache.instance, account, password) { beanInfo ->
            dismissLoadingDialog()
            LoginCache.configureBean = null
            val status = beanInfo?.status
            // A null bean or status only closes the loading dialog, with no message.
            if (beanInfo != null && status != null) {
                // Status strings are compared with the enum names; on SUCCESS the ticket st is
                // sent with format "JSON", casService and the account in a LoginCasTask.
                if (status == LoginResTypeEnum.SUCCESS.getName()) {
                    Log.e("dev", " LoginResTypeEnum.SUCCESS.getName()")
                    showLoadingDialog()
                    var casService = LoginCache.instance.casService
                    var loginCasRequestModel = LoginCasRequestModel(beanInfo.st, "JSON", casService, account)
                    TaskExecutor.executeAsync(LoginCasTask::class.java, loginCasRequestModel) {
                        loginCasResultCallback(it)
                    }
                } else if (status == LoginResTypeEnum.DEVICE_ERROR.getName()) {
                    activity?.let { activity ->
                        val dialog = AlertDialog.Builder(activity).apply {
                            setMessage(getString(R.string.new_device_sms_verification_tip))
                            setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                            setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                                kotlin.run {  dialog.dismiss() }
                                (parentFragment as SupportFragment).start(VerifyCodeFragment.newInstance(account, password))
                            }
                        }
                        dialog.create().show()
                    }
                } else {
                    // Other statuses are shown through getErrorMessage.
                    showErrTxt(getErrorMessage(status))
                }
            }
        }
    }

    /**
     * 使用CAS登录后回调
     */
    private fun loginCasResultCallback(task: LoginCasTask) {
        // Unlike the password path, success here dispatches LoginSuccessResult but no flow event,
        // and does not set isPswLogin.
        dismissLoadingDialog()
        val response = task.response
        val status = response.status

        Log.e("dev", "loginCasResultCallback")
        if (status is NetStatusSuccess) {
            val jsonData = task.response.jsonData!!
            if (jsonData.isResultSuccessful) {
                // Saved under its own key, separate from the keys that initEditorAccount reads.
                PrefsHelper.putString("login_cas_name", task.request.account)
                task.response.jsonData?.let {
                    LoginCache.stokenValue = it.data?.stoken ?: ""//更新最后一次的token
                    LoginCache.uid = it.data?.uid ?: ""
                    LoginCache.stokenKey = it.data?.stokenKey ?: ""
                    PassManager.instance.saveLoginPhone(it.data?.phone)
                    PassManager.instance.dispatchFlowResult(PassFlowResult.LoginSuccessResult)
                    return
                }
            } else {
                // On failure the error is only shown; no captcha reload or flow event follows.
                showErrTxt(jsonData.errmsg)
            }
        } else if (status is NetStatusFailed) {
            showErrTxt(status.errorMessage)
        }
    }

    /**
     * 重置错误提示
     */
    private fun resetErrTxt() {
        // INVISIBLE keeps the error row's space, so clearing it does not shift the layout.
        txt_error?.text = ""
        txt_error?.visibility = View.INVISIBLE
    }

    /**
     * 显示错误提示
     */
    private fun showErrTxt(errMsg: String?) {
        txt_error?.text = errMsg
        txt_error?.visibility = View.VISIBLE
    }

    // Handles a shunfeng password task result: success saves the user code read by
    // initEditorAccount, stores the ticket in both PassCache and LoginCache.casTicket, and
    // dispatches LoginSuccessResult and then EventCancelled.
    private fun shunfengLoginResultCallback(task: ShunfengLoginPasswordTask) {
        dismissLoadingDialog()
        val userName = task.request.sf_ucode
        val response = task.response
        val status = response.status
        if (status is NetStatusSuccess) {
            val model = response.jsonData!!
            if (model.isResultSuccessful) {
                PrefsHelper.putString("shunfeng_user_code",
                    userName) //更新登录账号
                response.jsonData?.let {
                    val ticket = it.data?.ticket ?: ""
                    PassCache.saveTicket(ticket)
                    LoginCache.casTicket = ticket
                    LoginCache.uid = it.data?.uid ?: ""
                    PassManager.instance.dispatchFlowResult(PassFlowResult.LoginSuccessResult)
                    PassManager.instance.dispatchFlowEvent(PassEvent.EventCancelled)
                    return
                }
            }
            // A server-side failure shows the message and dispatches EventVerified; a non-success
            // status only closes the dialog.
            showErrTxt(model.errmsg)
            PassManager.instance.dispatchFlowEvent(PassEvent.EventVerified)
        }
    }

    /**
     * 拖动验证
     */
    private fun swipeVerify() {
        val username = et_username.editableText.toString()
        val password = et_password.editableText.toString()

        // Only account and password are needed here, since the swipe check takes the captcha's
        // place.
        if (username.isEmpty() || password.isEmpty()) {
            InputUtils.showToast(getString(R.string.please_input_complete_info))
            return
        }
        if (!isPrivacySelected) {
            InputUtils.showToast(getString(R.string.agreen_privacy_tip))
            return
        }
        // The request is built only when the swipe fragment reports success; its ticket and
        // randStr become eventId and randStr, and missing values become empty strings.
        val verificationFragment = LoginSwipeVerificationFragment.newInstance {
            showLoadingDialog()
            val encrypt = PassCoreUtil.getEncrypt(password)
            val encryptedPassword = AesCipher.encrypt("REPLACE_WITH_KEY", encrypt)
            val requestModel = LoginPasswordRequestModel(
                loginName = username,
                password = encryptedPassword ?: "",
                purifyAuthMode = 3,
                eventId = it.ticket ?: "",
                randStr = it.randStr ?: ""
            )

            TaskExecutor.executeAsync(LoginPasswordTask::class.java, requestModel) {
                loginResultCallback(it)
            }
        }
        // With no attached activity, the swipe check is not shown and no login starts.
        activity?.supportFragmentManager?.let {
            verificationFragment.show(it, "")
        }
    }
}
