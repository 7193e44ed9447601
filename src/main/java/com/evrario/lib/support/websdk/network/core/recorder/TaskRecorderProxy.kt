/*
 * Keeps one TaskRecordList per nullable tag in a shared registry and routes request records to it.
 * createRecordList must run before addRecord for a tag, because addRecord drops records whose tag
 * has no list. Each add then runs a recycle pass. Every method is synchronized on the object, so
 * the lookup-then-add steps cannot interleave between callers.
 */
package com.evrario.lib.support.websdk.network.core.recorder

import androidx.fragment.app.FragmentManager
import java.util.Collections

object TaskRecorderProxy {

    const val TAG = "TaskRecorderProxy"
    private val recordLists: MutableList<TaskRecordList> = Collections.synchronizedList(ArrayList())

    @Synchronized
    private fun recycle() {
        getRecordListByTag(null)?.recycle()
        // Only tagged lists are dropped; the untagged list is recycled in place
        recordLists.filter { it.recorderTag != null && it.couldRecycle }.forEach {
            if (it.couldRecycle) {
                it.recycleRecordList()
                recordLists.remove(it)
            }
        }
    }

    @Synchronized
    internal fun addRecord(tag: String?, record: AbsRequestRecord<*, *, *>) {
        getRecordListByTag(tag)?.addRecord(record)
        recycle()
    }

    @Synchronized
    internal fun createRecordList(
        tag: String?,
        fragmentManager: FragmentManager? = null
    ): TaskRecordList {
        val existRecordList = getRecordListByTag(tag) ?: TaskRecordList(tag, fragmentManager)
        // A reused list still has its fragment manager replaced, even by null.
        existRecordList.setFragmentManager(fragmentManager)
        if (!recordLists.contains(existRecordList)) recordLists.add(existRecordList)
        return existRecordList
    }

    @Synchronized
    internal fun getRecordListByTag(tag: String?): TaskRecordList? {
        return recordLists.find { it.recorderTag == tag }
    }

    @Synchronized
    internal fun findTaskByClass(clazz: Class<*>): List<AbsRequestRecord<*, *, *>> {
        val resultList = ArrayList<AbsRequestRecord<*, *, *>>()
        recordLists.forEach { resultList.addAll(it.findTaskByClass(clazz)) }
        return resultList
    }
}
