/*
 * Sets a new password in one of two modes, chosen by whether an account name argument is present.
 * Without it, a forgotten password is reset with ResetPasswordRequestModel, and success backs the
 * user out two screens. With it, a password is set during login with SetPasswordRequestModel;
 * success caches the returned session values and reports login success. Both modes check that the
 * two inputs match, encrypt the password with PassCoreUtil and send it through TaskExecutor,
 * writing server or network errors into tv_error. The token must be supplied through newInstance,
 * because the click handler force-unwraps it.
 */
package com.evrario.pass.ui.forgetvalidate

import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.session.LoginCache
import app.session.PassCoreUtil
import app.network.TaskExecutor
import net.pelretia.ResetPasswordResult
import net.pelretia.SetPasswordResult
import com.evrario.pass.core.model.request.ResetPasswordRequestModel
import com.evrario.pass.core.model.request.SetPasswordRequestModel
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.NetStatusFailed
import com.evrario.pass.core.model.response.NetStatusSuccess
import com.evrario.pass.core.model.response.PassAccountModel
import com.evrario.pass.ui.BaseTitleFragment
import com.evrario.pass.ui.R
import com.evrario.pass.ui.PassFlowResult
import com.evrario.pass.ui.PassManager
import com.evrario.pass.ui.ResourceIds
import com.evrario.pass.ui.util.InputUtils
import com.evrario.pass.ui.util.PrefsHelper
import com.evrario.pass.ui.view.DialogHelper
import com.evrario.pass.ui.view.PassTitleBar
import com.evrario.lib_ui_view_quickdel_edittext.QuickDelEditView
import com.evrario.uatu2.tracking.UatuViewTrackingManager

/**
 * 忘记密码页面
 */
class ResetPasswordFragment : BaseTitleFragment() {

    companion object {

        /**
         * Argument keys. The presence of INPUT_ACCOUNT alone switches the page into login mode for
         * the title, the request type and onDestroyView.
         */
        private const val TOKEN_KEY = "token_key"
        private const val ERRORMESSAGE_KEY = "error_message_key"
        private const val INPUT_ACCOUNT = "input_acc"

        /**
         * Forgot-password mode stores only the token, so INPUT_ACCOUNT is absent and the reset
         * request is used.
         */
        fun newInstance(token: String): ResetPasswordFragment {
            val instance = ResetPasswordFragment()
            val args = Bundle()
            args.putString(TOKEN_KEY, token)
            instance.arguments = args
            return instance
        }

        /**
         * for 修改密码页面复用
         */
        fun newInstance(
            token: String,
            inputAccount: String,
            errorMessage: String
        ): ResetPasswordFragment {
            // Login mode: the error message is shown as an alert once the view exists, and the
            // account name is saved to prefs after success.
            val instance = ResetPasswordFragment()
            val args = Bundle()
            args.putString(TOKEN_KEY, token)
            args.putString(ERRORMESSAGE_KEY, errorMessage)
            args.putString(INPUT_ACCOUNT, inputAccount)
            instance.arguments = args
            return instance
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.lib_pass_fragment_forget_reset, container, false)
    }

    /**
     * In login mode every destruction of the view calls notifyLoginSuccess(false), including the
     * one that follows a successful set.
     */
    override fun onDestroyView() {
        if (arguments != null) {
            if (arguments!!.containsKey(INPUT_ACCOUNT)) {
                PassManager.notifyLoginSuccess(false)
            }
        }

        super.onDestroyView()
    }

    override fun onTitleViewCreated(titleView: PassTitleBar) {
        super.onTitleViewCreated(titleView)
        // Login mode shows modify_origin_password as the title, and the forgot-password flow shows
        // modify_password_second_step.
        val titleId = if (arguments != null && arguments!!.containsKey(INPUT_ACCOUNT))
            R.string.modify_origin_password else R.string.modify_password_second_step
        titleView.setTitleContent(getString(titleId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // This runs each time the view is created, so when a view is recreated the alert is shown
        // again.
        arguments?.let {
            it.getString(ERRORMESSAGE_KEY)?.let {
                DialogHelper().showAlert(mActivity, it, getString(R.string.confirm_ok))
            }
        }
    }

    private fun initView() {
        // Makes tv_error scrollable so that a long server or network message can be read in full.
        requireView().findViewById<TextView>(ResourceIds.tv_error)?.movementMethod = ScrollingMovementMethod.getInstance()
        bindConfirmButton()
    }

    /**
     * 输入密码匹配
     */
    private fun isPasswordMatch(origin: EditText, again: EditText): Boolean {
        // Returns InputUtils' verdict on the two fields. On a mismatch the click handler sends no
        // request, so any feedback to the user comes from InputUtils.
        return InputUtils.validatePasswords(origin, again, true)
    }

    private fun bindConfirmButton() {
        // Button background and text colour come from PassManager.passUIConfig rather than the
        // layout.
        requireView().findViewById<Button>(ResourceIds.btn_confirm).setBackgroundDrawable(PassManager.passUIConfig.getCommonButtonBackground())
        requireView().findViewById<Button>(ResourceIds.btn_confirm).setTextColor(resources.getColorStateList(PassManager.passUIConfig.commonButtonTextColor))
        requireView().findViewById<Button>(ResourceIds.btn_confirm).setOnClickListener {
            val pwdStr = requireView().findViewById<QuickDelEditView>(ResourceIds.et_new_pwd).editableText.toString()
            val confirmStr = requireView().findViewById<QuickDelEditView>(ResourceIds.et_confirm_new_pwd).editableText.toString()
            // The infix `or` evaluates both checks. If either field is empty, a toast is shown and
            // nothing is sent.
            if (TextUtils.isEmpty(confirmStr) or TextUtils.isEmpty(pwdStr)) {
                InputUtils.showToast(getString(R.string.please_input_complete_info))
            } else if (isPasswordMatch(requireView().findViewById(ResourceIds.et_new_pwd), requireView().findViewById(ResourceIds.et_confirm_new_pwd))) {
                // Force-unwraps the arguments. A missing token fails at tokenValue!! when the
                // request is built.
                val tokenValue = arguments!!.getString(TOKEN_KEY)
                showLoadingDialog()
                val accountName = arguments?.getString(INPUT_ACCOUNT)
                // An empty account name is treated the same as a missing one and selects the
                // forgot-password reset.
                if (accountName.isNullOrEmpty()) { // 忘记密码修改密码
                    val setStr = PassCoreUtil.getEncrypt(pwdStr)
                    val request = ResetPasswordRequestModel(setStr, tokenValue!!)
                    TaskExecutor.executeAsync(ResetPasswordResult::class.java, request){
                        // The loading dialog is dismissed first, whatever the outcome.
                        dismissLoadingDialog()
                        val netStatus = it.response.status
                        if (netStatus is NetStatusSuccess) {
                            // On a success status jsonData is assumed present and cast to
                            // BaseResponseModel.
                            val resultData = it.response.jsonData!! as BaseResponseModel
                            if (resultData.isResultSuccessful) {
                                fragmentManager?.let {
                                    // 重置成功后移除前面的页面并回退两次
                                    val fragment = it.primaryNavigationFragment
                                    // Both reads return the fragment manager's primary navigation
                                    // fragment, which the transaction removes before the two back
                                    // stack pops.
                                    if (fragment != null) {
                                        val fragment1 = it.primaryNavigationFragment
                                        if (fragment1 != null) {
                                            fragmentManager?.beginTransaction()?.remove(fragment)?.remove(fragment1)?.commit()
                                        }
                                    }
                                    // Each popBackStack removes one entry, so the user goes back
                                    // two entries in the stack.
                                    it.popBackStack()
                                    it.popBackStack()
                                }
                            } else {
                                // A business-level failure shows the server's errmsg. If the view
                                // has already been destroyed, the message is dropped.
                                view?.findViewById<TextView>(ResourceIds.tv_error)?.apply {
                                    this.text = resultData.errmsg
                                }
                            }
                        } else if (netStatus is NetStatusFailed) {
                            // A transport failure shows the network error message in the same
                            // view.
                            view?.findViewById<TextView>(ResourceIds.tv_error)?.apply {
                                this.text = netStatus.errorMessage
                            }
                        }
                    }
                } else { // 登录时修改密码
                    val setStr = PassCoreUtil.getEncrypt(pwdStr)
                    val request = SetPasswordRequestModel(setStr, tokenValue!!)
                    TaskExecutor.executeAsync(SetPasswordResult::class.java, request){
                        dismissLoadingDialog()
                        val netStatus = it.response.status
                        if (netStatus is NetStatusSuccess) {
                            val resultData = it.response.jsonData!! as BaseResponseModel
                            if (resultData.isResultSuccessful) {
                                // Stores the account name that was entered under login_user_name;
                                // in this branch the name is known to be non-empty.
                                PrefsHelper.putString("login_user_name", arguments!!.getString(INPUT_ACCOUNT)!!)
                                // Copies stoken, stokenKey and uid from PassAccountModel into
                                // LoginCache. Null data leaves each one as an empty string.
                                LoginCache.stokenValue = (resultData.data as PassAccountModel?)?.stoken ?: ""
                                LoginCache.stokenKey = (resultData.data as PassAccountModel?)?.stokenKey ?: ""
                                LoginCache.uid = (resultData.data as PassAccountModel?)?.uid ?: ""
                                PassManager.saveLoginPhone((resultData.data as PassAccountModel?)?.phone)
                                // Tells PassManager the login flow finished successfully once the
                                // session values are stored.
                                PassManager.dispatchFlowResult(PassFlowResult.LoginSuccessResult)
                            } else {
                                view?.findViewById<TextView>(ResourceIds.tv_error)?.apply {
                                    this.text = resultData.errmsg
                                }
                            }
                        } else if (netStatus is NetStatusFailed) {
                            view?.findViewById<TextView>(ResourceIds.tv_error)?.apply {
                                this.text = netStatus.errorMessage
                            }
                        }
                    }
                }
            }
            // Every click is tracked, including invalid input. For a valid one, tracking runs
            // right after the request is started and before its callback.
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }
}
