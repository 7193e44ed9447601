package com.evrario.extmse.driver

import android.app.Activity
import android.content.ComponentName
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.session.LoginCache
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.RunningTaskListFragment
import com.evrario.extmse.driver.pass.DriverSession
import com.evrario.extmse.driver.push.NewMessageService
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Test support: the app started by a signed-in driver, from the splash to Home, where the jobs' screens open. */
object HomeStart {
    /** The Home that [open] showed in this test, destroyed by [close]. */
    private var shown: ActivityController<HomeActivity>? = null

    /** Signs [phone] in on the backend stand-in, loads the user info as the login does, routes the splash and shows Home once
     *  its running list has loaded. */
    fun open(phone: String = "13800000001"): HomeActivity {
        val app = RuntimeEnvironment.getApplication()
        // what earlier tests left running (pollers, answers still on their way) ends before this driver signs in:
        // a late logged-out answer would otherwise log the new session out
        DriverSession.logout(false)
        val until = System.currentTimeMillis() + 500
        while (System.currentTimeMillis() < until) {
            // a frame that an earlier test's window scheduled before the looper was reset fails once on its stale barrier
            runCatching { shadowOf(Looper.getMainLooper()).idle() }
            Thread.sleep(20)
        }
        while (shadowOf(app).nextStartedActivity != null) Unit
        // the screens of earlier tests (never destroyed) leave the event bus, so they don't answer this test's events
        val bus = EventBus.getDefault()
        (EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }.get(bus) as Map<*, *>).keys
            .filter { it is Fragment || it is Activity }.forEach { bus.unregister(it) }
        val store = BackendServer.store()
        DriverSession.setPolicyAgreed(true)
        val stoken = store.signIn(phone)
        LoginCache.stokenValue = stoken
        LoginCache.ussValue = store.uss[stoken]!!
        var loaded = false
        CacheManager.loadUserInfo { loaded = true }
        waitFor { loaded }
        // Home binds the message service, as a device would hand it over
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, NewMessageService::class.java), Messenger(Handler(Looper.getMainLooper())).binder)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(app).nextStartedActivity).setup().also { shown = it }.get()
        // the first page (all) lists the driver's waybills once its answer is in (a courier's Home opens on the collect/send tab instead)
        val list = home.fragments().filterIsInstance<RunningTaskListFragment>().firstOrNull()?.requireView()?.findViewById<RecyclerView>(ViewIds.runningTaskRv)
        if (list != null) waitFor { list.adapter!!.getItemViewType(0) == 1 }
        return home
    }

    /** Closes the Home that [open] showed, as the driver leaving the app: its pages end their work (a pay page its polling,
     *  whose id a later pay page would otherwise find taken). */
    fun close() {
        shown?.pause()?.stop()?.destroy()
        shown = null
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the polling's relay services that the app started (com.solrodor.polling), as the device would. */
    fun runPolling() {
        val app = RuntimeEnvironment.getApplication()
        // the first tick comes one interval (30 s) after the start
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30))
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            val cls = Class.forName(intent.component!!.className)
            @Suppress("UNCHECKED_CAST")
            if (cls.name.startsWith("com.solrodor.polling.")) Robolectric.buildService(cls as Class<android.app.Service>, intent).create().startCommand(0, 1)
        }
    }

    /** Every fragment shown in [this] activity, nested ones included. */
    fun HomeActivity.fragments(): List<Fragment> = supportFragmentManager.fragments.flatMap { it.withChildren() }

    fun Fragment.withChildren(): List<Fragment> = listOf(this) + childFragmentManager.fragments.flatMap { it.withChildren() }
}
