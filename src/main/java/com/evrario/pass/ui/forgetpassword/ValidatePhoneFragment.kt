/*
 * First step of password recovery: the user types a phone number, requests an SMS code, types the
 * code and submits it, and on success the screen opens the reset-password fragment with the token
 * the server returns. onViewCreated calls initView, which attaches the text watchers and click
 * listeners. The send button runs GetSmsTask and the switch button runs ValidateVcodeTask, both
 * asynchronously. Both callbacks write any failure message into tv_error. The enabled state of
 * btn_switch is written both by smsCodeWatcher and by the EditTextGroup listener, so either can
 * override the other.
 */
package com.evrario.pass.ui.forgetpassword

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.network.TaskExecutor
import com.evrario.pass.core.task.GetSmsTask
import com.evrario.pass.core.task.ValidateVcodeTask
import com.evrario.pass.core.model.request.GetSmsRequestModel
import com.evrario.pass.core.model.request.ValidateVCodeRequestModel
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.GetSmsTaskModel
import com.evrario.pass.core.model.response.NetStatusFailed
import com.evrario.pass.core.model.response.NetStatusSuccess
import com.evrario.pass.core.model.response.ValidateVcodeTaskModel
import com.evrario.pass.ui.BaseTitleFragment
import com.evrario.pass.ui.R
import com.evrario.pass.ui.SFPassSDK
import com.evrario.pass.ui.view.EditTextGroup
import com.evrario.pass.ui.view.PassTitleBar
import com.evrario.pass.ui.util.InputUtils
import kotlinx.android.synthetic.main.lib_pass_fragment_forget_validate.*

class ValidatePhoneFragment : BaseTitleFragment() {
    companion object {
        fun newInstance(): ValidatePhoneFragment {
            return ValidatePhoneFragment()
        }
    }

    // Enables the submit button as soon as the code passes the check, with tips suppressed so that
    // typing shows no prompts.
    private val smsCodeWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            btn_switch.isEnabled = isSmsCodeInvalid(false)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    private fun getInputPhoneNum() = et_mobile_num.editableText.toString()

    private fun isPhoneValid(text: EditText): Boolean = InputUtils.isValidPhone(text, true)

    // Returns true when the entered sms code passes the validator
    private fun isSmsCodeInvalid(showTips: Boolean): Boolean {
        // showTips is passed straight to InputUtils: the watcher passes false, and validateVcode
        // passes true so that a failed submit can show a tip.
        val et_sms_code = et_sms_code
        return !InputUtils.isVcodeEmpty(et_sms_code, showTips)
    }

    private fun initBtnSms() {
        // The send button starts disabled, and the mobile-number watcher below re-enables it once
        // the account field is non-empty.
        btn_send_sms.setPublicEnableFlag(false)
        btn_send_sms.setOnClickListener {
            // The stricter phone check runs only on click, with tips on. A stale error is cleared
            // only when the number passes.
            if (isPhoneValid(et_mobile_num)) {
                tv_error.text = null
                getAccountSimpleValidateSms()
            }
        }
        val mobileNumWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                btn_send_sms.setPublicEnableFlag(!InputUtils.isAccountEmpty(et_mobile_num, false))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        }
        et_mobile_num.addTextChangedListener(mobileNumWatcher)
    }

    private fun initEditor() {
        btn_switch.isEnabled = false
        // Disables the submit button on any edit and re-enables it when every registered editor is
        // filled, per EditTextGroup's callbacks.
        val watcher = EditTextGroup(object : EditTextGroup.GroupListener {
            override fun onChildEdited() {
                btn_switch.isEnabled = false
            }

            override fun onChildrenFilled() {
                btn_switch.isEnabled = true
            }
        })

        watcher.addEditor(et_mobile_num, "phone")
        watcher.addEditor(et_sms_code, "smscode")
    }

    private fun initView() {
        // Views are wired in this order, so initEditor runs last and sets btn_switch disabled
        // after initSwitchButton has styled it.
        et_sms_code.addTextChangedListener(smsCodeWatcher)
        initBtnSms()
        initSwitchButton()
        initEditor()
    }


    private fun getAccountSimpleValidateSms() {
        // The phone number is read at click time. The callback uses safe calls on views, so it
        // skips updates when a view reference is null.
        TaskExecutor.executeAsync(GetSmsTask::class.java, GetSmsRequestModel(getInputPhoneNum())) { result ->
            when (val status = result.response.status) {
                is NetStatusSuccess -> {
                    val responseModel = result.response.jsonData!! as BaseResponseModel
                    if (responseModel.isResultSuccessful) {
                        val smsTaskModel = responseModel.data as GetSmsTaskModel?
                        val countNum = smsTaskModel?.count?.toIntOrNull() ?: 60
                        btn_send_sms?.startCountDown(countNum)
                        // Returning here keeps the success path from writing errmsg into tv_error.
                        return@executeAsync
                    }
                    tv_error?.text = responseModel.errmsg
                }
                is NetStatusFailed -> {
                    tv_error?.text = status.errorMessage
                }
                else -> {
                    // Do nothing
                }
            }
        }
    }

    private fun validateVcode() {
        if (isSmsCodeInvalid(true)) {
            // The dialog is dismissed first in the callback, so it closes whatever status comes
            // back.
            showLoadingDialog()
            InputUtils.hideKeyboard(mActivity)
            val code = et_sms_code.editableText.toString()
            TaskExecutor.executeAsync(ValidateVcodeTask::class.java, ValidateVCodeRequestModel(code, getInputPhoneNum())) {
                dismissLoadingDialog()
                when (val status = it.response.status) {
                    is NetStatusSuccess -> {
                        val respModel = it.response.jsonData!! as BaseResponseModel
                        if (respModel.isResultSuccessful) {
                            val task = respModel.data as ValidateVcodeTaskModel?
                            val token = task?.token ?: return@executeAsync
                            start(ResetPasswordFragment.createWithToken(token))
                        } else {
                            tv_error?.text = respModel.errmsg
                        }
                    }
                    is NetStatusFailed -> {
                        tv_error?.text = status.errorMessage
                    }
                    else -> {
                        // Do nothing
                    }
                }
            }
        }
    }

    private fun initSwitchButton() {
        // Button background and text colours come from the SDK's shared UI config.
        btn_switch.setBackgroundDrawable(SFPassSDK.passUIConfig.getCommonButtonBackground())
        btn_switch.setTextColor(resources.getColorStateList(SFPassSDK.passUIConfig.commonButtonTextColor))
        btn_switch.setOnClickListener {
            // The previous error is cleared before each attempt, so only the latest failure is
            // shown.
            tv_error.text = null

            validateVcode()
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false, so the inflated view is returned rather than added to container.
        return inflater.inflate(R.layout.lib_pass_fragment_forget_validate, container, false)
    }

    override fun onTitleViewCreated(titleView: PassTitleBar) {
        super.onTitleViewCreated(titleView)
        titleView.setTitleContent(getString(R.string.account_validate_step_one_in_two))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs after super so that the synthetic view references resolve against the
        // created view.
        initView()
    }
}
