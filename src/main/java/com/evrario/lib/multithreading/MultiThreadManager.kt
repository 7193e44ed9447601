/*
 * Creates task instances by reflection, records them and hands them to Executor for asynchronous
 * or blocking runs. Setup happens in a fixed order: build the task, set its params, apply its
 * execute mode, add its record under the caller's tag, then execute. The with overloads map an
 * owner (activity, fragment, task or anything else) to the record list that tracks its tasks. They
 * return that list's operator.
 */
package com.evrario.lib.multithreading

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.evrario.lib.multithreading.executor.Executor
import com.evrario.lib.multithreading.recorder.MultiThreadTaskRecord
import com.evrario.lib.multithreading.recorder.TaskRecordList
import com.evrario.lib.multithreading.recorder.TaskRecorderProxy
import com.evrario.lib.multithreading.recorder.operator.AbsTaskOperator
import com.evrario.lib.multithreading.task.IParams
import com.evrario.lib.multithreading.task.ITask

object MultiThreadManager {
    /**
     * Only a FragmentActivity, or a Fragment that passes every attachment check, gets a tag and a
     * fragment manager. Every other owner keeps a null tag.
     */
    private fun addObserver(owner: Any): AbsTaskOperator {
        var tag: String? = null
        val taskRecordList: TaskRecordList = when (owner) {
            is FragmentActivity -> {
                // The tag is the class name followed by the owner's toString, e.g.
                // "a.MainActivity" plus "a.MainActivity@1f2e" gives
                // "a.MainActivityа.MainActivity@1f2e" with no separator.
                tag = "${owner::class.java.name}$owner"
                TaskRecorderProxy.createRecordList(tag, owner.supportFragmentManager)
            }
            is Fragment -> {
                // Fragment accessors can throw when the fragment is detached. Any exception here
                // yields a null manager and leaves the tag null.
                val childFragmentManager = try {
                    if (owner.host != null && owner.isAdded && owner.activity != null) {
                        tag = "${owner::class.java.name}$owner"
                        owner.childFragmentManager
                    } else null
                } catch (e: Exception) {
                    null
                }
                TaskRecorderProxy.createRecordList(tag, childFragmentManager)
            }
            is ITask<*, *> -> {
                // A task reuses the record list it is already in rather than getting a new one.
                TaskRecorderProxy.findRecorderList(owner)
            }
            else -> {
                // Plain contexts and other owners get a list with a null tag and no fragment
                // manager.
                TaskRecorderProxy.createRecordList(tag, null)
            }
        }
        return taskRecordList.operator
    }

    private fun <Params : IParams, Response, Task : ITask<Params, Response>> preExecute(params: Params, clazz: Class<Task>): Task {
        // Requires a public no-argument constructor on the task class, or this throws.
        val task = clazz.newInstance()
        task.params = params
        // Runs before the new task is recorded, so a class-wide SingleInstance cancel cannot reach
        // the new task itself.
        task.handleExecuteMode()
        return task
    }

    internal fun <Params : IParams, Response, Task : ITask<Params, Response>> execute(
        params: Params,
        tag: String?,
        clazz: Class<Task>,
        callback: (task: Task) -> Unit
    ) {
        val task = preExecute(params, clazz)
        val multiThreadTaskRecord = MultiThreadTaskRecord(task)
        // The record is added before execution starts, so an operator can see the task while it
        // runs.
        TaskRecorderProxy.add(tag, multiThreadTaskRecord)
        Executor.execute(task, callback)
    }

    internal fun <Params : IParams, Response, Task : ITask<Params, Response>> executeSync(
        params: Params,
        tag: String?,
        clazz: Class<Task>
    ): Task {
        val task = preExecute(params, clazz)
        val multiThreadTaskRecord = MultiThreadTaskRecord(task)
        TaskRecorderProxy.add(tag, multiThreadTaskRecord)
        return Executor.executeSync(task)
    }

    /**
     * Only a FragmentActivity context takes the activity branch of addObserver.
     */
    fun with(context: Context): AbsTaskOperator {
        return addObserver(context)
    }

    fun with(fragment: Fragment): AbsTaskOperator {
        return addObserver(fragment)
    }

    fun with(task: ITask<*, *>): AbsTaskOperator {
        return addObserver(task)
    }

}
