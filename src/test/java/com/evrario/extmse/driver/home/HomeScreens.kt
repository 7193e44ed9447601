package com.evrario.extmse.driver.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.session.LoginCache
import backend.BackendServer
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.HomeStart.fragments
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.home.tasklist.TaskListFragment
import com.evrario.lib_android_uatu.Uatu
import com.evrario.lib_android_uatu.UatuConfig
import com.evrario.lib_android_uatu.model.Env
import me.yokeyword.fragmentation.ISupportFragment
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test support of the home screens: a signed-in driver on the backend stand-in, a host activity for the screens, and the main looper run until a condition holds. */
object HomeScreens {
    /** The app as it runs once the driver agreed to the policy (its click logger set up) and logged in as [phone]. */
    fun signIn(phone: String = "13800000001") {
        Uatu.init(RuntimeEnvironment.getApplication(), UatuConfig(project_name = "extmsedriver", ipaddress = "", passuid = "", app_name = "driver",
            envType = Env.DEV, environmentUrl = "https://log.example", uploadTriggerInterval = 3_600_000))
        LoginCache.stokenValue = BackendServer.store().signIn(phone)
        LoginCache.ussValue = phone
    }

    /** A started [BaseActivity]; not resumed, as its resume reports to the Baidu stats SDK, whose old bytecode doesn't verify under Robolectric. */
    fun host(): BaseActivity = started(BaseActivity::class.java)

    private fun <A : android.app.Activity> started(type: Class<A>): A =
        Robolectric.buildActivity(type).create().start().postCreate(null).get().also { idle() }

    fun <T : ISupportFragment> BaseActivity.show(fragment: T): T {
        loadRootFragment(android.R.id.content, fragment)
        idle()
        return fragment
    }

    inline fun <reified T : Fragment> BaseActivity.top(): T = supportFragmentManager.fragments.filterIsInstance<T>().last()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < until) {
            idle()
            Thread.sleep(20)
        }
        idle()
        assertTrue("timed out", done())
    }

    fun View.click(id: Int) {
        assertTrue(findViewById<View>(id).performClick())
        idle()
    }

    /** Taps the entry [label] of the task list's menu on [home]: the batch screens open from there. */
    fun taskListMenu(home: HomeActivity, label: Int) {
        val list = home.fragments().filterIsInstance<TaskListFragment>().single()
        list.requireView().click(R.id.taskListMoreIv)
        var item = withText(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, list.getString(label))!!
        while (!item.hasOnClickListeners()) item = item.parent as View
        assertTrue(item.performClick())
        idle()
    }

    fun withText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { withText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Lays the list out and taps its row at [position]. */
    fun RecyclerView.clickRow(position: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        assertTrue(findViewHolderForAdapterPosition(position)!!.itemView.performClick())
        idle()
    }
}
