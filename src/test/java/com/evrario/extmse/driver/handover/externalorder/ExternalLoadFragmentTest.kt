/*
 * Drives the external load page under Robolectric against BackendServer, whose store is seeded
 * before the page opens and read afterwards to see what the page sent. start signs a driver in
 * through the store and copies the resulting session keys into LoginCache. openLoadPage then sets
 * waybill W9001 and its first stop to status 2000, fetches the batch operate info synchronously,
 * and puts the stop's orders into DeliveryOptionHolder as the single load option before attaching
 * the page to a fresh BaseActivity. Each test clicks through the page and its dialogs and then
 * checks the store or the toast; stop destroys the activity before stopping the server.
 */
package com.evrario.extmse.driver.handover.externalorder

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.toast.ToastFacade
import app.session.LoginCache
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.boxcode.BoxCodeScanFragment
import com.evrario.extmse.driver.cache.DeliveryOptionHolder
import com.evrario.extmse.driver.handover.GetBatchOperateInfoTask
import com.evrario.extmse.driver.handover.deliveryinfo.DeliveryType
import com.evrario.extmse.driver.handover.deliveryinfo.tap
import com.evrario.extmse.driver.handover.deliveryinfo.views
import com.evrario.extmse.driver.handover.deliveryinfo.withText
import com.evrario.extmse.driver.model.CurTaskDetailModel
import com.evrario.extmse.driver.model.DeliveryOption
import com.evrario.extmse.driver.model.Distribution
import com.evrario.extmse.driver.model.LoadType
import com.evrario.extmse.driver.model.OptionActions
import com.evrario.extmse.driver.model.requesetparams.WaybillInfoParams
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** External task load: the boxes of the stop are scanned on the box-code scan page (event 5000) and loaded in one batch. */
@RunWith(RobolectricTestRunner::class)
class ExternalLoadFragmentTest {
    /**
     * A getter with no backing field, so every access asks BackendServer for its store again
     * instead of keeping one captured before reset.
     */
    private val store get() = BackendServer.store()

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        // signIn returns the session token, and store.uss is looked up by that token; the !! fails
        // setup if no USS value exists for it. Both key/value pairs go into LoginCache so that the
        // page's requests carry this session.
        val stoken = store.signIn("13800000001")
        LoginCache.ussKey = "USS"
        LoginCache.ussValue = store.uss[stoken]!!
        LoginCache.stokenKey = "STOKEN"
        LoginCache.stokenValue = stoken
        DialogHelper.init(RuntimeEnvironment.getApplication(), R.color.color_app_blue, R.drawable.inputbox_cursor_xxhdpi)
        // the scan page beeps through MediaPlayer
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        // The stat log the pages write goes through Uatu, which the app starts after the privacy consent.
        com.evrario.lib_android_uatu.Uatu.init(RuntimeEnvironment.getApplication(), com.evrario.lib_android_uatu.UatuConfig("extmsedriver", "127.0.0.1", "u1001", "driver",
                com.evrario.lib_android_uatu.model.Env.DEV, "https://log.example", uploadTriggerInterval = 3_600_000))
    }

    /**
     * lateinit because only openLoadPage assigns it; stop checks isInitialized, so a test that
     * fails before opening the page does not throw a second time in teardown.
     */
    private lateinit var host: ActivityController<BaseActivity>

    @After
    fun stop() {
        // the page leaves the event bus with its activity, before a later test posts there
        if (::host.isInitialized) host.stop().destroy()
        BackendServer.stop()
    }

    /** As the batch task page hands over: the stop's orders as the one load option, on the external load page. */
    private fun openLoadPage(): ExternalLoadFragment {
        // The waybill and its first stop are both set to 2000 before the batch info is fetched, so
        // the fetched data reflects that state; the first test later expects this stop's
        // sort_status to move from 2000 to 3000.
        val w = store.find("waybills", "waybill_id", "W9001")
        w.addProperty("waybill_status", "2000")
        w.getAsJsonArray("sorts")[0].asJsonObject.addProperty("sort_status", "2000")
        // The same JSON list of WaybillInfoParams is given to the synchronous fetch and later to
        // newInstance, so the page and the holder describe the same single waybill.
        val waybills = Gson().toJson(listOf(WaybillInfoParams("W9001", "1")))
        // executeSync blocks the test thread until the task returns; the two !! make a missing
        // response or missing data fail here rather than somewhere inside the page.
        val info = MultiThreadManager.with(RuntimeEnvironment.getApplication())
                .executeSync(GetBatchOperateInfoTask.Params(waybills, "1"), GetBatchOperateInfoTask::class.java).response!!.data!!
        info.bindWaybillIdForOrderAndBox()
        // Flattens the orders of every returned waybill into one list; with only W9001 requested,
        // this is that waybill's orders.
        val orders = ArrayList(info.waybills!!.flatMap { it.orders!! })
        // Exactly one option is stored, a load with batch distribution; the first test reads it
        // back with single(), which fails if the page added or removed options.
        DeliveryOptionHolder.instance.setDeliveryOptions(arrayListOf(DeliveryOption(LoadType.load,
                OptionActions(Distribution.Batch, null, null, null, null, null), orders, null, "0", "2")))

        // The theme is set on the instance before create() so the layouts inflate with AppTheme;
        // create().start() stops short of resume.
        host = Robolectric.buildActivity(BaseActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.create().start()
        val activity = host.get()
        val page = ExternalLoadFragment.newInstance(DeliveryType.batch, waybills, Gson().toJson(CurTaskDetailModel()), "")
        // The page becomes the root fragment in the activity's content view; idling the main
        // looper then runs the pending transaction and whatever the page posts while it starts.
        activity.loadRootFragment(android.R.id.content, page)
        shadowOf(Looper.getMainLooper()).idle()
        return page
    }

    @Test
    fun theScannedBoxesOfTheStopAreLoadedInOneBatch() {
        val page = openLoadPage()
        val w = store.find("waybills", "waybill_id", "W9001")
        val activity = host.get()
        // The orders come from the holder that openLoadPage filled, so the codes scanned below are
        // the ones the page expects.
        val orders = DeliveryOptionHolder.instance.deliveryOptions!!.single().optionOrderList!!

        // the boxes are read on the box-code scan page (laser scanner), which hands them back on commit (event 5000)
        page.view!!.findViewById<View>(R.id.btnScanTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() asserts that the scan button added exactly one box-code scan page.
        val scan = activity.supportFragmentManager.fragments.filterIsInstance<BoxCodeScanFragment>().single()
        // Every box code of every order is passed to onScanned in order, standing in for the laser
        // scanner's reads.
        orders.flatMap { it.deliveryList!! }.forEach { scan.onScanned(it.scan_code!!) }
        scan.requireView().findViewById<View>(R.id.commitScanRstTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        page.view!!.findViewById<View>(R.id.handoverCommitCl).performClick()
        // Committing asks for confirmation: the latest dialog is the one the commit click just
        // opened, and its ok button sends the batch load.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick()
        // Box BX-0001 reaching status 1 in the store shows the load request was handled; only then
        // is the stop's sort_status checked.
        waitFor { store.find("boxes", "box_code", "BX-0001")["status"].asString == "1" }
        assertEquals("3000", w.getAsJsonArray("sorts")[0].asJsonObject["sort_status"].asString)
    }

    @Test
    fun oneClickLoadAsksToLoadTheTruckAndSaysItIsLoaded() {
        // Initialised in this test only, because this is the test whose final check reads the
        // toast's tv_content view.
        ToastFacade.init(RuntimeEnvironment.getApplication(), 2000)
        val page = openLoadPage()
        page.view!!.findViewById<View>(R.id.scanTotally).performClick()
        // A local function evaluated on each call, so waitFor sees dialog fragments added after it
        // was defined; only fragments whose dialog is currently showing are counted.
        fun shown() = host.get().supportFragmentManager.fragments.filterIsInstance<DialogFragment>().filter { it.dialog?.isShowing == true }
        waitFor { shown().isNotEmpty() }
        // last() takes the most recently added showing dialog, which here is the one-click load
        // confirmation.
        fun dialog() = shown().last().dialog!!.window!!.decorView
        // the confirm and the toast name the truck (车) once
        val texts = views(dialog()).filterIsInstance<TextView>().map { it.text.toString() }
        // The whole list of texts is the failure message, so a mismatch prints what the dialog
        // actually showed.
        assertTrue(texts.toString(), "确 定一键装车？" in texts)
        // Taps the view whose text equals the confirm_sure string, found by the withText helper
        // from deliveryinfo.
        tap(dialog().withText(page.getString(R.string.confirm_sure)))
        waitFor { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString() == "一键装车成功" }
    }
}
