/*
 * Keeps the records of tasks started under one tag and ties them to a screen through a headless
 * ObserverFragment. Adding a record first attaches that fragment if none exists and a
 * FragmentManager is known, then drops finished records. Attaching the fragment releases the
 * manager reference, so only a later setFragmentManager lets another fragment be attached. When
 * the fragment is destroyed, its callback cancels the tasks through operator, prunes the list,
 * clears the fragment and manager, and marks the list recyclable for TaskRecorderProxy. Every
 * member locks on the list instance, so @Synchronized methods and synchronized blocks exclude each
 * other.
 */
package com.evrario.lib.multithreading.recorder

import androidx.fragment.app.FragmentManager
import com.evrario.lib.multithreading.LogUtil
import com.evrario.lib.multithreading.recorder.fragment.ObserverFragment
import com.evrario.lib.multithreading.recorder.operator.AbsTaskOperator
import com.evrario.lib.multithreading.task.ITask
import com.evrario.lib.multithreading.task.cancel
import java.util.Collections

class TaskRecordList(
    val recorderTag: String?,
    private var observableFragmentManager: FragmentManager?
) {

    private var mObserverFragment: ObserverFragment? = null

    /**
     * Set only by the fragment's destroy callback and cleared by every addRecord;
     * TaskRecorderProxy drops a tagged list while this is true.
     */
    internal var couldRecycle = false

    private val recordList = Collections.synchronizedList(mutableListOf<ITaskRecord<out ITask<*, *>>>())

    @Synchronized
    internal fun <Task : ITask<*, *>> addRecord(record: ITaskRecord<Task>) {
        // Reset first, so a list whose screen was destroyed but which then gets a new record is
        // not dropped by the proxy.
        couldRecycle = false
        setFragmentObserver()
        recordList.add(record)
        // Pruning after the add means a record whose task has already finished is removed at once.
        recycle()
    }

    internal fun setFragmentManager(observableFragmentManager: FragmentManager?) {
        this.observableFragmentManager = observableFragmentManager
    }

    /**
     * True only while no fragment exists and a manager is held; after attachment the manager is
     * null, so this stays false until setFragmentManager supplies one.
     */
    @Synchronized
    private fun checkShouldCreateObserverFragment(): Boolean = mObserverFragment == null && observableFragmentManager != null

    private fun addObserverFragment() {
        synchronized(this@TaskRecordList)
        {
            // Returns early when no fragment has been created.
            val fr = mObserverFragment ?: return

            // The fragment is tagged with its class name; only this list's own fragment already in
            // the manager is skipped, so other lists sharing the manager attach their own.
            if (observableFragmentManager?.findFragmentByTag(fr.javaClass.name) === fr) return

            LogUtil.log("TaskRecorderProxy", "$this 添加 $fr")
            observableFragmentManager?.let { fragmentManager ->
                fragmentManager.beginTransaction()?.apply {
                    add(fr, fr.javaClass.name)
                    commit()
                }
            }
            // 持有一份当前 Activity 对象生命周期不对等，直接释放
            observableFragmentManager = null
        }
    }

    private fun setFragmentObserver() {
        if (testAndSetObserverFragment()) {
            addObserverFragment()
        }
    }

    /**
     * Checks and creates under one lock, so two concurrent adds create at most one fragment, and
     * only the creating caller gets true.
     */
    private fun testAndSetObserverFragment(): Boolean {
        synchronized(this@TaskRecordList)
        {
            if (checkShouldCreateObserverFragment()) {
                mObserverFragment = ObserverFragment().apply {
                    setDestroyCallback {
                        synchronized(this@TaskRecordList) {
                            LogUtil.log("TaskRecorderProxy", "${this@TaskRecordList} 的 $mObserverFragment 已销毁!")
                            recordList.forEach { }
                            // Cancels each task in the operator's snapshot of all records; the
                            // recycle that follows then removes whichever records are now
                            // finished.
                            operator.cancelAll()
                            this@TaskRecordList.recycle()
                            mObserverFragment = null
                            observableFragmentManager = null
                            // Set last, after the fragment and manager are cleared, so
                            // TaskRecorderProxy.recycle can drop this list.
                            couldRecycle = true
                        }
                    }
                }
                return true
            }
            return false
        }
    }

    internal fun recycleRecordList() {
        synchronized(this@TaskRecordList)
        {
            // Does nothing unless the list is marked recyclable and still holds both a fragment
            // and a manager.
            if (!couldRecycle) return
            val fr = mObserverFragment ?: return
            observableFragmentManager?.let { fragmentManager ->
                fragmentManager.beginTransaction()?.apply {
                    remove(fr)
                    commit()
                }
            }
        }
    }

    @Synchronized
    internal fun contains(task: ITask<*, *>?): Boolean {
        // Null never matches; otherwise records are compared by task identity, not by equals.
        task ?: return false
        return recordList.find { it -> it.task === task } != null
    }

    @Synchronized
    internal fun findRecord(taskClass: Class<*>?): MutableList<ITaskRecord<out ITask<*, *>>> {
        // A null class returns the live internal list, not a copy, so callers must hold this
        // list's lock while iterating it, as findAll does.
        taskClass ?: return recordList
        val list = arrayListOf<ITaskRecord<out ITask<*, *>>>()
        recordList.forEach {
            // Exact class match: instances of a subclass of taskClass are not included.
            if (it.task.javaClass == taskClass) {
                list.add(it)
            }
        }
        return list
    }

    @Synchronized
    private fun removeRecord(record: ITaskRecord<out ITask<*, *>>) {
        // Removes only the first record that equals the given one, stepping through at most size
        // entries.
        val iterator = recordList.iterator()
        val size: Int = recordList.size
        for (i: Int in 0 until size) {
            if (record == iterator.next()) {
                iterator.remove()
                break
            }
        }
    }

    @Synchronized
    internal fun recycle() {
        // Collects the Cancel, Success and Fail records first and removes them in a second pass,
        // so recordList is not changed while forEach walks it; UnExecute and Executing records
        // stay.
        val recycleList = arrayListOf<ITaskRecord<out ITask<*, *>>>().apply {
            recordList.forEach {
                LogUtil.log("recycle", "${it.task} ${it.task.status}")
                when (it.task.status) {
                    ITask.TaskStatus.UnExecute, ITask.TaskStatus.Executing -> {}
                    ITask.TaskStatus.Cancel, ITask.TaskStatus.Success, ITask.TaskStatus.Fail -> {
                        add(it)
                    }
                }
            }
        }
        recycleList.forEach {
            LogUtil.log("TaskRecorderProxy", "RecordList : ${this@TaskRecordList} 清除 ${it.task} 状态 ${it.task.status.javaClass.name}")
            removeRecord(it)
        }
        if (recycleList.isNotEmpty()) {
            LogUtil.log("TaskRecorderProxy", "RecordList : ${this@TaskRecordList} 剩余请求数量${recordList.size}")
        }
    }

    /**
     * Task operations limited to this list's records; cancel and cancelAll act on the lists
     * returned by find and findAll.
     */
    internal inner class TaskListOperator(s: String?): AbsTaskOperator(s) {
        override fun <Task : ITask<*, *>> find(clazz: Class<Task>): List<Task> {
            val list = mutableListOf<Task>()
            // The cast is unchecked at runtime; the actual type filtering comes from findRecord's
            // exact class match.
            findRecord(clazz).forEach {
                (it.task as? Task)?.let { task ->
                    list.add(task)
                }
            }
            return list
        }
        override fun findAll(): MutableList<ITask<*, *>> {
            // Locked because findRecord(null) returns the live list, which map copies while the
            // lock is held.
            synchronized(this@TaskRecordList) {
                val list = findRecord(null)
                return list.map { return@map it.task }.toMutableList()
            }
        }
        override fun <Task : ITask<*, *>> cancel(clazz: Class<Task>) {
            find(clazz).forEach {
                it.cancel()
            }
        }
        override fun cancelAll() {
            findAll().forEach {
                it.cancel()
            }
        }
    }

    /**
     * Declared before init, so it is assigned before the constructor creates the fragment whose
     * destroy callback uses it.
     */
    val operator: AbsTaskOperator = TaskListOperator(recorderTag)

    init {
        // Attaches the observer at construction when a manager is passed in.
        setFragmentObserver()
    }

    override fun toString(): String {
        // A null tag prints as "null".
        return recorderTag.toString()
    }
}
