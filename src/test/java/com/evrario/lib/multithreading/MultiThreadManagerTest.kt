/*
 * Exercises MultiThreadManager with EchoTask, which runs on a worker thread, can be held back by a
 * latch and fails on an empty name. The asynchronous execute runs the task off the main thread and
 * hands the finished task to a callback on the main thread; executeSync returns the task directly.
 * The later tests hold a task on its gate while its host is destroyed or a newer SingleInstance
 * task is started. They then check that the held task ends as Cancel and that its callback is not
 * delivered.
 */
package com.evrario.lib.multithreading

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.evrario.lib.multithreading.recorder.TaskRecorderProxy
import com.evrario.lib.multithreading.task.IParams
import com.evrario.lib.multithreading.task.ITask
import com.evrario.lib.multithreading.task.MultiThreadTask
import com.evrario.lib.support.websdk.network.anno.ExecuteMode
import com.evrario.lib.support.websdk.network.anno.TaskExecuteMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiThreadManagerTest {

    /**
     * The optional gate lets a test keep execute blocked on the worker thread until the test
     * counts it down.
     */
    class Params(val name: String, val gate: CountDownLatch? = null) : IParams

    /**
     * The test records the thread that ran execute. An empty name throws, which is how a test gets
     * a Fail status with no response.
     */
    open class EchoTask : MultiThreadTask<Params, String>() {
        var thread: Thread? = null
        override fun execute() {
            thread = Thread.currentThread()
            // The 5-second limit lets an unopened gate release the worker instead of blocking it
            // forever.
            params.gate?.await(5, TimeUnit.SECONDS)
            if (params.name.isEmpty()) throw IllegalStateException("no name")
            response = "hello ${params.name}"
        }
    }

    /**
     * Running a second task of this class cancels the earlier one of the same class, as the last
     * test checks.
     */
    @TaskExecuteMode(type = ExecuteMode.SingleInstance)
    class SingleTask : EchoTask()

    /**
     * Under Robolectric the main looper runs posted callbacks only when idled, so deliveries
     * happen inside this loop. The loop gives up after 5 seconds and leaves the assertions to
     * fail.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun executeRunsOffTheMainThreadAndDeliversOnIt() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var delivered: EchoTask? = null
        var deliveredOn: Thread? = null
        // The callback receives the task itself after it has finished.
        MultiThreadManager.with(activity).execute(Params("driver"), EchoTask::class.java) {
            delivered = it
            deliveredOn = Thread.currentThread()
        }
        idleUntil { delivered != null }
        assertEquals("hello driver", delivered!!.response)
        assertEquals(ITask.TaskStatus.Success, delivered!!.status)
        assertNotSame(Looper.getMainLooper().thread, delivered!!.thread)
        assertSame(Looper.getMainLooper().thread, deliveredOn)

        // The exception thrown for the empty name ends the task as Fail, with response still null.
        val failed = MultiThreadManager.with(activity).executeSync(Params(""), EchoTask::class.java)
        assertEquals(ITask.TaskStatus.Fail, failed.status)
        assertEquals(null, failed.response)
    }

    @Test
    fun destroyingTheHostCancelsItsRunningTaskAndDropsTheCallback() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val gate = CountDownLatch(1)
        var called = false
        MultiThreadManager.with(controller.get()).execute(Params("late", gate), EchoTask::class.java) { called = true }
        shadowOf(Looper.getMainLooper()).idle()
        // find lists this host's tasks of the class; exactly one is running, blocked on the gate.
        val running = MultiThreadManager.with(controller.get()).find(EchoTask::class.java).single()
        // The host is destroyed while the task is still blocked on the gate.
        controller.pause().stop().destroy()
        gate.countDown()
        // After the gate opens the task still runs to the end and sets its response, but its
        // status stays Cancel.
        idleUntil { running.response != null }
        // The pause and the final idle give any late delivery a chance to run before the test
        // asserts that none happened.
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ITask.TaskStatus.Cancel, running.status)
        assertFalse(called)
    }

    @Test
    fun aSingleInstanceTaskCancelsTheEarlierOneOfItsClass() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val gate = CountDownLatch(1)
        val results = mutableListOf<String?>()
        MultiThreadManager.with(activity).execute(Params("first", gate), SingleTask::class.java) { results.add(it.response) }
        val first = MultiThreadManager.with(activity).find(SingleTask::class.java).single()
        // The task found through the host is the same instance the global TaskRecorderProxy holds.
        assertSame(first, TaskRecorderProxy.operator.find(SingleTask::class.java).single())
        MultiThreadManager.with(activity).execute(Params("second"), SingleTask::class.java) { results.add(it.response) }
        gate.countDown()
        idleUntil { results.isNotEmpty() }
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
        // Only the second task delivers; the cancelled first one never adds its result.
        assertEquals(listOf("hello second"), results)
        assertEquals(ITask.TaskStatus.Cancel, first.status)
    }
}
