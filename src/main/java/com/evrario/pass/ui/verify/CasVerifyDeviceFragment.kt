/*
 * Runs a device-verification screen that checks a user by SMS before finishing a CAS login with
 * the account and password it was given. The user types the six middle digits of their phone
 * number, since only its first two and last three characters are shown, and then asks for a code.
 * After that they enter the code and submit it. Submitting chains several callbacks: code
 * validation, app configuration, account login and then an asynchronous `LoginCasTask`. The result
 * of that task is written into `PassCore` and reported through `SFPassSDK`. Every network callback
 * returns early once the fragment's view is gone, because each one looks up views with
 * `requireView()`.
 */
package com.evrario.pass.ui.verify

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

import com.solrodor.sdk_login.bean.rs.AppGetConfigureRsBean
import com.solrodor.sdk_login.bean.rs.AppLoginRsBean
import com.solrodor.sdk_login.bean.rs.MessageValidateRsBean
import com.solrodor.sdk_login.constant.LoginResTypeEnum
import app.extensions.getStatusBarHeight
import app.extensions.wrapContext
import app.network.TaskExecutor
import app.session.LoginCache
import app.util.dimen.dp2px
import com.evrario.pass.core.PassCore
import com.evrario.pass.core.task.LoginCasTask
import com.evrario.pass.core.sftask.getAppConfig
import com.evrario.pass.core.sftask.getErrorMessage
import com.evrario.pass.core.sftask.getUserInfo
import com.evrario.pass.core.sftask.login
import com.evrario.pass.core.sftask.sendSms
import com.evrario.pass.core.sftask.verifyCode
import com.evrario.pass.core.model.request.LoginCasRequestModel
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.NetStatusFailed
import com.evrario.pass.core.model.response.NetStatusSuccess
import com.evrario.pass.core.model.response.PassAccountModel
import com.evrario.pass.ui.BaseTitleFragment
import com.evrario.pass.ui.PassFlowResult
import com.evrario.pass.ui.R
import com.evrario.pass.ui.SFPassSDK
import com.evrario.pass.ui.number.NumberViewHolder
import com.evrario.pass.ui.view.CountDownButton
import com.evrario.pass.ui.view.EditTextGroup
import com.evrario.pass.ui.view.PassTitleBar
import com.evrario.lib_ui_view_quickdel_edittext.QuickDelEditView
import com.evrario.pass.ui.util.InputUtils
import com.evrario.pass.ui.util.PrefsHelper

class CasVerifyDeviceFragment: BaseTitleFragment() {

    /**
     * Set from the fragment arguments in `initData`, and reused for the account login and the CAS
     * request.
     */
    private var account: String = ""
    private var pass: String = ""
    /**
     * Full phone number returned by `getUserInfo`; it stays empty until that callback succeeds.
     */
    private var phone: String = ""

    /**
     * Completion handler for `LoginCasTask`, and the last step of `requestLogin`. A success status
     * carrying a successful result saves the account name and stores the token, uid and key in
     * `PassCore`. It then publishes the phone and dispatches `LoginSuccessResult`. An unsuccessful
     * result shows its `errmsg`. A failed status shows its message, and any other status is
     * ignored.
     */
    private fun loginResultCallback(task: LoginCasTask) {
        dismissLoadingDialog()
        val successResponse = (task.response.status as? NetStatusSuccess)
        if (successResponse != null) {
            if (task.response.jsonData!!.isResultSuccessful) {
                PrefsHelper.putString("login_cas_name", account)
                // If the result is not this model type, the method returns without storing
                // anything or dispatching a result.
                val passAccount = (task.response.jsonData as? BaseResponseModel<PassAccountModel>) ?: return
                PassCore.stokenValue = passAccount.data?.stoken ?: ""
                PassCore.uid = passAccount.data?.uid ?: ""
                PassCore.stokenKey = passAccount.data?.stokenKey ?: ""
                SFPassSDK.setLoginUserPhone(passAccount.data?.phone)
                SFPassSDK.dispatchResult(PassFlowResult.LoginSuccessResult)
            } else {
                showErrTxt(task.response.jsonData!!.errmsg)
            }
        } else {
            val failedResponse = (task.response.status as? NetStatusFailed)
            failedResponse ?: return
            showErrTxt(failedResponse.errorMessage)
        }
    }

    /**
     * Reads the captcha field and nests four steps, each starting only after the previous
     * callback: `verifyCode`, `getAppConfig`, `login` and `LoginCasTask`. A rejected code leaves
     * the user on this screen to retry. A rejected account login shows the error and pops the
     * fragment.
     */
    private fun requestLogin() {
        resetErrTxt()
        // Once the code is verified: fetch the configuration, log in to the account, then log in to CAS
        verifyCode(LoginCache.instance, requireView().findViewById<QuickDelEditView>(R.id.et_captcha).editableText.toString()) { bean: MessageValidateRsBean? ->
            if (view == null) return@verifyCode
            if (bean != null && bean.status == LoginResTypeEnum.SUCCESS.getName()) {
                getAppConfig(LoginCache.instance) { config: AppGetConfigureRsBean? ->
                    login(LoginCache.instance, account, pass) { rs: AppLoginRsBean? ->
                        dismissLoadingDialog()
                        if (view == null) return@login
                        if (rs?.status == LoginResTypeEnum.SUCCESS.getName()) {
                            showLoadingDialog()
                            // `rs.st` is sent as the CAS ticket, falling back to an empty string.
                            // `loginResultCallback` dismisses the loading dialog that was just
                            // shown.
                            TaskExecutor.executeAsync(LoginCasTask::class.java, LoginCasRequestModel(rs?.st ?: "", "JSON", PassCore.cuid, account), this::loginResultCallback)
                        } else {
                            showErrTxt(getErrorMessage(rs?.status))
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
     * Stops any running countdown and restores the button label. The button is re-enabled only if
     * exactly six trimmed characters are already typed, which is the same rule `afterTextChanged`
     * applies.
     */
    private fun resetSendButton() {
        requireView().findViewById<CountDownButton>(R.id.btn_send_sms).cancelCountDown()
        requireView().findViewById<CountDownButton>(R.id.btn_send_sms).text = getString(R.string.vcode)
        requireView().findViewById<CountDownButton>(R.id.btn_send_sms).isEnabled = requireView().findViewById<EditText>(R.id.inputPhoneEt).text.toString().trim().length == 6
    }

    /**
     * Argument keys must match those written by `newInstance`. The user-info request fills `phone`
     * and the visible prefix and suffix; on failure it shows an error and resets the send button.
     */
    private fun initData() {
        this.account = arguments?.getString("VERIFY_CAS_ACCOUNT") ?: ""
        this.pass = arguments?.getString("VERIFY_CAS_PASS") ?: ""

        showLoadingDialog()
        getUserInfo(LoginCache.instance) {
            dismissLoadingDialog()
            if (view == null) return@getUserInfo
            if (it != null && it.phone.isNotEmpty()) {
                this.phone = it.phone
                // For an 11-character number, the labels show characters 0–1 and 8–10, which
                // leaves six positions for the user to type. Numbers of three characters or fewer
                // leave both labels unchanged.
                if (phone.length > 3) {
                    requireView().findViewById<TextView>(R.id.startPhoneTv).text = phone.substring(0, 2)
                    requireView().findViewById<TextView>(R.id.endPhoneTv).text = phone.substring(phone.length - 3, phone.length)
                }
            } else {
                resetSendButton()
                showErrTxt(getString(R.string.failed_to_get_login_information))
            }
        }
    }

    /**
     * The login button is enabled only when the group reports all children filled and the captcha
     * is non-empty. Any edit disables it first.
     */
    private fun initEditor() {
        EditTextGroup(object : EditTextGroup.GroupListener {
            override fun onChildrenFilled() {
                requireView().findViewById<Button>(R.id.btn_login).isEnabled = hasCaptchaInput()
            }

            override fun onChildEdited() {
                requireView().findViewById<Button>(R.id.btn_login).isEnabled = false
            }

        }).addEditor(requireView().findViewById<QuickDelEditView>(R.id.et_captcha), "captcha")
    }

    /**
     * With an 11-character stored number and six typed digits, the result is 2 + 6 + 3 = 11
     * characters. When `phone` has three or fewer characters, nothing is appended and `realPhone`
     * stays empty.
     */
    private fun sendVerifyCode() {
        // The full number is the known prefix and suffix around the digits entered by the user
        val realPhone = buildString {
            if (phone.length > 3) {
                append(phone.substring(0, 2))
                append(requireView().findViewById<EditText>(R.id.inputPhoneEt).text.toString().trim())
                append(phone.substring(phone.length - 3, phone.length))
            }
        }
        sendSms(LoginCache.instance, realPhone) {
            dismissLoadingDialog()
            if (view == null) return@sendSms
            if (it != null && it.status == LoginResTypeEnum.SUCCESS.getName()) {
                // Starts a 60-step countdown on the button after the SMS request is accepted; on
                // failure, `resetSendButton` cancels any countdown instead.
                requireView().findViewById<CountDownButton>(R.id.btn_send_sms).startCountDown(60)
            } else {
                showErrTxt(getString(R.string.failed_to_get_captcha))
                Toast.makeText(context, "手机号输入错误", Toast.LENGTH_SHORT).show()
                resetSendButton()
            }
        }
    }

    /**
     * Always returns exactly six entries, one per character of the phone input, padded with empty
     * strings. For input "12" the result is ["1", "2", "", "", "", ""]. With no view, it returns
     * six empty strings.
     */
    private fun buildPhoneDigits(): ArrayList<String> {
        val items = ArrayList<String>()
        val editable = view?.findViewById<EditText>(R.id.inputPhoneEt)
        val chars = editable?.text?.toList()
        for (i in 0 until 6) {
            val char = chars?.getOrNull(i)
            val string = char?.toString() ?: ""
            items.add(string)
        }
        return items
    }

    private fun hasCaptchaInput(): Boolean {
        return !TextUtils.isEmpty(requireView().findViewById<QuickDelEditView>(R.id.et_captcha).editableText.toString())
    }

    private fun resetErrTxt() {
        view?.findViewById<TextView>(R.id.txt_error)?.text = ""
        view?.findViewById<TextView>(R.id.txt_error)?.visibility = View.INVISIBLE
    }

    /**
     * The recycler setup is posted so that it runs after the input has been laid out, because
     * `initPhoneRecycler` divides the input's `measuredWidth`.
     */
    private fun setupPhoneInputs() {
        val editable = view?.findViewById<EditText>(R.id.inputPhoneEt)
        editable?.post { initPhoneRecycler() }
    }

    private fun showErrTxt(s: String?) {
        view?.findViewById<TextView>(R.id.txt_error)?.text = s
        view?.findViewById<TextView>(R.id.txt_error)?.visibility = View.VISIBLE
    }

    /**
     * Builds a fixed row of six digit cells that mirror the phone input. The recycler is disabled,
     * so the cells only display what the input holds.
     */
    private fun initPhoneRecycler() {
        requireView().findViewById<RecyclerView>(R.id.phoneRv).isEnabled = false

        requireView().findViewById<RecyclerView>(R.id.phoneRv)?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // Each cell has a 10dp right margin, so 6 × 10dp = 60dp is subtracted before dividing. For
        // example, with a 900px input and 60dp = 180px, each cell is (900 − 180) / 6 = 120px wide.
        val itemWidth = (requireView().findViewById<EditText>(R.id.inputPhoneEt).measuredWidth - requireContext().dp2px(60f)) / 6
        requireView().findViewById<RecyclerView>(R.id.phoneRv)?.adapter = object : RecyclerView.Adapter<NumberViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NumberViewHolder {
                val textView = TextView(context).apply {
                    this.layoutParams = ViewGroup.MarginLayoutParams(itemWidth, -1).apply {
                        setMargins(0, 0, context.dp2px(10f), 0)
                    }
                    this.setBackgroundResource(R.drawable.lib_pass_selector_verify_phone_item)
                    this.gravity = Gravity.CENTER
                    this.setTextColor(context.resources.getColor(R.color.color_text))
                    this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
                }
                return NumberViewHolder(textView)
            }

            override fun onBindViewHolder(holder: NumberViewHolder, position: Int) {
                // The digits are rebuilt from the input on every bind, so `notifyDataSetChanged`
                // after each text change is enough to keep the cells current.
                val field = buildPhoneDigits()
                // The first empty slot is the one being typed into
                val curInputPos = field.indexOf("")
                holder.bind(field[position], position == curInputPos)
            }

            override fun getItemCount(): Int {
                return 6
            }

        }
        requireView().findViewById<RecyclerView>(R.id.phoneRv)?.adapter?.notifyDataSetChanged()
    }

    /**
     * Sets the initial state: both buttons are disabled, the title bar is pushed below the status
     * bar, and the click and text listeners are wired. It ends by scheduling the digit row.
     */
    fun initView() {
        requireView().findViewById<Button>(R.id.btn_login).isEnabled = false

        requireView().findViewById<Button>(R.id.btn_login).setBackgroundDrawable(SFPassSDK.passUIConfig.getLoginButtonBackground())
        requireView().findViewById<Button>(R.id.btn_login).setTextColor(resources.getColorStateList(SFPassSDK.passUIConfig.loginButtonTextColor))
        requireView().findViewById<PassTitleBar>(R.id.titleView).layoutParams = (requireView().findViewById<PassTitleBar>(R.id.titleView).layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            setMargins(0, requireContext().wrapContext().getStatusBarHeight().toInt(), 0, 0)
        }
        requireView().findViewById<PassTitleBar>(R.id.titleView).setLeftOnClickListener {
            pop()
        }
        requireView().findViewById<PassTitleBar>(R.id.titleView).setTitleContent(getString(R.string.add_common_equipment))
        requireView().findViewById<CountDownButton>(R.id.btn_send_sms).isEnabled = false
        requireView().findViewById<CountDownButton>(R.id.btn_send_sms).setOnClickListener {
            resetErrTxt()
            sendVerifyCode()
        }
        requireView().findViewById<Button>(R.id.btn_login).setOnClickListener {
            InputUtils.hideKeyboard(activity)
            requestLogin()
        }
        requireView().findViewById<EditText>(R.id.inputPhoneEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Exactly six trimmed characters enable the send button, and five or seven disable it.
            // Every change also redraws the digit cells.
            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<CountDownButton>(R.id.btn_send_sms).isEnabled = requireView().findViewById<EditText>(R.id.inputPhoneEt).text.toString().trim().length == 6
                requireView().findViewById<RecyclerView>(R.id.phoneRv)?.adapter?.notifyDataSetChanged()
            }

        })
        setupPhoneInputs()
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.lib_pass_fragment_verify, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * `onTick` is called on the send button only when the phone input holds some text.
     */
    override fun onResume() {
        super.onResume()
        if (requireView().findViewById<EditText>(R.id.inputPhoneEt).text.toString().trim().isNotEmpty()) {
            requireView().findViewById<CountDownButton>(R.id.btn_send_sms).onTick()
        }
    }

    /**
     * `initView` runs first so that the buttons start disabled and the views are configured before
     * `initData` starts the user-info request. Its failure path then re-evaluates the send button.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEditor()
        initData()
    }

    companion object {
        /**
         * Stores the account and password under the keys that `initData` reads back.
         */
        fun newInstance(account: String, pass: String): CasVerifyDeviceFragment {
            CasVerifyDeviceFragment().let {
                it.arguments = Bundle().apply {
                    this.putString("VERIFY_CAS_ACCOUNT", account)
                    this.putString("VERIFY_CAS_PASS", pass)
                }
                return it
            }
        }
    }
}
