package com.evrario.extmse.driver.collectsendtask

import android.Manifest
import android.widget.TextView
import backend.BackendServer
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.view
import com.evrario.extmse.driver.collectsendtask.DeliverTestHost.waitFor
import com.evrario.extmse.driver.collectsendtask.batchupload.BatchUploadPositionFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The lists of the collect/send tab (batch upload, delivered, exceptions, cancel records, search), against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CollectSendListsTest {
    @Before
    fun start() = DeliverTestHost.signIn()

    @After
    fun stop() = BackendServer.stop()

    @Test
    fun batchUploadListsTheOpenDeliveriesAndReportsTheChosenWaybills() {
        val page = BatchUploadPositionFragment.newInstance()
        val activity = DeliverTestHost.show(page)
        val rows = DeliverTestHost.rows(page.view(R.id.batchUploadPositionRv))
        waitFor { rows.adapter?.itemCount == 4 && rows.childCount > 1 }
        rows.getChildAt(0).performClick()
        DeliverTestHost.idle()
        rows.getChildAt(1).performClick()
        DeliverTestHost.idle()
        assertTrue(page.view<TextView>(R.id.confirmUploadTv).text.endsWith("(2)"))
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        page.view<TextView>(R.id.confirmUploadTv).performClick()
        DeliverTestHost.idle()
        assertEquals("SF3000000001,SF3000000002", shadowOf(activity).nextStartedActivity.getStringExtra("waybillids"))
    }
}
