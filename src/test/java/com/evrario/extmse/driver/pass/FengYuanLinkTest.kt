package com.evrario.extmse.driver.pass

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import app.session.LoginCache
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.MainFragment
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.push.NewMessageService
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
import org.robolectric.annotation.Config

/** The operator's FengYuan link starting the app: no splash ran before it. */
@RunWith(RobolectricTestRunner::class)
// its own sandbox (the extra instrumented package sets it apart): AppInitializer's init, the upgrader's among them,
// is process-wide, and no other test's splash may have run it here
@Config(instrumentedPackages = ["com.evrario.extmse.driver.pass"])
class FengYuanLinkTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = BackendServer.store()

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        LoginCache.clear()
        CacheManager.userInfo = null
        DriverSession.setPolicyAgreed(true)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, NewMessageService::class.java), Messenger(Handler(Looper.getMainLooper())).binder)
    }

    @After
    fun stop() = BackendServer.stop()

    @Test
    fun theFengYuanLinkSignsTheOperatorInAndOpensHome() {
        val link = Uri.parse("extmsedriver://login?source=fengyuan&account=D1002")
        val page = Robolectric.buildActivity(FengYuanLoginActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup().get()
        waitFor { page.isFinishing }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertEquals("operator", DriverSession.getDriverType())
        assertTrue(store.sessions.containsValue("13800000002"))
        // Home's driver calls carry the ticket session: the operator's user info loads and Home shows its tabs
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        waitFor { home.supportFragmentManager.fragments.any { it is MainFragment } }
        assertEquals("Li Na", CacheManager.userInfo!!.driverName)

        // a link from elsewhere signs nobody in
        LoginCache.clear()
        val other = Robolectric.buildActivity(FengYuanLoginActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("extmsedriver://login?source=mail&account=D1002"))).setup().get()
        assertTrue(other.isFinishing)
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(false, DriverSession.isLoggedIn())
    }
}
