/*
 * First step of a phone-number change, which confirms the current number by SMS. It shows the
 * logged-in phone, requests an SMS code, and sends the typed code to ValidateVcodeTask. A
 * successful validation returns a token that is handed to SetNewPhoneFragment, the second step.
 * Meanwhile an SSNTask lookup may replace the displayed phone, and all request errors go to
 * tv_error.
 */
package com.evrario.pass.ui.modifyphone

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.network.TaskExecutor
import com.evrario.pass.core.task.GetSmsTask
import com.evrario.pass.core.task.SSNTask
import com.evrario.pass.core.task.ValidateVcodeTask
import com.evrario.pass.core.model.request.GetSmsRequestModel
import com.evrario.pass.core.model.request.SSNRequestModel
import com.evrario.pass.core.model.request.ValidateVCodeRequestModel
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.NetStatusFailed
import com.evrario.pass.core.model.response.NetStatusSuccess
import com.evrario.pass.core.model.response.SSNTaskModel
import com.evrario.pass.ui.BaseTitleFragment
import com.evrario.pass.ui.R
import com.evrario.pass.ui.SFPassSDK
import com.evrario.pass.ui.view.PassTitleBar
import com.evrario.pass.ui.util.InputUtils
import kotlinx.android.synthetic.main.lib_pass_fragment_modify_mobile_validate.*

class ValidateOldPhoneFragment : BaseTitleFragment() {
    companion object {
        fun newInstance(): ValidateOldPhoneFragment {
            return ValidateOldPhoneFragment()
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.lib_pass_fragment_modify_mobile_validate, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onTitleViewCreated(titleView: PassTitleBar) {
        super.onTitleViewCreated(titleView)
        titleView.setTitleContent(getString(R.string.account_validate_step_one_in_two))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // showPhoneNumber below fills the label from SFPassSDK.loginUserPhone straight away. When
        // this response succeeds with a non-null phone, it overwrites that label.
        showLoadingDialog()
        TaskExecutor.executeAsync(SSNTask::class.java, SSNRequestModel(), {
            dismissLoadingDialog()
            if (it.response.status is NetStatusSuccess) {
                // A null body or null data skips the update and keeps the phone taken from
                // SFPassSDK.
                val result = it.response.jsonData as BaseResponseModel<SSNTaskModel>?
                result?.data?.let {
                    if (it.phone != null) {
                        tv_phone?.text = resources.getText(R.string.account_validate).toString() + " " + it.phone
                    }
                }
            }
        })
        // The watcher toggles btn_switch only after the code text first changes.
        et_sms_code.addTextChangedListener(smsCodeWatcher)
        showPhoneNumber()
        initBtnSms()
        initSwitchButton()
    }

    private fun initBtnSms() {
        btn_send_sms.setOnClickListener {
            // Any previous error is cleared before a new SMS request starts.
            tv_error.text = null
            requestSmsCode()
        }
    }

    private fun initSwitchButton() {
        btn_switch.setTextColor(resources.getColorStateList(SFPassSDK.passUIConfig.commonButtonTextColor))
        btn_switch.setBackgroundDrawable(SFPassSDK.passUIConfig.getCommonButtonBackground())
        btn_switch.setOnClickListener {
            tv_error.text = null
            validateSmsCode()
        }
    }

    private fun requestSmsCode() {
        showLoadingDialog()
        // No phone is passed, whereas the second step sends the number the user typed.
        val model = GetSmsRequestModel()
        TaskExecutor.executeAsync(GetSmsTask::class.java, model, {
            dismissLoadingDialog()
            if (it.response.status is NetStatusSuccess) {
                val result = it.response.jsonData!!
                if (result.isResultSuccessful) {
                    // A missing or non-integer count falls back to 60, the same rule as on the
                    // second step.
                    btn_send_sms?.startCountDown(result.data?.count?.toIntOrNull() ?: 60)
                } else {
                    tv_error?.text = result.errmsg
                }
            } else if (it.response.status is NetStatusFailed) {
                tv_error?.text = (it.response.status as NetStatusFailed).errorMessage
            }
        })
    }

    private fun validateSmsCode() {
        // isSmsCodeMissing returns true when the code passes InputUtils, so the request is
        // sent only for an acceptable code. Passing true lets the validator show its error
        // otherwise.
        if (isSmsCodeMissing(true)) {
            showLoadingDialog()
            val smsCode = et_sms_code.editableText.toString()
            val model = ValidateVCodeRequestModel(smsCode)
            TaskExecutor.executeAsync(ValidateVcodeTask::class.java, model, {
                dismissLoadingDialog()
                if (it.response.status is NetStatusSuccess) {
                    val result = it.response.jsonData!!
                    if (result.isResultSuccessful) {
                        // A successful result without a token ends the callback silently, with no
                        // navigation and no error shown.
                        val token = result.data?.token ?: return@executeAsync
                        // The token reaches the next screen only through newInstance, which stores
                        // it in that fragment's arguments.
                        start(SetNewPhoneFragment.newInstance(token))
                    } else {
                        tv_error?.text = result.errmsg
                    }
                } else if (it.response.status is NetStatusFailed) {
                    tv_error?.text = (it.response.status as NetStatusFailed).errorMessage
                }
            })
        }
    }

    private val smsCodeWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // showErr is false, so the validator stays quiet while the user types, and the button
            // simply reflects whether the code is acceptable.
            btn_switch.isEnabled = isSmsCodeMissing(false)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    // Both the click path (showErr true) and the watcher (showErr false) call this; it returns
    // true when InputUtils.isVcodeEmpty returns false.
    private fun isSmsCodeMissing(showErr: Boolean): Boolean {
        return !InputUtils.isVcodeEmpty(et_sms_code, showErr)
    }

    private fun showPhoneNumber() {
        // This runs synchronously in onViewCreated, so the label shows a value before the SSNTask
        // response arrives.
        val phone = SFPassSDK.loginUserPhone
        tv_phone.text = resources.getText(R.string.account_validate).toString() + " " + phone
    }
}
