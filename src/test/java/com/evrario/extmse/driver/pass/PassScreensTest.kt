/*
 * Runs the pass screens under Robolectric against the in-process backend. Each test starts signed
 * out with no cached user, and a SplashActivity run sets up the app-wide state that later screens
 * rely on. signIn then writes a session from the store into LoginCache by hand. The first test
 * follows Home to registration for an account with no driver yet, commits a name and a supplier,
 * confirms the dialog and waits for Home to show its tabs. The second changes the password and
 * checks that the login page opens and the store holds the new password's MD5.
 */
package com.evrario.extmse.driver.pass

import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.session.LoginCache
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.MainFragment
import com.evrario.extmse.driver.SplashActivity
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.push.NewMessageService
import com.evrario.lib_ui_view_menulayout.MenuLayout
import com.evrario.pass.ui.PassNavigationFragment
import com.evrario.pass.ui.ResourceIds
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

/** The pass screens the start leads to: a new driver's registration and the password change (the FengYuan link: FengYuanLinkTest). */
@RunWith(RobolectricTestRunner::class)
class PassScreensTest {
    /**
     * Getters, so each use reads the application and store as they are after the set-up steps.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = BackendServer.store()

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        // The session and the cached user info are cleared, so nothing left over from an earlier
        // test signs the driver in.
        LoginCache.clear()
        CacheManager.userInfo = null
        DriverSession.setPolicyAgreed(true)
        // A bind to NewMessageService is answered with a Messenger bound to the main looper, so
        // screens that bind to it get a connection under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, NewMessageService::class.java), Messenger(Handler(Looper.getMainLooper())).binder)
        // the app was started once: the splash ran its init (and, signed out, opened the login page)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash's own starts are discarded, so later calls to nextStartedActivity see only
        // what the test itself triggers.
        shadowOf(app).clearNextStartedActivities()
    }

    @After
    fun stop() = BackendServer.stop()

    /**
     * Signs the phone in on the server and writes the resulting stoken, and the uss the store
     * keeps for it, into LoginCache.
     */
    private fun signIn(phone: String) {
        val stoken = store.signIn(phone)
        // the keys too, as a pass sign-in stores them (no earlier sign-in of this sandbox left them)
        LoginCache.ussKey = "USS"
        // The !! fails at once if the store kept no uss for this stoken.
        LoginCache.ussValue = store.uss[stoken]!!
        LoginCache.stokenKey = "STOKEN"
        LoginCache.stokenValue = stoken
    }

    /** Taps the confirm button of the dialog [activity] shows last. */
    private fun confirm(activity: FragmentActivity) {
        // Idles first so the dialog is attached, then idles again after the tap so its result runs
        // before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle()
        // The last DialogFragment is taken as the one showing most recently.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        val menu = dialog.requireDialog().window!!.decorView.findViewById<MenuLayout>(com.evrario.lib.nxdesign.R.id.menulayout)
        // The last child of the dialog's MenuLayout is taken as the confirm button.
        menu.getChildAt(menu.childCount - 1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun homeSendsANewDriverToRegistrationWhichAddsTheDriverAndShowsHome() {
        // The driver type is set before Home opens, because it is read when Home decides what to
        // show.
        DriverSession.setDriverType("driver")
        signIn("13800000007")
        // the login opens Home; this account has no driver yet
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
        var next: Intent? = null
        // Home can start other activities before registration, so the queue is drained until the
        // registration intent turns up. Once found, next keeps it across later polls.
        waitFor {
            next = next ?: generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == RegistNameActivity::class.java.name }
            next != null
        }

        val regist = Robolectric.buildActivity(RegistNameActivity::class.java, next).setup().get()
        // Commit stays disabled while the name and supplier fields are empty.
        assertFalse(regist.findViewById<android.view.View>(ViewIds.commitTv).isEnabled)
        regist.findViewById<EditText>(ViewIds.nameEt).setText("Qian Hao")
        regist.findViewById<EditText>(ViewIds.supplierEt).setText("SUP002")
        // performClick returns true only if a click listener ran.
        assertTrue(regist.findViewById<android.view.View>(ViewIds.commitTv).performClick())
        // the supplier is checked first and shown for confirmation
        waitFor { regist.supportFragmentManager.fragments.any { it is DialogFragment } }
        // The supplier confirmation dialog must be accepted before the registration is sent.
        confirm(regist)
        waitFor { regist.isFinishing }
        // The server's account now holds the name and exactly one supplier code.
        val me = store.account("13800000007")
        assertEquals("Qian Hao", me["driver_name"].asString)
        assertEquals("SUP002", me["supplier_codes"].asJsonArray.single().asString)
        // the registration's event makes Home check again: now it loads the user info and shows its tabs
        waitFor { home.supportFragmentManager.fragments.any { it is MainFragment } }
        assertEquals("Qian Hao", CacheManager.userInfo!!.driverName)
    }

    @Test
    fun changingThePasswordSetsTheNewOneAndSignsTheDriverOut() {
        signIn("13800000001")
        // The password form lives two fragments deep: the single child of the
        // PassNavigationFragment.
        val page = Robolectric.buildActivity(ModifyPwdActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val form = page.supportFragmentManager.fragments.filterIsInstance<PassNavigationFragment>().single()
                .childFragmentManager.fragments.single().requireView()
        // The old password must match the seeded account; the new password and its confirmation
        // must be equal.
        form.findViewById<EditText>(ResourceIds.et_old_pwd).setText("Driver#2024")
        form.findViewById<EditText>(ResourceIds.et_new_pwd).setText("Driver#2025")
        form.findViewById<EditText>(ResourceIds.et_confirm_new_pwd).setText("Driver#2025")
        assertTrue(form.findViewById<android.view.View>(ResourceIds.btn_modify).performClick())
        var login = false
        // any() drains started activities until the login page is found, and login stays true once
        // it has been seen.
        waitFor {
            login = login || generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == SFPassLoginActivity::class.java.name }
            login
        }
        // The expected value is the lowercase hex MD5 of the new password. The stored value is
        // lowercased before the comparison, so the case of the stored hex does not matter.
        val md5 = java.security.MessageDigest.getInstance("MD5").digest("Driver#2025".toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(md5, store.account("13800000001")["password_md5"].asString.lowercase())
    }
}
