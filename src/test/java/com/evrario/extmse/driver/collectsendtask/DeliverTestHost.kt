package com.evrario.extmse.driver.collectsendtask

import android.os.Looper
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import android.widget.FrameLayout
import app.session.LoginCache
import backend.BackendServer
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.util.AppInitializer
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.base.BaseFragment
import com.google.gson.JsonObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** Runs the delivery screens in an activity of the app, signed in as the seeded driver against the backend stand-in. */
object DeliverTestHost {
    const val PHONE = "13800000001"
    val store get() = BackendServer.store()

    /** An empty page to start others from. */
    class Host : BaseFragment()

    private var started = false

    fun signIn() {
        // The app's own start-up work after the privacy consent (statistics, logs, map, push).
        if (!started) AppInitializer.init(SfApplication.instance)
        started = true
        // The scan beeps (raw sounds) play through Robolectric's media player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        BackendServer.start()
        BackendServer.reset()
        LoginCache.stokenValue = store.signIn(PHONE)
        LoginCache.ussValue = PHONE
    }

    fun task(id: String): JsonObject = store.find("collect_tasks", "task_id", id)

    fun show(fragment: BaseFragment): BaseActivity {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.rootcontainerFl })
        activity.loadRootFragment(R.id.rootcontainerFl, fragment)
        idle()
        return activity
    }

    /** Runs what the main looper has due, moving its clock on so that delayed work (debounced input) comes due too. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /** Runs the main looper until [done] holds, while the request tasks run on their pool. */
    fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < until) {
            idle()
            Thread.sleep(20)
        }
        idle()
        assertTrue("timed out", done())
    }

    fun <T : View> BaseFragment.view(id: Int): T = requireView().findViewById(id)

    /** The RecyclerView inside a list view (NXRecyclerView wraps one). */
    fun rows(root: View): RecyclerView = if (root is RecyclerView) root else
        (0 until (root as ViewGroup).childCount).asSequence().map { root.getChildAt(it) }.filterIsInstance<ViewGroup>()
            .mapNotNull { runCatching { rows(it) }.getOrNull() }.first()
}
