/*
 * Holds every TaskRecordList in one process-wide registry and routes records to them by tag, with
 * null as the tag of a default list. Callers register a list with createRecordList, then add
 * records under its tag; each add prunes the target list through addRecord and then runs recycle.
 * recycle prunes the default list's finished records and drops every tagged list whose screen was
 * destroyed. The operator finds and cancels tasks across all registered lists.
 */
package com.evrario.lib.multithreading.recorder

import androidx.fragment.app.FragmentManager
import com.evrario.lib.multithreading.recorder.operator.AbsTaskOperator
import com.evrario.lib.multithreading.task.ITask
import com.evrario.lib.multithreading.task.cancel
import java.util.Collections

/**
 *
 * 任务按标签记录到各个列表中, 当列表观察的页面销毁时, 会取消并释放该列表缓存的请求
 *
 */
object TaskRecorderProxy {

    const val TAG = "TaskRecorderProxy"

    private val recordLists = Collections.synchronizedList(arrayListOf<TaskRecordList>())

    @Synchronized
    private fun recycle() {
        // The cast selects the tag overload over the task overload; only the default list is
        // pruned here, while tagged lists are pruned as records are added to them.
        findRecorderList(null as String?)?.recycle()

        val recycleRecordList = arrayListOf<TaskRecordList>().apply {
            recordLists.forEach {
                // The null-tag list is never removed.
                if (it.recorderTag != null && it.couldRecycle) {
                    add(it)
                }
            }
        }
        recycleRecordList.forEach {
            if (it.couldRecycle) {
                it.recycleRecordList()
                // Removes the first entry equal to the list; TaskRecordList does not override
                // equals, so this compares identity.
                val iterator = recordLists.iterator()
                val size: Int = recordLists.size
                for (i: Int in 0 until size) {
                    if (it == iterator.next()) {
                        iterator.remove()
                        break
                    }
                }
            }
        }
    }

    @Synchronized
    internal fun <Task : ITask<*, *>> add(s: String?, record: ITaskRecord<Task>) {
        // A record whose tag has no registered list is not stored, so createRecordList must run
        // for that tag first.
        findRecorderList(s)?.addRecord(record)
        recycle()
    }

    @Synchronized
    internal fun createRecordList(s: String?, manager: FragmentManager? = null): TaskRecordList {
        // Reuses the list already registered for the tag and gives it the new manager; only a new
        // list is registered.
        val recorderList = findRecorderList(s) ?: TaskRecordList(s, manager).also { recordLists.add(it) }
        // A null manager, the default, replaces any manager the list held.
        recorderList.setFragmentManager(manager)
        return recorderList
    }

    @Synchronized
    internal fun findRecord(taskClass: Class<*>?): MutableList<ITaskRecord<ITask<*, *>>> {
        // Builds a new list from every registered list's matches, so callers never get a list's
        // live storage.
        val list = arrayListOf<ITaskRecord<ITask<*, *>>>()
        recordLists.forEach {
            list.addAll(it.findRecord(taskClass) as List<ITaskRecord<ITask<*, *>>>)
        }
        return list
    }

    @Synchronized
    internal fun findRecorderList(s: String?): TaskRecordList? {
        // Returns the first list whose tag equals s; a null s finds the default list.
        recordLists.forEach {
            if (it.recorderTag == s) {
                return it
            }
        }
        return null
    }

    @Synchronized
    internal fun findRecorderList(task: ITask<*, *>?): TaskRecordList {
        // Looks for the list holding this exact task instance; if none does, it returns the
        // default list, creating and registering it if missing, and createRecordList clears that
        // list's manager.
        val list = recordLists.find {
            it.contains(task)
        }
        return list ?: createRecordList(null)
    }

    /**
     * Applies operator calls to records from all registered lists; unlike the list operator it
     * takes no extra lock, because findRecord here already returns a copy.
     */
    class TaskProxyOperator: AbsTaskOperator() {
        override fun <Task : ITask<*, *>> find(clazz: Class<Task>): List<Task> {
            val list = mutableListOf<Task>()
            findRecord(clazz).forEach {
                (it.task as? Task)?.let { task ->
                    list.add(task)
                }
            }
            return list
        }
        override fun findAll(): MutableList<ITask<*, *>> {
            val list = findRecord(null)
            return list.map { return@map it.task }.toMutableList()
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
    internal val operator: AbsTaskOperator = TaskProxyOperator()
}
