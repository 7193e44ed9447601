/*
 * Checks the collect jobs at the level of the list handle and the request tasks, with no Home in
 * front. A bare Page fragment, shown by DeliverTestHost, is the host that MultiThreadManager and
 * loadList run on. Each test first initialises Uatu at most once, signs in and shows a new Page;
 * waitList() then builds a fresh list handle for every call. Results of background requests are
 * captured in locals by callbacks and polled with waitFor, and tests that gain, cancel or create a
 * task confirm the change by loading the list again.
 */
package com.evrario.extmse.driver.collectsendtask

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.PHONE
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.task
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.view
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.waitFor
import com.evrario.extmse.driver.collectsendtask.collection.detail.address.task.CreateCollectOrderTask
import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListHandle
import com.evrario.extmse.driver.collectsendtask.gaintask.CollectDeliveryGainTaskFragment
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib_android_uatu.model.Env
import com.evrario.lib_android_uatu.Uatu
import com.evrario.lib_android_uatu.UatuConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer

/** The collect jobs of the collect/send tab, through their screens and list handle, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CollectJobsTest {
    /** A page of the app that the list handle and the request tasks run from. */
    class Page : BaseFragment() {
        /**
         * An empty FrameLayout is enough because the page serves only as a live fragment host,
         * never as a screen under test.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = FrameLayout(inflater.context)
    }

    private lateinit var page: Page

    companion object {
        /**
         * Held in the companion object because JUnit makes a new instance per test, so the flag
         * keeps Uatu.init to one call per loaded test class.
         */
        private var uatuReady = false
    }

    @Before
    fun start() {
        // The app's start (AppInitializer) opens the click and page log that the screens write to.
        if (!uatuReady) Uatu.init(RuntimeEnvironment.getApplication(), UatuConfig("driver", "127.0.0.1", "u1001", "driver", Env.DEV,
            "https://log.example", uploadTriggerInterval = 3_600_000)).also { uatuReady = true }
        // the scan beeps play through the device's media player
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        // Signs in before the page is shown, so the page and every request run as the signed-in
        // driver.
        DeliverTestHost.signIn()
        page = Page()
        // The page is attached before any test hands it to MultiThreadManager.with or loadList.
        DeliverTestHost.show(page)
    }

    /**
     * Stops the server after each test; the next start signs in again.
     */
    @After
    fun stop() = backend.BackendServer.stop()

    /** Loads the driver's to-collect list as the wait list does; returns the waiting count it reports and the listed waybills. */
    private fun waitList(filter: TaskFilterType = TaskFilterType.All): Pair<String?, List<String?>> {
        // WillDo with Collection selects the to-collect list.
        val handle = DeliveryCollectionListHandle(TaskListType.WillDo, TaskType.Collection)
        var waiting: String? = null
        // The callback is set before loadList so an early report is not missed; waiting stays
        // null, and waitFor keeps polling, while the statistic or its waitingTask is null.
        handle.statisticCallback = { waiting = it?.waitingTask }
        handle.loadList(page, "", "", filter)
        waitFor { waiting != null }
        // The task models are read only after the count has arrived, so the list is expected to be
        // filled by then.
        return waiting to handle.getTaskModels().map { it.waybillId }
    }

    @Test
    fun collectListGroupsTheDriversTasksByPickupStation() {
        val (waiting, waybills) = waitList()
        // CT1001, CT1002 and CT1004 are to collect; CT1003 is collected, CT2001 is a delivery and CT1101 sits in the pool.
        assertEquals("3", waiting)
        // The order groups the tasks by pickup station, so it differs from the task-number order.
        assertEquals(listOf("SF1000000001", "SF1000000004", "SF1000000002"), waybills)
        // The Receipt filter keeps only SF1000000004 of the three waiting tasks.
        assertEquals(listOf("SF1000000004"), waitList(TaskFilterType.Receipt).second)
    }

    @Test
    fun gainingATaskByScanMovesItIntoTheCollectList() {
        val gain = CollectDeliveryGainTaskFragment.newInstance(CollectDeliveryGainTaskFragment.TaskType.COLLECT)
        DeliverTestHost.show(gain)
        val ensure = gain.view<TextView>(ViewIds.ensureTv)
        // With nothing scanned the confirm button starts disabled.
        assertFalse(ensure.isEnabled)
        gain.onScanned("SF1000000999")
        // loadingCount back at 0 means the lookup of the unknown waybill has answered, so the
        // check below does not read the button before the reply.
        waitFor { gain.loadingCount == 0 }
        assertFalse("an unknown waybill is not listed", ensure.isEnabled)
        // SF1000000101 is the waybill of CT1101, the task sitting in the pool.
        gain.onScanned("SF1000000101")
        waitFor { ensure.isEnabled }
        ensure.performClick()
        // Gaining assigns the pool task to the signed-in driver's phone.
        waitFor { task("CT1101").get("driver_phone").asString == PHONE }
        // Waits for the button to turn disabled again before the list is reloaded.
        waitFor { !ensure.isEnabled }
        val (waiting, waybills) = waitList()
        // Three waiting tasks plus the gained one give 4.
        assertEquals("4", waiting)
        assertTrue("SF1000000101" in waybills)
    }

    @Test
    fun cancellingASendLeavesTheListAndIsRecorded() {
        var checked: String? = null
        MultiThreadManager.with(page).execute(CancelDeliveryWaybillCheckTask.Param("SF1000000001"), CancelDeliveryWaybillCheckTask::class.java) {
            // The check maps a waybill to its task id, which the cancel request then needs.
            checked = it.response?.data?.taskId
        }
        waitFor { checked != null }
        assertEquals("CT1001", checked)
        var cancelled: ApiResult<*>? = null
        // toExtStatus turns the task result into an ApiResult, so success and failure can be told
        // apart by type.
        MultiThreadManager.with(page).execute(CancelDeliveryTask.Param(checked!!), CancelDeliveryTask::class.java) { cancelled = it.toExtStatus() }
        waitFor { cancelled != null }
        assertTrue(cancelled is ApiResult.Success)
        assertFalse("SF1000000001" in waitList().second)
        var records: List<String?>? = null
        MultiThreadManager.with(page).execute(GetCancelRecordTask.Param("", ""), GetCancelRecordTask::class.java) {
            records = it.response?.data?.map { r -> r.taskId }
        }
        waitFor { records != null }
        assertEquals(listOf("CT1001"), records)
        // a second cancel of the same task is refused
        cancelled = null
        MultiThreadManager.with(page).execute(CancelDeliveryTask.Param("CT1001"), CancelDeliveryTask::class.java) { cancelled = it.toExtStatus() }
        waitFor { cancelled != null }
        assertTrue(cancelled is ApiResult.Failure)
    }

    @Test
    fun aCreatedCollectOrderIsListedToCollect() {
        var created: String? = null
        MultiThreadManager.with(page).execute(CreateCollectOrderTask.Params(pay_method = "1", cust_id = "7550000001",
            start_contact_name = "Li Na", start_contact_phone = "13900000044", start_province = "Guangdong", start_city = "Shenzhen",
            start_district = "Nanshan", start_address = "1 Keyuan Rd", end_contact_name = "Zhao Min", end_contact_phone = "13900000055",
            end_province = "Guangdong", end_city = "Shenzhen", end_district = "Futian", end_address = "8 Shennan Ave", temperature = "1",
            sku_count = "2", sku_weight = "3", sku_name = "vaccine", express_type = "223", order_etd = 1_700_000_000L), CreateCollectOrderTask::class.java) {
            // The reply data is the new task id, which task() looks up below.
            created = it.response?.data
        }
        waitFor { created != null }
        val (waiting, waybills) = waitList()
        // Three waiting tasks plus the created one give 4.
        assertEquals("4", waiting)
        // The new task's waybill is expected last in the grouped list.
        assertEquals(task(created!!).get("waybill_id").asString, waybills.last())
    }
}
