/*
 * Lets the user set a new phone number by entering it, requesting an SMS code and then submitting
 * the number, the code and the token given to newInstance. After each edit, text watchers on the
 * phone and code fields recompute whether the submit button is enabled, and the phone watcher also
 * switches the send-SMS button. Each button starts a task through TaskExecutor.executeAsync. Its
 * callback branches on NetStatusSuccess or NetStatusFailed, then on isResultSuccessful, and every
 * failure ends as text in tv_error. The token travels through the arguments bundle under
 * "token_key" and is read again only when submit is clicked.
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
import com.evrario.pass.core.model.request.ModifyPhoneRequestModel
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.GetSmsTaskModel
import com.evrario.pass.core.model.response.NetStatus
import com.evrario.pass.core.model.response.NetStatusFailed
import com.evrario.pass.core.model.response.NetStatusSuccess
import com.evrario.pass.ui.BaseTitleFragment
import com.evrario.pass.ui.R
import com.evrario.pass.ui.PassFlowResult
import com.evrario.pass.ui.PassManager
import com.evrario.pass.ui.ResourceIds
import com.evrario.pass.ui.util.InputUtils
import com.evrario.pass.ui.view.CountDownButton
import com.evrario.pass.ui.view.PassTitleBar
import com.evrario.lib_ui_view_quickdel_edittext.QuickDelEditView
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.network.TaskExecutor
import com.evrario.pass.core.task.GetSmsTask
import com.evrario.pass.core.task.ModifyPhoneTask

class ModifyPhoneFragment : BaseTitleFragment() {
    /**
     * One watcher instance for each input field, kept for the fragment's life and attached in
     * initView.
     */
    private val smsCodeWatcher = SmsCodeWatcher()
    private val phoneWatcher = PhoneWatcher()

    companion object {
        // The token is stored under "token_key", the key the submit click reads. If that lookup
        // finds nothing, the request is sent with an empty token.
        fun newInstance(token: String): ModifyPhoneFragment {
            val fragment = ModifyPhoneFragment()
            val args = Bundle()
            args.putString("token_key", token)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * initView calls requireView throughout, so it has to run here, after the view exists, and not
     * earlier in the lifecycle.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false, so the caller places the returned view into the
        // container.
        return inflater.inflate(
            R.layout.lib_pass_fragment_modify_new_mobile,
            container, false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onTitleViewCreated(titleView: PassTitleBar) {
        super.onTitleViewCreated(titleView)
        // The base title setup runs first, then the title text is replaced with this step's string
        // resource.
        titleView.setTitleContent(getString(R.string.modify_mobile_phone_step_two_in_two))
    }

    private fun showErrTxt(msg: String?) {
        // Uses view? so that a task callback arriving after the view is gone leaves nothing to
        // update.
        val tvError: TextView? = view?.findViewById(ResourceIds.tv_error)
        tvError?.text = msg
        tvError?.visibility = View.VISIBLE
    }

    private fun resetErrTxt() {
        val tvError: TextView? = view?.findViewById(ResourceIds.tv_error)
        tvError?.text = ""
        // INVISIBLE rather than GONE keeps the error line's space reserved, so clearing it does
        // not shift the layout.
        tvError?.visibility = View.INVISIBLE
    }

    private fun initView() {
        // Both buttons are configured, and left disabled, before any watcher is attached, so only
        // later edits can enable them.
        initBtnSms()
        setupModifyButton()
        val edtPhone = requireView().findViewById<QuickDelEditView>(ResourceIds.et_phone)
        edtPhone.addTextChangedListener(phoneWatcher)
        val edtVcode = requireView().findViewById<QuickDelEditView>(ResourceIds.et_sms_code)
        edtVcode.addTextChangedListener(smsCodeWatcher)
    }

    private inner class SmsCodeWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // Passes toastInfo false so that typing only toggles the button and never shows
            // messages.
            requireView().findViewById<Button>(ResourceIds.btn_modify_phone).isEnabled =
                validateInputs(false)
        }
    }

    private inner class PhoneWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            requireView().findViewById<Button>(ResourceIds.btn_modify_phone).isEnabled =
                validateInputs(false)
            // The send-SMS button depends only on isAccountEmpty for the phone field, while the
            // submit button needs both checks in validateInputs.
            requireView().findViewById<CountDownButton>(ResourceIds.btn_send_sms)
                .setPublicEnableFlag(!InputUtils.isAccountEmpty(
                    requireView().findViewById(ResourceIds.et_phone),
                    false
                )
                )
        }
    }

    /**
     * Returns true only when isValidPhone passes for et_phone and isVcodeEmpty is false for
     * et_sms_code; for example, a valid phone with an empty code gives false. Because &&
     * short-circuits, a failing phone check skips the code check, so with toastInfo true only the
     * phone message can appear.
     */
    private fun validateInputs(toastInfo: Boolean): Boolean {
        return InputUtils.isValidPhone(
            requireView().findViewById<QuickDelEditView>(
                ResourceIds.et_phone
            ), toastInfo
        ) &&
                !InputUtils.isVcodeEmpty(
                    requireView().findViewById<QuickDelEditView>(ResourceIds.et_sms_code),
                    toastInfo
                )
    }

    private fun setupModifyButton() {
        // Text colour and background come from PassManager.passUIConfig, so this button is styled
        // by shared configuration and not by the layout.
        requireView().findViewById<Button>(ResourceIds.btn_modify_phone)
            .setTextColor(resources.getColorStateList(PassManager.passUIConfig.commonButtonTextColor))

        requireView().findViewById<Button>(ResourceIds.btn_modify_phone)
            .setBackgroundDrawable(PassManager.passUIConfig.getCommonButtonBackground())

        requireView().findViewById<Button>(ResourceIds.btn_modify_phone).isEnabled = false
        requireView().findViewById<Button>(ResourceIds.btn_modify_phone)
            .setOnClickListener(object : View.OnClickListener {
                override
                fun onClick(v: View?) {
                    val phoneNum = requireView().findViewById<QuickDelEditView>(ResourceIds.et_phone)
                        ?.editableText?.toString()
                    val vcode =
                        requireView().findViewById<QuickDelEditView>(ResourceIds.et_sms_code)
                            ?.editableText?.toString()
                    val token = arguments!!.getString("token_key")
                    // The loading dialog is shown before the task starts and is dismissed first in
                    // the callback, whichever status comes back.
                    showLoadingDialog()
                    TaskExecutor.executeAsync(
                        ModifyPhoneTask::class.java,
                        ModifyPhoneRequestModel(phoneNum!!, vcode!!, token ?: "")
                    )
                    { result ->
                        dismissLoadingDialog()
                        val status: NetStatus = result.response.status
                        when (status) {
                            is NetStatusSuccess -> {
                                // A network-level success can still be a business failure:
                                // isResultSuccessful chooses between dispatching
                                // LoginSuccessResult to PassManager and showing the server's
                                // errmsg.
                                val json = result.response.jsonData!! as BaseResponseModel
                                if (json.isResultSuccessful) {
                                    val userRegistResult =
                                        PassFlowResult.LoginSuccessResult
                                    PassManager.dispatchFlowResult(userRegistResult)
                                } else {
                                    showErrTxt(json.errmsg)
                                }
                            }
                            is NetStatusFailed -> showErrTxt(status.errorMessage)

                        }
                    }
                    // The click is tracked right after the task is queued, before any result, so
                    // every tap is recorded.
                    UatuViewTrackingManager.trackViewOnClick(v)
                }
            })

    }

    /**
     * Reads the phone field at the moment of the click, so the SMS goes to whatever number is
     * typed then.
     */
    private fun getInputPhoneNum(): String {
        val phoneNum = requireView().findViewById<QuickDelEditView>(ResourceIds.et_phone)
            ?.editableText?.toString()
        return phoneNum!!
    }

    private fun initBtnSms() {
        // Starts disabled; only PhoneWatcher sets the flag afterwards.
        requireView().findViewById<CountDownButton>(ResourceIds.btn_send_sms).setPublicEnableFlag(false)
        requireView().findViewById<CountDownButton>(ResourceIds.btn_send_sms)
            .setOnClickListener(object : View.OnClickListener {
                override
                fun onClick(v: View?) {
                    // Any earlier error is cleared before the request. Unlike submit, no loading
                    // dialog is shown here.
                    resetErrTxt()
                    TaskExecutor.executeAsync(
                        GetSmsTask::class.java,
                        GetSmsRequestModel(getInputPhoneNum())
                    )
                    { result ->
                        val status: NetStatus = result.response.status
                        when (status) {
                            is NetStatusSuccess -> {
                                val json = result.response.jsonData!! as BaseResponseModel
                                if (json.isResultSuccessful) {
                                    // 开启按钮倒计时
                                    val countDownBtnSms: CountDownButton? =
                                        this@ModifyPhoneFragment.view?.findViewById(ResourceIds.btn_send_sms)
                                    if (countDownBtnSms != null) {
                                        // The countdown length comes from the response's count
                                        // string: "45" gives 45 seconds, while a null model, a
                                        // null count or a non-numeric value such as "abc" falls
                                        // back to 60.
                                        val taskModel: GetSmsTaskModel ?
                                                = json.data as GetSmsTaskModel?
                                        countDownBtnSms.startCountDown(
                                            taskModel?.count?.toIntOrNull() ?: 60
                                        )
                                    }
                                } else {
                                    showErrTxt(json.errmsg)
                                }
                            }
                            is NetStatusFailed -> showErrTxt(status.errorMessage)
                        }
                    }
                    UatuViewTrackingManager.trackViewOnClick(v)
                }

            })

    }
}
