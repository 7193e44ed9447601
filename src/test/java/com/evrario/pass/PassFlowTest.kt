/*
 * Runs the pass screens end to end. Each test starts a PassFlow through PassManager on a
 * Robolectric activity, types into and clicks the fragments' views, and waits with waitFor for the
 * server's data or the screen to change. Before each test, BackendServer is started and reset,
 * Uatu2 is set up once, and PassManager is pointed at fixed pass and CAS hosts. LoginCache is also
 * cleared and a themed activity is built. Tests that need a session seed one with loggedIn instead
 * of going through a login. Flow results land in results, and store exposes captchas, sent SMS
 * codes, sessions and accounts for the checks.
 */
package com.evrario.pass

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.session.LoginCache
import app.session.PassCoreUtil
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.R
import com.evrario.pass.ui.EnumLoginType
import com.evrario.pass.ui.LoginStatus
import com.evrario.pass.ui.PassFlow
import com.evrario.pass.ui.PassFlowResult
import com.evrario.pass.ui.PassManager
import com.evrario.pass.ui.PassNavigationFragment
import com.evrario.pass.ui.PassUIConfigBuilder
import com.evrario.pass.ui.SFPassInitConfig
import com.evrario.pass.ui.login.LoginRootFragment
import com.evrario.pass.ui.login.LoginSmsFragment
import com.evrario.pass.ui.view.CaptchaImageView
import com.evrario.pass.ui.view.PasswordEditor
import com.evrario.pass.ui.TextProvider
import com.evrario.pass.ui.ResourceIds
import com.evrario.pass.ui.registermobile.RegisterMobileNumFragment
import com.evrario.pass.ui.SupportFragment
import com.evrario.pass.ui.forgetvalidate.ForgetValidateFragment
import com.evrario.pass.ui.forgetvalidate.ResetPasswordFragment
import com.evrario.pass.ui.modifymobile.ModifyMobileValidateFragment
import com.evrario.pass.ui.modifymobile.ModifyPhoneFragment
import com.evrario.pass.ui.modifypassword.ModifyPasswordFragment
import com.evrario.pass.ui.webview.WebViewFragment
import android.webkit.WebView
import app.session.VerifyMode
import com.evrario.pass.ui.login.swipeverification.JsBridge
import com.evrario.pass.ui.login.swipeverification.LoginSwipeVerificationFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPausedAsyncTask

/** The pass flows through PassManager, the screens and the backend stand-in (stubs/backend), reached by the
 *  app's own host names through the test JVM's hosts file. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PassFlowTest.App::class)
class PassFlowTest {
    /** The app's BaseApplication, as SfApplication is not in the build yet. */
    class App : app.base.BaseApplication() { override fun onMainProcessCreate() = Unit }

    /**
     * The store is read through a getter each time, so it never holds a store fetched when the
     * test instance was built, before start() ran.
     */
    private val store get() = BackendServer.store()
    private lateinit var activity: AppCompatActivity
    private val results = ArrayList<PassFlowResult>()

    @Before
    fun start() {
        // The reset runs before every test so that passwords, phones and sessions changed by
        // earlier tests do not carry over.
        BackendServer.start()
        BackendServer.reset()
        val app = RuntimeEnvironment.getApplication()
        // The isInit guard stops later tests in the same run from setting Uatu2 up again.
        if (!com.evrario.uatu2.Uatu2.isInit()) com.evrario.uatu2.Uatu2.init(com.evrario.uatu2.model.init.Uatu2Config(false, appId = "driver-app", userSecret = "uid-1"), com.evrario.uatu2.model.init.Uatu2Setting(uploadPollingInterval = 3_600_000))
        PassManager.init(SFPassInitConfig(passUrl = "https://passport.example", casUrl = "https://app.example", platform = "android", cuid = "cuid-1",
                passUIConfigBuilder = PassUIConfigBuilder(app)))
        // LoginCache is cleared so that no session from an earlier test makes a flow treat the
        // user as logged in.
        LoginCache.clear()
        // The theme is set on the activity before setup() runs onCreate, so views inflated during
        // creation use the app's style.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
    }

    @After
    fun stop() = BackendServer.stop()


    /**
     * Idling commits the navigation fragment and its first screen before the test looks them up.
     */
    private fun startFlow(flow: PassFlow) {
        PassManager.startFlow(flow, activity, { results.add(it) })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The navigation fragment is looked up by its class-name tag. The cast fails if no such
     * fragment was added.
     */
    private fun navigation() = activity.supportFragmentManager.findFragmentByTag(PassNavigationFragment::class.java.name) as PassNavigationFragment

    /**
     * single() throws when there are zero or several children of the type, which lets the rotation
     * test catch duplicated pages.
     */
    private inline fun <reified T : Fragment> Fragment.child(): T = childFragmentManager.fragments.filterIsInstance<T>().single()

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * performClick returns false when the view has no click listener, so asserting on it catches a
     * click that does nothing.
     */
    private fun View.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    @Test
    fun loginFlowOpensOnTheChosenLoginAndSwitchesBetweenPasswordAndSms() {
        startFlow(PassFlow.LoginFlow(EnumLoginType.SMS))
        val root = navigation().child<LoginRootFragment>()
        val sms = root.child<LoginSmsFragment>()
        // The password page is found as the one child that is not the SMS page.
        val pwd = root.childFragmentManager.fragments.single { it !is LoginSmsFragment }
        assertFalse(sms.isHidden)
        assertTrue(pwd.isHidden)

        // The switch hides one page and shows the other, so both pages stay in the manager and
        // only isHidden changes.
        sms.requireView().click(R.id.btn_switch)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sms.isHidden)
        assertFalse(pwd.isHidden)
        // the password page asked for its image captcha on opening
        waitFor { pwd.requireView().findViewById<CaptchaImageView>(R.id.img_view_captcha).captchaToken in store.captchas }
    }

    @Test
    fun smsLoginSendsTheCodeLogsInAndStoresTheSession() {
        startFlow(PassFlow.LoginFlow(EnumLoginType.SMS))
        val view = navigation().child<LoginRootFragment>().child<LoginSmsFragment>().requireView()
        view.type(R.id.edt_phone, "13800000001")
        view.click(R.id.btn_send_sms)
        // The disabled send button shows the reply was handled on screen, not just received by the
        // server.
        waitFor { store.smsSent["13800000001"] != null && !view.findViewById<View>(R.id.btn_send_sms).isEnabled }

        // This code does not match the one the server recorded. The privacy box is ticked only
        // here and is not clicked again for the second try.
        view.type(R.id.edt_sms_code, "000000")
        view.click(R.id.smsPrivacySelectIv)
        view.click(R.id.btn_login)
        waitFor { view.findViewById<TextView>(R.id.txt_error).text.toString() == "验证码错误" }
        // results.single() further down also shows that the failed try reported nothing.
        assertEquals(LoginStatus.NOTLOGIN, PassManager.getLoginStatus())

        view.type(R.id.edt_sms_code, store.smsSent["13800000001"]!!)
        view.click(R.id.btn_login)
        waitFor { results.isNotEmpty() }
        assertEquals(PassFlowResult.LoginSuccessResult, results.single())
        assertEquals(LoginStatus.SMSLOGIN, PassManager.getLoginStatus())
        assertEquals("u1001", LoginCache.uid)
        // The server maps each session token to the phone of its account.
        assertEquals("13800000001", store.sessions[LoginCache.stokenValue])
        // the USS cookie of the reply's exact "Set-Cookie" header
        assertEquals(store.uss[LoginCache.stokenValue], LoginCache.ussValue)
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pass_cache", Context.MODE_PRIVATE)
        val stored = prefs.getString("SHARE_PREFERENCE_USS_VALUE_ENCRYPT", "")!!
        // The stored value must be present but must not contain the plain USS value, which shows
        // it is saved in encrypted form.
        assertTrue(stored.isNotEmpty() && !stored.contains(LoginCache.ussValue))
        assertEquals("13800000001", PassManager.getSavedLoginPhone())
    }

    @Test
    fun passwordLoginChecksTheImageCaptchaThenStoresAPasswordSessionAndLogoutClearsIt() {
        startFlow(PassFlow.LoginFlow(EnumLoginType.PASSWORD))
        // With PASSWORD chosen, the visible child is the password page.
        val pwd = navigation().child<LoginRootFragment>().childFragmentManager.fragments.single { !it.isHidden }
        val view = pwd.requireView()
        val captcha = view.findViewById<CaptchaImageView>(R.id.img_view_captcha)
        // The test waits for the captcha image before reading the token, so first belongs to a
        // captcha that has loaded.
        waitFor { view.findViewById<View>(R.id.mIvCaptcha).visibility == View.VISIBLE }
        val first = captcha.captchaToken
        view.type(R.id.et_username, "13800000001")
        view.findViewById<PasswordEditor>(R.id.et_password).editor.setText("Driver#2024")
        // The test expects the server to reject this captcha answer.
        view.type(R.id.et_captcha, "0000")
        view.click(R.id.pwdPrivacySelectIv)
        view.click(R.id.btn_login)
        waitFor { view.findViewById<TextView>(R.id.txt_error).text.toString() == "图形验证码错误" }
        // a failed try loads a fresh captcha
        waitFor { captcha.captchaToken != first && captcha.captchaToken in store.captchas }

        // store.captchas maps each token to its answer, which gives the right code for the captcha
        // now on screen.
        view.type(R.id.et_captcha, store.captchas[captcha.captchaToken]!!)
        view.click(R.id.btn_login)
        waitFor { results.isNotEmpty() }
        assertEquals(LoginStatus.PASSWORDLOGIN, PassManager.getLoginStatus())
        val stoken = LoginCache.stokenValue
        assertEquals("13800000001", store.sessions[stoken])

        // Logout clears the local status at once, but the server session ends later, hence the
        // waitFor.
        PassManager.logout()
        assertEquals(LoginStatus.NOTLOGIN, PassManager.getLoginStatus())
        waitFor { stoken !in store.sessions }
    }

    @Test
    fun aRotatedLoginScreenKeepsOneOfEachLoginPageAndItsSwitch() {
        // The test keeps its own ActivityController so recreate() can rebuild the activity,
        // replacing the one built in start().
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        activity = screen.get()
        startFlow(PassFlow.LoginFlow(EnumLoginType.SMS))
        // recreate destroys and rebuilds the activity and restores its fragments. If the flow
        // added its pages again on top of the restored ones, the single() lookups below would
        // fail.
        screen.recreate()
        activity = screen.get()
        shadowOf(Looper.getMainLooper()).idle()
        val root = navigation().child<LoginRootFragment>()
        val sms = root.child<LoginSmsFragment>()
        val pwd = root.childFragmentManager.fragments.single { it !is LoginSmsFragment }
        assertFalse(sms.isHidden)
        sms.requireView().click(R.id.btn_switch)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sms.isHidden)
        assertFalse(pwd.isHidden)
    }

    @Test
    fun theRegisterButtonOpensTheRegisterPageWhenItsAgreementIsSet() {
        // The config is replaced before startFlow, so the login screen is built with registration
        // enabled and an agreement set.
        PassManager.passUIConfig = PassManager.passUIConfig.copy(registerEnable = true,
                registerAgreementModel = TextProvider("注册协议", "https://h5.example/register.html"))
        startFlow(PassFlow.LoginFlow(EnumLoginType.PASSWORD))
        // The right-hand button comes from ResourceIds rather than R.
        navigation().child<LoginRootFragment>().requireView().click(ResourceIds.pass_btn_right)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(top<SupportFragment>() is RegisterMobileNumFragment)
    }

    /** A session the server knows, as a login leaves it in LoginCache. */
    private fun loggedIn(phone: String): String {
        // Creates a server session for the phone and copies its USS value and token into
        // LoginCache. The token is returned so tests can check the server's session map
        // afterwards.
        val stoken = store.signIn(phone)
        LoginCache.ussKey = "USS"
        LoginCache.ussValue = store.uss[stoken]!!
        LoginCache.stokenKey = "STOKEN"
        LoginCache.stokenValue = stoken
        return stoken
    }

    /**
     * Returns null when the account has no password_md5 entry. Tests compare the result with
     * PassCoreUtil.getEncrypt of the expected password.
     */
    private fun passwordOf(phone: String) = store.account(phone)["password_md5"]?.asString

    /** The screen on top of the pass navigation's stack. */
    private inline fun <reified T : Fragment> top(): T = navigation().childFragmentManager.fragments.last { !it.isHidden } as T

    @Test
    fun changePasswordChecksTheOldPasswordAndStoresTheNewOne() {
        loggedIn("13800000001")
        // ResumeFlow puts ModifyPasswordFragment on top, both here and in the forgot-password
        // tests, which start it with no session.
        startFlow(PassFlow.ResumeFlow)
        val view = top<ModifyPasswordFragment>().requireView()
        view.type(R.id.et_old_pwd, "wrong")
        view.type(R.id.et_new_pwd, "new-secret")
        view.type(R.id.et_confirm_new_pwd, "new-secret")
        view.click(R.id.btn_modify)
        // A wrong old password shows an error and keeps the page open, so only the second try
        // reports a result.
        waitFor { view.findViewById<TextView>(R.id.tv_error).text.toString() == "原密码错误" }

        view.type(R.id.et_old_pwd, "Driver#2024")
        view.click(R.id.btn_modify)
        waitFor { results.isNotEmpty() }
        // The server holds the new password in the same form that getEncrypt produces.
        assertEquals(PassCoreUtil.getEncrypt("new-secret"), passwordOf("13800000001"))
    }

    @Test
    fun forgotPasswordValidatesThePhoneBySmsThenResetsThePassword() {
        startFlow(PassFlow.ResumeFlow)
        // The reset link on the change-password page opens the forgot-password validation page.
        top<ModifyPasswordFragment>().requireView().click(R.id.resetPwdTv)
        shadowOf(Looper.getMainLooper()).idle()
        val validate = top<ForgetValidateFragment>().requireView()
        validate.type(R.id.et_mobile_num, "13800000001")
        validate.click(R.id.btn_send_sms)
        waitFor { store.smsSent["13800000001"] != null }
        validate.type(R.id.et_sms_code, store.smsSent["13800000001"]!!)
        // The switch button submits the SMS code, and ResetPasswordFragment appears once the
        // server accepts it.
        validate.click(R.id.btn_switch)
        waitFor { navigation().childFragmentManager.fragments.any { it is ResetPasswordFragment } }

        val reset = top<ResetPasswordFragment>().requireView()
        reset.type(R.id.et_new_pwd, "reset-secret")
        reset.type(R.id.et_confirm_new_pwd, "reset-secret")
        reset.click(R.id.btn_confirm)
        // This polls the server, because the reset completes asynchronously.
        waitFor { passwordOf("13800000001") == PassCoreUtil.getEncrypt("reset-secret") }
        // back on the page the flow started from
        waitFor { top<SupportFragment>() is ModifyPasswordFragment }
    }

    @Test
    fun goingBackFromTheForgotPasswordPageBeforeTheSmsReplyArrivesKeepsTheAppRunning() {
        startFlow(PassFlow.ResumeFlow)
        top<ModifyPasswordFragment>().requireView().click(R.id.resetPwdTv)
        shadowOf(Looper.getMainLooper()).idle()
        val validate = top<ForgetValidateFragment>()
        validate.requireView().type(R.id.et_mobile_num, "13800000001")
        // The send-SMS task is collected here instead of run, so the page can go away while the
        // request is still pending.
        val request = ArrayList<Runnable>()
        ShadowPausedAsyncTask.overrideExecutor { request.add(it) }
        validate.requireView().click(R.id.btn_send_sms)
        assertTrue(PassManager.isFragmentActive())
        shadowOf(Looper.getMainLooper()).idle()
        // After idling, the page's view is gone while the request is still held. That is the state
        // the late reply has to cope with.
        assertEquals(null, validate.view)
        // the reply comes in after the page has gone
        request.single().run()
        // Idling delivers whatever the finished task posted to the main thread, and the test
        // passes only if nothing throws.
        shadowOf(Looper.getMainLooper()).idle()
        // The server still received the request, so it went out in full even though the page had
        // left.
        assertTrue(store.smsSent["13800000001"] != null)
    }

    @Test
    fun changePhoneValidatesTheOldPhoneThenMovesTheAccountToTheNewOne() {
        // With a session, DefaultFlow opens the validation page for changing the phone.
        val stoken = loggedIn("13800000001")
        startFlow(PassFlow.DefaultFlow)
        val validate = top<ModifyMobileValidateFragment>().requireView()
        // The page fills tv_phone with the current number after it loads, and the send click waits
        // for that.
        waitFor { validate.findViewById<TextView>(R.id.tv_phone).text.endsWith("13800000001") }
        validate.click(R.id.btn_send_sms)
        waitFor { store.smsSent["13800000001"] != null }
        validate.type(R.id.et_sms_code, store.smsSent["13800000001"]!!)
        validate.click(R.id.btn_switch)
        waitFor { navigation().childFragmentManager.fragments.any { it is ModifyPhoneFragment } }

        val change = top<ModifyPhoneFragment>().requireView()
        change.type(R.id.et_phone, "13900000000")
        change.click(R.id.btn_send_sms)
        waitFor { store.smsSent["13900000000"] != null }
        change.type(R.id.et_sms_code, store.smsSent["13900000000"]!!)
        // The checks below read the server's data to show that the session, the account and its
        // waybill now use the new number.
        change.click(R.id.btn_modify_phone)
        waitFor { results.isNotEmpty() }
        assertEquals("13900000000", store.sessions[stoken])
        assertEquals("u1001", store.account("13900000000")["uid"].asString)
        // The waybill's driver_phone follows the account to the new number.
        assertEquals("13900000000", store.find("waybills", "waybill_id", "W9001")["driver_phone"].asString)
    }

    @Test
    fun leavingThePhoneCheckWhileTheCodeIsSentDoesNotCrash() {
        loggedIn("13800000001")
        startFlow(PassFlow.DefaultFlow)
        val validate = top<ModifyMobileValidateFragment>()
        // The first wait lets the loading dialog raised when the page opens close, so the next
        // time it shows belongs to the send request.
        waitFor { !validate.mDialog!!.isShowing }
        validate.requireView().click(R.id.btn_send_sms)
        assertTrue(validate.mDialog!!.isShowing)
        // The whole pass navigation is removed with commitNow while the SMS request is still in
        // flight.
        activity.supportFragmentManager.beginTransaction().remove(navigation()).commitNow()
        // the reply closes the loading dialog, then finds the screen gone
        waitFor { !validate.mDialog!!.isShowing }
        assertTrue(store.smsSent["13800000001"] != null)
    }

    @Test
    fun autoRegisterSmsLoginShowsTheAgreementInAWebViewAndLogsANewPhoneIn() {
        PassManager.passUIConfig = PassManager.passUIConfig.copy(autoRegisterLogin = true,
                loginAgreementModel = TextProvider("用户协议", "https://h5.example/agreement.html"))
        startFlow(PassFlow.LoginFlow(EnumLoginType.SMS))
        val view = navigation().child<LoginRootFragment>().child<LoginSmsFragment>().requireView()
        // With an agreement configured, the link shows the agreement's title.
        assertEquals("用户协议", view.findViewById<TextView>(R.id.tv_protocol_url).text.toString())
        view.click(R.id.tv_protocol_url)
        shadowOf(Looper.getMainLooper()).idle()
        val web = top<WebViewFragment>().requireView().findViewById<WebView>(R.id.webview)
        // The agreement URL opens in WebViewFragment on top of the pass stack.
        assertEquals("https://h5.example/agreement.html", shadowOf(web).lastLoadedUrl)
        assertTrue(PassManager.isFragmentActive())
        shadowOf(Looper.getMainLooper()).idle()

        // No account exists for this phone yet. With autoRegisterLogin on, the SMS login creates
        // one.
        view.type(R.id.edt_phone, "13700000000")
        view.click(R.id.btn_send_sms)
        waitFor { store.smsSent["13700000000"] != null }
        view.type(R.id.edt_sms_code, store.smsSent["13700000000"]!!)
        view.click(R.id.smsPrivacySelectIv)
        view.click(R.id.btn_login)
        waitFor { results.isNotEmpty() }
        // The new account's uid is read from the server and must match the one cached by the
        // login.
        assertEquals(store.account("13700000000")["uid"].asString, LoginCache.uid)
        assertEquals(LoginStatus.SMSLOGIN, PassManager.getLoginStatus())
    }

    @Test
    fun operatorLoginKeepsTheDriverTicketAndLogoutEndsItAtTheServer() {
        // Holds the Boolean outcomes of loginWithPassword, which opens no screen.
        val outcomes = ArrayList<Boolean>()
        PassManager.loginWithPassword("SF9") { outcomes.add(it) }
        waitFor { outcomes.isNotEmpty() }
        // The first id is rejected: the callback gets false and the status stays NOTLOGIN.
        assertEquals(listOf(false), outcomes)
        assertEquals(LoginStatus.NOTLOGIN, PassManager.getLoginStatus())

        PassManager.loginWithPassword("D1002") { outcomes.add(it) }
        waitFor { outcomes.size == 2 }
        assertTrue(outcomes[1])
        assertEquals(LoginStatus.SHUNFENGLOGIN, PassManager.getLoginStatus())
        assertEquals("u1002", LoginCache.uid)
        val ticket = LoginCache.casTicket
        // For this login, the server keys the session by the CAS ticket, which maps to the
        // account's phone.
        assertEquals("13800000002", store.sessions[ticket])

        PassManager.logout()
        assertEquals(LoginStatus.NOTLOGIN, PassManager.getLoginStatus())
        // The ticket leaves the server's sessions only after the logout request completes.
        waitFor { ticket !in store.sessions }
    }

    @Test
    fun passwordLoginInTokenModeGoesThroughTheSwipeVerificationPage() {
        // nothing in the app builds a TokenMode (its constructor is protected); the page needs one
        val mode = VerifyMode.TokenMode::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        // Reflection sets the token to the app id that the verification page should hand to its
        // web captcha.
        VerifyMode.TokenMode::class.java.getDeclaredField("token").apply { isAccessible = true }.set(mode, "captcha-app")
        // PassManager is set up again, now with verifyMode, after the setup done in start().
        PassManager.init(SFPassInitConfig(passUrl = "https://passport.example", casUrl = "https://app.example", platform = "android", cuid = "cuid-1",
                verifyMode = mode, passUIConfigBuilder = PassUIConfigBuilder(RuntimeEnvironment.getApplication())))
        startFlow(PassFlow.LoginFlow(EnumLoginType.PASSWORD))
        val view = navigation().child<LoginRootFragment>().childFragmentManager.fragments.single { !it.isHidden }.requireView()
        view.type(R.id.et_username, "13800000001")
        view.findViewById<PasswordEditor>(R.id.et_password).editor.setText("Driver#2024")
        view.click(R.id.pwdPrivacySelectIv)
        // In token mode no image captcha is typed, and the login goes through
        // LoginSwipeVerificationFragment first.
        view.click(R.id.btn_login)
        shadowOf(Looper.getMainLooper()).idle()
        // The verification page is added to the activity's own fragment manager, not to the pass
        // navigation's stack.
        val page = activity.supportFragmentManager.fragments.filterIsInstance<LoginSwipeVerificationFragment>().single()
        val web = page.requireView().findViewById<WebView>(R.id.swipeVerificationWebView)
        assertEquals("file:///android_asset/swipe_verification.html", shadowOf(web).lastLoadedUrl)
        // The page registers its JsBridge under the name jsBridge, and obtainCaptchaAppId returns
        // the token set above.
        val bridge = shadowOf(web).getJavascriptInterface("jsBridge") as JsBridge
        assertEquals("captcha-app", bridge.obtainCaptchaAppId())

        // what the page sends once the handle reaches the end
        bridge.onVerifySuccessful("""{"ret":0,"ticket":"captcha-app-1","randstr":"x1"}""")
        waitFor { results.isNotEmpty() }
        // Once the check succeeds, the page is removed and the password login finishes with a
        // server session.
        assertFalse(page.isAdded)
        assertEquals(LoginStatus.PASSWORDLOGIN, PassManager.getLoginStatus())
        assertEquals("13800000001", store.sessions[LoginCache.stokenValue])
    }

    @Test
    fun aServerThatCannotBeReachedShowsTheNetworkErrorOnTheScreen() {
        startFlow(PassFlow.LoginFlow(EnumLoginType.SMS))
        val view = navigation().child<LoginRootFragment>().child<LoginSmsFragment>().requireView()
        // Stopping the server after the screen is up makes the next request fail to connect.
        BackendServer.stop()
        view.type(R.id.edt_phone, "13800000001")
        view.click(R.id.btn_send_sms)
        waitFor { view.findViewById<TextView>(R.id.txt_error).text.startsWith("网络请求异常") }
        // After the failure the send button is enabled again, so the user can retry.
        assertTrue(view.findViewById<View>(R.id.btn_send_sms).isEnabled)
    }
}
