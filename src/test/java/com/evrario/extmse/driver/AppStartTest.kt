/*
 * Robolectric tests of the app's start against BackendServer. They cover the splash's routing when
 * signed out, when signed in and when brought to front; the privacy consent dialog on agree, on
 * decline and after the activity is recreated; and the SMS and password logins that end on Home.
 * start() runs before every test and stop() after it. Because the session objects outlive each
 * application, start() also clears them and hands the bind service a binder. The tests build each
 * next activity from the intents shadowOf(app) records, click views, and either idle the main
 * looper or use waitFor when the answer comes on another thread.
 */
package com.evrario.extmse.driver

import android.content.Intent
import android.os.Looper
import android.webkit.CookieManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.session.LoginCache
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.HomeStart.fragments
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.home.policy.PolicyDialogFactory
import com.evrario.extmse.driver.home.policy.PrivacyPolicyDialog
import com.evrario.extmse.driver.home.tasklist.TaskListFragment
import com.google.android.material.tabs.TabLayout
import com.evrario.extmse.driver.pass.DriverSession
import com.evrario.extmse.driver.pass.PassLoginFragment
import com.evrario.extmse.driver.pass.RegistNameActivity
import com.evrario.extmse.driver.pass.SFPassLoginActivity
import com.evrario.extmse.driver.push.NewMessageService
import com.evrario.pass.ui.login.LoginSmsFragment
import com.evrario.pass.ui.PassNavigationFragment
import com.solrodor.ghostinmatrix.lib_android_shadow.ShadowHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's start: SfApplication from the manifest, then SplashActivity's routing, the privacy consent and
 *  the login page, against the backend stand-in (stubs/backend). */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * A getter, not a stored value, so every read gets the running test's application; the cast
     * fails if another application class is configured.
     */
    private val app get() = RuntimeEnvironment.getApplication() as SfApplication
    /**
     * Read anew on each use, so it always returns the store of the server that start() has just
     * reset.
     */
    private val store get() = BackendServer.store()

    @Before
    fun start() {
        BackendServer.start()
        // Resets the store, so each test sees the store's starting data rather than what an
        // earlier test left there.
        BackendServer.reset()
        // the session objects outlive each test's application: start every test signed out, without consent
        LoginCache.clear()
        CacheManager.userInfo = null
        DriverSession.setPolicyAgreed(false)
        // Home binds the message service, as a device would hand it over
        shadowOf(app).setComponentNameAndServiceForBindService(android.content.ComponentName(app, NewMessageService::class.java),
                android.os.Messenger(android.os.Handler(Looper.getMainLooper())).binder)
    }

    @After
    fun stop() = BackendServer.stop()


    /**
     * The default intent carries no flags; setup() runs create through resume, so the splash has
     * already routed when this returns.
     */
    private fun splash(intent: Intent = Intent(app, SplashActivity::class.java)) =
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()

    @Test
    fun firstStartOpensTheLoginPageWhoseConsentDialogStartsTheAppOnAgree() {
        // With no consent and no session, the splash finishes and asks only for
        // SFPassLoginActivity.
        val splash = splash()
        assertTrue(splash.isFinishing)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(SFPassLoginActivity::class.java.name, next.component!!.className)

        val login = Robolectric.buildActivity(SFPassLoginActivity::class.java, next).setup().get()
        val page = login.supportFragmentManager.fragments.filterIsInstance<PassLoginFragment>().single()
        // onSupportVisible is called by hand; the test expects the consent dialog, the only
        // DialogFragment, to be there after the looper runs.
        page.onSupportVisible()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = login.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        // performClick returns true only if a click listener ran, so this also proves that agree
        // has a handler.
        assertTrue(dialog.requireDialog().findViewById<TextView>(R.id.agreeTv).performClick())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, DriverSession.getPolicyAgreed())
        // the agreement ran the app's init: the message service is registered and started
        assertEquals(NewMessageService::class.java, ShadowHelper.serviceClass)
        // nextStartedService returns the next recorded service intent and null when there are none
        // left, which ends the sequence. started therefore lists every service started so far and
        // is printed if the check fails.
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()
        assertTrue(started.toString(), NewMessageService::class.java.name in started)
    }

    @Test
    fun decliningTheConsentClosesTheApp() {
        splash()
        val login = Robolectric.buildActivity(SFPassLoginActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        login.supportFragmentManager.fragments.filterIsInstance<PassLoginFragment>().single().onSupportVisible()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = login.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        // the app ends its process: catch the exit instead
        val exits = ArrayList<Int>()
        // The manager lets every permission through, so the test goes on. For exit it records the
        // status and throws, so the JVM keeps running.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkExit(status: Int) {
                exits.add(status)
                throw SecurityException("exit")
            }
        })
        // The thrown SecurityException ends the click early and is swallowed. finally removes the
        // manager, so later tests run without it.
        try {
            dialog.requireDialog().findViewById<TextView>(R.id.denyTv).performClick()
        } catch (e: SecurityException) {
        } finally {
            System.setSecurityManager(null)
        }
        // Exactly one exit is expected, with status 0; the login page is finishing, and consent is
        // still false.
        assertEquals(listOf(0), exits)
        assertTrue(login.isFinishing)
        assertEquals(false, DriverSession.getPolicyAgreed())
    }

    @Test
    fun aConsentDialogRestoredByTheSystemIsRemovedNotLeftWithoutItsActions() {
        // The controller is kept, not just its activity, so that recreate() can rebuild the
        // screen.
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        PolicyDialogFactory.newBuilder(screen.get()).setTitle("policy").setAgreeCallback { it.dismiss() }.build().showSafely()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.get().supportFragmentManager.fragments.any { it is PrivacyPolicyDialog })
        // rotated: the restored copy has no text and no actions, and it can't be cancelled
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // After recreate, get() returns the new activity, and its fragment manager must hold no
        // PrivacyPolicyDialog.
        assertTrue(screen.get().supportFragmentManager.fragments.none { it is PrivacyPolicyDialog })
    }

    @Test
    fun aSignedInDriverWithCachedUserInfoGoesHomeWithTheSessionCookies() {
        DriverSession.setPolicyAgreed(true)
        // signIn makes a session for this phone and returns its stoken; the uss for that stoken
        // comes from the same store, so the cached session matches the server's.
        val stoken = store.signIn("13800000001")
        LoginCache.stokenValue = stoken
        LoginCache.ussValue = store.uss[stoken]!!
        var loaded = false
        // loadUserInfo answers off the main thread, so waitFor keeps idling the main looper until
        // the callback has set loaded.
        CacheManager.loadUserInfo { loaded = true }
        waitFor { loaded }
        assertEquals("Wang Lei", CacheManager.userInfo!!.driverName)

        assertTrue(splash().isFinishing)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        // getCookie returns all cookies for the host as one string, so contains checks that the
        // splash wrote STOKEN with this session's value.
        val cookies = CookieManager.getInstance().getCookie("driver-app.example")
        assertTrue(cookies, cookies.contains("STOKEN=$stoken"))

        // Home shows MainFragment's tabs; this driver has no collect/send tab, so the task list comes first and shows
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val main = home.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
        val tabs = main.requireView().findViewById<TabLayout>(R.id.tab_layout)
        // Each tab title is read from its custom view and compared with resource strings, so the
        // check does not depend on the locale.
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.home_tab_text).text.toString() }
        assertEquals(listOf(app.getString(R.string.task_list), app.getString(R.string.personal_center)), titles)
        assertTrue(main.childFragmentManager.fragments.filterIsInstance<TaskListFragment>().single().isVisible)
        // and the running list shows the driver's tasks from the backend
        val running = home.fragments().filterIsInstance<com.evrario.extmse.driver.home.tasklist.deliveringtasklist.RunningTaskListFragment>().first()
        val rv = running.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(ViewIds.runningTaskRv)
        // The list fills from the server off the main thread, so waitFor retries until the
        // adapter's first position reports view type 1.
        waitFor { rv.adapter!!.getItemViewType(0) == 1 }
    }

    @Test
    fun aSplashBroughtToFrontFinishesWithoutRouting() {
        // The system sets FLAG_ACTIVITY_BROUGHT_TO_FRONT when a launch brings an existing task
        // forward; the splash must finish and start nothing.
        val intent = Intent(app, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        assertTrue(splash(intent).isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /** From the splash, the driver entry's SMS login of [phone] (the code the server sent); returns the login page once it finishes. */
    private fun driverSmsLogin(phone: String): SFPassLoginActivity {
        // Consent is stored first, so no consent dialog stands over the page.
        DriverSession.setPolicyAgreed(true)
        // the splash runs the app's init and, signed out, opens the login page
        val login = Robolectric.buildActivity(SFPassLoginActivity::class.java, shadowOf(app).also { splash() }.nextStartedActivity).setup().get()
        val page = login.supportFragmentManager.fragments.filterIsInstance<PassLoginFragment>().single()
        // The driver entry must have a click handler, and after it runs the stored driver type
        // must be "driver".
        assertTrue(page.requireView().findViewById<android.view.View>(ViewIds.driverIv).performClick())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("driver", DriverSession.getDriverType())
        val nav = login.supportFragmentManager.fragments.filterIsInstance<PassNavigationFragment>().single()
        // The SMS page sits two fragment levels below the navigation fragment; sms() finds it
        // again on every use instead of holding a view.
        fun sms() = nav.childFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<LoginSmsFragment>().single().requireView()
        sms().findViewById<android.widget.EditText>(com.evrario.pass.ui.ResourceIds.edt_phone).setText(phone)
        sms().findViewById<android.view.View>(com.evrario.pass.ui.ResourceIds.btn_send_sms).performClick()
        // The send answers on another thread; smsSent holds the code the server sent to each
        // phone, and that code is typed in next.
        waitFor { store.smsSent[phone] != null }
        sms().findViewById<android.widget.EditText>(com.evrario.pass.ui.ResourceIds.edt_sms_code).setText(store.smsSent[phone])
        sms().findViewById<android.view.View>(com.evrario.pass.ui.ResourceIds.smsPrivacySelectIv).performClick()
        sms().findViewById<android.view.View>(com.evrario.pass.ui.ResourceIds.btn_login).performClick()
        // The login page finishing is the sign that the login has finished, so it is what the
        // helper waits for.
        waitFor { login.isFinishing }
        return login
    }

    @Test
    fun theDriverEntryRunsTheSmsLoginAndOpensHome() {
        driverSmsLogin("13800000001")
        assertEquals("com.evrario.extmse.driver.HomeActivity", shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(CookieManager.getInstance().getCookie("driver-app.example").contains("DRIVER_TYPE=driver"))
    }

    @Test
    fun aNewPhoneSignedInBySmsIsSentFromHomeToRegistration() {
        // The test expects this phone to need registration: Home then starts RegistNameActivity
        // and never adds MainFragment.
        driverSmsLogin("13700000000")
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        var next: Intent? = null
        waitFor {
            // Other activities may be started first, so each pass takes recorded intents until one
            // is RegistNameActivity. next is kept once found, because taking an intent removes it.
            next = next ?: generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == RegistNameActivity::class.java.name }
            next != null
        }
        assertTrue(home.supportFragmentManager.fragments.none { it is MainFragment })
    }

    @Test
    fun aCasLoginOnANewDeviceChecksAnSmsCodeThenLogsInWithTheServiceTicket() {
        DriverSession.setPolicyAgreed(true)
        // the splash runs the app's init and, signed out, opens the login page
        val login = Robolectric.buildActivity(SFPassLoginActivity::class.java, shadowOf(app).also { splash() }.nextStartedActivity).setup().get()
        val page = login.supportFragmentManager.fragments.filterIsInstance<PassLoginFragment>().single()
        assertTrue(page.requireView().findViewById<android.view.View>(ViewIds.driverIv).performClick())
        shadowOf(Looper.getMainLooper()).idle()
        val nav = login.supportFragmentManager.fragments.filterIsInstance<PassNavigationFragment>().single()
        val root = nav.childFragmentManager.fragments.single()
        // btn_switch moves from the SMS page to the password page, which then is the only child of
        // root that isn't hidden.
        root.childFragmentManager.fragments.filterIsInstance<LoginSmsFragment>().single().requireView().findViewById<android.view.View>(com.evrario.pass.ui.ResourceIds.btn_switch).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val pwd = root.childFragmentManager.fragments.single { !it.isHidden }.requireView()
        fun android.view.View.type(id: Int, text: String) = findViewById<android.widget.EditText>(id).setText(text)
        fun android.view.View.click(id: Int) = assertTrue(findViewById<android.view.View>(id).performClick())
        pwd.click(com.evrario.pass.ui.ResourceIds.shunfengLoginTitleLl)
        pwd.type(com.evrario.pass.ui.ResourceIds.shunfengUserNameEt, "D1004")
        // The password field is a PasswordEditor, so the text goes into its inner editor.
        pwd.findViewById<com.evrario.pass.ui.view.PasswordEditor>(com.evrario.pass.ui.ResourceIds.shunfengPwdEt).editor.setText("Driver#2024")
        pwd.click(com.evrario.pass.ui.ResourceIds.pwdPrivacySelectIv)
        pwd.click(com.evrario.pass.ui.ResourceIds.btn_login)
        // the new device: CAS asks for an SMS check first
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The SMS check page is the last fragment in the navigation fragment's children.
        val verify = nav.childFragmentManager.fragments.last().requireView()
        // The phone is read from the store's account data, so the checks follow whatever phone the
        // store holds for D1004.
        val phone = store.account("D1004")["phone"].asString
        // no code seeded for this account: the send makes one
        store.account("D1004").remove("sms_code")
        // The page shows only the phone's last three digits; waiting for them shows it has loaded
        // this account.
        waitFor { verify.findViewById<TextView>(com.evrario.pass.ui.ResourceIds.endPhoneTv).text.toString() == phone.takeLast(3) }
        // substring(2, 8) takes characters 2 to 7; for 13812345678 that is 812345.
        verify.type(com.evrario.pass.ui.ResourceIds.inputPhoneEt, phone.substring(2, 8))
        verify.click(com.evrario.pass.ui.ResourceIds.btn_send_sms)
        waitFor { store.smsSent[phone] != null }
        // a wrong code is refused
        verify.type(com.evrario.pass.ui.ResourceIds.et_captcha, "000000")
        verify.click(com.evrario.pass.ui.ResourceIds.btn_login)
        // The error text must equal the resource string, which tells this refusal apart from any
        // other message.
        waitFor { verify.findViewById<TextView>(com.evrario.pass.ui.ResourceIds.txt_error).text.toString() == app.getString(com.evrario.pass.ui.R.string.verification_code_error) }
        verify.type(com.evrario.pass.ui.ResourceIds.et_captcha, store.smsSent[phone]!!)
        verify.click(com.evrario.pass.ui.ResourceIds.btn_login)
        waitFor { login.isFinishing }
        // The stoken now in LoginCache must map to the account's phone in the store's sessions, so
        // the ticket login signed in D1004.
        assertEquals(phone, store.sessions[LoginCache.stokenValue])
        assertEquals("com.evrario.extmse.driver.HomeActivity", shadowOf(app).nextStartedActivity.component!!.className)
    }
}
