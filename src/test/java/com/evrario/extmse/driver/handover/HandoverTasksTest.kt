/*
 * Runs the handover request tasks directly through MultiThreadManager's synchronous executor
 * against BackendServer, with no screen. Each test checks the parsed responses and then the
 * server's store. Setup signs in and fills LoginCache; waybill and box return the store's JSON
 * rows, and arrived puts a waybill and its first stop in status 2000 before a batch operation.
 * Outcomes are read through toExtStatus, as ApiResult.Success with data or ApiResult.Failure with
 * an errno.
 */
package com.evrario.extmse.driver.handover

import app.session.LoginCache
import backend.BackendServer
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.model.BoxCodeSet
import com.evrario.extmse.driver.model.requesetparams.WaybillInfoParams
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.multithreading.task.IParams
import com.evrario.lib.multithreading.task.ITask
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The handover jobs whose screens wait for other parts, through the app's own request tasks and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HandoverTasksTest {
    private val store get() = BackendServer.store()

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        val stoken = store.signIn("13800000001")
        LoginCache.ussKey = "USS"
        LoginCache.ussValue = store.uss[stoken]!!
        LoginCache.stokenKey = "STOKEN"
        LoginCache.stokenValue = stoken
    }

    @After
    fun stop() = BackendServer.stop()

    /**
     * Returns the finished task itself, whose response or toExtStatus the tests read.
     */
    private fun <P : IParams, R, T : ITask<P, R>> run(params: P, clazz: Class<T>): T =
        MultiThreadManager.with(RuntimeEnvironment.getApplication()).executeSync(params, clazz)

    /**
     * The returned JsonObject is the store's own row, so addProperty on it changes what the server
     * later serves.
     */
    private fun waybill(id: String) = store.find("waybills", "waybill_id", id)

    /** The driver has started the task and arrived at its first stop. */
    private fun arrived(id: String) {
        waybill(id).addProperty("waybill_status", "2000")
        waybill(id).getAsJsonArray("sorts")[0].asJsonObject.addProperty("sort_status", "2000")
    }

    private fun box(code: String): JsonObject = store.find("boxes", "box_code", code)

    @Test
    fun batchLoadAsksWhileBoxesAreUnscannedThenLoadsTheScannedBoxesAndFinishesTheStop() {
        arrived("W9001")
        arrived("W9002")
        val waybills = Gson().toJson(listOf(WaybillInfoParams("W9001", "1"), WaybillInfoParams("W9002", "1")))
        // Both waybills' orders come back; flattening their delivery lists gives four boxes,
        // BX-0001 to BX-0004.
        val info = run(GetBatchOperateInfoTask.Params(waybills, "1"), GetBatchOperateInfoTask::class.java).response!!.data!!
        info.bindWaybillIdForOrderAndBox()
        val boxes = ArrayList(info.waybills!!.flatMap { w -> w.orders!!.flatMap { it.deliveryList!! } })
        assertEquals(listOf("BX-0001", "BX-0002", "BX-0003", "BX-0004"), boxes.map { it.scan_code })
        val set = BoxCodeSet(boxes)
        // Only BX-0001 is scanned and confirmed, so delivery with boxes still unscanned fails with
        // errno 500001 and leaves BX-0001 at status 0.
        set.scanOneCode(boxes[0])
        set.confirmScannedCode()

        val partial = run(BatchDeliveryTask.Params("1", waybills, "1", "", "", Gson().toJson(set.getScannedCodes()), ""), BatchDeliveryTask::class.java)
        assertEquals(500001, (partial.toExtStatus() as ApiResult.Failure).errno)
        assertEquals("0", box("BX-0001")["status"].asString)

        // With all four confirmed, the same call succeeds with an empty failure list. Every box
        // goes to status 1, W9001's first stop goes to 3000 and W9002's waybill status goes to
        // 3000.
        set.scanConfirmAllCode()
        val done = run(BatchDeliveryTask.Params("1", waybills, "1", "", "", Gson().toJson(set.getScannedCodes()), ""), BatchDeliveryTask::class.java)
        assertTrue((done.toExtStatus() as ApiResult.Success).data.data!!.isEmpty())
        listOf("BX-0001", "BX-0002", "BX-0003", "BX-0004").forEach { assertEquals("1", box(it)["status"].asString) }
        assertEquals("3000", waybill("W9001").getAsJsonArray("sorts")[0].asJsonObject["sort_status"].asString)
        assertEquals("3000", waybill("W9002")["waybill_status"].asString)
    }

    @Test
    fun batchDeliveryReportsTheWaybillsItCouldNotHandleAndFailsWhenNoneIsAtItsStop() {
        arrived("W9001")
        val mixed = Gson().toJson(listOf(WaybillInfoParams("W9001", "1"), WaybillInfoParams("W9002", "1")))
        // Only W9001 has arrived, so W9002 comes back in the failure list while W9001's first stop
        // moves to 2500.
        val result = run(BatchDeliveryTask.Params("0", mixed, "1", "", "", "[]", ""), BatchDeliveryTask::class.java)
        val failed = (result.toExtStatus() as ApiResult.Success).data.data!!
        assertEquals(listOf("W9002"), failed.map { it.waybillId })
        assertEquals("2500", waybill("W9001").getAsJsonArray("sorts")[0].asJsonObject["sort_status"].asString)

        // With only W9002, no waybill is at its stop, and the whole call fails with 510002.
        val none = run(BatchDeliveryTask.Params("0", Gson().toJson(listOf(WaybillInfoParams("W9002", "1"))), "1", "", "", "[]", ""), BatchDeliveryTask::class.java)
        assertEquals(510002, (none.toExtStatus() as ApiResult.Failure).errno)
    }

    @Test
    fun aScannedWaybillOfAnotherDriverIsHandedOverOntoMyPlate() {
        // W9101 belongs to another driver and passes the check; W9001, already this driver's,
        // fails it.
        val checked = run(HandOverWaybillCheckTask.Params("W9101"), HandOverWaybillCheckTask::class.java).response!!.data!!
        assertEquals("Central Hub", checked.startStationName)
        val mine = run(HandOverWaybillCheckTask.Params("W9001"), HandOverWaybillCheckTask::class.java)
        assertTrue(mine.toExtStatus() is ApiResult.Failure)

        // The ids go comma-separated. W0000 comes back as not handled, while W9101 takes the
        // signed-in driver's phone and the given plate.
        val commit = run(ScanHandOverTask.Params("", "YUE-B00001", "W9101,W0000"), ScanHandOverTask::class.java).response!!.data!!
        assertEquals(listOf("W0000"), commit.waybillIds)
        assertEquals("13800000001", waybill("W9101")["driver_phone"].asString)
        assertEquals("YUE-B00001", waybill("W9101")["plate_number"].asString)
    }
}
