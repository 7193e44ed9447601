/*
 * Reports an in-transit exception for waybill W9002 through the upload form, then opens the
 * exception log for the same waybill. The form view is added to the container only after the
 * waybill's settings load, and its view model lists the related waybills afterwards, so each step
 * waits on the one before. DialogHelper is initialised in setup before any screen opens. Reason
 * and description are set on the form directly, and the store's exceptions list shows what was
 * sent.
 */
package com.evrario.extmse.driver.home.intransitexception

import android.widget.EditText
import android.widget.LinearLayout
import backend.BackendServer
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.home.HomeScreens.click
import com.evrario.extmse.driver.home.HomeScreens.host
import com.evrario.extmse.driver.home.HomeScreens.show
import com.evrario.extmse.driver.home.HomeScreens.signIn
import com.evrario.extmse.driver.home.HomeScreens.top
import com.evrario.extmse.driver.home.HomeScreens.waitFor
import com.evrario.extmse.driver.model.AbnormalReasonModel
import com.evrario.lib.nxdesign.dialog.DialogHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** In-transit exception report: the running waybill is related, the report reaches the server and the exception log lists it. */
@RunWith(RobolectricTestRunner::class)
class InTransitReportTest {
    private val store get() = BackendServer.store()

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        signIn()
        DialogHelper.init(RuntimeEnvironment.getApplication(), R.color.color_app_blue, 0)
    }

    @After
    fun stop() = BackendServer.stop()

    @Test
    fun aReportedExceptionIsLogged() {
        val activity = host()
        val report = activity.show(InTransitUploadExceptionFragment.newInstance("W9002", ""))
        val container = report.requireView().findViewById<LinearLayout>(R.id.exceptionContainerLl)
        // the form is built once the waybill's exception settings arrive
        waitFor { container.childCount > 0 }
        val form = container.getChildAt(0) as InTransitExceptionView
        // The report must relate exactly the running waybill W9002 before it is sent.
        waitFor { form.viewModel?.waybillList?.map { it.waybillId } == listOf("W9002") }
        // without a reason nothing is sent
        report.requireView().click(R.id.confirmTv)
        // Confirm without a reason sends nothing, so the exceptions list is still empty.
        assertEquals(0, store.list("exceptions").size())

        // The reason is set on the view model, skipping the reason picker; Traffic's value is what
        // the stored row must then carry.
        form.viewModel!!.reasonModel = AbnormalReasonModel(AbnormalReason.Traffic.value, "Traffic", "")
        form.findViewById<EditText>(R.id.exceptionDescEt).setText("Road closed")
        report.requireView().click(R.id.confirmTv)
        waitFor { store.list("exceptions").size() == 1 }
        val sent = store.list("exceptions")[0].asJsonObject
        // With the single related waybill, waybill_ids reads just W9002.
        assertEquals("W9002", sent.get("waybill_ids").asString)
        assertEquals(AbnormalReason.Traffic.value, sent.get("exception_type").asString)
        assertEquals("Road closed", sent.get("exception_desc").asString)

        val log = activity.show(ExceptionLogFragment.newInstance("W9002"))
        // exceptionLogs is private, so it is read by reflection; the wait ends once the log holds
        // the one report.
        val logs = ExceptionLogFragment::class.java.getDeclaredField("exceptionLogs").apply { isAccessible = true }
        waitFor { (logs.get(log) as List<*>).size == 1 }
        // The log page is the last ExceptionLogFragment the activity holds, so it was opened on
        // top of the report.
        assertEquals(log, activity.top<ExceptionLogFragment>())
    }
}
