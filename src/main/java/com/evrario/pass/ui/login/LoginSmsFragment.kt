/*
 * Drives the SMS login screen: the user enters a phone number, requests a verification code, types
 * the code, ticks the privacy toggle and then logs in. The login click chooses
 * AutoRegisterLoginTask or LoginSmsTask from passUIConfig.autoRegisterLogin, and both report to
 * loginResultCallback. That callback stores the session in LoginCache and preferences on success,
 * opens ResetPasswordFragment on errno 30002 with a token, and otherwise shows the error text.
 * Views are reached through synthetic properties, so every init step runs in onViewCreated after
 * inflation; isPrivacySelected is the only screen state kept in a field.
 */
package com.evrario.pass.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.flexbox.FlexboxLayout
import com.evrario.pass.core.model.request.AutoRegisterLoginRequestModel
import com.evrario.pass.core.model.request.GetSmsRequestModel
import com.evrario.pass.core.model.request.LoginSmsRequestModel
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.GetSmsTaskModel
import com.evrario.pass.core.model.response.NetStatusFailed
import com.evrario.pass.core.model.response.NetStatusSuccess
import com.evrario.pass.core.model.response.PassAccountModel
import com.evrario.pass.ui.SupportFragment
import com.evrario.pass.ui.PassEvent
import com.evrario.pass.ui.PassFlowResult
import com.evrario.pass.ui.PassManager
import com.evrario.pass.ui.R
import com.evrario.pass.ui.forgetvalidate.ResetPasswordFragment
import com.evrario.pass.ui.util.InputUtils
import com.evrario.pass.ui.util.PrefsHelper
import com.evrario.pass.ui.view.EditTextGroup
import app.network.NetworkTask
import app.network.TaskExecutor
import app.session.LoginCache
import com.evrario.pass.core.task.AutoRegisterLoginTask
import com.evrario.pass.core.task.GetSmsTask
import com.evrario.pass.core.task.LoginSmsTask
import kotlinx.android.synthetic.main.lib_pass_fragment_login_sms.*

class LoginSmsFragment : SupportFragment() {
    // Run by the btn_switch click; while null, that click does nothing.
    var switchBlock: (() -> Unit)? = null

    // Starts false for every new instance and is flipped only by smsPrivacySelectIv; login is
    // refused with a toast while it is false.
    private var isPrivacySelected: Boolean = false

    companion object {
        fun newInstance() = LoginSmsFragment()
    }

    /**
     * 已经输入手机号
     */
    private fun hasInputPhoneNum(): Boolean {
        // Only an empty field counts as no input, so a field holding just spaces returns true.
        return !TextUtils.isEmpty(getInputPhoneNum())
    }

    /**
     * 获取输入的手机号码
     */
    private fun getInputPhoneNum(): String {
        return edt_phone.editableText.toString()
    }

    /**
     * 初始化隐私政策
     */
    private fun initAgreement() {
        val llProtocol: FlexboxLayout = ll_protocol
        // Both conditions are needed; if either fails, the whole protocol row is hidden.
        if (PassManager.instance.passUIConfig.autoRegisterLogin && PassManager.instance.passUIConfig.loginAgreementModel != null) {
            val agreementModel = PassManager.instance.passUIConfig.loginAgreementModel!!
            val tvProtocolUrl = tv_protocol_url
            tvProtocolUrl.text = agreementModel.primaryText
            // The listener casts this fragment's parent to SupportFragment when tapped.
            tvProtocolUrl.setOnClickListener(AgreementClickListener(this, agreementModel))
        } else {
            llProtocol.visibility = View.GONE
        }
    }


    /**
     * 初始化发验证码按钮
     */
    private fun initBtnSms() {
        // Sets the starting state from any prefilled number, because initEditorPhone runs before
        // this in onViewCreated.
        btn_send_sms.setPublicEnableFlag(hasInputPhoneNum())
        btn_send_sms.setOnClickListener {

            resetErrTxt()
            val model = GetSmsRequestModel(getInputPhoneNum())
            // The callback can arrive after the view is gone, which is why btn_send_sms and
            // txt_error are reached through ?. here.
            TaskExecutor.executeAsync(GetSmsTask::class.java, model) { task ->
                when (task.response.status) {
                    is NetStatusSuccess -> {
                        task.response.jsonData!!.apply {
                            if (isResultSuccessful) {
                                btn_send_sms?.apply {
                                    // A count of "45" gives a 45-second countdown; a non-numeric
                                    // or null count, or data that is not a GetSmsTaskModel, gives
                                    // 60.
                                    val interval = (data as? GetSmsTaskModel)?.count?.toIntOrNull() ?: 60
                                    startCountDown(interval)
                                }
                            } else {
                                showErrTxt(errmsg)
                            }
                        }
                    }
                    is NetStatusFailed -> {
                        // The status is cast again because a property read from another object is
                        // not smart-cast by Kotlin.
                        showErrTxt((task.response.status as NetStatusFailed).errorMessage)
                    }
                }
            }
        }

        edt_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // After each edit, uses InputUtils.isAccountEmpty rather than hasInputPhoneNum, so
                // the rule can differ from the starting state set above.
                btn_send_sms.setPublicEnableFlag(!InputUtils.isAccountEmpty(edt_phone, false))
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * 输入框管理
     */
    private fun initEditor() {
        // Login is enabled only when the group reports all fields filled and the phone is
        // non-empty; any edit disables it until onChildrenFilled fires again.
        val newGroup = EditTextGroup(object : EditTextGroup.GroupListener {
            override fun onChildrenFilled() {
                btn_login.isEnabled = hasInputPhoneNum()
            }

            override fun onChildEdited() {
                btn_login.isEnabled = false
            }
        })
        newGroup.addEditor(edt_phone, "phone")
        newGroup.addEditor(edt_sms_code, "vcode")
    }

    /**
     * 初始化手机号信息
     */
    private fun initEditorPhone() {
        // This key is written with the logged-in phone by loginResultCallback, so the next visit
        // prefills that number.
        val phone = PrefsHelper.getString("login_user_phone_clear", "")
        if (!TextUtils.isEmpty(phone)) {
            //有手机号信息，填充手机号输入框
            edt_phone.setText(phone)
        }
    }

    /**登录按钮*/
    private fun initLoginButton() {
        btn_login.setBackgroundDrawable(PassManager.instance.passUIConfig.getLoginButtonBackground())
        // loginButtonTextColor is used as a color resource id.
        btn_login.setTextColor(resources.getColorStateList(PassManager.instance.passUIConfig.loginButtonTextColor))
        btn_login.setOnClickListener {
            resetErrTxt()
            val phone = edt_phone.editableText.toString()
            val vcode = edt_sms_code.editableText.toString()
            // Only emptiness is checked here; no phone or code format is validated before sending.
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(vcode)) {
                InputUtils.showToast(getString(R.string.please_input_correct_info))
            } else {
                // Checked after the empty-field test, so empty fields show the input toast even
                // when privacy is unticked.
                if (isPrivacySelected) {
                    showLoadingDialog()
                    if (PassManager.instance.passUIConfig.autoRegisterLogin) {
                        // The loading dialog shown above is dismissed first thing in
                        // loginResultCallback, which both task types share.
                        TaskExecutor.executeAsync(AutoRegisterLoginTask::class.java, AutoRegisterLoginRequestModel(phone, vcode), this::loginResultCallback)
                    } else {
                        TaskExecutor.executeAsync(LoginSmsTask::class.java, LoginSmsRequestModel(phone, vcode), this::loginResultCallback)
                    }
                } else {
                    InputUtils.showToast(getString(R.string.agreen_privacy_tip))
                }
            }
        }
    }

    /**登录回调*/
    private fun loginResultCallback(task: NetworkTask<*, BaseResponseModel<PassAccountModel>>) {
        dismissLoadingDialog()
        // The user name comes from whichever request model started the task; any other request
        // type gives "".
        val userName = when (task.request) {
            is AutoRegisterLoginRequestModel -> (task.request as AutoRegisterLoginRequestModel).phone
            is LoginSmsRequestModel -> (task.request as LoginSmsRequestModel).uname
            else -> ""
        }
        // Assigned once on each path that reaches showErrTxt; the else branch returns without
        // showing anything.
        val errmsg: String?
        when (task.response.status) {
            is NetStatusSuccess -> {
                task.response.jsonData!!.apply {
                    // If the result succeeds but the cast below fails, control falls through to
                    // the errno check.
                    if (this.isResultSuccessful) {
                        //记住用户名
                        PrefsHelper.putString("login_user_name", userName)
                        //记住登录的手机号码（自动填充，需要清楚）
                        PrefsHelper.putString("login_user_phone_clear", userName)
                        (task.response.jsonData as? BaseResponseModel<PassAccountModel>)?.apply {
                            // Marks the session as an SMS login.
                            LoginCache.instance.isPswLogin = false
                            // Missing fields in data are stored as empty strings.
                            LoginCache.instance.stokenValue = this.data?.stoken ?: ""
                            LoginCache.instance.uid = this.data?.uid ?: ""
                            LoginCache.instance.stokenKey = this.data?.stokenKey ?: ""
                            //回调登录成功
                            PassManager.instance.saveLoginPhone(this.data?.phone)
                            PassManager.instance.dispatchFlowResult(PassFlowResult.LoginSuccessResult)
                            PassManager.instance.dispatchFlowEvent(PassEvent.EventFailed)
                            // Because apply is inline, this return leaves loginResultCallback
                            // itself, skipping the error text and EventDismissed.
                            return
                        }
                    }
                    // Needs errno 30002 together with a non-null "token" entry in data, which is
                    // read here as a map.
                    if (this.errno == 30002 && this.data?.containsKey("token") == true && this.data?.get("token") != null) {
                        val token: String = this.data?.get("token") as String
                        // Sends the login notification before the reset screen opens with the
                        // token, the user name and the server message.
                        PassManager.instance.notifyLoginSuccess(true)
                        (parentFragment as SupportFragment).start(ResetPasswordFragment.Companion.newInstance(token, userName, this.errmsg))
                        return
                    }
                    // Every other JSON response ends here, including a successful one whose cast
                    // failed.
                    errmsg = this.errmsg
                }
            }
            is NetStatusFailed -> errmsg = (task.response.status as NetStatusFailed).errorMessage
            else -> return
        }
        // Both the server-error and network-failure paths show their message and then dispatch
        // EventDismissed.
        showErrTxt(errmsg)
        PassManager.instance.dispatchFlowEvent(PassEvent.EventDismissed)
    }

    private fun resetErrTxt() {
        // Null-safe because this can run from a network callback after the view is destroyed.
        txt_error?.apply {
            text = ""
            // INVISIBLE keeps the line's space, so the form does not shift when an error appears.
            visibility = View.INVISIBLE
        }
    }

    private fun showErrTxt(errMsg: String?) {
        txt_error?.apply {
            text = errMsg
            visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.lib_pass_fragment_login_sms, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        btn_send_sms.onTick()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without this movement method, links inside privacyContent do not respond to taps.
        txt_privacy.movementMethod = LinkMovementMethod.getInstance()

        txt_privacy.text = (PassManager.instance.passUIConfig.privacyContent)

        iv_logo.setImageDrawable(PassManager.instance.passUIConfig.logo)

        //初始化
        initAgreement()
        // Must run before initBtnSms so that the send button's starting state reflects the
        // prefilled number.
        initEditorPhone()
        initBtnSms()
        initEditor()
        initLoginButton()

        btn_switch.setOnClickListener {
            switchBlock?.invoke()
        }

        // INVISIBLE keeps the button's space in the layout even when switching is disabled.
        btn_switch.visibility = if (PassManager.instance.passUIConfig.switchLoginTypeEnable) View.VISIBLE else View.INVISIBLE

        iv_back.setOnClickListener {
            activity?.let { act -> act.onBackPressed() }
        }
        smsPrivacySelectIv.setOnClickListener {
            // Each tap flips the flag and swaps the icon to match it.
            isPrivacySelected = !isPrivacySelected
            smsPrivacySelectIv.setImageResource(if (isPrivacySelected) R.drawable.lib_pass_icon_privacy_selected else R.drawable.lib_pass_icon_privacy_normal)
        }

    }

}
