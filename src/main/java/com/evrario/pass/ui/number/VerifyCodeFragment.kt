/*
 * Confirms a device by SMS for a CAS account. It loads the user's bound phone, shows its first two
 * and last three digits, and asks for the six middle digits, typed into an EditText and mirrored
 * by a six-cell RecyclerView. Six typed digits enable the send button; sendSmsCode rebuilds the
 * full number and requests a code. verifyCaptcha then checks the typed code, fetches the app
 * config, logs in with the account and pass passed as arguments, and runs LoginCasTask, whose
 * callback stores the session in LoginCache. The fields account, pass and phone are set in
 * initData and read by these later steps.
 */
package com.evrario.pass.ui.number

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrodor.sdk_login.constant.LoginResTypeEnum
import app.session.LoginCache
import app.network.TaskExecutor
import com.evrario.pass.core.model.request.LoginCasRequestModel
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.NetStatusFailed
import com.evrario.pass.core.model.response.NetStatusSuccess
import com.evrario.pass.core.model.response.PassAccountModel
import com.evrario.pass.core.task.LoginCasTask
import com.evrario.pass.core.sftask.getAppConfig
import com.evrario.pass.core.sftask.getErrorMessage
import com.evrario.pass.core.sftask.getUserInfo
import com.evrario.pass.core.sftask.login
import com.evrario.pass.core.sftask.sendSms
import com.evrario.pass.core.sftask.verifyCode
import com.evrario.pass.ui.BaseTitleFragment
import com.evrario.pass.ui.R
import com.evrario.pass.ui.PassFlowResult
import com.evrario.pass.ui.PassManager
import com.evrario.pass.ui.ResourceIds
import app.util.dimen.dp2px
import app.extensions.wrapContext
import app.extensions.getStatusBarHeight
import com.evrario.pass.ui.util.InputUtils
import com.evrario.pass.ui.util.PrefsHelper
import com.evrario.pass.ui.view.CountDownButton
import com.evrario.pass.ui.view.EditTextGroup
import com.evrario.pass.ui.view.PassTitleBar
import com.evrario.lib_ui_view_quickdel_edittext.QuickDelEditView
import com.evrario.uatu2.tracking.UatuViewTrackingManager

/**
 * Build it through newInstance so that the arguments initData reads are present; every widget
 * lookup goes through the fragment's view, so the setup methods run from onViewCreated.
 */
internal class VerifyCodeFragment : BaseTitleFragment() {

    /**
     * The CAS account from the arguments; it is sent with the login and CAS requests and saved to
     * prefs on success.
     */
    private var account = ""
    /**
     * The password from the arguments, used only by the login call in verifyCaptcha.
     */
    private var pass = ""
    /**
     * The bound phone from getUserInfo; it stays empty until that returns, and in that case
     * sendSmsCode sends an empty number.
     */
    private var phone = ""

    /**
     * Called when LoginCasTask finishes. A network success whose body reports a successful result
     * stores the session and dispatches LoginSuccessResult. A body-level failure shows errmsg, and
     * a network failure shows its errorMessage.
     */
    private fun loginResultCallback(task: LoginCasTask) {
        dismissLoadingDialog()
        when (val status = task.response.status) {
            is NetStatusSuccess -> {
                (task.response.jsonData!! as BaseResponseModel<PassAccountModel>).apply {
                    if (isResultSuccessful) {
                        // The account name is remembered under "login_cas_name" only after the
                        // server accepts the login.
                        PrefsHelper.putString("login_cas_name", account)
                        (task.response.jsonData as BaseResponseModel<PassAccountModel>?)?.apply {
                            // Any session field missing from the response is stored as an empty
                            // string, not null.
                            LoginCache.stokenValue = data?.stoken ?: ""
                            LoginCache.uid = data?.uid ?: ""
                            LoginCache.stokenKey = data?.stokenKey ?: ""
                            PassManager.instance.saveLoginPhone(data?.phone)
                            PassManager.instance.dispatchFlowResult(PassFlowResult.LoginSuccessResult)
                        }
                    } else showErrTxt(errmsg)
                }
            }
            is NetStatusFailed -> {
                showErrTxt(status.errorMessage)
            }
        }
    }

    /**
     * Both buttons start disabled. The login button is styled from passUIConfig, and the title bar
     * gets a top margin equal to the status bar height.
     */
    fun initView() {
        requireView().findViewById<Button>(ResourceIds.btn_login).apply {
            isEnabled = false
            setBackgroundDrawable(PassManager.instance.passUIConfig.getLoginButtonBackground())
            setTextColor(this@VerifyCodeFragment.resources.getColorStateList(PassManager.instance.passUIConfig.loginButtonTextColor))
        }

        requireView().findViewById<PassTitleBar>(ResourceIds.titleView).apply {
            layoutParams = (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                setMargins(0, requireContext().wrapContext().getStatusBarHeight().toInt(), 0, 0)
            }
            setLeftOnClickListener {
                pop()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            setTitleContent(getString(R.string.add_common_equipment))
        }

        requireView().findViewById<CountDownButton>(ResourceIds.btn_send_sms).apply {
            isEnabled = false
            setOnClickListener {
                resetErrTxt()
                sendSmsCode()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }
        requireView().findViewById<Button>(ResourceIds.btn_login).apply {
            setOnClickListener {
                InputUtils.hideKeyboard(activity)
                verifyCaptcha()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }

        requireView().findViewById<EditText>(ResourceIds.inputPhoneEt).apply {

            // The send button is enabled only when the trimmed input is exactly six characters.
            // Each edit also rebinds the digit cells so they follow the text.
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    requireView().findViewById<CountDownButton>(ResourceIds.btn_send_sms).isEnabled =
                        requireView().findViewById<EditText>(ResourceIds.inputPhoneEt).text.toString().trim().length == 6
                    requireView().findViewById<RecyclerView>(ResourceIds.phoneRv)?.adapter?.notifyDataSetChanged()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })

        }
        setupPhoneInput()
    }

    /**
     * Builds the number from the stored phone around the typed digits. For example, stored
     * "12345678901" with typed "345678" gives "12" + "345678" + "901" = "12345678901". If phone
     * has three or fewer characters, realPhone stays empty and is still sent.
     */
    private fun sendSmsCode() {

        val sb = StringBuilder()
        var realPhone = ""
        // Full number: first two and last three digits of the bound phone around the six typed digits
        if (phone.length > 3) {
            sb.append(phone.substring(0, 2))
            sb.append(requireView().findViewById<EditText>(ResourceIds.inputPhoneEt).text.toString().trim())
            sb.append(phone.substring(phone.length - 3, phone.length))
            realPhone = sb.toString()
        }
        sendSms(LoginCache.instance, realPhone) { it ->
            dismissLoadingDialog()
            if (view == null) return@sendSms
            // On success the button counts down from 60. On failure an error and a toast are
            // shown, and updateSendButton restores the button.
            if (it?.status == LoginResTypeEnum.SUCCESS.getName()) {
                requireView().findViewById<CountDownButton>(ResourceIds.btn_send_sms).startCountDown(60)
            } else {
                showErrTxt(getString(R.string.failed_to_get_captcha))
                Toast.makeText(context, "手机号输入错误", Toast.LENGTH_SHORT).show()
                updateSendButton()
            }
        }
    }

    /**
     * Always returns six entries, one per cell: the typed characters by position, with "" for
     * positions not yet typed. For example, "34" gives ["3","4","","","",""], and characters past
     * the sixth are dropped.
     */
    private fun getPhoneDigits(): ArrayList<String> {
        val data: ArrayList<String> = ArrayList()
        val list = view?.findViewById<EditText>(ResourceIds.inputPhoneEt)?.text?.toList()
        for (i in 0 until 6) {
            data.add(
                list?.let {
                    list.getOrNull(i)?.toString()
                } ?: ""
            )
        }
        return data
    }

    private fun setupPhoneInput() {
        requireView().findViewById<EditText>(ResourceIds.inputPhoneEt)?.apply {
            // Posted so the input has been measured before its width is used.
            post {
                requireView().findViewById<RecyclerView>(ResourceIds.phoneRv).isEnabled = false
                requireView().findViewById<RecyclerView>(ResourceIds.phoneRv)
                    ?.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                // Each cell is (input width − 60dp) / 6 wide, and each has a 10dp right margin, so
                // the six cells fill the input width exactly. For example, at 2x density a 420px
                // input gives (420 − 120) / 6 = 50px cells, and 6 × (50 + 20) = 420.
                val itemWidth = (requireView().findViewById<EditText>(ResourceIds.inputPhoneEt).measuredWidth - requireContext().dp2px(60f)) / 6
                requireView().findViewById<RecyclerView>(ResourceIds.phoneRv)?.adapter =
                    object : RecyclerView.Adapter<NumberViewHolder>() {
                        // Digits are reread on every bind. The first empty cell is highlighted as
                        // the next position; once all six are filled, indexOf returns -1 and no
                        // cell is highlighted.
                        override fun onBindViewHolder(holder: NumberViewHolder, i: Int) {
                            val digits = getPhoneDigits()
                            val firstEmptyDigit = digits.indexOf("")
                            val digit = digits[i]
                            holder.bind(digit, i == firstEmptyDigit)
                        }

                        override fun getItemCount(): Int {
                            return 6
                        }

                        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NumberViewHolder {
                            return TextView(this@VerifyCodeFragment.context).apply {
                                setBackgroundResource(R.drawable.lib_pass_selector_verify_phone_item)
                                gravity = Gravity.CENTER
                                setTextColor(context.resources.getColor(R.color.color_text))
                                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
                                layoutParams = ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                                    .apply {
                                        setMargins(0, 0, context.dp2px(10f), 0)
                                    }
                            }.let {
                                NumberViewHolder(it)
                            }
                        }
                    }
                requireView().findViewById<RecyclerView>(ResourceIds.phoneRv)?.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * TextUtils.isEmpty does not trim, so input made only of spaces counts as entered.
     */
    private fun hasCaptchaInput(): Boolean {
        val captcha = requireView().findViewById<QuickDelEditView>(ResourceIds.et_captcha).editableText.toString()
        return !TextUtils.isEmpty(captcha)
    }

    /**
     * Runs in sequence: verify the SMS code, then getAppConfig, then login, then LoginCasTask. A
     * wrong code keeps the user here with an error and a toast. A failed login shows the mapped
     * error and pops the fragment.
     */
    private fun verifyCaptcha() {
        resetErrTxt()
        verifyCode(
            LoginCache.instance,
            requireView().findViewById<QuickDelEditView>(ResourceIds.et_captcha).editableText.toString()
        ) { verifyBean ->
            if (view == null) return@verifyCode
            if (verifyBean?.status == LoginResTypeEnum.SUCCESS.getName()) {
                getAppConfig(LoginCache.instance) {
                    login(LoginCache.instance, account, pass) {
                        dismissLoadingDialog()
                        if (view == null) return@login
                        if (it?.status == LoginResTypeEnum.SUCCESS.getName()) {
                            //调起单点登录
                            showLoadingDialog()
                            // A missing service ticket is sent as an empty string. The request
                            // carries the ticket, the "JSON" format, the cached casService and the
                            // account.
                            val serviceTicket = it?.st ?: ""
                            val loginCasRequestModel = LoginCasRequestModel(serviceTicket, "JSON", LoginCache.instance.casService, account)
                            TaskExecutor.executeAsync(
                                LoginCasTask::class.java,
                                loginCasRequestModel,
                                ::loginResultCallback
                            )
                        } else {
                            showErrTxt(getErrorMessage(it?.status))
                            pop()
                        }
                    }
                }
            } else {
                showErrTxt(getString(R.string.verification_code_error))
                Toast.makeText(context, "验证码错误，请重新输入", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * INVISIBLE keeps the error line's space in the layout. Both helpers do nothing once the view
     * is gone.
     */
    private fun resetErrTxt() {
        view?.findViewById<TextView>(ResourceIds.txt_error)?.text = ""
        view?.findViewById<TextView>(ResourceIds.txt_error)?.visibility = View.INVISIBLE
    }

    private fun showErrTxt(msg: String?) {
        view?.findViewById<TextView>(ResourceIds.txt_error)?.text = msg
        view?.findViewById<TextView>(ResourceIds.txt_error)?.visibility = View.VISIBLE
    }

    /**
     * Cancels any running countdown and restores the default label. The button is re-enabled only
     * if six digits are still typed.
     */
    private fun updateSendButton() {
        requireView().findViewById<CountDownButton>(ResourceIds.btn_send_sms).apply {
            cancelCountDown()
            text = getString(R.string.vcode)
            isEnabled = requireView().findViewById<EditText>(ResourceIds.inputPhoneEt).text.toString().trim().length == 6
        }
    }

    /**
     * Reads the arguments with the same keys newInstance writes. A phone longer than three
     * characters fills the prefix and suffix labels. A phone of one to three characters is stored
     * but shows no labels. A null user or an empty phone shows an error and resets the send
     * button.
     */
    private fun initData() {
        arguments?.apply {
            account = getString("VERIFY_CAS_ACCOUNT") ?: ""
            pass = getString("VERIFY_CAS_PASS") ?: ""
        }
        showLoadingDialog()
        getUserInfo(LoginCache.instance) { userInfo ->
            dismissLoadingDialog()
            if (view == null) return@getUserInfo
            // Only a non-empty phone is stored, so phone keeps its empty default on this failure
            // path.
            if (userInfo != null && userInfo.phone.isNotEmpty()) {
                phone = userInfo.phone
                if (phone.length > 3) {
                    requireView().findViewById<TextView>(ResourceIds.startPhoneTv).text = phone.substring(0, 2)
                    requireView().findViewById<TextView>(ResourceIds.endPhoneTv).text = phone.substring(phone.length - 3, phone.length)
                }
            } else {
                updateSendButton()
                showErrTxt(getString(R.string.failed_to_get_login_information))
            }
        }
    }

    private fun initEditor() {
        // Any edit to the captcha disables login. When the group reports its children filled,
        // login is enabled only if the captcha text is non-empty.
        EditTextGroup(object : EditTextGroup.GroupListener {
            override fun onChildEdited() {
                requireView().findViewById<Button>(ResourceIds.btn_login).isEnabled = false
            }

            override fun onChildrenFilled() {
                requireView().findViewById<Button>(ResourceIds.btn_login).isEnabled = hasCaptchaInput()
            }

        }).apply {
            addEditor(requireView().findViewById<QuickDelEditView>(ResourceIds.et_captcha), "captcha")
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.lib_pass_fragment_verify, container, false)
    }

    /**
     * Calls onTick on the send button only when the phone field already has text on resume.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<EditText>(ResourceIds.inputPhoneEt).text.toString().trim().let {
            if (it.isNotEmpty()) {
                requireView().findViewById<CountDownButton>(ResourceIds.btn_send_sms).onTick()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEditor()
        initData()
    }

    companion object {
        /**
         * The keys here must match the ones initData reads; a missing value becomes an empty
         * string there.
         */
        fun newInstance(account: String, pass: String): VerifyCodeFragment {
            return VerifyCodeFragment().apply {
                arguments = Bundle().apply {
                    putString("VERIFY_CAS_ACCOUNT", account)
                    putString("VERIFY_CAS_PASS", pass)
                }
            }
        }
    }

}
