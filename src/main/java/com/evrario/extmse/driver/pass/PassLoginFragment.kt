/*
 * Shows an account-type chooser, then runs the pass SDK login for the chosen type, and asks for
 * privacy consent first. If the fragment becomes visible and consent is not stored,
 * showPrivacyDialog builds a dialog from buildPrivacyText. Declining finishes the activity and
 * exits the process; agreeing initializes the app and stores consent. Tapping the driver or
 * operator image stores the type in DriverSession, passes buildPrivacyTip to AppInitializer and
 * calls showLoginSdk. The SDK reports events to loginTypeAndResultCallback, which logs a stat
 * keyed by the stored type, and its final result to resultLoginCallback.
 */
package com.evrario.extmse.driver.pass

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.home.policy.PolicyDialogFactory
import com.evrario.extmse.driver.home.policy.PrivacyPolicyDialog
import com.evrario.extmse.driver.home.policy.WebViewFragment
import com.evrario.extmse.driver.util.AppInitializer
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.pass.ui.EnumLoginType
import com.evrario.pass.ui.PassFlow
import com.evrario.pass.ui.PassManager
import com.evrario.pass.ui.PassEvent
import com.evrario.pass.ui.PassFlowResult
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlin.system.exitProcess

class PassLoginFragment : BaseFragment() {

    /**
     * Holds the most recently built consent dialog, so that a new dialog can replace it and the
     * policy links can dismiss it before navigating.
     */
    private var privacyDialog: PrivacyPolicyDialog? = null

    companion object {
        fun create(): PassLoginFragment {
            return PassLoginFragment()
        }
    }


    /**
     * Starts an SMS login flow hosted in passSdkContainerFl, with results going to
     * resultLoginCallback and events going to loginTypeAndResultCallback. activity is cast without
     * a null check, so calling this while the fragment is detached throws.
     */
    private fun showLoginSdk() {
        PassManager.instance.startFlow(
            PassFlow.LoginFlow(EnumLoginType.SMS), activity as AppCompatActivity,
            this::resultLoginCallback, R.id.passSdkContainerFl,
            this::loginTypeAndResultCallback
        )

    }

    // Reports the login method and its outcome, per selected account type
    private fun loginTypeAndResultCallback(loginTypeAndResult: PassEvent) {
        // The branch depends on the type stored by the click handlers in onViewCreated; any other
        // stored value logs nothing.
        when (DriverSession.getDriverType()) {
            "operator" -> {
                // Each PassEvent subtype maps to one fixed stat string; subtypes not listed here
                // are ignored.
                when (loginTypeAndResult) {
                    is PassEvent.EventStarted -> StatLogger.logStat(
                        mActivity,
                        "courier_loginpg.pwdlogin.suc show 收派员使用OTMS账号密码登录成功"
                    )
                    is PassEvent.EventFailed -> StatLogger.logStat(
                        mActivity,
                        "courier_loginpg.smslogin.suc show 收派员使用手机短信登录成功"
                    )
                    is PassEvent.EventCancelled -> StatLogger.logStat(
                        mActivity,
                        "courier_loginpg.sfpwdlogin.suc show 收派员使用星河账号密码登录成功"
                    )
                    is PassEvent.EventFinished -> StatLogger.logStat(
                        mActivity,
                        "courier_loginpg.pwdlogin.fail show 收派员使用OTMS账号密码登录失败"
                    )
                    is PassEvent.EventDismissed -> StatLogger.logStat(
                        mActivity,
                        "courier_loginpg.smslogin.fail show 收派员使用手机短信登录失败"
                    )
                    is PassEvent.EventVerified -> StatLogger.logStat(
                        mActivity,
                        "courier_loginpg.sfpwdlogin.fai show 收派员使用星河账号密码登录失败"
                    )
                }
            }
            "driver" -> {
                when (loginTypeAndResult) {
                    is PassEvent.EventStarted -> StatLogger.logStat(
                        mActivity,
                        "driver_loginpg.pwdlogin.suc show 使用OTMS账号密码登录成功"
                    )
                    is PassEvent.EventFailed -> StatLogger.logStat(
                        mActivity,
                        "driver_loginpg.smslogin.suc show 使用手机短信登录成功"
                    )
                    is PassEvent.EventCancelled -> StatLogger.logStat(
                        mActivity,
                        "driver_loginpg.sfpwdlogin.suc show 使用星河账号密码登录成功"
                    )
                    is PassEvent.EventFinished -> StatLogger.logStat(
                        mActivity,
                        "driver_loginpg.pwdlogin.fail show 使用OTMS账号密码登录失败"
                    )
                    is PassEvent.EventDismissed -> StatLogger.logStat(
                        mActivity,
                        "driver_loginpg.smslogin.fail show 使用手机短信登录失败"
                    )
                    is PassEvent.EventVerified -> StatLogger.logStat(
                        mActivity,
                        "driver_loginpg.sfpwdlogin.fail show 使用星河账号密码登录失败"
                    )
                }
            }
        }

    }

    /**
     * Setting cookies happens before HomeActivity starts, so the session is in place when the home
     * screen opens. The current activity is finished for every result, including failure or
     * cancel, not just success.
     */
    private fun resultLoginCallback(passResult: PassFlowResult) {
        when (passResult) {
            is PassFlowResult.LoginSuccessResult -> {
                DriverSession.setCookies()
                HomeActivity.start(mActivity)
            }
            else -> {
            }
        }
        mActivity.finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sfpass_login, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Runs each time the fragment becomes visible; only an explicit false from getPolicyAgreed
     * shows the dialog.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (DriverSession.getPolicyAgreed() == false) {
            showPrivacyDialog()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The driver type is stored before showLoginSdk, so that SDK events logged later take the
        // "driver" branch of loginTypeAndResultCallback.
        view.findViewById<ImageView>(ViewIds.driverIv).setOnClickListener {
            StatLogger.logStat(
                mActivity,
                "accounttypepg.driverbt click " + "账号选择页面，货运司机入口点击"
            )
            DriverSession.setDriverType("driver")
            AppInitializer.showDriverLogin(
                SfApplication.instance,
                buildPrivacyTip()
            )
            showLoginSdk()
            UatuViewTrackingManager.trackViewOnClick(it)

        }
        // Mirrors the driver handler, but stores "operator" and uses the rider login setup.
        view.findViewById<ImageView>(ViewIds.operatorIv).setOnClickListener {
            StatLogger.logStat(
                mActivity,
                "accounttypepg.courierbt click " + "账号选择页面，网点收派入口点击"
            )
            DriverSession.setDriverType("operator")
            AppInitializer.showRiderLogin(
                SfApplication.instance,
                buildPrivacyTip()
            )
            showLoginSdk()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

    }

    /**
     * Builds the consent body from six appended pieces and makes the two bracketed titles
     * clickable. The span offsets are computed from literal prefixes, which must match the
     * appended text character for character; editing one without the other misplaces the links.
     */
    private fun buildPrivacyText(): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append("　　感谢您信任并使用畅途，在您使用畅途服务前，请仔细阅读")
        spannableStringBuilder.append("《畅途隐私政策》")
        spannableStringBuilder.append("的全部内容，以了解用户权利义务和个人信息处理规则。\n　　")
        spannableStringBuilder.append("如您未满14周岁，您还需要通知您的监护人共同阅读")
        spannableStringBuilder.append("《儿童个人信息保护规则》")
        spannableStringBuilder.append("，点击“同意”即表示您和您的监护人已阅读并同意全部条款。")
        // The first link dismisses the consent dialog, then opens the privacy policy page in a
        // WebViewFragment titled with app_privacy_policy.
        val textPart1ClickListener = object : ClickableSpan() {
            override fun onClick(widget: View) {
                privacyDialog?.dismiss()
                start(
                    WebViewFragment.newInstance(
                        "http://privacy.example/static/privacyPolicy.html#/",
                        getString(R.string.app_privacy_policy)
                    )
                )
                UatuViewTrackingManager.trackViewOnClick(widget)
            }

            // Draws the link without an underline, using color_0091FF on a white background.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.color_0091FF)
                ds.bgColor = resources.getColor(R.color.color_white)
            }
        }
        // The second link does the same as the first, but opens the child-protection section
        // titled with child_protocol.
        val textPart2ClickListener = object : ClickableSpan() {
            override fun onClick(widget: View) {
                privacyDialog?.dismiss()
                start(
                    WebViewFragment.newInstance(
                        "http://privacy.example/static/privacyPolicy.html#/childprotocol",
                        getString(R.string.child_protocol)
                    )
                )
                UatuViewTrackingManager.trackViewOnClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.color_0091FF)
                ds.bgColor = resources.getColor(R.color.color_white)
            }
        }
        // The first prefix is 28 UTF-16 units long and the bracketed title is 8, so this span
        // covers [28, 36). EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the
        // link.
        spannableStringBuilder.setSpan(
            textPart1ClickListener,
            "　　感谢您信任并使用畅途，在您使用畅途服务前，请仔细阅读".length,
            "　　感谢您信任并使用畅途，在您使用畅途服务前，请仔细阅读《畅途隐私政策》".length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The prefix ends after 88 units (36, plus 28 for the next sentence and line break, plus
        // 24 for the guardian clause), and the 12-unit title follows, so this span covers [88,
        // 100).
        spannableStringBuilder.setSpan(
            textPart2ClickListener,
            "　　感谢您信任并使用畅途，在您使用畅途服务前，请仔细阅读《畅途隐私政策》的全部内容，以了解用户权利义务和个人信息处理规则。\n　　如您未满14周岁，您还需要通知您的监护人共同阅读".length,
            "　　感谢您信任并使用畅途，在您使用畅途服务前，请仔细阅读《畅途隐私政策》的全部内容，以了解用户权利义务和个人信息处理规则。\n　　如您未满14周岁，您还需要通知您的监护人共同阅读《儿童个人信息保护规则》".length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableStringBuilder
    }

    /**
     * Wraps the privacy_policy_tip string and makes characters 9 through 16 a link to the policy
     * page. This link does not touch privacyDialog. If the resource string is shorter than 17
     * characters, setSpan throws IndexOutOfBoundsException.
     */
    private fun buildPrivacyTip(): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder(getString(R.string.privacy_policy_tip))
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                start(
                    WebViewFragment.newInstance(
                        "http://privacy.example/static/privacyPolicy.html#/",
                        getString(R.string.app_privacy_policy)
                    )
                )
                UatuViewTrackingManager.trackViewOnClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.color_0091FF)
                ds.bgColor = resources.getColor(R.color.color_white)

            }
        }, 9, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder
    }

    /**
     * Dismisses any earlier dialog first, so that repeated visibility does not stack dialogs.
     */
    private fun showPrivacyDialog() {
        privacyDialog?.dismiss()
        val builder = PolicyDialogFactory.newBuilder(mActivity)
        builder.setTitle(getString(R.string.app_privacy_policy))
        builder.setContent(buildPrivacyText())
        // Declining ends both the activity and the whole process with status 0.
        builder.setDenyCallback {
            mActivity.finish()
            exitProcess(0)
        }
        // The app is initialized before consent is stored, and only then is the dialog dismissed.
        builder.setAgreeCallback {
            AppInitializer.init(SfApplication.instance)
            DriverSession.setPolicyAgreed(true)
            it.dismiss()
        }
        privacyDialog = builder.build()
        // Stores the dialog in privacyDialog before showing it, so that the span click handlers
        // can dismiss this instance.
        privacyDialog?.showSafely()
    }


}
