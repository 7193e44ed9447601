/*
 * Drives the first step of password recovery. The user enters a phone number, requests an SMS
 * code, types the code and submits it. Both the code request and the validation run asynchronously
 * through TaskExecutor, and any server or network error is written into the tv_error text. A
 * successful validation passes the returned token on to ResetPasswordFragment. Three listeners set
 * the enabled state of the submit button (btn_switch), and whichever fires last decides it.
 * initView must run only after the view exists, because every helper calls requireView().
 */
package com.evrario.pass.ui.forgetvalidate

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.evrario.pass.core.model.request.GetSmsRequestModel
import com.evrario.pass.core.model.request.ValidateVCodeRequestModel
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.GetSmsTaskModel
import com.evrario.pass.core.model.response.NetStatusFailed
import com.evrario.pass.core.model.response.NetStatusSuccess
import com.evrario.pass.core.model.response.ValidateVcodeTaskModel
import com.evrario.pass.ui.BaseTitleFragment
import com.evrario.pass.ui.R
import com.evrario.pass.ui.PassManager
import com.evrario.pass.ui.ResourceIds
import com.evrario.pass.ui.util.InputUtils
import com.evrario.pass.ui.util.LoadingDialog2
import com.evrario.pass.ui.view.CountDownButton
import com.evrario.pass.ui.view.EditTextGroup
import com.evrario.pass.ui.view.PassTitleBar
import com.evrario.lib_ui_view_quickdel_edittext.QuickDelEditView
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.network.TaskExecutor
import com.evrario.pass.core.task.GetSmsTask
import com.evrario.pass.core.task.ValidateVcodeTask

class ForgetValidateFragment : BaseTitleFragment() {

    companion object {
        fun newInstance(): ForgetValidateFragment {
            return ForgetValidateFragment()
        }
    }

    /**
     * Re-evaluates the submit button after every edit of the code field. It passes false to
     * validateSmsCode, whereas the click path in verifySmsCode passes true.
     */
    private val codeWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            requireView().findViewById<Button>(ResourceIds.btn_switch).isEnabled = validateSmsCode(false)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
    }

    private fun validatePhone(text: EditText): Boolean {
        return InputUtils.isValidPhone(text, true)
    }

    /**
     * True when InputUtils reports the code field as non-empty. The flag is forwarded to
     * isVcodeEmpty unchanged.
     */
    private fun validateSmsCode(activateOnEmpty: Boolean): Boolean {
        return !InputUtils.isVcodeEmpty(requireView().findViewById(ResourceIds.et_sms_code), activateOnEmpty)
    }

    /**
     * Requests an SMS code for the phone number currently typed in the field.
     */
    private fun requestSmsCode() {
        val request = GetSmsRequestModel(getInputPhoneNum())
        TaskExecutor.executeAsync(GetSmsTask::class.java, request) { task ->
            val netStatus = task.response.status
            // The callbacks use view?. rather than requireView(), so a reply that arrives after
            // the view is gone changes nothing.
            if (netStatus is NetStatusSuccess) {
                val responseModel = task.response.jsonData as BaseResponseModel<GetSmsTaskModel>
                if (responseModel.isResultSuccessful) {
                    // The countdown length comes from the server's count string, for example "45"
                    // gives 45 seconds. A missing or non-numeric count falls back to 60.
                    view?.findViewById<CountDownButton>(ResourceIds.btn_send_sms)
                        ?.startCountDown(responseModel.data?.count?.toIntOrNull()
                            ?: 60)
                } else {
                    view?.findViewById<TextView>(ResourceIds.tv_error)?.text = responseModel.errmsg
                }
            } else if (netStatus is NetStatusFailed) {
                view?.findViewById<TextView>(ResourceIds.tv_error)?.text = netStatus.errorMessage
            }
        }
    }

    /**
     * Styles the submit button from the shared PassManager UI config. Each click clears the
     * previous error before verifying again.
     */
    private fun setupSwitchButton() {
        requireView().findViewById<Button>(ResourceIds.btn_switch).apply {
            setBackgroundDrawable(PassManager.instance.passUIConfig.getCommonButtonBackground())
            setTextColor(this@ForgetValidateFragment.resources.getColorStateList(PassManager.instance.passUIConfig.commonButtonTextColor))
            setOnClickListener {
                requireView().findViewById<TextView>(ResourceIds.tv_error).text = null
                verifySmsCode()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }
    }

    /**
     * Validates the typed code against the phone number and moves on to the reset screen if it
     * succeeds.
     */
    private fun verifySmsCode() {
        // An empty code stops here, before any dialog is shown or any request is sent.
        if (!validateSmsCode(true)) {
            return
        }
        showLoadingDialog()
        mDialog?.let { LoadingDialog2.show(it) }
        val smsCodeStr = requireView().findViewById<QuickDelEditView>(ResourceIds.et_sms_code).editableText.toString()
        TaskExecutor.executeAsync(ValidateVcodeTask::class.java, ValidateVCodeRequestModel(smsCodeStr, getInputPhoneNum())) { task ->
            dismissLoadingDialog()
            val netStatus = task.response.status
            if (netStatus is NetStatusSuccess) {
                val responseModel = task.response.jsonData as BaseResponseModel<ValidateVcodeTaskModel>
                if (responseModel.isResultSuccessful) {
                    // A successful result without a token leaves the user on this screen and shows
                    // no message.
                    responseModel.data?.token?.let {
                        start(ResetPasswordFragment.newInstance(it))
                    }
                } else {
                    view?.findViewById<TextView>(ResourceIds.tv_error)?.text = responseModel.errmsg
                }
            } else if (netStatus is NetStatusFailed) {
                view?.findViewById<TextView>(ResourceIds.tv_error)?.text = netStatus.errorMessage
            }
        }
    }

    /**
     * The number is read fresh from the field on each call, so both tasks use the current text.
     */
    private fun getInputPhoneNum(): String {
        return requireView().findViewById<QuickDelEditView>(ResourceIds.et_mobile_num).editableText.toString()
    }

    /**
     * Sets up the send-code button and its dependency on the phone field.
     */
    private fun initBtnSms() {
        requireView().findViewById<CountDownButton>(ResourceIds.btn_send_sms).apply {
            // The public flag starts false, so the button stays disabled until the phone field
            // holds text.
            setPublicEnableFlag(false)
            setOnClickListener {
                // The request is sent and the error cleared only when validatePhone accepts the
                // number. The click is tracked either way.
                if (validatePhone(requireView().findViewById(ResourceIds.et_mobile_num))) {
                    requireView().findViewById<TextView>(ResourceIds.tv_error).text = null
                    requestSmsCode()
                }
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }
        requireView().findViewById<QuickDelEditView>(ResourceIds.et_mobile_num)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // Keeps the button's public flag in step with whether the phone field is
                    // empty. The countdown's own flag can still keep the button disabled.
                    requireView().findViewById<CountDownButton>(ResourceIds.btn_send_sms).setPublicEnableFlag(!InputUtils.isAccountEmpty(requireView().findViewById(ResourceIds.et_mobile_num), false))
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
            })
    }

    /**
     * The submit button starts disabled. After that, the EditTextGroup callbacks switch it on when
     * its listener reports all children filled and off on any edit.
     */
    private fun initEditor() {
        requireView().findViewById<Button>(ResourceIds.btn_switch).isEnabled = false
        EditTextGroup(object : EditTextGroup.GroupListener {
            override fun onChildEdited() {
                requireView().findViewById<Button>(ResourceIds.btn_switch).isEnabled = false
            }

            override fun onChildrenFilled() {
                requireView().findViewById<Button>(ResourceIds.btn_switch).isEnabled = true
            }

        }).apply {
            addEditor(requireView().findViewById(ResourceIds.et_mobile_num), "phone")
            addEditor(requireView().findViewById(ResourceIds.et_sms_code), "smscode")
        }
    }

    /**
     * The code watcher is attached before initEditor registers the group listeners on the same
     * field.
     */
    private fun initView() {
        requireView().findViewById<QuickDelEditView>(ResourceIds.et_sms_code)
            .addTextChangedListener(codeWatcher)
        initBtnSms()
        setupSwitchButton()
        initEditor()
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false, so the inflated view is returned to the caller rather than added
        // to the container here.
        return inflater.inflate(R.layout.lib_pass_fragment_forget_validate, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Shows the step-one-of-two title from a string resource.
     */
    override fun onTitleViewCreated(titleView: PassTitleBar) {
        super.onTitleViewCreated(titleView)
        titleView.setTitleContent(getString(R.string.account_validate_step_one_in_two))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }
}
