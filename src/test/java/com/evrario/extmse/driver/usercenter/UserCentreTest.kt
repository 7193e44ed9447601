/*
 * Runs the user-centre screens inside a real HomeActivity against BackendServer and checks three
 * things: the views shown, the intents started and the store's data. Every test starts from a
 * reset server. Most tests first call centre(), which opens Home, switches to the last tab and
 * waits for the profile reload. centre() also sets home, which dialogs() and top() read, so those
 * two only work after it. Interaction runs through small view-tree helpers: find and withText
 * locate views, laidOut forces list rows to bind, and tapMenu and tapDialog click and then idle
 * the main looper. Activity launches are read back one intent at a time through started().
 */
package com.evrario.extmse.driver.usercenter

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.session.LoginCache
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.HomeStart
import com.evrario.extmse.driver.HomeStart.fragments
import com.evrario.extmse.driver.MainFragment
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.WebActivity
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.home.policy.WebViewFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.UnStartTaskFragment
import com.evrario.extmse.driver.model.HistoryTaskItemModel
import com.evrario.extmse.driver.model.WaybillStatus
import com.evrario.extmse.driver.pass.SFPassLoginActivity
import com.evrario.extmse.driver.usercenter.about.AboutActivity
import com.evrario.extmse.driver.usercenter.feedback.FeedbackRecordFragment
import com.evrario.extmse.driver.usercenter.feedback.FeedbackSuccessFragment
import com.evrario.extmse.driver.usercenter.feedback.OpinionFeedbackFragment
import com.evrario.extmse.driver.usercenter.history.HistoryDateSelectActivity
import com.evrario.extmse.driver.usercenter.history.HistoryListActivity
import com.evrario.extmse.driver.usercenter.history.HistoryTaskCardView
import com.evrario.extmse.driver.usercenter.history.detail.HistoryDetailActivity
import com.evrario.extmse.driver.usercenter.message.MessageListFragment
import com.evrario.extmse.driver.usercenter.workschedule.WorkScheduleActivity
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.solrodor.commonui.widget.TitleView
import com.solrodor.commonui.widget.recyclerview.PullToRefreshRecyclerView
import me.yokeyword.fragmentation.ISupportFragment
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
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

/** The user centre's jobs, run from Home's user-centre tab against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserCentreTest {
    /**
     * Re-read on every use from Robolectric's current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = BackendServer.store()
    /**
     * Assigned only by centre(). dialogs() and top() throw before then because the property is
     * lateinit.
     */
    private lateinit var home: HomeActivity

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
    }

    @After
    fun stop() = BackendServer.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Home, then the user-centre tab (the last), once its profile, scan flags and unread dot have loaded. */
    private fun centre(): UserCenterFragment {
        home = HomeStart.open()
        // Keeps the cached profile from before the tab opens, so the wait below can tell a fresh
        // object from the old one by identity.
        val loaded = CacheManager.userInfo
        val tabs = home.fragments().filterIsInstance<MainFragment>().single().requireView().findViewById<TabLayout>(R.id.tab_layout)
        // The user centre is the last tab, so it is picked by index tabCount - 1.
        tabs.getTabAt(tabs.tabCount - 1)!!.select()
        idle()
        val page = home.fragments().filterIsInstance<UserCenterFragment>().single()
        // the centre reloads the profile as it shows: a late answer would outlive a logout
        waitFor { page.requireView().findViewById<View>(R.id.ivScan).visibility == View.VISIBLE && CacheManager.userInfo !== loaded }
        return page
    }

    /**
     * Depth-first search that checks the view itself first and then its children in order. It
     * returns the first match or null.
     */
    private fun <T : View> View.find(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).find(type) }.firstOrNull()
        else -> null
    }

    /**
     * Matches only a TextView whose whole text equals text, searching depth-first and returning
     * the first hit or null.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
        else -> null
    }

    /**
     * RecyclerView binds rows only after measure and layout. A fixed 1080 by 4000 px frame lets
     * findViewHolderForAdapterPosition return holders for the rows a test reads; unbound rows give
     * null.
     */
    private fun RecyclerView.laidOut() = apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    private fun UserCenterFragment.tapMenu(name: Int) {
        val rows = requireView().findViewById<RecyclerView>(R.id.recycler_view_usercenter).laidOut()
        // The row label's parent is the clickable row. performClick returns true only if a
        // listener handled the tap, so a dead menu row fails here.
        assertTrue(rows.withText(getString(name))!!.parent.let { it as View }.performClick())
        idle()
    }

    /**
     * Keeps only dialog fragments that currently have a dialog window, and returns those windows'
     * decor views for text searches.
     */
    private fun dialogs() = home.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }

    /** Taps the button [text] of the dialog showing it. */
    private fun tapDialog(text: String) {
        // When several dialogs show the same text, last() picks the one added latest; it throws if
        // no dialog has the text.
        assertTrue(dialogs().mapNotNull { it.withText(text) }.last().performClick())
        idle()
    }

    /** The screen on top of Home. */
    private fun top() = home.supportFragmentManager.fragments.filter { it is ISupportFragment && it !is DialogFragment }.last()

    /**
     * Consumes the next recorded launch, so each call returns a different intent in launch order.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun theProfileShowsTheDriverAndACarrierIsAddedBySupplierCode() {
        // An empty supplier_codes list gives the driver no carrier, which the assertions below
        // expect as the no-carrier text with the service phone hidden.
        store.account("13800000001").add("supplier_codes", JsonArray())
        val page = centre()
        val view = page.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        waitFor { text(R.id.userNameTv) == "Wang Lei" }
        assertEquals(app.getString(R.string.driver_flag), text(R.id.userFlagTv))
        assertEquals(app.getString(R.string.no_carrier), text(R.id.carrierTv))
        assertEquals(View.GONE, view.findViewById<View>(R.id.btnServicePhone).visibility)
        // the driver has unread messages
        waitFor { view.findViewById<View>(R.id.redDotIv).visibility == View.VISIBLE }

        // the supplier code typed in is checked, its carrier confirmed, then added
        assertTrue(view.findViewById<View>(R.id.carrierTv).performClick())
        idle()
        // The supplier-code dialog must hold the only EditText among open dialogs, because
        // single() fails on zero or more than one.
        dialogs().mapNotNull { it.find(EditText::class.java) }.single().setText("SUP003")
        tapDialog(app.getString(R.string.confirm))
        // The confirmation text joins two string resources with a newline, then the carrier label
        // and the code plus carrier name the server returned.
        waitFor { dialogs().any { it.withText(app.getString(R.string.confirm_supplier_info_and_finish_registing) + "\n" + app.getString(R.string.carrier) + ":SUP003Hill Road Transport") != null } }
        tapDialog("确定")
        waitFor { text(R.id.carrierTv) == "SUP003Hill Road Transport" }
        // The account's supplier codes now hold just the confirmed code, showing the add reached
        // the server.
        assertEquals(listOf("SUP003"), store.account("13800000001").getAsJsonArray("supplier_codes").map { it.asString })
        // The service phone returned for the carrier is shown with its label and becomes visible.
        assertEquals("${app.getString(R.string.service_tel)}:400-100-0003", text(R.id.btnServicePhone))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.btnServicePhone).visibility)
    }

    @Test
    fun eachMenuItemOpensItsScreen() {
        val page = centre()
        fun opens(name: Int): Class<*> {
            page.tapMenu(name)
            // Each tap starts one activity, and started() consumes its intent, so consecutive
            // checks never see an earlier launch.
            return Class.forName(started().component!!.className)
        }
        assertEquals(WorkScheduleActivity::class.java, opens(R.string.my_schedule))
        assertEquals(HistoryListActivity::class.java, opens(R.string.accomplished_task))
        assertEquals(WebActivity::class.java, opens(R.string.instructions))
        // the about page shows the version
        page.tapMenu(R.string.about)
        // Builds AboutActivity from the intent the tap started, so it runs with the extras the
        // user centre passed.
        val about = Robolectric.buildActivity(AboutActivity::class.java, started()).setup().get()
        assertEquals(app.getString(R.string.version) + "v6.8.0", about.findViewById<TextView>(R.id.tv_version_text).text.toString())
        // the fragments open over Home
        page.tapMenu(R.string.feed_back)
        assertTrue(top() is OpinionFeedbackFragment)
        (top() as OpinionFeedbackFragment).pop()
        idle()
        page.tapMenu(R.string.privacy_policy)
        // Only checks that a WebViewFragment is somewhere in Home's fragments, not that it is the
        // top screen.
        assertTrue(home.fragments().any { it is WebViewFragment })
    }

    @Test
    fun logoutGoesBackToTheLoginPageWithTheSessionCleared() {
        val page = centre()
        // Kept so the test can later wait for this exact session to leave the server's session
        // list.
        val stoken = LoginCache.stokenValue
        // the name the sign-in's cookie gave the session
        LoginCache.stokenKey = "STOKEN"
        page.tapMenu(R.string.log_out)
        // The logout confirmation is a plain dialog rather than a DialogFragment, so it is found
        // through ShadowDialog instead of dialogs().
        assertTrue(ShadowDialog.getLatestDialog().window!!.decorView.withText(app.getString(R.string.exit))!!.performClick())
        idle()
        assertEquals(SFPassLoginActivity::class.java.name, started().component!!.className)
        assertEquals("", LoginCache.stokenValue ?: "")
        // The cached profile is dropped with the session.
        assertEquals(null, CacheManager.userInfo)
        // the pass logout still names the session it ends, so the server closes it
        waitFor { stoken !in store.sessions }
    }

    @Test
    fun historyListsFinishedTasksByStateInTheChosenDatesAndOpensTheirDetail() {
        val page = centre()
        // the cancelled task was created today, the finished one in May 2024
        store.find("waybills", "waybill_id", "W7001").addProperty("create_time", System.currentTimeMillis() / 1000)
        store.find("waybills", "waybill_id", "W8001").addProperty("create_time", 1716600000)
        // Moves order O5002 onto W8001, so the finished task has an order for its card below.
        store.find("orders", "order_id", "O5002").addProperty("waybill_id", "W8001")
        page.tapMenu(R.string.accomplished_task)
        // Starts HistoryListActivity with the intent the menu tap produced.
        val history = Robolectric.buildActivity(HistoryListActivity::class.java, started()).setup().get()
        fun tab(id: Int) = history.findViewById<TextView>(id).text.toString()
        fun ids() = history.getItems().map { it.waybillId }
        // this month by default
        waitFor { ids() == listOf("W7001") }
        // The cancelled tab carries its count in brackets.
        assertEquals("${app.getString(R.string.have_destroy)}(1)", tab(R.id.abolishedTitleTv))
        assertEquals(app.getString(R.string.have_finish), tab(R.id.finishedTitleTv))

        // the range chosen on the date page
        assertTrue(history.findViewById<View>(R.id.dateLl).performClick())
        val pick = shadowOf(history).nextStartedActivityForResult
        assertEquals(HistoryDateSelectActivity::class.java.name, pick.intent.component!!.className)
        val day = SimpleDateFormat("yyyy-MM-dd")
        val today = day.format(Date())
        // Hands back result code 20000 with START_DATE and END_DATE as Date extras, as if the date
        // page had returned the range.
        shadowOf(history).receiveResult(pick.intent, 20000, Intent().putExtra("START_DATE", day.parse("2024-05-01")).putExtra("END_DATE", Date()))
        waitFor { ids() == listOf("W7001", "W8001") }
        // The range label joins the two dates in yyyy-MM-dd with a tilde.
        assertEquals("2024-05-01 ~ $today", history.findViewById<TextView>(R.id.dateTv).text.toString())
        // With both tasks inside the range, the all tab counts 2.
        assertEquals("${app.getString(R.string.all)}(2)", tab(R.id.allTitleTv))
        // by state
        assertTrue(history.findViewById<View>(R.id.finishedTitleTv).performClick())
        // The finished tab drops the cancelled W7001 and leaves W8001.
        waitFor { ids() == listOf("W8001") }

        // a row opens its detail
        val rows = history.findViewById<NXRecyclerView>(R.id.historyRv).find(RecyclerView::class.java)!!.laidOut()
        // the card shows the task's first order and its cargo on record
        val card = rows.findViewHolderForAdapterPosition(0)!!.itemView.find(HistoryTaskCardView::class.java)!!
        assertEquals("${app.getString(R.string.order_number)}：C-88002", card.findViewById<TextView>(R.id.tv_order_num).text.toString())
        // Cargo line: 1 box, 0.02 m³ and 3 kg, joined by the resource strings.
        assertEquals("${app.getString(R.string.total_goods_colon)}1${app.getString(R.string.box)}，0.02m³，3kg", card.findViewById<TextView>(R.id.tv_total_goods_info).text.toString())
        // and its hours and duration: started 08:02, at its last stop 09:05
        assertEquals("${app.getString(R.string.waybill_time)}：08:02-09:05", card.findViewById<TextView>(R.id.tv_period_time).text.toString())
        // 08:02 to 09:05 is 63 minutes, matching the one hour three minutes shown.
        assertEquals("${app.getString(R.string.total_duration)}：1小时3分钟", card.findViewById<TextView>(R.id.tv_duration).text.toString())
        assertTrue(rows.findViewHolderForAdapterPosition(0)!!.itemView.find(HistoryTaskCardView::class.java)!!.performClick())
        val detail = started()
        assertEquals(HistoryDetailActivity::class.java.name, detail.component!!.className)
        // The detail screen receives the task through the waybill_id extra.
        assertEquals("W8001", detail.getStringExtra("waybill_id"))
    }

    /** A history task from [start] to [end] (epoch seconds), with its period time and exception flag. */
    private fun historyTask(periodTime: String, isException: Int, start: String? = null, end: String? = null) =
        HistoryTaskItemModel(null, "W8001", WaybillStatus.allFinished, null, null, null, null, null, null, null, null,
            start, end, periodTime, "1小时3分钟", null, 0, emptyList(), null, isException)

    @Test
    fun aRecycledHistoryCardShowsTheExceptionOfItsOwnTask() {
        val card = HistoryTaskCardView(app)
        val exception = card.findViewById<TextView>(R.id.exceptionTv)
        card.bind(historyTask("08:02-09:05", 1), false)
        assertEquals(View.VISIBLE, exception.visibility)
        // the next task has no period time and no exception
        card.bind(historyTask("", 0), false)
        assertEquals(View.GONE, exception.visibility)
    }

    @Test
    fun aHistoryCardCountsTheDaysOfATaskAcrossYears() {
        val card = HistoryTaskCardView(app)
        val overDay = card.findViewById<TextView>(R.id.tv_over_day)
        fun secs(time: String) = (SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time)!!.time / 1000).toString()
        // from 30 December 2023 to 2 January 2025, over the 366 days of 2024
        card.bind(historyTask("08:02-09:05", 0, secs("2023-12-30 08:02"), secs("2025-01-02 09:05")), false)
        assertEquals(View.VISIBLE, overDay.visibility)
        assertEquals("+369${app.getString(R.string.tian)}", overDay.text.toString())
        // an end in an earlier year than the start counts no days over
        card.bind(historyTask("08:02-09:05", 0, secs("2025-01-02 08:02"), secs("2024-12-30 09:05")), false)
        assertEquals(View.GONE, overDay.visibility)
    }

    @Test
    fun messagesOfTheLast30DaysLoad20APageAreReadAndOpenTheirScreens() {
        // Epoch seconds, the same unit the messages' create_time uses.
        val now = System.currentTimeMillis() / 1000
        val messages = store.list("messages")
        // Each message starts unread and is dated age seconds before now. Its message_info carries
        // the reference a tap uses to open a screen.
        fun msg(id: String, code: String, type: String, ref: String, status: String, age: Long) = messages.add(JsonParser.parseString(
            """{"id":"$id","phone":"13800000001","title":"T$id","content":"C$id","code":"$code","type":"$type","is_read":"0","create_time":"${now - age}",
               "message_info":{"message_id":"$ref","status":"$status","type":"$type"}}""").asJsonObject)
        // N1, N2 and N3 are the three newest messages, aged 10, 20 and 30 seconds, so they take
        // rows 0, 1 and 2 that open() taps below.
        msg("N1", "1001", "2", "W9001", "1000", 10)
        msg("N2", "1006", "2", "W8001", "9000", 20)
        msg("N3", "1017", "6", "F1", "2", 30)
        // 22 general messages aged 160 to 1420 seconds. With the three above that makes 25 inside
        // 30 days, so the first page of 20 is followed by a second page of 5.
        for (i in 1..22) msg("G$i", "1012", "5", "", "", 100L + i * 60)
        // Aged 40 days, this message falls outside the 30-day window and is never listed.
        msg("OLD", "1001", "2", "W9002", "1000", 40L * 86400)
        val page = centre()
        waitFor { page.requireView().findViewById<View>(R.id.redDotIv).visibility == View.VISIBLE }

        assertTrue(page.requireView().findViewById<View>(R.id.messageIv).performClick())
        idle()
        val screen = home.fragments().filterIsInstance<MessageListFragment>().single()
        val list = screen.requireView().findViewById<PullToRefreshRecyclerView>(R.id.messageListRv)
        val rows = list.pullableRecyclerView.recyclerView
        // The first page stops at 20 rows even though 25 qualify.
        waitFor { rows.adapter!!.itemCount == 20 }
        // the list marks the messages read
        waitFor { store.all("messages", "phone", "13800000001").none { it["is_read"].asString == "0" } }
        // the next page follows the last one shown; the seeded messages older than 30 days stay out
        list.onLoadMore(list)
        waitFor { rows.adapter!!.itemCount == 25 }
        // 25 distinct titles means the second page repeats no message from the first.
        assertEquals(25, (0 until 25).map { rows.laidOut().findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.titleTv)?.text }.toSet().size)

        fun open(position: Int) {
            // Lays the list out again before each tap, since popped screens and new rows can leave
            // holders unbound.
            assertTrue(rows.laidOut().findViewHolderForAdapterPosition(position)!!.itemView.performClick())
            idle()
        }
        // a new task opens the task not started yet, a finished one its history, a feedback answer the records
        open(0)
        // The new-task message opens UnStartTaskFragment over Home; it is popped to return to the
        // list.
        assertTrue(top() is UnStartTaskFragment)
        (top() as UnStartTaskFragment).pop()
        idle()
        open(1)
        val detail = started()
        assertEquals(HistoryDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("W8001", detail.getStringExtra("waybill_id"))
        open(2)
        val records = top() as FeedbackRecordFragment
        // The feedback answer opens the records screen, which loads the driver's one existing
        // opinion.
        waitFor { records.feedBackRecordViewModels.size == 1 }

        // back on the user centre the dot is gone
        records.pop()
        idle()
        screen.pop()
        idle()
        // Every message was marked read, so back on the user centre the unread dot hides.
        waitFor { page.requireView().findViewById<View>(R.id.redDotIv).visibility == View.GONE }
    }

    @Test
    fun feedbackSentFromTheUserCentreShowsTheSuccessPageAndListsInTheRecords() {
        val page = centre()
        page.tapMenu(R.string.feed_back)
        val form = top() as OpinionFeedbackFragment
        val view = form.requireView()
        // Sending stays disabled until a type, the text and a contact phone are filled in.
        assertFalse(view.findViewById<View>(R.id.feedbackCommitTv).isEnabled)
        view.findViewById<View>(R.id.feedBackType2).performClick()
        // The feedback text box is the EditText inside the fbiv view.
        view.findViewById<View>(R.id.fbiv).find(EditText::class.java)!!.setText("Route map is out of date")
        view.findViewById<EditText>(R.id.contractPhoneEt).setText("13800000001")
        assertTrue(view.findViewById<View>(R.id.feedbackCommitTv).isEnabled)
        assertTrue(view.findViewById<View>(R.id.feedbackCommitTv).performClick())
        // The send is asynchronous, so the test waits for the success page instead of checking
        // right after the click.
        waitFor { top() is FeedbackSuccessFragment }
        val sent = store.all("opinions", "phone", "13800000001").last()
        assertEquals("Route map is out of date", sent["content"].asString)
        assertEquals("2", sent["type"].asString)
        // No photo was attached, so the stored img_list is empty.
        assertEquals(0, sent["img_list"].asJsonArray.size())

        // done goes back past the form to the user centre
        assertTrue((top() as FeedbackSuccessFragment).requireView().findViewById<View>(R.id.completeTV).performClick())
        idle()
        assertTrue(home.fragments().none { it is OpinionFeedbackFragment || it is FeedbackSuccessFragment })

        // the records, opened from the form's title, list it first
        page.tapMenu(R.string.feed_back)
        (top() as OpinionFeedbackFragment).requireView().find(TitleView::class.java)!!.getmRightView().performClick()
        idle()
        val records = top() as FeedbackRecordFragment
        // The driver's existing record plus the one just sent make two.
        waitFor { records.feedBackRecordViewModels.size == 2 }
        // The newest record, the one just sent, is listed first.
        assertEquals("Route map is out of date", records.feedBackRecordViewModels.first().opinionListModel!!.content)
    }
}
