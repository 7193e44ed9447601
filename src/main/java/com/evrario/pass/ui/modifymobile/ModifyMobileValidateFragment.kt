/*
 * Runs the first step of changing the account's phone number. The user requests an SMS code, types
 * it, and submits it; a successful validation opens ModifyPhoneFragment with the returned token.
 * When the view is created, the screen shows the locally saved login phone at once and starts an
 * SSN request whose successful result replaces that line. Each network call shows the loading
 * dialog before executeAsync and dismisses it first thing in its callback. Failures are written to
 * tv_error, which each button click clears beforehand.
 */
package com.evrario.pass.ui.modifymobile

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.evrario.pass.core.model.request.GetSmsRequestModel
import com.evrario.pass.core.model.request.SSNRequestModel
import com.evrario.pass.core.model.request.ValidateVCodeRequestModel
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.GetSmsTaskModel
import com.evrario.pass.core.model.response.NetStatusFailed
import com.evrario.pass.core.model.response.NetStatusSuccess
import com.evrario.pass.core.model.response.SSNTaskModel
import com.evrario.pass.core.model.response.ValidateVcodeTaskModel
import com.evrario.pass.ui.BaseTitleFragment
import com.evrario.pass.ui.PassManager
import com.evrario.pass.ui.R
import com.evrario.pass.ui.util.InputUtils
import com.evrario.pass.ui.view.CountDownButton
import com.evrario.pass.ui.view.PassTitleBar
import com.evrario.lib_ui_view_quickdel_edittext.QuickDelEditView
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.network.TaskExecutor
import com.evrario.pass.core.task.GetSmsTask
import com.evrario.pass.core.task.SSNTask
import com.evrario.pass.core.task.ValidateVcodeTask

/**
 * 更换手机号的第1步验证
 */
class ModifyMobileValidateFragment : BaseTitleFragment() {

    companion object {
        fun newInstance(): ModifyMobileValidateFragment {
            return ModifyMobileValidateFragment()
        }
    }

    /**
     * Rechecks the code field on every edit without prompting, so btn_switch is enabled only while
     * InputUtils reports the code as non-empty.
     */
    private val inputWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val btnSwitch = requireView().findViewById<Button>(R.id.btn_switch)
            btnSwitch.isEnabled = checkSmsInput(false)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.lib_pass_fragment_modify_mobile_validate, container, false)
    }

    override fun onTitleViewCreated(titleView: PassTitleBar) {
        super.onTitleViewCreated(titleView)
        val title = getString(R.string.account_validate_step_one_in_two)
        titleView.setTitleContent(title)
    }

    override fun onViewCreated(container: View, savedInstanceState: Bundle?) {
        super.onViewCreated(container, savedInstanceState)
        showLoadingDialog()
        // showPhoneHint below sets the saved phone synchronously, so a successful response later
        // overwrites it and a failed one leaves the saved phone showing.
        TaskExecutor.executeAsync(SSNTask::class.java, SSNRequestModel()) {
            dismissLoadingDialog()
            if (it.response.status is NetStatusSuccess) {
                // The null-safe chain with view?. leaves the text unchanged if the payload, the
                // phone or the view is missing, for example when the response arrives after the
                // view is destroyed.
                val responseModel = it.response.jsonData as BaseResponseModel<SSNTaskModel>?
                responseModel?.data?.phone?.let { phone -> view?.findViewById<TextView>(R.id.tv_phone)?.text = "${resources.getText(R.string.account_validate)} $phone" }
            }
        }
        // The watcher fires only on edits, so until the first keystroke btn_switch keeps whatever
        // enabled state the layout gives it.
        requireView().findViewById<QuickDelEditView>(R.id.et_sms_code).addTextChangedListener(inputWatcher)
        showPhoneHint()
        initBtnSms()
        initSwitchButton()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initBtnSms() {
        // Clears any earlier error before requesting, so a stale message from a previous attempt
        // does not stay next to the new result.
        requireView().findViewById<CountDownButton>(R.id.btn_send_sms).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_error).text = null
            sendSmsCode()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * 发送验证码
     */
    private fun sendSmsCode() {
        showLoadingDialog()
        val inputModel = GetSmsRequestModel()
        TaskExecutor.executeAsync(GetSmsTask::class.java, inputModel) {
            dismissLoadingDialog()
            val netStatus = it.response.status
            when (netStatus) {
                is NetStatusSuccess -> {
                    // On transport success the payload is asserted non-null, so a success status
                    // with no jsonData throws here.
                    val responseModel = it.response.jsonData!! as BaseResponseModel<GetSmsTaskModel>
                    if (responseModel.isResultSuccessful) {
                        // Countdown seconds come from the server's count string; a missing count,
                        // or one like "abc" that toIntOrNull rejects, falls back to 60.
                        view?.findViewById<CountDownButton>(R.id.btn_send_sms)?.startCountDown(responseModel.data?.count?.toIntOrNull() ?: 60)
                    } else {
                        // The transport succeeded but the server rejected the request, so its own
                        // errmsg is shown and no countdown starts.
                        view?.findViewById<TextView>(R.id.tv_error)?.text = responseModel.errmsg
                    }
                }
                is NetStatusFailed -> {
                    // Network-level failure shows the status's message instead of a server errmsg.
                    view?.findViewById<TextView>(R.id.tv_error)?.text = netStatus.errorMessage
                }
            }
        }
    }

    private fun initSwitchButton() {
        // Text colour and background come from the shared PassManager UI config, so this button
        // matches the other common buttons.
        requireView().findViewById<Button>(R.id.btn_switch).setTextColor(resources.getColorStateList(PassManager.instance.passUIConfig.commonButtonTextColor))
        requireView().findViewById<Button>(R.id.btn_switch).setBackgroundDrawable(
                PassManager.instance.passUIConfig.getCommonButtonBackground())
        requireView().findViewById<Button>(R.id.btn_switch).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_error).text = null
            validateSmsCode()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * 在修改手机号TitleView下，显示你的手机号：xxx
     */
    private fun showPhoneHint() {
        // Shown immediately as the initial text, until the SSN response in onViewCreated replaces
        // it.
        val phone = PassManager.getSavedLoginPhone()

        requireView().findViewById<TextView>(R.id.tv_phone).text = "${resources.getText(R.string.account_validate)} $phone"
    }

    /**
     * 验证验证码是否正确
     * 验证通过调转到手机验证页面
     */
    private fun validateSmsCode() {

        // Passing true lets InputUtils prompt the user when the code is empty, and in that case no
        // request is sent.
        if (checkSmsInput(true)) {

            showLoadingDialog()

            val codeInput = requireView().findViewById<QuickDelEditView>(R.id.et_sms_code)
            // The code is sent as typed, with no trimming or length check here.
            val sms = codeInput.editableText.toString()

            TaskExecutor.executeAsync(ValidateVcodeTask::class.java, ValidateVCodeRequestModel(sms)) {
                dismissLoadingDialog()
                val netStatus = it.response.status
                when (netStatus) {
                    is NetStatusSuccess -> {
                        val responseModel = it.response.jsonData!! as BaseResponseModel<ValidateVcodeTaskModel>
                        if (responseModel.isResultSuccessful) {
                            // A successful response without a token does nothing: there is no
                            // navigation and no error text.
                            responseModel.data?.token?.let { token ->
                                start(ModifyPhoneFragment.newInstance(token))
                            }
                        } else {
                            view?.findViewById<TextView>(R.id.tv_error)?.text = responseModel.errmsg
                        }
                    }
                    is NetStatusFailed -> {
                        // Same error handling as sendSmsCode: network failures show the status
                        // message.
                        view?.findViewById<TextView>(R.id.tv_error)?.text = netStatus.errorMessage
                    }
                }
            }
        }
    }

    /**
     * 监测是否输入了短信验证码
     * @param[isPrompt] 是否同时提示具体是哪一项
     * @return 返回false，说明还有未输入项
     */
    private fun checkSmsInput(isPrompt: Boolean): Boolean {

        val editSmsCode = requireView().findViewById<QuickDelEditView>(R.id.et_sms_code)

        // Negates isVcodeEmpty, so true means a code is present; isPrompt is passed through to
        // decide whether the user is told.
        return !InputUtils.isVcodeEmpty(editSmsCode, isPrompt)
    }

}
