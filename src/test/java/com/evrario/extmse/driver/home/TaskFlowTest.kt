/*
 * Drives the task-list request tasks straight through MultiThreadManager, with no screens, and
 * checks both each reply and the rows BackendServer's store holds afterwards. Before each test,
 * start resets the server, initialises PassManager once per process, signs the seeded driver in
 * and puts its token and phone into LoginCache, all before any request is made. A plain
 * AppCompatActivity, given AppTheme, is built only to hand to MultiThreadManager.with. call blocks
 * the test thread, idling the main looper, until the callback sets a result or ten seconds pass.
 */
package com.evrario.extmse.driver.home

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.session.LoginCache
import backend.BackendServer
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.SortStatus
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.pass.ui.PassManager
import com.evrario.pass.ui.PassUIConfigBuilder
import com.evrario.pass.ui.SFPassInitConfig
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
import org.robolectric.annotation.Config

/** The task-list jobs through the app's own request tasks, run by MultiThreadManager against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SfApplication::class)
class TaskFlowTest {
    /**
     * A getter, so each access calls BackendServer.store() again and sees the store as it is after
     * the reset in start.
     */
    private val store get() = BackendServer.store()
    private lateinit var activity: AppCompatActivity

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        val app = RuntimeEnvironment.getApplication()
        // PassManager is process-wide and guarded by isInitialized, so later tests in the same run
        // skip init instead of initialising it twice.
        if (!PassManager.isInitialized()) PassManager.init(SFPassInitConfig(passUrl = "https://passport.example", casUrl = "https://app.example",
                platform = "android", cuid = "cuid-1", passUIConfigBuilder = PassUIConfigBuilder(app)))
        val stoken = store.signIn("13800000001")
        LoginCache.stokenValue = stoken
        // The phone saved for this token; the !! fails the setup at once if signIn left no entry
        // in uss.
        LoginCache.ussValue = store.uss[stoken]!!
        // The theme is set on the activity before setup runs onCreate, as AppCompat views need an
        // AppCompat theme when they inflate.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
    }

    @After
    fun stop() = BackendServer.stop()

    /** Runs one request task the way the screens do and waits for its callback. */
    private fun <P : BaseRequestData, R : MotherResultModel<*>, T : BaseHttpRequest<P, R>> call(params: P, task: Class<T>): ApiResult<R> {
        var result: ApiResult<R>? = null
        // extStatus turns the raw reply into an ApiResult; result stays null until the callback
        // runs, which the loop below waits for.
        MultiThreadManager.with(activity).execute(params, task) { result = it.extStatus() }
        val until = System.currentTimeMillis() + 10000
        // Idling the main looper on each pass lets anything posted there run, and the sleep keeps
        // the poll from spinning.
        while (result == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Null after ten seconds means no callback arrived, reported as an AssertionError.
        return result ?: throw AssertionError("no reply")
    }

    /**
     * The cast throws ClassCastException on a Failure, so use this only where success is expected;
     * it then unwraps the MotherResultModel's data, which may still be null.
     */
    private fun <D> ApiResult<MotherResultModel<D>>.data(): D? = (this as ApiResult.Success<MotherResultModel<D>>).data.data

    @Test
    fun arriveLoadAndSealMoveTheTaskOn() {
        call(MissionStartTask.Params("W9001"), MissionStartTask::class.java)
        // The test expects loading before arrival to come back as a Failure; the same load
        // succeeds once arrival is confirmed below.
        assertTrue(call(TruckLoadingTask.Parameters("SFL01", "SFV01", "W9001"), TruckLoadingTask::class.java) is ApiResult.Failure)
        assertTrue(call(ArriveConfirmTask.Params("W9001", "1", "1", null), ArriveConfirmTask::class.java) is ApiResult.Success)
        assertEquals(SortStatus.Arrived, call(GetCurrentTask.Params("W9001", null), GetCurrentTask::class.java).data()!!.curStation!!.sortStatus)

        assertTrue(call(TruckLoadingTask.Parameters("SFL01", "SFV01", "W9001"), TruckLoadingTask::class.java) is ApiResult.Success)
        val next = call(GetCurrentTask.Params("W9001", null), GetCurrentTask::class.java).data()!!
        // After the load the current station moves on to lineSort 2, and the store shows box
        // BX-0001 with status "1".
        assertEquals(2, next.curStation!!.lineSort)
        assertEquals("1", store.find("boxes", "box_code", "BX-0001")!!.get("status").asString)

        // Sealing writes its seal code onto waybill W9001 in the store, which the next line reads
        // back.
        assertTrue(call(TruckSealTask.Parameters("YUE-B12345", "SFV01", "SEAL-1"), TruckSealTask::class.java) is ApiResult.Success)
        assertEquals("SEAL-1", store.find("waybills", "waybill_id", "W9001")!!.get("seal_code").asString)
    }
}
