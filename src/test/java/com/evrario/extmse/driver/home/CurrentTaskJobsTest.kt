/*
 * Runs the driver's current task from Home under Robolectric against BackendServer's store. Each
 * test edits waybills, stops, orders or boxes in the store, opens Home with HomeStart, taps the
 * running waybill's row, and then drives the screen by sliding its button, tapping views and
 * confirming dialogs. Results are checked in the store (statuses, remark, photos, seal
 * confirmation), in toasts, in the intents Home started, or in the fragments Home now holds. The
 * helpers find views by text, find the first RecyclerView under a view, and lay lists out so that
 * their rows exist. home is remembered so that stop can take this test's screens off the EventBus
 * before the server stops.
 */
package com.evrario.extmse.driver.home

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.waitFor
import com.amap.api.location.AMapLocation
import com.amap.api.navi.AmapNaviPage
import com.amap.api.navi.AmapNaviParams
import com.amap.api.navi.INaviInfoCallback
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.HomeStart
import com.evrario.extmse.driver.HomeStart.fragments
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.cache.DeliveryOptionHolder
import com.evrario.extmse.driver.handover.deliveryinfo.DeliveryFragment
import com.evrario.extmse.driver.handover.deliveryinfo.DeliveryInfoFragment
import com.evrario.extmse.driver.handover.deliveryinfo.DeliveryOrderCommitFragment
import com.evrario.extmse.driver.handover.externalorder.ExternalLoadFragment
import com.evrario.extmse.driver.handover.receipt.PodTicketFragment
import com.evrario.extmse.driver.heremap.HereNavigationActivity
import com.evrario.extmse.driver.home.HomeScreens.clickRow
import com.evrario.extmse.driver.home.HomeScreens.idle
import com.evrario.extmse.driver.home.intransitexception.AbnormalReason
import com.evrario.extmse.driver.home.intransitexception.InTransitExceptionView
import com.evrario.extmse.driver.home.intransitexception.InTransitUploadExceptionFragment
import com.evrario.extmse.driver.home.routedetail.RouteDetailFragment
import com.evrario.extmse.driver.home.routedetail.view.finish.DeliveryTicketView
import com.evrario.extmse.driver.home.routedetail.view.finish.OperatedBoxView
import com.evrario.extmse.driver.home.routedetail.view.finish.RouteReciptInfoView
import com.evrario.extmse.driver.home.routedetail.view.finish.SkuListDialog
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.RunningTaskListFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchselect.BatchTaskFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.CurrentTaskFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.againsealup.TaskAgainSealUpScanSealCodeFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.againsealup.TaskAgainSealUpTruckFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask.BoxListDialog
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask.QrCodeDialog
import com.evrario.extmse.driver.home.view.HorizontalDragSlideRightOperateContainer
import com.evrario.extmse.driver.home.view.ScrollButtonView
import com.evrario.extmse.driver.hybirdmap.MapManager
import com.evrario.extmse.driver.hybirdmap.MapType
import com.evrario.extmse.driver.model.AbnormalReasonModel
import com.evrario.extmse.driver.model.LoadType
import com.evrario.lib.nxdesignx.imguploader.NXImageUploader
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.google.gson.JsonObject
import com.solrodor.mapsdk.location.LocationParcelHelper
import com.solrodor.mapsdk.location.SFLocation
import com.solrodor.mapsdk.location.SFMapType
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The current task and what it opens, from Home: the started waybill's row in the task list, then its screen. */
@RunWith(RobolectricTestRunner::class)
class CurrentTaskJobsTest {
    /**
     * A getter, so every call reads BackendServer's current store rather than one captured before
     * reset.
     */
    private val store get() = BackendServer.store()
    /**
     * The !! makes an unknown waybill id fail immediately instead of later on a null.
     */
    private fun waybill(id: String) = store.find("waybills", "waybill_id", id)!!
    /**
     * Stop i is element i of the waybill's sorts array, so stop(0) is the first stop.
     */
    private fun JsonObject.stop(i: Int) = getAsJsonArray("sorts")[i].asJsonObject

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        // Every test begins with W9001 at status 2000, so it is the running row unless the test
        // changes that; the photo test sets it back to 1000 and runs W9003 instead.
        waybill("W9001").addProperty("waybill_status", "2000")
    }

    /**
     * Set by the helpers that open Home, so stop can reach this test's activity and fragments.
     */
    private var home: HomeActivity? = null

    /** This test's screens hear no more events: a later test's events (e.g. a re-seal's 603) would move them on. */
    @After
    fun stop() {
        // Checks every fragment plus the activity itself and unregisters those still registered on
        // the default EventBus; the isRegistered filter limits unregister to actual subscribers.
        home?.let { h -> (h.fragments() + h).filter { EventBus.getDefault().isRegistered(it) }.forEach { EventBus.getDefault().unregister(it) } }
        BackendServer.stop()
    }

    /**
     * Depth-first search: returns this view if it is a TextView with exactly that text, otherwise
     * the first match among its children in order, otherwise null.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
        else -> null
    }

    /**
     * performClick returns true only when a click listener ran, so the assertion fails on a view
     * nobody listens to; the main looper is idled afterwards.
     */
    private fun View.tap(id: Int) = assertTrue(findViewById<View>(id).performClick()).also { idle() }

    /** Home, then the running waybill's row: its current task once loaded. */
    private fun openCurrentTask(id: String = "W9001", row: Int = 0, phone: String = "13800000001"): Pair<HomeActivity, CurrentTaskFragment> {
        val home = HomeStart.open(phone).also { this.home = it }
        // Taps the given row of the first running task list; the defaults are row 0, W9001 and the
        // first driver's phone number.
        home.fragments().filterIsInstance<RunningTaskListFragment>().first().requireView().findViewById<RecyclerView>(R.id.runningTaskRv).clickRow(row)
        val current = home.fragments().filterIsInstance<CurrentTaskFragment>().single()
        // Checks that the expected waybill opened before waiting for it to load.
        assertEquals(id, current.getWaybillId())
        // The slide button becomes visible once the task has loaded; content() is not read before
        // that.
        waitFor { current.requireView().findViewById<View>(R.id.scrollBtn).visibility == View.VISIBLE }
        return home to current
    }

    private fun CurrentTaskFragment.content(): View {
        // The list is either the view with id recyclerView or the first RecyclerView found under
        // currentTaskRv; the !! fails if neither exists.
        val list = requireView().findViewById<RecyclerView>(R.id.recyclerView) ?: (requireView().findViewById<View>(R.id.currentTaskRv) as ViewGroup).let { findList(it)!! }
        // An exact 1080 x 1920 measure and layout makes the RecyclerView create its rows; without
        // it getChildAt(0) would be null. Row 0 holds the task's content.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.getChildAt(0)
    }

    /**
     * Returns the view itself if it is a RecyclerView, otherwise the first one found depth-first
     * among its children, otherwise null.
     */
    private fun findList(v: View): RecyclerView? = v as? RecyclerView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { findList(g.getChildAt(it)) }.firstOrNull() }

    /** Slides the screen's button to its end and lets it go. */
    private fun CurrentTaskFragment.slide() {
        // The release listener is called directly instead of simulating a drag, and the !! fails
        // if none is set. Idling for 400 ms then runs whatever the release posts within that time.
        requireView().findViewById<ScrollButtonView>(R.id.scrollBtn).findViewById<HorizontalDragSlideRightOperateContainer>(R.id.dragSlideBtn).mOnReleasedListener!!.invoke()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    private fun HomeActivity.confirm(text: String) {
        // The last DialogFragment in the manager, which is the most recently added one.
        val dialog = supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        assertTrue(dialog.dialog!!.window!!.decorView.withText(text)!!.performClick())
        idle()
    }

    @Test
    fun slidingArrivesAtTheStopThenOpensItsLoadingAfterTheDriverCheck() {
        waybill("W9001").addProperty("is_external", "1")
        // Gives the second stop an ETA in yyyy-MM-dd HH:mm form, which the next-stop line shows
        // without its year.
        waybill("W9001").stop(1).addProperty("eta", "2024-06-01 09:00")
        val (home, current) = openCurrentTask()
        // the next stop with its ETA
        assertEquals(current.getString(R.string.next_station) + "：Nanshan Store (06-01 09:00)", current.content().findViewById<TextView>(R.id.tvNextRoute).text.toString())
        // and this stop's, as the store holds it (yyyy-MM-dd HH:mm) shown as MM-dd HH:mm
        assertEquals(waybill("W9001").stop(0).get("eta").asString.substring(5), current.content().findViewById<TextView>(R.id.tvExpectTime).text.toString())
        assertEquals(current.getString(R.string.slide_to_arrive), current.requireView().findViewById<TextView>(R.id.tvSlider).text.toString())
        current.slide()
        // The first slide records the arrival: the first stop's sort_status becomes 2000 in the
        // store.
        waitFor { waybill("W9001").stop(0).get("sort_status").asString == "2000" }
        // the stop reloads: its one option loads the orders picked up here
        val label = current.getString(R.string.slide_to) + current.getString(R.string.load)
        waitFor { current.requireView().findViewById<TextView>(R.id.tvSlider).text.toString() == label }
        // arrived: the arrival time on record
        assertEquals(waybill("W9001").stop(0).get("ata").asString.substring(5), current.content().findViewById<TextView>(R.id.tvExactTime).text.toString())
        current.slide()
        // The second slide passes the driver check for this stop and opens the external load page.
        waitFor { home.fragments().any { it is ExternalLoadFragment } }
    }

    @Test
    fun anExternalStopAtAStationNotTheDriversFailsTheDriverCheck() {
        waybill("W9001").addProperty("is_external", "1")
        // the first two stops are done: the task stands at S300, which is not one of Wang Lei's stations
        for (i in 0..1) waybill("W9001").stop(i).addProperty("sort_status", "3000")
        // The third stop is now the current one, so the slider offers to unload there.
        waybill("W9001").stop(2).addProperty("sort_status", "2000")
        val (home, current) = openCurrentTask()
        waitFor { current.requireView().findViewById<TextView>(R.id.tvSlider).text.toString() == current.getString(R.string.slide_to) + current.getString(R.string.unload) }
        current.slide()
        // A failed check shows info_check_failed as a toast, and no load page is opened.
        waitFor { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString() == current.getString(R.string.info_check_failed) }
        assertTrue(home.fragments().none { it is ExternalLoadFragment })
    }

    @Test
    fun anInTransitExceptionOfAWaybillWhoseProjectWantsAPhotoIsNotSentWithoutOne() {
        val (home, current) = openCurrentTask()
        // The more button opens a popup menu, which is read as the application's latest popup
        // window rather than from the fragment's views.
        current.content().tap(R.id.moreOpeartionIv)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.tap(R.id.inTransitExceptionTv)
        waitFor { home.fragments().filterIsInstance<InTransitUploadExceptionFragment>().any { it.view != null } }
        val report = home.fragments().filterIsInstance<InTransitUploadExceptionFragment>().single().requireView()
        val forms = report.findViewById<ViewGroup>(R.id.exceptionContainerLl)
        // The first form is ready once its view model lists exactly W9001.
        waitFor { (forms.getChildAt(0) as? InTransitExceptionView)?.viewModel?.waybillList?.map { it.waybillId } == listOf("W9001") }
        val form = forms.getChildAt(0) as InTransitExceptionView
        // The reason is set directly on the view model instead of being picked in the UI.
        form.viewModel!!.reasonModel = AbnormalReasonModel(AbnormalReason.Traffic.value, "Traffic", "")
        form.findViewById<EditText>(R.id.exceptionDescEt).setText("Road closed")
        report.tap(R.id.confirmTv)
        // W9001's exception settings want a photo: without one nothing is reported
        waitFor { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString() == current.getString(R.string.please_upload_error_pic) }
        // The store holds no exceptions, so no report reached the server.
        assertEquals(0, store.list("exceptions").size())
    }

    @Test
    fun aStopWithNothingToHandOverIsArrivedWithItsPhotos() {
        // With W9001 no longer running and W9003 running, W9003 is opened from row 2.
        waybill("W9001").addProperty("waybill_status", "1000")
        waybill("W9003").addProperty("waybill_status", "2000")
        val (home, current) = openCurrentTask("W9003", 2)
        assertEquals(View.VISIBLE, current.content().findViewById<View>(R.id.imagesUploaderLl).visibility)
        // a photo of the stop, taken and uploaded
        NXImageUploader.startImagePickerInActivity(home, R.id.imagesUploaderFramelayout, null, sealedUriList = arrayListOf(SealedUri.Url("https://uploads.example/files/stop.jpg")))
        idle()
        current.slide()
        waitFor { waybill("W9003").stop(0).get("sort_status").asString == "2000" }
        // arrive_imgs is stored as a JSON array string of the uploaded URLs.
        assertEquals("[\"https://uploads.example/files/stop.jpg\"]", waybill("W9003").stop(0).get("arrive_imgs").asString)
    }

    @Test
    fun anEditedRemarkIsSavedOnTheWaybill() {
        val (_, current) = openCurrentTask()
        current.content().findViewById<View>(R.id.remarkView).tap(R.id.editTv)
        // The edit opens a plain Dialog, read as the most recently shown one.
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        dialog.findViewById<EditText>(R.id.remarkEditText).setText("Gate 3 after 9")
        assertTrue(dialog.findViewById<View>(R.id.confirmTv).performClick())
        waitFor { waybill("W9001").get("waybill_remark").asString == "Gate 3 after 9" }
        // The new remark must appear both in the store and on the screen.
        waitFor { current.content().findViewById<TextView>(R.id.waybillRemarkTv).text.toString() == "Gate 3 after 9" }
    }

    /** Home, the current task's route list, then its first stop, finished: the stop's detail once loaded. */
    private fun openFinishedStop(): Pair<HomeActivity, RouteDetailFragment> {
        // The first stop is marked done before Home opens, so the route list shows it as finished.
        waybill("W9001").stop(0).addProperty("sort_status", "3000")
        val (home, current) = openCurrentTask()
        current.content().tap(R.id.seeSortIv)
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        val routes = findList(dialog.findViewById(R.id.routeList))!!
        // The route list counts as loaded once its adapter holds at least three stops.
        waitFor { (routes.adapter?.itemCount ?: 0) >= 3 }
        routes.clickRow(0)
        val detail = home.fragments().filterIsInstance<RouteDetailFragment>().single()
        val list = findList(detail.requireView())!!
        waitFor {
            // The list is measured 8000 px tall on every check so that all rows of the detail
            // exist; the detail has loaded once some view shows "Central Hub".
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 8000)
            detail.view?.withText("Central Hub") != null
        }
        return home to detail
    }

    /**
     * Returns v followed by every view beneath it, in depth-first order.
     */
    private fun descendants(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { descendants(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun aFinishedStopOfTheRouteListShowsItsReceiptPhotosBoxSkusAndPodTickets() {
        // All three boxes are set to status 1 so the finished stop lists them as operated.
        for (b in listOf("BX-0001", "BX-0002", "BX-0003")) store.find("boxes", "box_code", b)!!.addProperty("status", "1")
        store.find("orders", "order_id", "O5001")!!.addProperty("sign_in_imgs", "https://uploads.example/files/receipt-O5001.jpg")
        store.find("skus", "sku_id", "K1")!!.addProperty("checked_num", "2") // as the load's SKU check records it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (home, detail) = openFinishedStop()
        // the receipt photos handed in with O5001
        val receipt = descendants(detail.requireView()).filterIsInstance<RouteReciptInfoView>().single()
        val ticket = receipt.findViewById<ViewGroup>(R.id.listView).getChildAt(0) as DeliveryTicketView
        assertEquals(listOf("https://uploads.example/files/receipt-O5001.jpg"), ticket.ticketsUrlList)
        // a loaded box lists its SKUs: code, count, and the checked count where the SKU check recorded one (K1's, not K2's)
        for ((box, row) in listOf("BX-0001" to listOf("SKU-001", "2件", "已核对2件"), "BX-0002" to listOf("SKU-002", "6件", ""))) {
            assertTrue(descendants(detail.requireView()).filterIsInstance<OperatedBoxView>().first { it.text.toString() == box }.performClick())
            val skus = ShadowDialog.getLatestDialog() as SkuListDialog
            val list = findList(skus.window!!.decorView)!!.apply {
                measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                layout(0, 0, 1080, 1920)
            }
            // Each of these boxes holds exactly one SKU row.
            assertEquals(1, list.adapter!!.itemCount)
            assertEquals(row, listOf(R.id.skuNoTv, R.id.skuCountTv, R.id.skuNumTv).map { list.getChildAt(0).findViewById<TextView>(it).text.toString() })
            // Dismissed so that the next box's dialog becomes the latest one.
            skus.dismiss()
        }
        // the POD tickets open on their page
        receipt.tap(R.id.checkPodTickets)
        waitFor { home.fragments().any { it is PodTicketFragment } }
    }

    @Test
    @Config(instrumentedPackages = ["com.evrario.extmse.driver.hybirdmap"]) // MapManager keeps the first map type a process sets: a fresh copy for this HERE driver
    fun aHereDriverNavigatesToAFinishedStopWithHere() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE)
        val (home, detail) = openFinishedStop()
        // the stand-in's user info says the driver is not in the country's network (is_interiorly 0): Home set the HERE map
        assertEquals(MapType.HERE, MapManager.getMapType())
        detail.requireView().tap(R.id.routeIconIv)
        // Picks the trunkCarNaviTypeTv option of the choice dialog; with the map type set to HERE,
        // it starts HereNavigationActivity.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.trunkCarNaviTypeTv).performClick())
        idle()
        val navi = shadowOf(home).nextStartedActivity
        assertEquals(HereNavigationActivity::class.java.name, navi.component!!.className)
        // The destination latitude 22.5431 is the stop's, compared within 1e-6; the mode extra is
        // "1".
        assertEquals(22.5431, navi.getDoubleExtra("to_lat", 0.0), 1e-6)
        assertEquals("1", navi.getStringExtra("mode"))
    }

    /** AMap's route page runs on its native navigation engine, which the JVM can't load: the test sees the route the app hands it. */
    @Implements(AmapNaviPage::class)
    class RoutePage {
        /**
         * Replaces showRouteActivity so that no native route page starts; it only records the
         * params it receives.
         */
        @Implementation
        fun showRouteActivity(context: Context, params: AmapNaviParams, callback: INaviInfoCallback) {
            handed = params
        }

        companion object {
            /**
             * Kept in the companion, so the test can read it without the shadow instance, and it
             * stays set for later tests in the same process.
             */
            var handed: AmapNaviParams? = null
        }
    }

    @Test
    @Config(shadows = [RoutePage::class])
    fun navigationHandsTheStopToTheMapApp() {
        val app = RuntimeEnvironment.getApplication()
        // With this package installed, the first option starts a route-plan URI in the map app,
        // which is checked below.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap"; versionName = "9.1.0" })
        // the car choice asks for location and storage first, as Home does on its start
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE)
        // the last position the AMap positioning saved
        val fix = SFLocation(SFMapType.AMAP, AMapLocation("gps").apply { latitude = 22.53; longitude = 113.93 })
        // The fix is marshalled to bytes, Base64-encoded with flags 0 and written under
        // last_location; commit() writes synchronously, so the value is there before Home starts.
        app.getSharedPreferences("sf_location_preferences", 0).edit().putString("last_location", Base64.encodeToString(LocationParcelHelper.marshall(fix), 0)).commit()
        val (home, current) = openCurrentTask()
        current.content().tap(R.id.btnNavigate)
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        assertTrue(dialog.findViewById<View>(R.id.trunkCarNaviTypeTv).performClick())
        idle()
        val map = shadowOf(home).nextStartedActivity
        // The started intent's data is a route-plan URI that carries the stop's latitude as dlat.
        assertTrue(map.dataString, map.dataString!!.startsWith("androidamap://route/plan/") && map.dataString!!.contains("dlat=22.5431"))
        // the car choice plans the route in the app's own AMap navigation, from there to the stop
        current.content().tap(R.id.btnNavigate)
        // The second option goes through AmapNaviPage, which RoutePage shadows, so the route
        // params are recorded rather than shown.
        assertTrue(dialog.findViewById<View>(R.id.normalCarNaviTypeTv).performClick())
        idle()
        val route = RoutePage.handed!!
        // End is the stop (22.5431) and start is the saved fix (22.53), compared as a pair.
        assertEquals(22.5431 to 22.53, route.end.coordinate.latitude to route.start.coordinate.latitude)
        // The route is planned with car type "0".
        assertEquals("0", route.carInfo.carType)
    }

    @Test
    fun theStopsContactAnOrdersQrCodeAndItsBoxListOpenFromTheTask() {
        val (home, current) = openCurrentTask()
        val content = current.content()
        content.tap(R.id.currentStationContactPhoneTv)
        // The contact tap opens a popup list of phone numbers; row 0 is the one dialled.
        val phones = findList(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!
        phones.clickRow(0)
        val dial = shadowOf(home).nextStartedActivity
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL to "tel:0755-1000100", dial.action to dial.dataString)
        // the load drawer lists the orders picked up here
        val order = content.findViewById<ViewGroup>(R.id.orderContainerLl).getChildAt(0)
        // The order row's QR icon opens a QrCodeDialog, while tapping the row itself opens its box
        // list.
        order.tap(R.id.qrCodeIv)
        assertTrue(ShadowDialog.getLatestDialog() is QrCodeDialog)
        assertTrue(order.performClick())
        val boxes = ShadowDialog.getLatestDialog()
        assertTrue(boxes is BoxListDialog && boxes.isShowing)
        // it lists the order's boxes
        val rows = findList(boxes.window!!.decorView)!!
        // The height is AT_MOST 1920, so the list only lays out as many rows as it holds.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        rows.layout(0, 0, 1080, 1920)
        assertEquals(listOf("BX-0001", "BX-0002"), (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.boxCodeTv).text.toString() })
    }

    @Test
    fun aSealedTruckIsSealedAgainFromTheCurrentTask() {
        // 9004: loaded and sealed by the warehouse, the driver at its first stop; the seal confirmation sends its id as a number
        val (home, current) = openCurrentTask("9004", phone = "13800000006")
        assertEquals(current.getString(R.string.slide_to) + current.getString(R.string.truck_seal), current.requireView().findViewById<TextView>(R.id.tvSlider).text.toString())
        current.slide()
        // The slide first asks for confirmation; the button with the go_to_truck_seal text leads
        // on to the seal page.
        home.confirm(current.getString(R.string.go_to_truck_seal))
        val seal = home.fragments().filterIsInstance<TaskAgainSealUpTruckFragment>().single()
        seal.requireView().findViewById<EditText>(R.id.inputTruckSealCodeEt).setText("SEAL00000004")
        // A typed seal code is added first; then the store's seal_code is changed before the new
        // code is scanned.
        seal.requireView().tap(R.id.addTruckSealCodeTv)
        // the seal was changed on the way: the driver scans the new one instead, on the scanner page
        waybill("9004").addProperty("seal_code", "100000000004")
        seal.requireView().tap(R.id.scanSealCodeNumLl)
        val scan = home.fragments().filterIsInstance<TaskAgainSealUpScanSealCodeFragment>().single()
        // The scanner fragment is the page's only child, and its view is attached inside
        // scannerContainer.
        assertTrue(scan.childFragmentManager.fragments.single().view!!.parent === scan.requireView().findViewById<View>(R.id.scannerContainer))
        // onScanned is called directly in place of a camera read.
        scan.onScanned("100000000004")
        idle()
        // The scanned code shows in the first row of the seal list.
        assertEquals("100000000004", seal.requireView().findViewById<ViewGroup>(R.id.truckSealCodeLl).getChildAt(0).findViewById<TextView>(R.id.itemOrderNumTv).text.toString())
        // a photo of the seal, taken and uploaded
        NXImageUploader.startImagePickerInActivity(home, R.id.picViewContainerFl, null, sealedUriList = arrayListOf(SealedUri.Url("https://uploads.example/files/seal.jpg")))
        idle()
        seal.requireView().tap(R.id.doneTv)
        // asString is reached through ?. because seal_confirmed is absent until the server writes
        // it.
        waitFor { waybill("9004").get("seal_confirmed")?.asString == "1" }
    }

    @Test
    fun loadingAtAStopOfOwnOrdersOpensTheHandoverWithTheStopsOptions() {
        waybill("W9001").stop(0).addProperty("sort_status", "2000")
        val (home, current) = openCurrentTask()
        assertEquals(current.getString(R.string.slide_to) + current.getString(R.string.load), current.requireView().findViewById<TextView>(R.id.tvSlider).text.toString())
        current.slide()
        val delivery = home.fragments().filterIsInstance<DeliveryFragment>().single()
        // one page per option of the stop: loading the two orders picked up here
        val pages = delivery.childFragmentManager.fragments.filterIsInstance<DeliveryOrderCommitFragment>()
        // The stop has exactly one option, and it is a load.
        assertEquals(listOf(LoadType.load), pages.map { it.deliveryOption!!.optionLoadType })
        assertEquals(listOf("O5001", "O5002"), pages.single().deliveryOption!!.optionOrderList!!.map { it.orderId })
    }

    /** Home, the task list's menu entry [label], then the first stop card of the batch screen taken. */
    private fun batchFromMenu(label: Int): Pair<HomeActivity, BatchTaskFragment> {
        val home = HomeStart.open().also { this.home = it }
        // Opens the given entry of the task list menu, which shows the batch screen.
        HomeScreens.taskListMenu(home, label)
        val batch = home.fragments().filterIsInstance<BatchTaskFragment>().single()
        val cards = batch.requireView().findViewById<RecyclerView>(R.id.taskCardRV)
        // the stop's card, once listed: tapping its title takes its waybills
        waitFor {
            cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            cards.layout(0, 0, 1080, 1920)
            // A card title exists once the list has laid out at least one card.
            cards.findViewById<View>(R.id.titleCL) != null
        }
        cards.tap(R.id.titleCL)
        return home to batch
    }

    @Test
    fun batchLoadFromTheTaskListMenuOpensTheLoadingOfTheChosenWaybills() {
        for (id in listOf("W9001", "W9002")) waybill(id).apply { addProperty("waybill_status", "2000"); stop(0).addProperty("sort_status", "2000") }
        val (home, batch) = batchFromMenu(R.string.batch_load)
        // Completing the choice opens the handover of the chosen waybills.
        batch.requireView().tap(R.id.completeTV)
        waitFor { home.fragments().any { it is DeliveryInfoFragment } }
    }

    @Test
    fun batchUnloadFromTheTaskListMenuOpensTheUnloadingOfTheOrdersDeliveredAtTheStop() {
        // both tasks stand at Nanshan Store, their second stop, where each hands an order over
        store.find("orders", "order_id", "O5003")!!.addProperty("to_station_id", "S200")
        // O5003's destination and W9002's second stop are both set to S200, so the second stops of
        // both tasks are the same station.
        waybill("W9002").stop(1).addProperty("station_id", "S200")
        for (id in listOf("W9001", "W9002")) waybill(id).apply {
            addProperty("waybill_status", "2000"); stop(0).addProperty("sort_status", "3000"); stop(1).addProperty("sort_status", "2000")
        }
        val (home, batch) = batchFromMenu(R.string.batch_unload)
        batch.requireView().tap(R.id.completeTV)
        waitFor { home.fragments().any { it is DeliveryInfoFragment } }
        // single(): the batch unload yields exactly one option.
        val option = DeliveryOptionHolder.instance.deliveryOptions!!.single()
        assertEquals(LoadType.unload, option.optionLoadType)
        // O5001 and O5003 are the orders delivered at S200, one from each waybill.
        assertEquals(listOf("O5001", "O5003"), option.optionOrderList!!.map { it.orderId })
    }
}
