/*
 * Second step of a phone-number change. It receives a token through its arguments, lets the user
 * request an SMS code for a new number, and submits the number, code and token through
 * ModifyPhoneTask. Two text watchers switch the send and modify buttons on and off as the fields
 * change. Errors from either request appear in tv_error, and only a successful modify result
 * reaches SFPassSDK.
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
import com.evrario.pass.core.task.ModifyPhoneTask
import com.evrario.pass.core.model.request.GetSmsRequestModel
import com.evrario.pass.core.model.request.ModifyPhoneRequestModel
import com.evrario.pass.core.model.response.NetStatusFailed
import com.evrario.pass.core.model.response.NetStatusSuccess
import com.evrario.pass.ui.BaseTitleFragment
import com.evrario.pass.ui.R
import com.evrario.pass.ui.SFPassSDK
import com.evrario.pass.ui.PassFlowResult
import com.evrario.pass.ui.view.PassTitleBar
import com.evrario.pass.ui.util.InputUtils
import kotlinx.android.synthetic.main.lib_pass_fragment_modify_new_mobile.*

class SetNewPhoneFragment : BaseTitleFragment() {

    companion object {
        private const val TOKEN_KEY = "token_key"

        /**
         * The token goes into the arguments bundle under TOKEN_KEY, so the modify click can read
         * it back later; a fragment built any other way fails at arguments!! when the user
         * submits.
         */
        fun newInstance(token: String): SetNewPhoneFragment {
            val fragment = SetNewPhoneFragment()
            val bundle = Bundle()
            bundle.putString(TOKEN_KEY, token)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.lib_pass_fragment_modify_new_mobile, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onTitleViewCreated(titleView: PassTitleBar) {
        super.onTitleViewCreated(titleView)
        titleView.setTitleContent(getString(R.string.modify_mobile_phone_step_two_in_two))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    // Both buttons are disabled first and the watchers are attached afterwards, so nothing is
    // enabled until the user types input that passes the checks.
    private fun initView() {
        initBtnSms()
        initModifyButton()

        et_phone.addTextChangedListener(phoneWatcher)
        et_sms_code.addTextChangedListener(smsCodeWatcher)
    }

    private fun initBtnSms() {
        // This stays false until phoneWatcher sees a non-empty account in et_phone.
        btn_send_sms.setPublicEnableFlag(false)
        btn_send_sms.setOnClickListener {
            resetErrTxt()
            // The old error is cleared first, and the request carries whatever is typed in
            // et_phone at click time.
            val model = GetSmsRequestModel(getInputPhoneNum())
            TaskExecutor.executeAsync(GetSmsTask::class.java, model, {
                if (it.response.status is NetStatusSuccess) {
                    // A success status is assumed to carry a body, so a missing jsonData throws
                    // here.
                    val result = it.response.jsonData!!
                    if (result.isResultSuccessful) {
                        // A count of "45" starts the countdown at 45, while a missing or
                        // non-numeric count such as "abc" falls back to 60. The safe call does
                        // nothing if the button view is no longer available when the callback
                        // runs.
                        btn_send_sms?.startCountDown(result.data?.count?.toIntOrNull() ?: 60)
                    } else {
                        showErrTxt(result.errmsg)
                    }
                } else if (it.response.status is NetStatusFailed) {
                    showErrTxt((it.response.status as NetStatusFailed).errorMessage)
                }
            })
        }
    }

    private fun initModifyButton() {
        // The colours and background come from SFPassSDK.passUIConfig, as they do for btn_switch
        // on the first step.
        btn_modify_phone.setTextColor(resources.getColorStateList(SFPassSDK.passUIConfig.commonButtonTextColor))
        btn_modify_phone.setBackgroundDrawable(SFPassSDK.passUIConfig.getCommonButtonBackground())
        btn_modify_phone.isEnabled = false
        btn_modify_phone.setOnClickListener {
            val phone = et_phone.editableText.toString()
            val verifyCode = et_sms_code.editableText.toString()
            val ssnToken = arguments!!.getString(TOKEN_KEY)
            showLoadingDialog()
            TaskExecutor.executeAsync(ModifyPhoneTask::class.java, ModifyPhoneRequestModel(phone, verifyCode, ssnToken.orEmpty()), { response ->
                dismissLoadingDialog()
                when (response.response.status) {
                    is NetStatusSuccess -> {
                        val result = response.response.jsonData!!
                        if (result.isResultSuccessful) {
                            // Only a successful result reports LoginSuccessResult. Every other
                            // outcome stays on this screen.
                            SFPassSDK.dispatchResult(PassFlowResult.LoginSuccessResult)
                        } else {
                            showErrTxt(result.errmsg)
                        }
                    }
                    is NetStatusFailed -> {
                        showErrTxt((response.response.status as NetStatusFailed).errorMessage)
                    }
                }
            })
        }
    }

    // showErr is false here, so typing re-evaluates both buttons without making InputUtils display
    // errors.
    private val phoneWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            btn_modify_phone.isEnabled = checkModifyEnabled(false)
            // The send button needs only a non-empty account, while the modify button needs a
            // valid phone plus a code.
            btn_send_sms.setPublicEnableFlag(!InputUtils.isAccountEmpty(et_phone, false))
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    // This watcher re-evaluates only the modify button, because the send button depends on the
    // phone field alone.
    private val smsCodeWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            btn_modify_phone.isEnabled = checkModifyEnabled(false)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    // True only when the phone is valid and the SMS code is not invalid. showErr decides whether
    // InputUtils displays its errors.
    private fun checkModifyEnabled(showErr: Boolean): Boolean {
        return InputUtils.isValidPhone(et_phone, showErr)
                && !InputUtils.isVcodeEmpty(et_sms_code, showErr)
    }

    private fun getInputPhoneNum(): String = et_phone.editableText.toString()

    private fun showErrTxt(errStr: String?) {
        // The safe call skips the update when the view is gone.
        tv_error?.let {
            it.setText(errStr)
            it.visibility = View.VISIBLE
        }
    }

    private fun resetErrTxt() {
        tv_error?.let {
            it.setText("")
            // INVISIBLE keeps the error line's layout space, so clearing it does not shift the
            // views around it.
            it.visibility = View.INVISIBLE
        }
    }
}
