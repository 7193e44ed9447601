/*
 * Drives the user centre's feedback and message request tasks straight through MultiThreadManager,
 * with no screen involved. start() resets BackendServer, signs the driver in, puts the returned
 * token in LoginCache and attaches an empty fragment to a BaseActivity. That fragment is the page
 * MultiThreadManager.with runs against. Each test then sends request parameters through call().
 * call() pumps the main looper until the task's callback fires, requires an ApiResult.Success and
 * returns the parsed response for the assertions.
 */
package com.evrario.extmse.driver.usercenter

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.session.LoginCache
import backend.BackendServer
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.usercenter.feedback.OpinionCreateTask
import com.evrario.extmse.driver.usercenter.feedback.OpinionListTask
import com.evrario.extmse.driver.usercenter.message.MessageListTask
import com.evrario.extmse.driver.usercenter.message.MessageReadTask
import com.evrario.extmse.driver.usercenter.message.MessageUnreadCountTask
import com.evrario.lib.multithreading.MultiThreadManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The user centre's feedback and message calls, signed in as the seeded driver against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CentreJobsTest {
    /**
     * Uses a bare FrameLayout as its view, so it can be attached without inflating any layout
     * resource.
     */
    class Page : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = FrameLayout(inflater.context)
    }

    private val page = Page()

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        LoginCache.stokenValue = BackendServer.store().signIn("13800000001")
        LoginCache.ussValue = "13800000001"
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // The content view needs a container with the id that loadRootFragment targets, or the
        // page has nowhere to go.
        activity.setContentView(FrameLayout(activity).apply { id = R.id.rootcontainerFl })
        activity.loadRootFragment(R.id.rootcontainerFl, page)
        // Runs the fragment work queued on the main looper, so the page is attached before any
        // test uses it as the MultiThreadManager host.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun stop() = BackendServer.stop()

    /** Runs one request task as the screens do and waits for its reply. */
    private fun <P : BaseRequestData, R : MotherResultModel<*>, T : BaseHttpRequest<P, R>> call(params: P, task: Class<T>): R {
        var done: T? = null
        // The callback only records the finished task, and call() reads it once the loop below
        // stops.
        MultiThreadManager.with(page).execute(params, task) { done = it }
        // Each pass idles the main looper so a callback delivered there can run, then sleeps 20
        // ms. The loop gives up once 10 seconds have passed.
        val until = System.currentTimeMillis() + 10000
        while (done == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Fails the test unless the task's status converts to ApiResult.Success, so callers only
        // get responses from successful calls.
        assertTrue(done!!.toExtStatus() is ApiResult.Success<*>)
        return done!!.response!!
    }

    @Test
    fun feedbackCreatedWithPhotosIsListedFirstInTheRecords() {
        // Sends a type 2 opinion with a contact phone and one photo URL.
        call(OpinionCreateTask.Params(2, "Label printer jams", "13800000001", "https://uploads.example/files/img1.jpg"), OpinionCreateTask::class.java)
        val records = call(OpinionListTask.Params(500), OpinionListTask::class.java).data!!
        // The count of 2 means one record for this driver was already present after reset,
        // alongside the one just created.
        assertEquals(2, records.size)
        assertEquals("Label printer jams", records.first().content)
        assertEquals(listOf("https://uploads.example/files/img1.jpg"), records.first().imgList)
    }

    @Test
    fun readingTheMessagesClearsTheUnreadDot() {
        // The expected ids and their order are those the server returns from the data it holds
        // after reset.
        assertEquals(listOf("M2", "M1", "M3"), call(MessageListTask.Params(0, 0, "", 20), MessageListTask::class.java).data!!.map { it.id })
        assertTrue(call(MessageUnreadCountTask.Params(), MessageUnreadCountTask::class.java).data!!.hasUnreadMsg)
        // Marks the messages read; the request takes no parameters.
        call(MessageReadTask.Params(), MessageReadTask::class.java)
        assertFalse(call(MessageUnreadCountTask.Params(), MessageUnreadCountTask::class.java).data!!.hasUnreadMsg)
    }
}
