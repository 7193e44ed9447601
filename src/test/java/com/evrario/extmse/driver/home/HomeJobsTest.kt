/*
 * Runs the driver's Home task flows under Robolectric against a backend server, and edits that
 * server's store before or during each test to set the case up. Each check is made on laid-out
 * views, dialogs, toasts or store records after the app has answered. start and stop bracket every
 * test with a server start, a reset and a stop, so a store edit made in one test is not seen by
 * the next. Edits meant for the first load must come before HomeStart.open. The private helpers
 * find the newest fragment of a type, lay out lists so their rows exist as child views, tap by id
 * or by shown text, and press MessageDialog buttons by position.
 */
package com.evrario.extmse.driver.home

import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.HomeStart
import com.evrario.extmse.driver.HomeStart.fragments
import com.evrario.extmse.driver.MainFragment
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.handover.plate.PlateNumInputDialog
import com.evrario.extmse.driver.home.HomeScreens.clickRow
import com.evrario.extmse.driver.home.HomeScreens.host
import com.evrario.extmse.driver.home.HomeScreens.show
import com.evrario.extmse.driver.home.policy.WebViewFragment
import com.evrario.extmse.driver.home.searchtask.SearchTaskFragment
import com.evrario.extmse.driver.home.tasklist.TaskListFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.DeliveringTaskListFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.DeliveringTaskView
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.RunningTaskListFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.CurrentTaskFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.StationInfoFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.UnStartTaskFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.UnstartTaskFragment
import com.evrario.extmse.driver.home.tasklist.scan.ToScanTaskFragment
import com.evrario.extmse.driver.home.tasklist.scan.ToScanTaskListFragment
import com.evrario.extmse.driver.home.tasklist.scan.ToScanTaskView
import com.evrario.extmse.driver.home.tasklist.view.TaskItemViewFactory
import com.evrario.extmse.driver.home.tasklist.view.TaskSelectDialog
import com.evrario.extmse.driver.home.trucksealup.TruckSealLogFragment
import com.evrario.extmse.driver.home.trucksealup.TruckSealUpActivity
import com.evrario.extmse.driver.home.view.ScrollButtonView
import com.evrario.extmse.driver.util.PrefsHelper
import com.evrario.lib.nxdesign.dialog.input.MessageDialog
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.solrodor.commonui.widget.TitleView
import com.solrodor.commonui.widget.recyclerview.PullToRefreshRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** The task-list jobs as a driver runs them from Home: the task list's tabs and pages, an unstarted task, the search, the hand-over code, the split notice and the privacy page. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    /**
     * A getter, not a stored value: each use calls BackendServer.store() again, so it reads
     * whatever store the server holds at that moment, not one captured when the test object was
     * built.
     */
    private val store get() = BackendServer.store()

    /**
     * Runs before every test, so each one begins after a server start followed by a reset.
     */
    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
    }

    /**
     * JUnit runs this after every test, including one that failed, so the server is stopped either
     * way.
     */
    @After
    fun stop() = BackendServer.stop()

    /**
     * The !! fails the test with a NullPointerException as soon as no waybill has that id. The
     * tests change the record this returns with addProperty and then expect the app to see the
     * change.
     */
    private fun waybill(id: String) = store.find("waybills", "waybill_id", id)!!

    /**
     * single() throws unless exactly one MainFragment is listed, whether there are none or
     * several.
     */
    private fun HomeActivity.main() = fragments().filterIsInstance<MainFragment>().single()

    /**
     * reified lets filterIsInstance test the type argument. last() picks the newest listed
     * fragment of that type and throws NoSuchElementException if there is none. waitFor { true }
     * then runs after the lookup, as after every click.
     */
    private inline fun <reified T> HomeActivity.shown(): T = fragments().filterIsInstance<T>().last().also { waitFor { true } }

    /** The waybill ids of the cards that [page] lists once its answer is in. */
    private fun cards(page: RunningTaskListFragment): List<String> = laidOut(page.requireView().findViewById(ViewIds.runningTaskRv))
        .filterIsInstance<DeliveringTaskView>().map { it.viewModel!!.waybillId }

    /**
     * RecyclerView creates child views only for rows that fit a laid-out size, so this measures
     * and lays it out exactly at 1080 by 8000 first. The result holds attached children in screen
     * order, not adapter positions. Rows beyond the 8000 px height are missing from it.
     */
    private fun laidOut(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 8000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * performClick returns true only when a click listener ran, so the assertion makes tapping a
     * view with no listener fail the test instead of doing nothing.
     */
    private fun View.tap(id: Int) = assertTrue(findViewById<View>(id).performClick()).also { waitFor { true } }

    /**
     * Depth-first list, parent before children, with v itself first. For a group holding A (which
     * holds A1) and then B, the result is group, A, A1, B. A view that is not a ViewGroup yields
     * just itself.
     */
    private fun descendants(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { descendants(g.getChildAt(it)) } } ?: emptyList())

    /** Taps the row of [root] that shows [text]. */
    private fun tapText(root: View, text: String) {
        // Takes the first TextView in that order whose text matches exactly, and throws
        // NoSuchElementException when none does.
        var v = descendants(root).first { it is TextView && it.text.toString() == text }
        // The text view itself often has no listener, so this climbs parents to the nearest view
        // that has one. If it reaches a parent that is not a View, the cast fails.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        waitFor { true }
    }

    private fun pressDialogButton(home: HomeActivity, index: Int) {
        // The dialog may be added after the click that asked for it, so this waits until one is
        // present before looking it up.
        waitFor { home.supportFragmentManager.fragments.any { it is MessageDialog } }
        // last picks the most recently added MessageDialog when an earlier one is still listed.
        val dialog = home.supportFragmentManager.fragments.last { it is MessageDialog } as MessageDialog
        // index counts the children of menulayout in the order they sit there; the tests use 1,
        // the second child.
        dialog.dialog!!.findViewById<ViewGroup>(com.evrario.lib.nxdesign.dialog.R.id.menulayout).getChildAt(index).performClick()
        waitFor { true }
    }

    @Test
    fun theTaskListShowsOnePagePerStatusAndTheToScanTabAsTheDriversFlagsSay() {
        // With status 2000 the departed page lists W9002, as the check after the departed tap
        // shows.
        waybill("W9002").addProperty("waybill_status", "2000")
        val ability = store.account("13800000001")!!.getAsJsonObject("ability")
        // The multi-driver flag is what the to-scan tab's visibility is later checked against. The
        // ability object is kept so its flags can be cleared further down.
        ability.addProperty("is_multi_driver", "1")
        // This is the time string that the row's eta is compared against, converted to epoch
        // seconds.
        store.find("orders", "order_id", "O5004")!!.addProperty("eta", "2024-06-02 09:00")
        // one of the four stations chosen in the station filter (the order's own start)
        store.find("stations", "station_id", "S100")!!.addProperty("is_selected", true)
        val home = HomeStart.open()
        val list = home.shown<TaskListFragment>().requireView()
        // The pages are used by index: 0 is the full list, 1 is the page the undeparted filter
        // opens, and 2 is the page the departed filter opens.
        val pages = home.shown<DeliveringTaskListFragment>().fragments
        assertEquals(listOf("W9001", "W9002", "W9003"), cards(pages[0]))
        // the status filter opens the page of each status, loaded from the stand-in
        val filter = home.shown<DeliveringTaskListFragment>().requireView()
        filter.tap(ViewIds.departedTv)
        // A page loads after its filter is tapped, so this waits for cards before comparing them.
        waitFor { cards(pages[2]).isNotEmpty() }
        assertEquals(listOf("W9002"), cards(pages[2]))
        filter.tap(ViewIds.undepartedTv)
        waitFor { cards(pages[1]).isNotEmpty() }
        assertEquals(listOf("W9001", "W9003"), cards(pages[1]))

        // a multi-driver sees the to-scan tab: its wait-load page lists the unassigned order's line, the in-transit page loads too
        waitFor { list.findViewById<View>(ViewIds.toScanTaskTv).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, list.findViewById<View>(ViewIds.scanView).visibility)
        list.tap(ViewIds.toScanTaskTv)
        // Index 0 is the wait-load page and index 1 the in-transit page, matching the tabs tapped
        // below.
        val toScan = home.shown<ToScanTaskFragment>().fragments
        waitFor { laidOut(toScan[0].requireView().findViewById(ViewIds.toScanTaskRv)).any { it is ToScanTaskView } }
        // single() also checks that the wait-load page shows exactly one line.
        val line = (laidOut(toScan[0].requireView().findViewById(ViewIds.toScanTaskRv)).single() as ToScanTaskView).viewModel!!
        assertEquals(1, line.orderCount)
        // the count of chosen stations
        assertEquals("1", home.shown<ToScanTaskFragment>().requireView().findViewById<TextView>(ViewIds.storeNumTv).text.toString())
        // the order's ETA in epoch seconds, as the row parses it
        assertEquals((java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-06-02 09:00")!!.time / 1000).toString(), line.orderList.single().eta)
        // once a box of it is loaded the order is in transit: the in-transit page lists it, the wait-load page no more
        store.find("boxes", "box_code", "BX-0005")!!.addProperty("status", "1")
        // The in-transit page is only required to list some line; the real check is that the
        // wait-load page then empties.
        home.shown<ToScanTaskFragment>().requireView().tap(ViewIds.inTransitTabTv)
        waitFor { laidOut(toScan[1].requireView().findViewById(ViewIds.toScanTaskRv)).any { it is ToScanTaskView } }
        home.shown<ToScanTaskFragment>().requireView().tap(ViewIds.waitLoadTabTv)
        waitFor { laidOut(toScan[0].requireView().findViewById(ViewIds.toScanTaskRv)).none { it is ToScanTaskView } }

        // without the flags, coming back to the tab hides the to-scan tab and the scan button
        ability.entrySet().map { it.key }.forEach { ability.remove(it) }
        val tabs = home.main().requireView().findViewById<TabLayout>(R.id.tab_layout)
        // Selecting the tab that is already selected does not count as a selection change, so the
        // test switches away to tab 1 and back to tab 0 to make the list show again and read the
        // cleared flags.
        tabs.getTabAt(1)!!.select()
        tabs.getTabAt(0)!!.select()
        waitFor { list.findViewById<View>(ViewIds.toScanTaskTv).visibility == View.GONE }
        assertEquals(View.GONE, list.findViewById<View>(ViewIds.scanView).visibility)
    }

    @Test
    fun anUnstartedTaskShowsItsStopsAndStartsIntoTheCurrentTask() {
        val home = HomeStart.open()
        // first() is the full list, whose rows run W9001, W9002, W9003, so row 0 is W9001.
        val all = home.fragments().filterIsInstance<RunningTaskListFragment>().first()
        all.requireView().findViewById<RecyclerView>(ViewIds.runningTaskRv).clickRow(0)
        val todo = home.shown<UnStartTaskFragment>()
        // The pull-to-refresh widget wraps the RecyclerView that holds the adapter, so the test
        // goes through it to reach the rows.
        val routes = todo.requireView().findViewById<PullToRefreshRecyclerView>(ViewIds.routeList).pullableRecyclerView.recyclerView
        waitFor { (routes.adapter?.itemCount ?: 0) > 0 }
        // W9001's route has three stops.
        assertEquals(3, routes.adapter!!.itemCount)
        assertEquals("运单号：W9001", todo.requireView().findViewById<TextView>(ViewIds.tvLineCode).text.toString())

        // the first stop's page lists what is loaded there
        routes.clickRow(0)
        val station = home.shown<StationInfoFragment>()
        // Waits for the adapter because the stop's loads arrive after the page opens.
        waitFor { station.requireView().findViewById<PullToRefreshRecyclerView>(ViewIds.loadInfoList).adapter != null }
        assertEquals(View.VISIBLE, station.requireView().findViewById<View>(ViewIds.loadTv).visibility)
        assertEquals(View.GONE, station.requireView().findViewById<View>(ViewIds.unloadTv).visibility)
        // pop returns to the unstarted task, whose view is tapped next.
        station.pop()
        waitFor { true }

        // starting it opens the current task
        todo.requireView().tap(ViewIds.btnStartTask)
        // Button 1 is pressed to go on with the start. The store's status then turns to 2000.
        pressDialogButton(home, 1)
        waitFor { home.fragments().any { it is CurrentTaskFragment } }
        assertEquals("2000", waybill("W9001").get("waybill_status").asString)
        // which shows the started task once its answer is in
        val current = home.shown<CurrentTaskFragment>()
        assertEquals("W9001", current.getWaybillId())
        // The ?. allows for the view not being there yet. A listener on seeSortIv is taken as the
        // sign that the page has bound the started task's answer.
        waitFor { current.requireView().findViewById<View>(ViewIds.seeSortIv)?.hasOnClickListeners() == true }
    }

    @Test
    fun aTaskJudgedForDepartureWithNoSplitResultAsksBeforeItStarts() {
        // W9003 is judge-depart, with no split result on record
        val home = HomeStart.open()
        // Row 2 of the full list is W9003.
        home.fragments().filterIsInstance<RunningTaskListFragment>().first().requireView().findViewById<RecyclerView>(ViewIds.runningTaskRv).clickRow(2)
        val todo = home.shown<UnStartTaskFragment>()
        // The line code is filled from the loaded answer, so tapping start before it ends with
        // W9003 would act on an unloaded page.
        waitFor { todo.requireView().findViewById<TextView>(ViewIds.tvLineCode).text.endsWith("W9003") }
        todo.requireView().tap(ViewIds.btnStartTask)
        waitFor { home.supportFragmentManager.fragments.any { it is MessageDialog } }
        val ask = home.supportFragmentManager.fragments.last { it is MessageDialog } as MessageDialog
        val message = home.getString(R.string.no_search_separate_the_car_result_message)
        // The message text is searched among all views of the dialog's window rather than by a
        // view id.
        assertTrue(descendants(ask.dialog!!.window!!.decorView).any { it is TextView && it.text.toString() == message })
        // going on asks to confirm the start, which starts it
        pressDialogButton(home, 1)
        pressDialogButton(home, 1)
        // The status is polled because the start reaches the store after the second press.
        waitFor { waybill("W9003").get("waybill_status").asString == "2000" }
    }

    @Test
    fun anUnstartedWaybillTaskThatFailsToLoadSaysWhy() {
        HomeStart.open()
        // W0000 matches no waybill in the store, so loading it fails.
        host().show(UnstartTaskFragment.newInstance("W0000"))
        // The ?. chain holds while no toast has shown yet. The text read is the tv_content view of
        // the toast's own layout, not a plain toast message.
        waitFor { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString() == "waybill W0000 not found" }
    }

    @Test
    fun theScanMenuSearchesATaskByOrderNumberAndOpensIt() {
        val home = HomeStart.open()
        val list = home.shown<TaskListFragment>().requireView()
        // The scan button becomes visible only after loading, so it is waited for before tapping.
        waitFor { list.findViewById<View>(ViewIds.scanView).visibility == View.VISIBLE }
        list.tap(ViewIds.scanView)
        val menu = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.taskTypeRv)
        // Laid out so the menu rows exist for tapText to find.
        laidOut(menu)
        tapText(menu, home.getString(R.string.search_task))
        val search = home.shown<SearchTaskFragment>()
        // a found task beeps through MediaPlayer
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        search.requireView().tap(ViewIds.orderNumTv)
        // onScanned is called directly, standing in for the scanner's result.
        search.onScanned("C-88003")
        waitFor { home.fragments().any { it is UnStartTaskFragment } }
        // The order number C-88003 leads to waybill W9002, which opens as an unstarted task.
        assertEquals("W9002", home.shown<UnStartTaskFragment>().waybillId)
    }

    @Test
    fun theScanMenuRestoredByTheSystemIsClosedNotLeftEmpty() {
        // A bare FragmentActivity shows the menu on its own, apart from Home.
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        TaskItemViewFactory.create(screen.get()).setTitle("menu").addSearchTask(true).setCloseListener { it.dismiss() }.build().showIfNotShowing()
        waitFor { screen.get().supportFragmentManager.fragments.any { it is TaskSelectDialog } }
        // rotated: the copy the system restores has no rows and no close action, so it must not stay
        screen.recreate()
        // Idling the main looper lets the restore and any dismissal finish before the fragments
        // are counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.get().supportFragmentManager.fragments.none { it is TaskSelectDialog })
    }

    @Test
    fun aRunningTasksCardShowsItsHandoverCode() {
        waybill("W9002").addProperty("waybill_status", "2000")
        val home = HomeStart.open()
        val rows = laidOut(home.fragments().filterIsInstance<RunningTaskListFragment>().first().requireView().findViewById(ViewIds.runningTaskRv))
        val card = rows.filterIsInstance<DeliveringTaskView>().single { it.viewModel!!.waybillId == "W9002" }
        // The first card is W9001, which is not running, so its hand-over code view stays hidden.
        assertEquals(View.GONE, rows.filterIsInstance<DeliveringTaskView>().first().findViewById<View>(ViewIds.handoverCodeTv).visibility)
        card.tap(ViewIds.handoverCodeTv)
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(ViewIds.qrCodeIv) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(ViewIds.waybillIdTv).text.contains("W9002"))
        // The code checked here is the one the server saved on the waybill, not the dialog's text.
        assertTrue(waybill("W9002").get("handover_code").asString.startsWith("HOW9002"))
        // saved as a picture in the gallery
        shadowOf(home.application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        dialog.findViewById<View>(ViewIds.saveTv).performClick()
        // ShadowContentResolver records every insert. single demands exactly one into the external
        // images table.
        val saved = shadowOf(home.contentResolver).insertStatements.single { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI }
        assertTrue(saved.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("W9002-"))
        dialog.findViewById<View>(ViewIds.closeTv).performClick()
        waitFor { !dialog.isShowing }
    }

    @Test
    fun theScanMenusTruckSealSealsTheRunningTaskOnItsVehicleAndLogsIt() {
        waybill("W9001").addProperty("waybill_status", "2000")
        // the plate the driver entered last time, offered again
        PrefsHelper.saveSettingValue("PLATE_NUM", "粤B12345")
        val home = HomeStart.open()
        val list = home.shown<TaskListFragment>().requireView()
        waitFor { list.findViewById<View>(ViewIds.scanView).visibility == View.VISIBLE }
        list.tap(ViewIds.scanView)
        val menu = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.taskTypeRv)
        laidOut(menu)
        tapText(menu, home.getString(R.string.seal_task))
        // Robolectric does not launch a started activity by itself, so the intent Home sent is
        // taken and the seal screen is built from it.
        val seal = Robolectric.buildActivity(TruckSealUpActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val page = seal.findViewById<View>(android.R.id.content)
        page.tap(R.id.selectLicensePlateNumberTv)
        val plate = seal.supportFragmentManager.fragments.filterIsInstance<PlateNumInputDialog>().single()
        // Pressing ok on the plate dialog keeps the plate saved above, which is the plate the log
        // must show later.
        assertTrue(plate.dialog!!.findViewById<View>(R.id.ok).performClick())
        page.findViewById<EditText>(R.id.inputTruckNumEt).setText("SFV01")
        page.findViewById<EditText>(R.id.inputTruckSealCodeEt).setText("SEAL-9")
        page.tap(R.id.addTruckSealCodeTv)
        // One row in truckSealCodeLl means the entered seal code was added.
        waitFor { page.findViewById<ViewGroup>(R.id.truckSealCodeLl).childCount == 1 }
        // The toggle callback is invoked directly, in place of a swipe on the button.
        page.findViewById<ScrollButtonView>(R.id.scrollBtn).onScrollBtnToggle!!.invoke()
        waitFor { waybill("W9001").get("seal_code").asString == "SEAL-9" }
        // Any dialog fragment counts as the result shown after sealing.
        waitFor { seal.supportFragmentManager.fragments.any { it is DialogFragment } }
        // the seal log lists it
        seal.findViewById<TitleView>(R.id.view_title).getmRightView().performClick()
        waitFor { seal.supportFragmentManager.fragments.any { it is TruckSealLogFragment } }
        val log = seal.supportFragmentManager.fragments.filterIsInstance<TruckSealLogFragment>().single()
        waitFor { log.logList.isNotEmpty() }
        assertEquals("粤B12345", log.logList.single().plateNumber)
    }

    @Test
    fun aSplitNoticeListsTheWaybillsSplitOffAndReturnsHome() {
        // The ETA goes on the first sort of W9003, the waybill the notice then lists.
        waybill("W9003").getAsJsonArray("sorts")[0].asJsonObject.addProperty("eta", "2024-06-01 08:30")
        val home = HomeStart.open()
        // the message poller posts a split task's id as it arrives
        EventPoster.postMessage(3001, "W9001")
        // Waits for a dialog that has a confirm button, since the notice appears only after the
        // posted message is handled.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(ViewIds.confirmTv) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(ViewIds.messageTv).text.contains("W9001"))
        @Suppress("UNCHECKED_CAST")
        val rows = dialog.findViewById<PullToRefreshRecyclerView>(ViewIds.recyclerView).adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        assertEquals(1, rows.itemCount)
        // the split waybill's row shows its first stop's ETA
        val row = rows.onCreateViewHolder(android.widget.FrameLayout(home), rows.getItemViewType(0)).also { rows.onBindViewHolder(it, 0) }.itemView
        // The ETA string is shown just as it was stored.
        assertEquals("2024-06-01 08:30", row.findViewById<TextView>(ViewIds.taskTimeTv).text.toString())
        dialog.findViewById<View>(ViewIds.confirmTv).performClick()
        waitFor { !dialog.isShowing }
        // Confirming returns Home, which shows a running-task list again.
        waitFor { home.fragments().filterIsInstance<RunningTaskListFragment>().isNotEmpty() }
    }

    @Test
    fun theUserCentreOpensThePrivacyPolicyPage() {
        val home = HomeStart.open()
        // Tab 1 of the main tabs holds the user centre.
        home.main().requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        waitFor { true }
        val centre = home.fragments().filterIsInstance<com.evrario.extmse.driver.usercenter.UserCenterFragment>().single().requireView()
        // first() takes the outermost RecyclerView, since descendants lists parents before
        // children.
        val rv = descendants(centre).filterIsInstance<RecyclerView>().first()
        laidOut(rv)
        tapText(rv, home.getString(R.string.privacy_policy))
        val page = home.shown<WebViewFragment>().requireView()
        val web = descendants(page).filterIsInstance<WebView>().single()
        // Robolectric's WebView shadow only records the URL, so the page's content is fetched
        // separately below.
        assertTrue(shadowOf(web).lastLoadedUrl.contains("privacyPolicy"))
        // the page's server answers that address with the page the store holds
        assertEquals(store.find("pages", "path", "/static/privacyPolicy.html")!!.get("content").asString, java.net.URL(shadowOf(web).lastLoadedUrl).readText())
    }
}
