/*
 * Tests the frequently used email page reached from the user centre: adding, rejecting and
 * deleting addresses, and saving the list on leaving. Both tests open the home screen, pick the
 * last tab and wait for the profile reload. They lay out the user-centre menu so its rows exist,
 * then click the row found by its text. The first test reads the saved list back from the backend
 * store and the reloaded profile in CacheManager. The second checks that deleting by position
 * removes the right row.
 */
package com.evrario.extmse.driver.email

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.HomeStart
import com.evrario.extmse.driver.HomeStart.fragments
import com.evrario.extmse.driver.MainFragment
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.usercenter.UserCenterFragment
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FrequentlyUsedEmailTest {
    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
    }

    @After
    fun stop() = BackendServer.stop()

    /**
     * Runs every task queued on the paused main looper, so clicks and the work they post finish
     * before the next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Searches depth-first for the first TextView whose text equals text exactly. The lazy
     * sequence stops at the first match.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
        else -> null
    }

    @Test
    fun addressesAddedAndDeletedFromTheUserCentreAreSavedWhenLeaving() {
        val home = HomeStart.open()
        val loaded = CacheManager.userInfo
        val tabs = home.fragments().filterIsInstance<MainFragment>().single().requireView().findViewById<TabLayout>(R.id.tab_layout)
        // Selecting the last tab shows the user centre.
        tabs.getTabAt(tabs.tabCount - 1)!!.select()
        idle()
        // the user centre reloads the profile as it shows; the contacts page opens once that is in
        waitFor { CacheManager.userInfo !== loaded }
        val menu = home.fragments().filterIsInstance<UserCenterFragment>().single().requireView().findViewById<RecyclerView>(R.id.recycler_view_usercenter)
        // The RecyclerView creates row views only once it is measured and laid out. The 4000 px
        // height leaves room for the menu's rows so the text search can find them.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        menu.layout(0, 0, 1080, 4000)
        // The click goes to the text's parent, the row that holds the listener. assertTrue fails
        // if performClick found no listener.
        assertTrue((menu.withText("常用联系人")!!.parent as View).performClick())
        idle()
        val page = home.fragments().filterIsInstance<FrequentlyUsedEmailFragment>().single()
        val view = page.requireView()
        val list = view.findViewById<RecyclerView>(R.id.emailRv)
        fun add(text: String) {
            view.findViewById<EditText>(R.id.inputEt).setText(text)
            view.findViewById<View>(R.id.addTv).performClick()
            idle()
        }
        add("a@example.com")
        add("b@example.com")
        add("a@example.com")
        add("not-an-address")
        assertEquals(2, list.adapter!!.itemCount)

        // The newest address is on top; its delete button removes it.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(ViewIds.deleteIv).performClick()
        idle()
        assertEquals(1, list.adapter!!.itemCount)

        // leaving saves the list; back on the user centre the profile, reloaded, holds it
        view.findViewById<View>(R.id.backIv).performClick()
        waitFor { home.fragments().none { it is FrequentlyUsedEmailFragment } }
        // The backend store's account 13800000001 holds the saved list as a JSON array, read back
        // here as strings.
        assertEquals(listOf("a@example.com"), BackendServer.store().account("13800000001").getAsJsonArray("contact_email_list").map { it.asString })
        // The profile reloads after the page is left, so the cached copy matches only after a
        // wait.
        waitFor { CacheManager.userInfo?.contactEmailList == listOf("a@example.com") }
    }

    @Test
    fun deletingTheOlderOfTwoAddedAddressesRemovesThatOne() {
        val home = HomeStart.open()
        val loaded = CacheManager.userInfo
        val tabs = home.fragments().filterIsInstance<MainFragment>().single().requireView().findViewById<TabLayout>(R.id.tab_layout)
        tabs.getTabAt(tabs.tabCount - 1)!!.select()
        idle()
        waitFor { CacheManager.userInfo !== loaded }
        val menu = home.fragments().filterIsInstance<UserCenterFragment>().single().requireView().findViewById<RecyclerView>(R.id.recycler_view_usercenter)
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        menu.layout(0, 0, 1080, 4000)
        assertTrue((menu.withText("常用联系人")!!.parent as View).performClick())
        idle()
        val view = home.fragments().filterIsInstance<FrequentlyUsedEmailFragment>().single().requireView()
        val list = view.findViewById<RecyclerView>(R.id.emailRv)
        for (text in listOf("a@example.com", "b@example.com")) {
            view.findViewById<EditText>(R.id.inputEt).setText(text)
            view.findViewById<View>(R.id.addTv).performClick()
            idle()
        }

        // the older address sits below the newer one; its delete button removes it, not the newer
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(ViewIds.deleteIv).performClick()
        idle()
        // Lays the list out again so the holder at position 0 shows the adapter after the removal.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("b@example.com", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(ViewIds.emailEt).text.toString())
    }
}
