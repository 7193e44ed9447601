/*
 * Hosts the account-type chooser shown before login. Tapping one of three entry images stores the
 * account type in DriverSession, sets the map location API key from app metadata, shows a login
 * header through AppInitializer, and starts a pass login flow inside passSdkContainerFl. The flow
 * reports progress events to loginTypeAndResultCallback, which logs stat tags chosen by the stored
 * type, and its final result to resultLoginCallback, which finishes the activity. Whenever the
 * fragment becomes visible and no policy agreement is recorded, a privacy policy dialog is shown,
 * and that dialog is shared with the link spans that dismiss it.
 */
package com.evrario.extmse.driver.pass

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.location.AMapLocationClient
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
import com.evrario.pass.ui.PassEvent
import com.evrario.pass.ui.PassFlowResult
import com.evrario.pass.ui.PassManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlin.system.exitProcess

class SFPassLoginFragment : BaseFragment() {
    /**
     * The policy dialog currently shown, or null before the first show. It is replaced each time
     * the dialog is rebuilt, and the links in buildPrivacyPolicyText dismiss it before they open a
     * page.
     */
    private var privacyDialog: PrivacyPolicyDialog? = null

    /**
     * Picks a stat tag from both the event kind and the account type that an entry click stored.
     * Driver and overseas driver share one set of tags and operator has its own. Any other stored
     * type, and any event kind besides the four listed, logs nothing.
     */
    private fun loginTypeAndResultCallback(event: PassEvent) {
        when (DriverSession.getDriverType()) {
            "driver", "driver-overseas" -> {
                when (event) {
                    is PassEvent.EventStarted -> {
                        StatLogger.logStat(mActivity, "driver_loginpg.pwdlogin.suc show \u4f7f\u7528OTMS\u8d26\u53f7\u5bc6\u7801\u767b\u5f55\u6210\u529f")
                    }
                    is PassEvent.EventFailed -> {
                        StatLogger.logStat(mActivity, "driver_loginpg.smslogin.suc show \u4f7f\u7528\u624b\u673a\u77ed\u4fe1\u767b\u5f55\u6210\u529f")
                    }
                    is PassEvent.EventFinished -> {
                        StatLogger.logStat(mActivity, "driver_loginpg.pwdlogin.fail show \u4f7f\u7528OTMS\u8d26\u53f7\u5bc6\u7801\u767b\u5f55\u5931\u8d25")
                    }
                    is PassEvent.EventDismissed -> {
                        StatLogger.logStat(mActivity, "driver_loginpg.smslogin.fail show \u4f7f\u7528\u624b\u673a\u77ed\u4fe1\u767b\u5f55\u5931\u8d25")
                    }
                    else -> {}
                }
            }
            "operator" -> {
                when (event) {
                    is PassEvent.EventStarted -> {
                        StatLogger.logStat(mActivity, "courier_loginpg.pwdlogin.suc show \u6536\u6d3e\u5458\u4f7f\u7528OTMS\u8d26\u53f7\u5bc6\u7801\u767b\u5f55\u6210\u529f")
                    }
                    is PassEvent.EventFailed -> {
                        StatLogger.logStat(mActivity, "courier_loginpg.smslogin.suc show \u6536\u6d3e\u5458\u4f7f\u7528\u624b\u673a\u77ed\u4fe1\u767b\u5f55\u6210\u529f")
                    }
                    is PassEvent.EventFinished -> {
                        StatLogger.logStat(mActivity, "courier_loginpg.pwdlogin.fail show \u6536\u6d3e\u5458\u4f7f\u7528OTMS\u8d26\u53f7\u5bc6\u7801\u767b\u5f55\u5931\u8d25")
                    }
                    is PassEvent.EventDismissed -> {
                        StatLogger.logStat(mActivity, "courier_loginpg.smslogin.fail show \u6536\u6d3e\u5458\u4f7f\u7528\u624b\u673a\u77ed\u4fe1\u767b\u5f55\u5931\u8d25")
                    }
                    else -> {}
                }
            }
        }

    }

    private fun resultLoginCallback(result: PassFlowResult) {
        // Only a login result replaces the session cookies and reopens HomeActivity. Every result
        // finishes this activity.
        if (result is PassFlowResult.LoginSuccessResult) {
            DriverSession.setCookies()
            HomeActivity.start(mActivity)
        }
        mActivity.finish()
    }

    /**
     * Builds the tip text from a string resource and makes a fixed range of it clickable. The span
     * end is exclusive, so the range 9 to 17 covers the eight characters at indices 9 through 16.
     * A resource string shorter than 17 characters makes setSpan throw IndexOutOfBoundsException.
     */
    private fun buildPrivacyTip(): SpannableStringBuilder {
        val privacyTip = SpannableStringBuilder(getString(R.string.privacy_policy_tip))
        // characters 9..17 of the tip are the clickable policy link
        privacyTip.setSpan(object : ClickableSpan() {
            // Pushes the policy page as a new fragment onto this fragment's stack, then reports
            // the click to the view tracker.
            override fun onClick(widget: View) {
                start(
                        WebViewFragment.newInstance(
                                "http://uat-web.example/static/privacyPolicy.html#/",
                                getString(R.string.app_privacy_policy)))
                UatuViewTrackingManager.trackViewOnClick(widget)
            }

            // Applied on every draw of the span: link colour text on a white background, with the
            // default underline removed.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.color_0091FF)
                ds.bgColor = resources.getColor(R.color.color_white)
            }
        }, 9, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return privacyTip
    }

    /**
     * Joins five string resources and makes the second and fourth pieces clickable, so the links
     * follow whatever text the resources hold. Span offsets are sums of piece lengths. For
     * example, pieces of lengths 10, 6, 3, 8 and 5 give a first span of 10 to 16 and a second of
     * 19 to 27, end exclusive.
     */
    private fun buildPrivacyPolicyText(): SpannableStringBuilder {
        val privacyPolicyStr1 = getString(R.string.privacy_policy_str_1)
        val privacyPolicyStr2 = getString(R.string.privacy_policy_str_2)
        val privacyPolicyStr3 = getString(R.string.privacy_policy_str_3)
        val privacyPolicyStr4 = getString(R.string.privacy_policy_str_4)
        val privacyPolicyStr5 = getString(R.string.privacy_policy_str_5)
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(privacyPolicyStr1)
        spannableStringBuilder.append(privacyPolicyStr2)
        spannableStringBuilder.append(privacyPolicyStr3)
        spannableStringBuilder.append(privacyPolicyStr4)
        spannableStringBuilder.append(privacyPolicyStr5)
        val clickSpan1 = object : ClickableSpan() {
            override fun onClick(view: View) {
                // The dialog is dismissed first so it does not stay over the page that opens. It
                // is only rebuilt when onSupportVisible runs again and agreement is still missing.
                privacyDialog?.dismiss()
                start(
                        WebViewFragment.newInstance(
                                "http://uat-web.example/static/privacyPolicy.html#/",
                                getString(R.string.app_privacy_policy)))
                UatuViewTrackingManager.trackViewOnClick(view)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.color_0091FF)
                ds.bgColor = resources.getColor(R.color.color_white)
            }
        }
        // Works like the first link, but opens the child protocol page under its own title.
        val clickSpan2 = object : ClickableSpan() {
            override fun onClick(view: View) {
                privacyDialog?.dismiss()
                start(
                        WebViewFragment.newInstance(
                                "http://uat-web.example/static/privacyPolicy.html#/childprotocol",
                                getString(R.string.child_protocol)))
                UatuViewTrackingManager.trackViewOnClick(view)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.color_0091FF)
                ds.bgColor = resources.getColor(R.color.color_white)
            }
        }
        spannableStringBuilder.setSpan(
                clickSpan1, privacyPolicyStr1.length, (privacyPolicyStr1 + privacyPolicyStr2).length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(clickSpan2, (privacyPolicyStr1 + privacyPolicyStr2 + privacyPolicyStr3).length,
                (privacyPolicyStr1 + privacyPolicyStr2 + privacyPolicyStr3 + privacyPolicyStr4).length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableStringBuilder
    }

    private fun showPrivacyPolicyDialog() {
        // Dismissing any earlier dialog before building a new one keeps repeated visibility
        // changes from stacking several dialogs.
        privacyDialog?.dismiss()
        val privacyPolicyDialogBuilder = PolicyDialogFactory.newBuilder(mActivity)
        privacyPolicyDialogBuilder.setTitle(getString(R.string.app_privacy_policy))
        privacyPolicyDialogBuilder.setContent(buildPrivacyPolicyText())
        // Denial finishes the activity and then ends the process with status 0, so the app cannot
        // go on without agreement.
        privacyPolicyDialogBuilder.setDenyCallback {
            mActivity.finish()
            exitProcess(0)
        }
        // Agreement runs app initialization before recording the flag, then closes the dialog
        // passed to the callback. onSupportVisible reads that flag, so the dialog is not shown
        // again.
        privacyPolicyDialogBuilder.setAgreeCallback {
            AppInitializer.init(SfApplication.instance)
           DriverSession.setPolicyAgreed(true)
            it.dismiss()
        }
        privacyDialog = privacyPolicyDialogBuilder.build()
        privacyDialog?.showSafely()

    }

    /**
     * Starts the SMS login flow in the host activity and renders it into passSdkContainerFl. The
     * cast throws ClassCastException if the host is not an AppCompatActivity.
     */
    private fun bindSmsLoginLayout() {
        PassManager.instance.startFlow(
                PassFlow.LoginFlow(EnumLoginType.SMS), (getActivity() as AppCompatActivity),
                ::resultLoginCallback, R.id.passSdkContainerFl, ::loginTypeAndResultCallback
        )
    }

    /**
     * Matches bindSmsLoginLayout except that it asks for the password login type; only the
     * overseas entry calls it.
     */
    private fun bindPwdLoginLayout() {
        PassManager.instance.startFlow(
                PassFlow.LoginFlow(EnumLoginType.PASSWORD), (getActivity() as AppCompatActivity),
                ::resultLoginCallback, R.id.passSdkContainerFl, ::loginTypeAndResultCallback
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each entry stores the login type (the overseas flag is read from it) and map key before starting the flow,
        // because loginTypeAndResultCallback reads the login type when results arrive.
        requireView().findViewById<ImageView>(ViewIds.driverIv).setOnClickListener {
            StatLogger.logStat(mActivity, "accounttypepg.driverbt click \u8d26\u53f7\u9009\u62e9\u9875\u9762\uff0c\u8d27\u8fd0\u53f8\u673a\u5165\u53e3\u70b9\u51fb")
            DriverSession.setDriverType("driver")
            // The map client key is set before any login screen appears, read from app metadata
            // under the named entry.
            AMapLocationClient.setApiKey(AppInitializer.getMetaData("com.amap.api.v2.apikey", SfApplication.instance))
            AppInitializer.showDriverLogin(SfApplication.instance, buildPrivacyTip())
            bindSmsLoginLayout()
        }
        // Operator entry: uses the same key and SMS flow as the driver entry, but shows the rider
        // header.
        requireView().findViewById<ImageView>(ViewIds.operatorIv).setOnClickListener {
            StatLogger.logStat(mActivity, "accounttypepg.courierbt click \u8d26\u53f7\u9009\u62e9\u9875\u9762\uff0c\u7f51\u70b9\u6536\u6d3e\u5165\u53e3\u70b9\u51fb")
            DriverSession.setDriverType("operator")
            AMapLocationClient.setApiKey(AppInitializer.getMetaData("com.amap.api.v2.apikey", SfApplication.instance))
            AppInitializer.showRiderLogin(SfApplication.instance, buildPrivacyTip())
            bindSmsLoginLayout()
        }
        // Overseas entry: reads a separate metadata entry for the map key, passes no tip text, and
        // starts the password flow. Unlike the other two entries, it finds its image by R.id
        // directly.
        requireView().findViewById<ImageView>(R.id.driverOverseasIv).setOnClickListener {
            StatLogger.logStat(mActivity, "accounttypepg.courierbt click \u8d26\u53f7\u9009\u62e9\u9875\u9762\uff0c\u8d27\u8fd0\u53f8\u673a\u6d77\u5916\u7248\u5165\u53e3\u70b9\u51fb")
            DriverSession.setDriverType("driver-overseas")
            AMapLocationClient.setApiKey(AppInitializer.getMetaData("com.amap.api.v2.apikey.overseas", SfApplication.instance))
            AppInitializer.showDriverLogin(SfApplication.instance, null)
            bindPwdLoginLayout()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without attaching, because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_sfpass_login, container, false)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // This check runs on every visibility change, so coming back from a policy page with
        // agreement still missing rebuilds the dialog. The explicit comparison shows the dialog
        // only when the stored value is false.
        if (DriverSession.getPolicyAgreed()==false) {
            showPrivacyPolicyDialog()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Takes no arguments, so the fragment carries no bundle state.
         */
        fun newInstance(): SFPassLoginFragment {
            return SFPassLoginFragment()
        }
    }
}
