/*
 * Shows the second step of password recovery, where the user types a new password twice and the
 * confirm button sends it to the server with the token held in the fragment arguments. The two
 * factory methods fill those arguments, and whether "input_acc" is present or non-empty decides
 * the title, the request type, what happens on success and whether onDestroyView reports to the
 * flow callback. Server and network errors are written into tv_error, while an error message
 * passed in at creation is shown once as an alert. initView must run from onViewCreated, because
 * every lookup goes through requireView().
 */
package com.evrario.pass.ui.forgetpassword

import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.evrario.pass.core.PassCore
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
import com.evrario.pass.ui.PassFlowResult
import com.evrario.pass.ui.R
import com.evrario.pass.ui.SFPassSDK
import com.evrario.pass.ui.view.DialogHelper
import com.evrario.pass.ui.view.PassTitleBar
import com.evrario.lib_ui_view_quickdel_edittext.QuickDelEditView
import com.evrario.pass.ui.util.InputUtils
import com.evrario.pass.ui.util.PrefsHelper

/**
 * 找回密码-重置密码
 */
class ResetPasswordFragment : BaseTitleFragment() {

    /**
     * Both builders store the token under "token_key", but only createWithAccount adds "input_acc"
     * and "error_message_key", so the two ways of creating the fragment behave differently
     * everywhere below.
     */
    companion object Factory {
        /**
         * 只携带token创建
         */
        fun createWithToken(token: String): ResetPasswordFragment =
                with(ResetPasswordFragment()) {
                    arguments = Bundle().apply {
                        putString("token_key", token)
                    }
                    // with yields the block's last expression, so this line makes the factory
                    // return the fragment itself.
                    this
                }

        /**
         * 携带token、输入的账号和错误信息创建
         */
        fun createWithAccount(token: String, inputAccount: String, errorMessage: String): ResetPasswordFragment =
                ResetPasswordFragment().apply {
                    arguments = Bundle().apply {
                        putString("token_key", token)
                        // Read back in onViewCreated and shown in an alert dialog.
                        putString("error_message_key", errorMessage)
                        //输入的账号
                        putString("input_acc", inputAccount)
                    }
                }
    }


    /**
     * The layout must contain btn_confirm, et_new_pwd, et_confirm_new_pwd and tv_error, because
     * all of them are looked up by id below.
     */
    override fun onCreateContentView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.lib_pass_fragment_forget_reset, container, false)


    /**
     * 确认新密码是否与新密码保持一致
     */
    private fun checkPasswordsMatch(first: EditText, second: EditText) =
            InputUtils.validatePasswords(first, second, true)

    /**
     * 配置确认按钮的样式和点击事件
     */
    private fun setupConfirmButton() {
        // The button's background and text colour come from SFPassSDK.passUIConfig rather than
        // from the layout.
        requireView().findViewById<Button>(R.id.btn_confirm).setBackgroundDrawable(
                SFPassSDK.passUIConfig.getCommonButtonBackground())
        requireView().findViewById<Button>(R.id.btn_confirm)
                .setTextColor(resources.getColorStateList(SFPassSDK.passUIConfig.commonButtonTextColor))

        requireView().findViewById<Button>(R.id.btn_confirm).setOnClickListener {

            // Both fields are read at click time, so the request uses whatever text is showing
            // when the button is pressed.
            val pwdNew = requireView().findViewById<QuickDelEditView>(R.id.et_new_pwd).editableText.toString()
            val confirmPwd = requireView().findViewById<QuickDelEditView>(R.id.et_confirm_new_pwd).editableText.toString()

            // If either field is empty, only a toast is shown and no request is sent.
            if (TextUtils.isEmpty(confirmPwd) || TextUtils.isEmpty(pwdNew)) {
                InputUtils.showToast(getString(R.string.please_input_complete_info))
            } else {
                // When InputUtils reports a mismatch, this returns from the click lambda only, and
                // no loading dialog or request is started.
                if (!checkPasswordsMatch(
                                requireView().findViewById<QuickDelEditView>(R.id.et_new_pwd),
                                requireView().findViewById<QuickDelEditView>(R.id.et_confirm_new_pwd)
                        )) return@setOnClickListener
                // Throws if the fragment was built without arguments, and tkn!! below throws if
                // "token_key" is missing.
                val tkn = arguments!!.getString("token_key")
                // Each async callback dismisses this dialog as its first step, whether the call
                // succeeds or fails.
                showLoadingDialog()
                // The title checks only containsKey, but this choice also treats an empty value as
                // absent, so createWithAccount(token, "", msg) shows the original-password title
                // yet sends ResetPasswordResult.
                val account = arguments?.getString("input_acc")
                // A null or empty account sends ResetPasswordResult (token only). Any other account
                // sends SetPasswordResult, which also signs the user in on success.
                if (account.isNullOrEmpty()) {
                    // The password is encrypted with PassCoreUtil before it goes into the request
                    // model.
                    val encryptPwd = PassCoreUtil.getEncrypt(pwdNew)
                    TaskExecutor.executeAsync(ResetPasswordResult::class.java,
                            ResetPasswordRequestModel(encryptPwd, tkn!!)) { e ->
                        dismissLoadingDialog()
                        // NetStatusSuccess only means the call completed, so isResultSuccessful
                        // still decides whether the server accepted the reset.
                        when (e.response.status) {
                            is NetStatusSuccess -> {
                                (e.response.jsonData!! as BaseResponseModel).run {
                                    if (isResultSuccessful) {
                                        // If the fragment is already detached, fragmentManager is
                                        // null and nothing is removed or popped.
                                        this@ResetPasswordFragment.fragmentManager?.let { manager ->
                                            val first = manager.primaryNavigationFragment
                                            if (first != null) {
                                                val second = manager.primaryNavigationFragment
                                                if (second != null) {
                                                    this@ResetPasswordFragment.fragmentManager
                                                            ?.beginTransaction()
                                                            ?.remove(first)
                                                            ?.remove(second)
                                                            ?.commit()
                                                }
                                            }
                                            // popBackStack is asynchronous, so each of the two
                                            // calls queues the removal of one back-stack entry.
                                            manager.popBackStack()
                                            manager.popBackStack()
                                        }
                                    } else view?.findViewById<TextView>(R.id.tv_error)?.text = errmsg
                                }
                            }
                            is NetStatusFailed -> {
                                // Transport failures put the status's errorMessage into tv_error,
                                // and view?. skips this if the view is already gone.
                                view?.findViewById<TextView>(R.id.tv_error)?.text = (e.response.status as NetStatusFailed).errorMessage
                            }
                        }
                    }
                } else {
                    val encryptPwd = PassCoreUtil.getEncrypt(pwdNew)
                    TaskExecutor.executeAsync(SetPasswordResult::class.java, SetPasswordRequestModel(encryptPwd, tkn!!)) { e ->
                        dismissLoadingDialog()
                        when (e.response.status) {
                            is NetStatusSuccess -> {
                                (e.response.jsonData!! as BaseResponseModel).run {
                                    if (isResultSuccessful) {
                                        // This branch runs only when "input_acc" is non-empty, so
                                        // the !! here cannot fail on a missing value.
                                        val inputAccount: String = arguments!!.getString("input_acc")!!
                                        // The account is saved as the login user name before the
                                        // session fields are set.
                                        PrefsHelper.putString("login_user_name", inputAccount)
                                        // The nullable cast lets a missing payload fall through to
                                        // empty strings for stoken, stokenKey and uid.
                                        val data = (this.data as PassAccountModel?)
                                        PassCore.stokenValue = data?.stoken ?: ""
                                        PassCore.stokenKey = data?.stokenKey ?: ""
                                        PassCore.uid = data?.uid ?: ""
                                        SFPassSDK.setLoginUserPhone(data?.phone)
                                        // Reports LoginSuccessResult to the SDK.
                                        SFPassSDK.dispatchResult(PassFlowResult.LoginSuccessResult)
                                    } else view?.findViewById<TextView>(R.id.tv_error)?.text = errmsg
                                }
                            }
                            is NetStatusFailed -> {
                                view?.findViewById<TextView>(R.id.tv_error)?.text = (e.response.status as NetStatusFailed).errorMessage
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化布局
     */
    private fun initView() {
        // A scrolling movement method lets a long server error be scrolled inside tv_error.
        requireView().findViewById<TextView?>(R.id.tv_error)?.movementMethod = ScrollingMovementMethod.getInstance()
        setupConfirmButton()
    }

    /**
     * 设置标题栏
     */
    override fun onTitleViewCreated(titleView: PassTitleBar) {
        super.onTitleViewCreated(titleView)
        //携带输入账号时使用修改原密码的标题
        titleView.setTitleContent(
                when (arguments?.containsKey("input_acc")) {
                    // The key being present is enough here, even when its value is empty.
                    true -> getString(R.string.modify_origin_password)
                    else -> getString(R.string.modify_password_second_step)
                }
        )
    }

    /**
     * 当Fragment的视图销毁时回调
     */
    override fun onDestroyView() {
        // In account mode, every destruction of the view calls invokeFlowCallback(false), whatever
        // the outcome of the request.
        if (arguments?.containsKey("input_acc") == true) {
            SFPassSDK.invokeFlowCallback(false)
        }
        super.onDestroyView()
    }

    /**
     * view created
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super, because initView depends on requireView() returning the created view.
        initView()
        arguments?.apply {
            // The argument is never cleared, so the alert appears again each time the view is
            // recreated.
            getString("error_message_key")?.let {
                DialogHelper().showAlert(mActivity, it, getString(R.string.confirm_ok))
            }
        }
    }

}
