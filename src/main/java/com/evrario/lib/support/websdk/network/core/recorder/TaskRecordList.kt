/*
 * Keeps the requests started under one tag and ties their lifetime to a headless ObserverFragment
 * added to a FragmentManager. The fragment is created and added on construction or on the next
 * addRecord, once per manager supplied. When the fragment is destroyed, every recorded request is
 * cancelled and couldRecycle is set, so recycleRecordList may then run. Each addRecord also prunes
 * records whose tasks reached Success, Fail or Cancel. All list changes and multi-step loops hold
 * this object's lock.
 */
package com.evrario.lib.support.websdk.network.core.recorder

import androidx.fragment.app.FragmentManager
import com.evrario.lib.support.websdk.network.TaskStatus
import com.evrario.lib.support.websdk.network.core.NetworkLib
import com.evrario.lib.support.websdk.network.core.recorder.fragment.ObserverFragment
import com.evrario.lib.support.websdk.utils.LogUtil
import java.util.Collections

/**
 * 任务记录列表
 * 内聚任务操作 AbsTaskOperator
 */
class TaskRecordList(val recorderTag: String?, observableFragmentManager: FragmentManager?) {
    /**
     * Set only by the fragment's destroy callback and cleared by each addRecord; recycleRecordList
     * does nothing while it is false.
     */
    internal var couldRecycle = false
    /**
     * synchronizedList guards single calls; loops over it in this class hold the TaskRecordList
     * lock instead.
     */
    private val recordList = Collections.synchronizedList(arrayListOf<AbsRequestRecord<*, *, *>>())
    private var mObserverFragment: ObserverFragment? = null
    private var observableFragmentManager: FragmentManager? = observableFragmentManager
    val operator = NetworkLib.getNetworkImpl().getTaskOperator(recorderTag)

    init {
        setFragmentObserver()
    }

    private fun addObserverFragment() {
        synchronized(this) {
            val tempFragment = mObserverFragment ?: return
            // The fragment is tagged with its class name; only this list's own fragment already in
            // the manager is skipped, so other lists sharing the manager attach their own.
            val findFragment = observableFragmentManager?.findFragmentByTag(tempFragment::class.java.name)
            if (findFragment === tempFragment) {
                return
            }
            LogUtil.log("TaskRecorderProxy", "$this 添加 $mObserverFragment")
            observableFragmentManager?.beginTransaction()?.apply {
                add(tempFragment, tempFragment::class.java.name)
                commit()
            }
            // Clearing the manager stops checkShouldCreateObserverFragment from creating a second
            // fragment until setFragmentManager supplies a manager again.
            observableFragmentManager = null
        }
    }

    @Synchronized
    private fun checkShouldCreateObserverFragment(): Boolean {
        return mObserverFragment == null && observableFragmentManager != null
    }

    @Synchronized
    private fun removeRecord(record: AbsRequestRecord<*, *, *>) {
        val iterator = recordList.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (record == next) {
                iterator.remove()
                break
            }
        }
    }

    private fun setFragmentObserver() {
        // The fragment is created under the lock, and is then added to the manager in a separate
        // locked step.
        if (testAndSetObserverFragment()) {
            addObserverFragment()
        }
    }

    @Synchronized
    private fun testAndSetObserverFragment(): Boolean {
        if (checkShouldCreateObserverFragment()) {
            mObserverFragment = ObserverFragment().apply {
                setDestroyCallback {
                    // Locks the list by its label, since this inside apply refers to the fragment.
                    synchronized(this@TaskRecordList) {
                        LogUtil.log("TaskRecorderProxy", "${this@TaskRecordList} 的 $mObserverFragment 已销毁!")
                        // Every request is cancelled, whether finished or not, before the list is
                        // pruned and the fragment references are dropped.
                        recordList.forEach {
                            it.cancelRequest()
                        }
                        recycle()
                        mObserverFragment = null
                        observableFragmentManager = null
                        couldRecycle = true
                    }
                }
            }
            return true
        }
        return false
    }

    @Synchronized
    internal fun addRecord(record: AbsRequestRecord<*, *, *>) {
        // Adding a record marks the list as in use again, so any later recycleRecordList call is
        // skipped until the fragment is destroyed.
        couldRecycle = false
        setFragmentObserver()
        recordList.add(record)

        recycle()
    }

    internal fun findTaskByClass(c: Class<*>?): List<AbsRequestRecord<*, *, *>> {
        if (c == null) {
            // Returns the live list itself, not a copy, so the caller sees any later changes.
            return recordList
        }
        return arrayListOf<AbsRequestRecord<*, *, *>>().also { destList ->
            // The list's own lock, which addRecord and recycle hold while they change recordList.
            synchronized(this@TaskRecordList) {
                recordList.forEach {
                    if (it.task::class.java == c) {
                        destList.add(it)
                    }
                }
            }
        }
    }

    @Synchronized
    internal fun recycle() {
        // Finished records are first collected into a separate list and then removed one by one,
        // so recordList is not changed while it is being filtered. For example, with tasks
        // Executing A, Success B and Cancel C, B and C are removed and only A is left.
        recordList.filter {
            LogUtil.log("recycle", "${it.task} ${it.task.taskStatus}")
            when (it.task.taskStatus) {
                TaskStatus.UnExecute -> false
                TaskStatus.Executing -> false
                TaskStatus.Success -> true
                TaskStatus.Fail -> true
                TaskStatus.Cancel -> true
            }
        }.apply {
            forEach {
                LogUtil.log("TaskRecorderProxy", "RecordList : ${this@TaskRecordList} 清除 ${it.task} 状态 ${it.task.taskStatus::class.java.name}")
                removeRecord(it)
            }
            if (isNotEmpty()) {
                LogUtil.log("TaskRecorderProxy", "RecordList : ${this@TaskRecordList} 剩余请求数量${recordList.size}")
            }
        }
    }

    /**
     * Removes the observer fragment only when couldRecycle is true, a fragment is still held and a
     * manager is available; otherwise it returns without doing anything.
     */
    internal fun recycleRecordList() {
        synchronized(this) {
            if (!couldRecycle) {
                return
            }
            if (mObserverFragment != null) {
                (observableFragmentManager?.beginTransaction() ?: return)?.apply {
                    remove(mObserverFragment!!)
                    commit()
                }
            }
        }
    }

    internal fun setFragmentManager(observableFragmentManager: FragmentManager?) {
        this.observableFragmentManager = observableFragmentManager
    }

    override fun toString(): String {
        return "$recorderTag"
    }
}
