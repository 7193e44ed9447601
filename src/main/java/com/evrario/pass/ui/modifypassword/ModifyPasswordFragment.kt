/*
 * Runs a password-change form with old, new and confirmation fields. An EditTextGroup turns the
 * submit button on and off, and a shared watcher clears any shown error before each edit. On
 * submit, the old and new passwords are checked for content and passed through validateInputs.
 * Both are then sent through PassCoreUtil.getEncrypt in a ModifyPasswordTask, and success
 * dispatches LoginSuccessResult. Errors swap the password-rule hint for tv_error and
 * resetErrorState swaps them back, so one of the two shows at a time. A forget-password link,
 * shown only when passUIConfig.forgetPassPasswordEnable is set, opens ForgetValidateFragment.
 */
package com.evrario.pass.ui.modifypassword

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.evrario.pass.core.model.request.ModifyPasswordRequestModel
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.NetStatus
import com.evrario.pass.core.model.response.NetStatusFailed
import com.evrario.pass.core.model.response.NetStatusSuccess
import com.evrario.pass.ui.BaseTitleFragment
import com.evrario.pass.ui.R
import com.evrario.pass.ui.PassFlowResult
import com.evrario.pass.ui.PassManager
import com.evrario.pass.ui.ResourceIds
import com.evrario.pass.ui.forgetvalidate.ForgetValidateFragment
import com.evrario.pass.ui.util.InputUtils
import com.evrario.pass.ui.view.EditTextGroup
import com.evrario.pass.ui.view.PassTitleBar
import com.evrario.lib_ui_view_quickdel_edittext.QuickDelEditView
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.session.PassCoreUtil
import app.network.TaskExecutor
import com.evrario.pass.core.task.ModifyPasswordTask

class ModifyPasswordFragment : BaseTitleFragment() {
    companion object {
        fun newInstance(): ModifyPasswordFragment = ModifyPasswordFragment()
    }

    /**
     * Uses view?, so a task callback after the view is gone changes nothing; the rule hint is
     * hidden so the error takes its place.
     */
    private fun showError(msg: String?) {
        val tvError: TextView? = view?.findViewById(ResourceIds.tv_error)
        tvError?.text = msg
        tvError?.visibility = View.VISIBLE
        val tvPwdRule: TextView? = view?.findViewById(ResourceIds.tv_pwd_rule)
        tvPwdRule?.visibility = View.GONE
    }

    /**
     * Uses requireView, unlike showError, because its callers (the input watcher and the submit
     * click) run only while the view exists.
     */
    private fun resetErrorState() {
        val tvError: TextView = requireView().findViewById(ResourceIds.tv_error)
        tvError.text = ""
        tvError.visibility = View.GONE
        val tvPwdRule: TextView = requireView().findViewById(ResourceIds.tv_pwd_rule)
        tvPwdRule.visibility = View.VISIBLE
    }


    private fun initView() {
        val tvError: TextView = requireView().findViewById(ResourceIds.tv_error)
        // Lets a long server message scroll inside tv_error instead of being cut off.
        tvError.movementMethod = ScrollingMovementMethod.getInstance()
        setupSubmitButton()
        // onChildEdited turns the submit button off and onChildrenFilled turns it back on; when
        // each one fires is decided inside EditTextGroup.
        val mEditTextGroup = EditTextGroup(object : EditTextGroup.GroupListener {
            override fun onChildEdited() {
                val btn: Button = requireView().findViewById(ResourceIds.btn_modify)
                btn.isEnabled = false
            }

            override fun onChildrenFilled() {
                val btn: Button = requireView().findViewById(ResourceIds.btn_modify)
                btn.isEnabled = true
            }
        })

        // Any change in the inputs hides the previous error message
        val inputWatcher: TextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Runs before the text changes, so the error is gone and the rule hint is back by
                // the time the new text appears.
                resetErrorState()
            }
        }
        requireView().findViewById<QuickDelEditView>(ResourceIds.et_old_pwd)
            .addTextChangedListener(inputWatcher)
        requireView().findViewById<QuickDelEditView>(ResourceIds.et_new_pwd)
            .addTextChangedListener(inputWatcher)
        requireView().findViewById<QuickDelEditView>(ResourceIds.et_confirm_new_pwd)
            .addTextChangedListener(inputWatcher)

        // All three fields join the group under their own key strings; the same fields also carry
        // inputWatcher.
        mEditTextGroup.addEditor(requireView().findViewById(ResourceIds.et_old_pwd), "oldpwd")
        mEditTextGroup.addEditor(requireView().findViewById(ResourceIds.et_new_pwd), "newpwd")
        mEditTextGroup.addEditor(
            requireView().findViewById(ResourceIds.et_confirm_new_pwd),
            "confirmpwd"
        )

        val resetPwdView: TextView = requireView().findViewById(ResourceIds.resetPwdTv)
        // The reset link is hidden outright when forgetPassPasswordEnable is false, so its click
        // listener is never reached.
        resetPwdView.visibility =
            if (PassManager.passUIConfig.forgetPassPasswordEnable) View.VISIBLE else View.GONE

        requireView().findViewById<TextView>(ResourceIds.resetPwdTv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Pushes ForgetValidateFragment on top of this one, so returning from it comes
                    // back to this form.
                    this@ModifyPasswordFragment.start(ForgetValidateFragment.newInstance())
                    UatuViewTrackingManager.trackViewOnClick(v)
                }
            })
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false; the caller adds it to the container.
        val contentView = inflater.inflate(
            R.layout.lib_pass_fragment_modify_pwd,
            container, false
        )
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onTitleViewCreated(titleView: PassTitleBar) {
        super.onTitleViewCreated(titleView)

        titleView.setTitleContent(getString(R.string.modify_password_title))
        // The title bar's left button pops this fragment and records the tap.
        titleView.setLeftOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@ModifyPasswordFragment.pop()
                UatuViewTrackingManager.trackViewOnClick(v)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * An empty old password shows its own toast and returns false before the new passwords are
     * looked at. Otherwise the result comes from validatePasswords with toasts on, which receives
     * both the new and the confirmation fields.
     */
    private fun validateInputs(): Boolean {
        if (InputUtils.isEmptyText(
                requireView().findViewById<QuickDelEditView>(
                    ResourceIds.et_old_pwd
                )
            )
        ) {
            InputUtils.showShortToast(R.string.old_pwd_null_tips)
            return false
        }

        val pwdEdt: QuickDelEditView = requireView().findViewById(ResourceIds.et_new_pwd)
        val confirmedPwdEdt: QuickDelEditView = requireView().findViewById(ResourceIds.et_confirm_new_pwd)
        return InputUtils.validatePasswords(pwdEdt, confirmedPwdEdt, true)
    }

    private fun setupSubmitButton() {
        requireView().findViewById<Button>(ResourceIds.btn_modify)
            .setTextColor(resources.getColorStateList(PassManager.passUIConfig.commonButtonTextColor))

        requireView().findViewById<Button>(ResourceIds.btn_modify).setBackgroundDrawable(
            PassManager.passUIConfig.getCommonButtonBackground().constantState?.newDrawable()
        )
        requireView().findViewById<Button>(ResourceIds.btn_modify).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View?) {
                // The error is cleared at the start of every click, so a previous failure message
                // never stays next to a new attempt.
                resetErrorState()
                val oldPwd = requireView().findViewById<QuickDelEditView>(ResourceIds.et_old_pwd)
                    ?.editableText?.toString()
                val newPwd = requireView().findViewById<QuickDelEditView>(ResourceIds.et_new_pwd)
                    ?.editableText?.toString()
                // Only the old and new fields are checked for emptiness here; the confirmation
                // field is left to validatePasswords inside validateInputs.
                if (!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPwd)) {
                    if (validateInputs()) {
                        showLoadingDialog()
                        TaskExecutor.executeAsync(
                            ModifyPasswordTask::class.java,
                            ModifyPasswordRequestModel(
                                PassCoreUtil.getEncrypt(newPwd!!),
                                PassCoreUtil.getEncrypt(
                                    oldPwd!!
                                )
                            )
                        ) { result ->
                            dismissLoadingDialog()
                            val status: NetStatus = result.response.status
                            when (status) {
                                is NetStatusSuccess -> {
                                    val json = result.response.jsonData!! as BaseResponseModel
                                    // isResultSuccessful separates a server-side refusal, shown
                                    // through its errmsg, from a real change, which dispatches
                                    // LoginSuccessResult.
                                    if (json.isResultSuccessful) {
                                        val userRegistResult =
                                            PassFlowResult.LoginSuccessResult
                                        PassManager.dispatchFlowResult(userRegistResult)
                                    } else {
                                        showError(json.errmsg)
                                    }
                                }
                                is NetStatusFailed -> showError(status.errorMessage)

                            }
                        }
                    }
                } else {
                    // Reached when the old or new field is empty; no request is made.
                    InputUtils.showToast(getString(R.string.please_input_complete_info))
                }
                // Tracked on every click, including clicks rejected by the checks above.
                UatuViewTrackingManager.trackViewOnClick(v)
            }
        })
    }
}
