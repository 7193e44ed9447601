/*
 * Opens Home for a signed-in driver, moves to the last tab, finds the guide row in the user
 * centre's menu by its label and clicks it, then builds WebActivity from the intent that click
 * started and checks the URL its WebView loaded. tree flattens a view hierarchy so views are found
 * by type or text rather than by id.
 */
package com.evrario.extmse.driver.base

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.session.LoginCache
import backend.BackendServer
import com.evrario.extmse.driver.HomeStart
import com.evrario.extmse.driver.HomeStart.fragments
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.usercenter.UserCenterFragment
import com.google.android.material.tabs.TabLayout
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

/** The web page: the user centre's guide entry opens the driver's guide URL in WebActivity. */
@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // Each test starts from the same reset backend data, with no login or user info cached, so
        // HomeStart.open loads both afresh.
        BackendServer.start()
        BackendServer.reset()
        LoginCache.clear()
        CacheManager.userInfo = null
    }

    @After
    fun stop() = BackendServer.stop()

    /**
     * Yields the view itself, then each child's subtree in child order; a leaf yields only itself,
     * and the lazy sequence lets first stop at the first match.
     */
    private fun View.tree(): Sequence<View> = sequenceOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).tree() } } ?: emptySequence())

    @Test
    fun theGuideEntryOpensTheGuidePage() {
        val home = HomeStart.open()
        val tabs = home.findViewById<TabLayout>(R.id.tab_layout)
        tabs.getTabAt(tabs.tabCount - 1)!!.select()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val centre = home.fragments().filterIsInstance<UserCenterFragment>().single().requireView()
        val menu = centre.tree().filterIsInstance<RecyclerView>().first { it.adapter is com.evrario.extmse.driver.usercenter.UserCenterAdapter }
        // A RecyclerView creates its rows only when laid out; the 4000-pixel height leaves room
        // for every menu row.
        menu.measure(0, 0)
        menu.layout(0, 0, 1080, 4000)
        val label = menu.tree().filterIsInstance<TextView>().first { it.text.toString() == app.getString(R.string.instructions) }
        var row: View = label
        // The click listener can sit on an ancestor of the label rather than on the label, so this
        // climbs parents until one has it.
        while (!row.hasOnClickListeners()) row = row.parent as View
        assertTrue(row.performClick())

        val next = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, next.component!!.className)
        val page = Robolectric.buildActivity(WebActivity::class.java, next).setup().get()
        val web = page.window.decorView.tree().filterIsInstance<WebView>().single()
        // The first check ties the loaded URL to the cached user info, the second ties that info
        // to the guide URL the reset backend serves.
        assertEquals(CacheManager.userInfo!!.guideUrl, shadowOf(web).lastLoadedUrl)
        assertEquals("https://h5.example/guide", shadowOf(web).lastLoadedUrl)
    }
}
