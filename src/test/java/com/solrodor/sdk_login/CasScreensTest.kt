/*
 * Drives the login SDK's screens under Robolectric against a local HTTPS backend whose seeded
 * store start() resets before each test. A dynamic proxy takes the host listener's place and
 * records each callback's name and first argument in calls, which call() reads back. Tests click
 * views, use waitFor and next() to catch the activity started next, and build that activity from
 * its intent. They then check the recorded callbacks, the store's sessions and sent SMS codes, and
 * SharedPref. start() must run first, because the service is initialised there with the recording
 * listener.
 */
package com.solrodor.sdk_login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.waitFor
import android.widget.CheckBox
import android.widget.TextView
import com.solrodor.sdk_login.bean.rs.AppLoginAccountsBean
import com.solrodor.sdk_login.bean.rs.AppLoginRsBean
import com.solrodor.sdk_login.bean.rs.SwitchAccountLoginBean
import com.solrodor.sdk_login.bean.rs.TicketValidateRsBean
import com.solrodor.sdk_login.net.HttpReply
import com.solrodor.sdk_login.proxy.LoginInvocationHandler
import com.solrodor.sdk_login.service.impl.HttpEnv
import com.solrodor.sdk_login.service.impl.LoginServiceImpl
import com.solrodor.sdk_login.service.impl.linstener.GatewayTokenExpiredListener
import com.solrodor.sdk_login.ui.forgetpwd.ForgetPwdActivity
import com.solrodor.sdk_login.ui.view.ChangeAccountLoginActivity
import com.solrodor.sdk_login.service.LoginService
import com.solrodor.sdk_login.service.captcha.process.CaptchaDialogActivity
import com.solrodor.sdk_login.service.impl.CasLoginSdkUIBean
import com.solrodor.sdk_login.service.impl.linstener.CasLoginUIListener
import com.solrodor.sdk_login.service.impl.linstener.CasLoginByFSUIListener
import com.solrodor.sdk_login.service.impl.linstener.FengShengLoginCallbackActivity
import com.solrodor.sfim.openapi2.core.base.BaseResp
import com.solrodor.sdk_login.ui.AccountAdapter
import com.solrodor.sdk_login.ui.BindDeviceActivity
import com.solrodor.sdk_login.ui.CasLoginActivity
import com.solrodor.sdk_login.ui.ChooseAccountActivity
import com.solrodor.sdk_login.ui.view.SettingsActivity
import com.solrodor.sdk_login.utils.SharedPref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy

/** The CAS login SDK's screens, set up as SfApplication (from the manifest) sets up the SDK, against the
 *  backend stand-in (stubs/backend). */
@RunWith(RobolectricTestRunner::class)
class CasScreensTest {
    /**
     * These are getters, not stored values: each read fetches Robolectric's current application,
     * the backend's current store (which reset() replaces) and the SDK's service.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = BackendServer.store()
    private val service get() = LoginClient.getService(LoginService::class.java)
    /** The host's listener: each call by name with its first argument. */
    private val calls = ArrayList<Pair<String, Any?>>()

    /**
     * Order matters: the backend is bound before reset() seeds a fresh store, and the SDK is
     * initialised last. The bind test later expects the account's device_id to equal the device id
     * passed here.
     */
    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        // One proxy implements both listener interfaces. Object's hashCode, equals and toString
        // get fixed answers. Every other method is recorded by name with its first argument (null
        // when called without arguments) and returns null.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CasLoginUIListener::class.java, CasLoginByFSUIListener::class.java)) { _, m, args ->
            when (m.name) { "hashCode" -> 0; "equals" -> false; "toString" -> "listener"; else -> calls.add(m.name to args?.firstOrNull()).let { null } }
        } as CasLoginUIListener
        service.initForCasLoginUI(CasLoginSdkUIBean.Builder().builderDeviceId("dev-7").builderAccType("EMP")
            .builderService("driver").builderServiceId("driver").build(), listener)
    }

    /**
     * Closes both server sockets after each test; the next start() binds them again.
     */
    @After
    fun stop() = BackendServer.stop()

    /**
     * Returns the first argument of the latest call with that name. The result is null both when
     * the callback never ran and when it ran with a null argument.
     */
    private fun call(name: String) = calls.lastOrNull { it.first == name }?.second
    /**
     * Throws if no view has this id; the assert fails when performClick finds no click listener to
     * run.
     */
    private fun View.click(id: Int) = assertTrue(findViewById<View>(id).performClick())
    /**
     * Runs the tasks already queued on Robolectric's main looper, so that posted UI work takes
     * effect before the asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Opens the login page, types the user and the shared test password, and taps login. Callers
     * wait on calls or next() for the outcome.
     */
    private fun login(user: String): CasLoginActivity {
        val login = Robolectric.buildActivity(CasLoginActivity::class.java).setup().get()
        login.username_edit.setText(user)
        login.password_edit.setText("Driver#2024")
        login.window.decorView.click(R.id.login_btn)
        return login
    }

    /**
     * Peeks while polling so the queue is not consumed, then pops and returns the intent once its
     * head is of type T. If an activity of another type is at the head, the wait keeps polling.
     */
    private inline fun <reified T : Activity> next(): Intent {
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == T::class.java.name }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun passwordLoginPassesTheSlideCaptchaThenSucceeds() {
        // For D1002 the first login attempt fails with NEED_SLIDE, and the captcha page is
        // started.
        login("D1002")
        // CAS asks for the slide check: the SDK's captcha page opens
        val captcha = Robolectric.buildActivity(CaptchaDialogActivity::class.java, next<CaptchaDialogActivity>()).setup().get()
        assertEquals("NEED_SLIDE", (call("onLoginFinishedError") as AppLoginRsBean).status)
        // the page's bridge call when the slider reaches the end
        captcha.setParams("slide-k3x9q2")
        // After the slide passes, the login succeeds with a TGT. The store maps that TGT to the
        // account's phone, and the SDK saves it under LOGIN_TGT.
        waitFor { call("onLoginSuccess") != null }
        val tgt = (call("onLoginSuccess") as AppLoginRsBean).tgt
        assertEquals("13800000002", store.sessions[tgt])
        assertEquals(tgt, SharedPref.getInstance(app).getString("LOGIN_TGT", ""))
        // isFinishing is only checked after the queued main-thread work has run.
        idle()
        assertTrue(captcha.isFinishing)
        // the login's service ticket names its user, who is remembered
        var user: TicketValidateRsBean? = null
        // The reply arrives later, so it is written to a captured var and polled; an error is
        // rethrown from the callback instead of being stored.
        service.ticketValidate("driver", object : HttpReply<TicketValidateRsBean> {
            override fun onFinished(result: TicketValidateRsBean) { user = result }
            override fun onError(e: Exception) { throw e }
        })
        waitFor { user != null }
        assertEquals("D1002", user!!.userName)
        assertEquals("D1002", SharedPref.getInstance(app).getString("TICKET_VALIDATE_USERNAME", ""))
    }

    @Test
    fun aNewDeviceIsBoundByTheSmsCodeToTheHiddenPhoneDigitsThenLoginRunsAgain() {
        val login = login("D1004")
        // For D1004 the login fails with DEVICE_ERROR, and the dialog's OK button leads to the
        // bind page.
        waitFor { call("onLoginFinishedError") != null }
        assertEquals("DEVICE_ERROR", (call("onLoginFinishedError") as AppLoginRsBean).status)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok_btn).performClick()
        val bind = Robolectric.buildActivity(BindDeviceActivity::class.java, next<BindDeviceActivity>()).setup().get()
        // the masked phone from getUserInfo: one box per hidden digit
        val boxes = bind.findViewById<LinearLayout>(R.id.verification_code)
        // The boxes appear only once the user info arrives, so their count is awaited before six
        // digits are typed, one per box.
        waitFor { boxes.childCount == 6 }
        "800000".forEachIndexed { i, c -> (boxes.getChildAt(i) as EditText).setText(c.toString()) }
        // The backend records each SMS by phone in store.smsSent, and the next step reads the code
        // back from there as a user would.
        bind.window.decorView.click(R.id.verify_code_sent_btn)
        waitFor { call("sendBindDeviceMessageSuccess") != null }
        bind.findViewById<EditText>(R.id.verify_code_input).setText(store.smsSent["13800000004"])
        bind.window.decorView.click(R.id.btn_add)
        waitFor { call("onBindDeviceSuccess") != null }
        // Binding writes this SDK's device id onto the account.
        assertEquals("dev-7", store.account("D1004")["device_id"].asString)
        // the login page comes back with loginAuto and logs in from this device now
        val again = next<CasLoginActivity>()
        assertTrue(again.getBooleanExtra("loginAuto", false))
        // The relaunch intent goes to the already open login page through onNewIntent, which logs
        // in again without any typing.
        login.onNewIntent(again)
        waitFor { call("onLoginSuccess") != null }
        assertEquals("13800000004", store.sessions[(call("onLoginSuccess") as AppLoginRsBean).tgt])
    }

    @Test
    fun aBirthDateTypedIntoTheYearMonthAndDayFieldsIsSentForTheFengShengCode() {
        // Built without an intent; only the birth-date fields and their send button are used.
        val bind = Robolectric.buildActivity(BindDeviceActivity::class.java).setup().get()
        // the service the page calls, which keeps the birth date it is asked to send
        val handler = Proxy.getInvocationHandler(service) as LoginInvocationHandler
        // The service is a proxy whose handler forwards calls to target. Swapping target captures
        // the calls without reaching the backend, and finally restores it for later calls.
        val real = handler.target
        val sent = ArrayList<Any?>()
        // Each call is recorded by name with its second argument and returns null.
        handler.target = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LoginService::class.java)) { _, m, args -> sent.add(m.name to args?.get(1)); null }
        try {
            bind.findViewById<EditText>(R.id.yearEdit).setText("1990")
            bind.findViewById<EditText>(R.id.monthEdit).setText("01")
            bind.findViewById<EditText>(R.id.dayEdit).setText("02")
            bind.window.decorView.click(R.id.fengsheng_verify_code_sent_btn)
        } finally {
            handler.target = real
        }
        // The three fields are joined without separators: 1990, 01 and 02 become 19900102. Exactly
        // one call is made.
        assertEquals(listOf("sendFengshengMessage" to "19900102"), sent)
    }

    /** The host's FengSheng entry page, which extends the SDK's callback page. */
    class FengShengEntry : FengShengLoginCallbackActivity()

    @Test
    fun aFengShengReplyBroughtToTheOpenEntryPageIsReported() {
        /**
         * The controller is kept so that a later intent reaches the same open page.
         */
        val entry = Robolectric.buildActivity(FengShengEntry::class.java).setup()
        // the FengSheng app's reply when the user turns the authorisation down
        val reply = Bundle()
        /**
         * BaseResp.toBundle writes the type, error code and text into the extras the callback page
         * reads.
         */
        object : BaseResp() { override fun getType() = 1001; override fun checkArgs() = true }.apply { errorCode = 40302; errStr = "canceled" }.toBundle(reply)
        /**
         * newIntent delivers the extras to the running page, which reports onFSLoginFailed and
         * finishes.
         */
        entry.newIntent(Intent().putExtras(reply))
        assertTrue(call("onFSLoginFailed") != null)
        assertTrue(entry.get().isFinishing)
    }

    @Test
    fun theAccountPickedFromSeveralLogsInAndIsRemembered() {
        // For D1005 the login succeeds directly, and the reply lists two accounts.
        val login = login("D1005")
        waitFor { call("onLoginSuccess") != null }
        val reply = call("onLoginSuccess") as AppLoginRsBean
        assertEquals(listOf("D1005", "D1005B"), reply.accounts.map { it.accountId })
        // The choice page is started from the login page with the login reply.
        ChooseAccountActivity.launchChangeAccountActivity(login, false, 7, reply)
        val choose = Robolectric.buildActivity(ChooseAccountActivity::class.java, next<ChooseAccountActivity>()).setup().visible().get()
        val list = choose.findViewById<RecyclerView>(R.id.recylerview)
        // The list is measured and laid out by hand so that its two rows exist as children before
        // the second row is clicked.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals(2, list.childCount)
        list.getChildAt(1).click(R.id.account_part)
        choose.window.decorView.click(R.id.identity_choice_part)
        // Picks the second row, toggles the identity option and confirms. The page then finishes
        // with LOGIN_RESULT_FINISHED and the chosen login as its result.
        choose.window.decorView.click(R.id.ok_btn)
        waitFor { choose.isFinishing }
        assertEquals(ChooseAccountActivity.LOGIN_RESULT_FINISHED, shadowOf(choose).resultCode)
        val result = shadowOf(choose).resultIntent.getSerializableExtra(ChooseAccountActivity.BUNDLEKEY_LOGIN_RESULT) as AppLoginRsBean
        assertEquals("13800000005", store.sessions[result.tgt])
        assertEquals("D1005B", service.getDefaultAccountId(app))
    }

    @Test
    fun aReusedAccountRowShowsAndSelectsOnlyItsOwnAccount() {
        // Three empty accounts, with only the middle one pre-checked.
        val accounts = List(3) { AppLoginAccountsBean() }.also { it[1].isChecked = true }
        val adapter = AccountAdapter(accounts)
        // One holder is bound in turn to positions 0, 1 and 2, the way a RecyclerView reuses a
        // row.
        val holder = adapter.onCreateViewHolder(LinearLayout(app), 0)
        val box = holder.itemView.findViewById<CheckBox>(R.id.account_check)
        adapter.onBindViewHolder(holder, 0)
        // the row of account 0 is reused for the pre-checked account 1, then for account 2
        adapter.onBindViewHolder(holder, 1)
        assertEquals(accounts[1], adapter.selectedAccount)
        adapter.onBindViewHolder(holder, 2)
        // The reused checkbox must not keep account 1's tick when it shows account 2.
        assertEquals(false, box.isChecked)
    }

    @Test
    fun settingsHandsTheGatewayTokenOnlyToItsOwnPage() {
        val env = "https://cas.carrier.example/settings"
        // The page reads its token and start URL from a Bundle under the extra "bundle".
        val intent = Intent(app, SettingsActivity::class.java).putExtra("bundle", Bundle().apply { putString("token", "gw-1"); putString("settingEnv", env) })
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        // The page creates the WebView and adds it as the first child of web_part.
        val web = settings.findViewById<LinearLayout>(R.id.web_part).getChildAt(0) as WebView
        assertEquals(env, shadowOf(web).lastLoadedUrl)
        web.loadUrl("https://other.example/page")
        // When a page from another host is loaded, the bridge call evaluates no script.
        settings.setHandleAction("")
        assertEquals(null, shadowOf(web).lastEvaluatedJavascript)
        web.loadUrl("$env/account")
        settings.setHandleAction("")
        // Under the settings address, the same call passes the token into the page as a script
        // call.
        assertEquals("getCasLoginToken(\"gw-1\")", shadowOf(web).lastEvaluatedJavascript)
    }

    @Test
    fun changeAccountListsTheTokensAccountsAndLogsInAsTheChosenOne() {
        // The store is given a gateway token for the account's phone, and the SDK a remembered
        // default account.
        store.sessions["gw-5"] = "13800000005"
        SharedPref.getInstance(app).putString(LoginServiceImpl.DEFAULT_ACCOUNT_KEY, "D1005")
        ChangeAccountLoginActivity.launchChangeAccountActivity(Robolectric.buildActivity(Activity::class.java).setup().get(), HttpEnv.SIT, 9, "gw-5")
        val change = Robolectric.buildActivity(ChangeAccountLoginActivity::class.java, next<ChangeAccountLoginActivity>()).setup().visible().get()
        val list = change.findViewById<RecyclerView>(R.id.recylerview)
        // The adapter is set only once the token's accounts arrive, so it is awaited before
        // layout.
        waitFor { list.adapter != null }
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        // The header shows the remembered default account.
        assertEquals("D1005", change.findViewById<TextView>(R.id.phone_num).text.toString())
        list.getChildAt(1).click(R.id.account_part)
        // ticked: the remembered account is forgotten once the switch is done
        change.window.decorView.click(R.id.identity_choice_part)
        change.window.decorView.click(R.id.ok_btn)
        waitFor { change.isFinishing }
        assertEquals(ChangeAccountLoginActivity.LOGIN_RESULT_FINISHED, shadowOf(change).resultCode)
        val result = shadowOf(change).resultIntent.getSerializableExtra(ChangeAccountLoginActivity.BUNDLEKEY_LOGIN_RESULT) as SwitchAccountLoginBean
        // The switch creates a new session in the store for the chosen account's phone.
        assertEquals("13800000005", store.sessions[result.data.tgt])
        assertEquals("", service.getDefaultAccountId(app))
    }

    @Test
    fun forgetPasswordPageReportsThePagesOutcomeToTheHost() {
        // Events are appended in the order the bridge calls reach the listener.
        val events = ArrayList<String>()
        // the SDK's service is a proxy over one LoginServiceImpl, whose listener field the host fills
        ((Proxy.getInvocationHandler(service) as LoginInvocationHandler).target as LoginServiceImpl).forgetPwdListener = object : GatewayTokenExpiredListener {
            override fun onTokenExpired(msg: String) { events.add("expired $msg") }
            override fun onModifyPWDSuccess() { events.add("changed") }
            override fun onModifyPWDFailed() { events.add("failed") }
        }
        val env = "https://cas.carrier.example/forget"
        // Launched with the gateway token and the start URL, which the WebView loads first.
        ForgetPwdActivity.launch(Robolectric.buildActivity(Activity::class.java).setup().get(), "gw-1", env)
        val page = Robolectric.buildActivity(ForgetPwdActivity::class.java, next<ForgetPwdActivity>()).setup().get()
        val web = page.findViewById<LinearLayout>(R.id.web_part).getChildAt(0) as WebView
        assertEquals(env, shadowOf(web).lastLoadedUrl)
        // the page's calls through its "androidService" bridge
        page.tokenBeOverdue("gw-1")
        page.PasswordUpdateSuccess("")
        // The events are compared only after the main looper's queued work has run.
        idle()
        assertEquals(listOf("expired gw-1", "changed"), events)
        // The back control finishes the page.
        page.window.decorView.click(R.id.backpart)
        assertTrue(page.isFinishing)
    }
}
