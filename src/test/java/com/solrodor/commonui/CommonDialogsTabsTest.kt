/*
 * Robolectric tests for commonui's DialogUtils confirm and alert dialogs, the PagerTabLayout tab
 * strip and a FragmentTabAdapter pager. Each test method gets a new class instance, so the
 * activity field is a fresh resumed Activity every time, and the init block starts Uatu2 before
 * any test runs. The dialog test passes listeners that record a name and dismiss, then checks the
 * rendered text and which buttons fired. The tab test clicks a tab and checks both the pager's
 * current item and the page-change events. The fragment test idles the main looper so the pager's
 * fragment transaction can run before it checks isAdded.
 */
package com.solrodor.commonui

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.solrodor.commonui.dialog.DialogUtils
import com.solrodor.commonui.viewpager.FragmentTabAdapter
import com.solrodor.commonui.viewpager.PagerTabLayout
import com.solrodor.commonui.viewpager.TabEntry
import com.solrodor.commonui.viewpager.TabItem
import com.solrodor.commonui.widget.TabCountView
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.Uatu2TestApp
import com.evrario.uatu2.model.init.Uatu2Config
import com.evrario.uatu2.model.init.Uatu2Setting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** commonui's confirm and alert dialogs (DialogUtils, as the screens call them) and its pager tab strip. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Uatu2TestApp::class)
class CommonDialogsTabsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    init {
            // The upload polling interval of 3,600,000 ms is one hour.
            Uatu2.init(Uatu2Config(false, appId = "driver-app", userSecret = "uid-7"), Uatu2Setting(uploadPollingInterval = 3_600_000))
    }

    @Test
    fun confirmAndAlertReportTheirButtons() {
        val clicks = ArrayList<String>()
        // Each listener records its name and dismisses the dialog, and that dismiss is what makes
        // isShowing false after the cancel click.
        val close = { name: String -> DialogInterface.OnClickListener { d, _ -> clicks.add(name); d.dismiss() } }
        // The message carries HTML bold tags, and the assertion below expects them to be rendered
        // rather than shown, leaving "确定删除该任务吗".
        val confirm = DialogUtils.createConfirmDialog(activity, "确定删除<b>该任务</b>吗", "删除", 0, "取消", close("ok"), close("cancel"))
        confirm.show()
        assertEquals("确定删除该任务吗", confirm.findViewById<TextView>(R.id.content).text.toString())
        confirm.findViewById<TextView>(R.id.cancel).performClick()
        assertFalse(confirm.isShowing)
        val alert = DialogUtils.createAlertDialog(activity, "请开启定位", "去设置", 0, close("settings"))
        alert.show()
        assertEquals("去设置", alert.findViewById<TextView>(R.id.ok).text.toString())
        alert.findViewById<TextView>(R.id.ok).performClick()
        // Only "cancel" and "settings" appear, because the confirm dialog's ok button is never
        // clicked.
        assertEquals(listOf("cancel", "settings"), clicks)
    }

    @Test
    fun tappingATabShowsItsPageAndTellsTheListener() {
        val layout = PagerTabLayout(activity)
        activity.setContentView(layout)
        val selected = ArrayList<Int>()
        layout.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) { selected.add(position) }
        })
        layout.setList(listOf(TabEntry(TextView(activity), "今天", 0), TabEntry(TextView(activity), "明天", 0)))
        // The strip's container holds one TabCountView per entry, in the order given to setList.
        val tabs = layout.getmPagerTabs().tabsContainer
        assertEquals(listOf("今天", "明天"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TabCountView).getmTextView().text.toString() })
        // Clicking the second tab moves the pager to page 1, and the listener hears exactly one
        // selection, with no event for the starting page 0.
        tabs.getChildAt(1).performClick()
        assertEquals(1, layout.currentItem)
        assertEquals(listOf(1), selected)
    }

    @Test
    fun aFragmentTabPagerAddsItsPageFragment() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The pager gets a generated id because a fragment transaction adds its page into a
        // container found by that id.
        val pager = ViewPager(host).apply { id = View.generateViewId() }
        host.setContentView(pager)
        val page = Fragment()
        pager.adapter = object : FragmentTabAdapter(host.supportFragmentManager) {
            init { items = listOf(TabItem()) }
            override fun getItem(position: Int) = page
        }
        // Fragment transactions run on the main looper, so page.isAdded only becomes true after
        // idling.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.isAdded)
    }
}
