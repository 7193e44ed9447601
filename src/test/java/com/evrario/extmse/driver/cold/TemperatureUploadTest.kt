/*
 * Runs the offline temperature batch upload task synchronously and checks what the store saved:
 * every record, the asset code in the answer, and the vendor code the server stores for a given
 * vendor and logger model. Before each test the backend is started and reset and session tokens
 * are set directly. upload builds count records with times and values derived from each record's
 * index. The test checks the total saved, not how the records were split into requests.
 */
package com.evrario.extmse.driver.cold

import app.session.LoginCache
import backend.BackendServer
import com.evrario.extmse.driver.cold.sdk.TemPodReader
import com.evrario.extmse.driver.cold.task.BatchUploadOfflineTemperatureTask
import com.evrario.lib.multithreading.MultiThreadManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Offline temperature records read from the cold-chain logger, uploaded in batches to the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class TemperatureUploadTest {
    private val store get() = BackendServer.store()

    @Before
    fun signIn() {
        BackendServer.start()
        BackendServer.reset()
        LoginCache.stokenValue = store.signIn("13800000001")
        LoginCache.ussValue = "13800000001"
    }

    @After
    fun stop() = BackendServer.stop()

    /**
     * executeSync returns the finished task, so its response is read straight after. Record i gets
     * time 08:mm:ss with mm = i / 60 % 60 and ss = i % 60, and value (i % 9).5: for i = 1233 that
     * is 08:20:33 and 0.5. The minutes wrap after 3600 records.
     */
    private fun upload(vendor: String, count: Int) = MultiThreadManager.with(RuntimeEnvironment.getApplication()).executeSync(
        BatchUploadOfflineTemperatureTask.BatchParams("SF1000000001", "EL20240001", vendor,
            (0 until count).map { TemperatureDeviceManager.TemperatureDataModel.ItemModel("2024-06-01 08:%02d:%02d".format(it / 60 % 60, it % 60), "${it % 9}.5") }),
        BatchUploadOfflineTemperatureTask::class.java)

    @Test
    fun recordsGoUpInBatchesOf500WithTheVendorCodeTheServerKnows() {
        // Counts the records the reset store already holds, so only this test's uploads are
        // compared.
        val seeded = store.list("temperatures").size()
        // deviceModel is shared state read during the upload; with this model set, vendor 1240 is
        // stored as 13.
        TemPodReader.deviceModel = "Elitech"
        val task = upload("1240", 1234)
        assertEquals(0, task.response!!.errno)
        assertEquals("AS-0001", task.response!!.data!!.assetCode)
        val saved = store.list("temperatures").drop(seeded).map { it.asJsonObject }
        assertEquals(1234, saved.size)
        assertEquals(setOf("13"), saved.map { it.get("vendor_code").asString }.toSet())
        assertEquals("2024-06-01 08:20:33", saved.last().get("record_date").asString)

        // Another logger make with the same code is sent as 11; 4302 as 01.
        TemPodReader.deviceModel = ""
        upload("1240", 1)
        upload("4302", 1)
        // Dropping the seeded and the 1234 earlier records leaves only the two single uploads, in
        // the order they were sent.
        assertEquals(listOf("11", "01"), store.list("temperatures").drop(seeded + 1234).map { it.asJsonObject.get("vendor_code").asString })
    }
}
