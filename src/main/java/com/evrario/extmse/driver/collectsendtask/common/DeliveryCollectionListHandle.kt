/*
 * Turns a fetched collection or delivery task list into grouped, foldable rows for a list view.
 * `loadList` records the filter and runs `GetCollectSendListTask` through `MultiThreadManager`.
 * `LoadListCallback` then either rebuilds `stationGroups` or shows a warning and calls
 * `emptyCallback`. Each group takes one header row plus one row per task while unfolded.
 * `getTotalCount`, `getItemInfoAt`, `getItemAt` and `getStationGroup` all map flat row positions
 * onto that layout, and row actions are routed back through the handle's callback fields.
 */
package com.evrario.extmse.driver.collectsendtask.common

import androidx.fragment.app.Fragment
import app.resources.ResourceUtils
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.GetCollectSendListTask
import com.evrario.extmse.driver.collectsendtask.TaskFilterType
import com.evrario.extmse.driver.collectsendtask.TaskListType
import com.evrario.extmse.driver.collectsendtask.TaskType
import com.evrario.extmse.driver.model.deliveryandcollect.CollectSendListModel
import com.evrario.extmse.driver.model.deliveryandcollect.CollectSendTaskModel
import com.evrario.extmse.driver.model.deliveryandcollect.ExpressType
import com.evrario.extmse.driver.model.deliveryandcollect.ProductInfo
import com.evrario.extmse.driver.model.deliveryandcollect.StatisticCountModel
import com.evrario.lib.multithreading.MultiThreadManager

/**
 * 取派件——列表公共逻辑
 */

class DeliveryCollectionListHandle(private val listType: TaskListType, private val taskType: TaskType) {

    /**
     * `getShowType` picks `RECIPIENT` for `Collection` and `DELIVER` for `Delivery`.
     */
    enum class ShowType {
        RECIPIENT, // 接方
        DELIVER // 派方
    }

    enum class ItemType(val value: Int){
        HEADER(1),
        ITEM(2)
    }
    /**
     * For `ITEM` rows, `itemIndex` counts from 1 because row 0 of a group is its header, so
     * `getItemAt` subtracts 1.
     */
    data class ItemInfo(val itemType: ItemType=ItemType.HEADER,val headerIndex: Int=0,val itemIndex: Int=0)


    /**
     * A `folded` value of null counts as unfolded in `rowCount`, and `toggleFolded` turns it into
     * true.
     */
    class StationGroup(var stationName: String? = null,var folded: Boolean? = false,val taskList: ArrayList<ItemModel> = ArrayList()) {
        val taskCount: Int
            get() = taskList.size

        /**
         * Example: an unfolded group with 3 tasks takes 4 rows, while a folded one takes only its
         * header row.
         */
        val rowCount: Int
            get() = if (folded != true) (1 + taskCount) else 1

        fun toggleFolded() {
            this.folded = !(folded ?: false)
        }
    }

    // Item数据模型
    data class ItemModel(
            val showType: ShowType=ShowType.RECIPIENT,
            val taskListType: TaskListType=TaskListType.WillDo,
            val taskModel: CollectSendTaskModel? =null,
            /**
             * 隐藏小票按钮
             */
            val isHiddenPrint: Boolean = false,
            /**
             * 显示温控报告按钮
             */
            val isShowTemperatureReport: Boolean = false,
            var isFoldedException:Boolean=true,
            val itemClickCallBack: ((CollectSendTaskModel) -> Unit)? =null,
            val printCallBack: ((CollectSendTaskModel) -> Unit)? =null,
            val temperatureReportCallBack: ((CollectSendTaskModel) -> Unit)? =null,
            val contactCallBack: ((CollectSendTaskModel) -> Unit)? =null,
            val uploadCallBack: ((CollectSendTaskModel) -> Unit)? =null
    )


    /**
     * Replaces every group with the response's stations, keeping only tasks that pass
     * `filterType`; a null model or list leaves no groups.
     */
    private fun buildStationGroups(model: CollectSendListModel?) {
        stationGroups.clear()
        model?.list?.mapNotNull {
            val tasks = when (filterType) {
                TaskFilterType.All -> it.taskList
                TaskFilterType.Receipt -> it.taskList?.filter { task -> task.isReturnWaybill }
                TaskFilterType.NoReceipt -> it.taskList?.filter { task -> !task.isReturnWaybill }
            }
            // A station with no matching tasks gets no header, so the filter can hide whole
            // groups.
            if (tasks.isNullOrEmpty()) {
                null
            } else {
                StationGroup(stationName = it.stationName).apply {
                    // Each action is a lambda that reads the handle's callback field when invoked,
                    // so a callback set after loading still takes effect, and a null field does
                    // nothing.
                    tasks.forEach { task ->
                        taskList.add(ItemModel(
                                showType = getShowType(),
                                taskListType = listType,
                                taskModel = task,
                                isHiddenPrint = isHaveDoneDelivery(),
                                isShowTemperatureReport = isKeepWarmTask(task.expressType, task.productCode),
                                itemClickCallBack = { m -> itemClickCallback?.invoke(m) },
                                printCallBack = { m -> printCallback?.invoke(m) },
                                temperatureReportCallBack = { m -> temperatureCallback?.invoke(m) },
                                contactCallBack = { m -> contactCallback?.invoke(m) },
                                uploadCallBack = { m -> uploadCallback?.invoke(m) }

                        ))
                    }
                }
    }
            }?.also { stationGroups.addAll(it) }

    }
    /**
     * 判断是否为保温派件
     */
    private fun isKeepWarmTask(type: ExpressType?, productCode: ProductInfo.ProductCodeEnum?): Boolean {
        // True only in the completed delivery list, and there only for the three keep-warm express
        // types or the `JingWenTeKuai` product code.
        return taskType == TaskType.Delivery &&
                listType == TaskListType.HaveDone &&
                (type == ExpressType.KeepWarmExpress ||
                        type == ExpressType.KeepWarmOnPath ||
                        type == ExpressType.KeepWarmOnCar ||
                        productCode == ProductInfo.ProductCodeEnum.JingWenTeKuai)

    }
    /**
     * Feeds `isHiddenPrint`, so every task in the completed delivery list has the print button
     * hidden.
     */
    private fun isHaveDoneDelivery(): Boolean {
        return taskType == TaskType.Delivery && listType == TaskListType.HaveDone
    }

    private fun getShowType(): ShowType {
        return (when (taskType) {
            TaskType.Collection -> ShowType.RECIPIENT
            TaskType.Delivery -> ShowType.DELIVER
        })
    }

    var refreshCallback: (()->Unit)? =null

    var statisticCallback: ((StatisticCountModel?) -> Unit)? = null

    /**
     * Rebuilt on each successful load; positions handed out before a reload may point to different
     * rows afterwards.
     */
    private var stationGroups = ArrayList<StationGroup>()

    /**
     * Only header rows map to a group; item rows and out-of-range header indices give null.
     */
    fun getStationGroup(itemInfo: ItemInfo): StationGroup?{
        if(itemInfo.itemType==ItemType.ITEM){
            return null
        }
        return stationGroups.getOrNull(itemInfo.headerIndex)
    }

    // 每组占一行表头加上未折叠的任务行
    fun getItemInfoAt(index: Int): ItemInfo {
        // Subtracts each group's `rowCount` in turn. Hitting exactly zero means the next group's
        // header, and going negative means a task row inside the current group. Example with
        // `rowCount`s 3 and 2: index 1 gives -2, an item in group 0 with `itemIndex` 1; index 3
        // gives 0, the header of group 1.
        var position=index
        if (position == 0) {
            return ItemInfo(ItemType.HEADER,headerIndex=0,itemIndex=0);
        }
        stationGroups.forEachIndexed { index, group ->
            position -= group.rowCount
            if (position == 0) {
                return ItemInfo(ItemType.HEADER,headerIndex=index+1,itemIndex=0);

            }else if(position<0){
                return ItemInfo(ItemType.ITEM,headerIndex=index,itemIndex=position+group.rowCount);
            }
        }
        // Reached when the index is past every group; note that an index equal to `getTotalCount`
        // already returned above with `headerIndex` equal to the group count.
        return ItemInfo(ItemType.HEADER,headerIndex=0,itemIndex=0);
    }

    fun getItemTypeAt(index: Int): ItemType {
        return getItemInfoAt(index).itemType
    }

    fun getItemAt(itemInfo: ItemInfo): ItemModel? {
        if (itemInfo.itemType == ItemType.HEADER) {
            return null
        }

        val group = stationGroups.getOrNull(itemInfo.headerIndex) ?: return null
        // Header info, a missing group or an index past the tasks all give null.
        val index = itemInfo.itemIndex - 1
        return group.taskList.getOrNull(index)
    }

    /**
     * Collects every task in display order, including those in folded groups, and skips
     * `ItemModel`s without a `taskModel`.
     */
    fun getTaskModels(): ArrayList<CollectSendTaskModel> = stationGroups.flatMapTo(ArrayList<ItemModel>()) {
        it.taskList
    }.mapNotNullTo(ArrayList()) {
        it.taskModel
    }

    var emptyCallback:(()->Unit)? =null

    var itemClickCallback: ((CollectSendTaskModel) -> Unit)? = null
    var printCallback: ((CollectSendTaskModel) -> Unit)? = null
    var temperatureCallback: ((CollectSendTaskModel) -> Unit)? = null
    var contactCallback: ((CollectSendTaskModel) -> Unit)? = null
    var uploadCallback: ((CollectSendTaskModel) -> Unit)? = null

    /**
     * Set by `loadList` before the request, then read by `buildStationGroups` when the response
     * arrives.
     */
    private var filterType: TaskFilterType = TaskFilterType.All

    fun loadList(context: Fragment, keyword: String? = null, extra:String?=null,filterType: TaskFilterType=TaskFilterType.All) {
        this.filterType = filterType
        // A null `keyword` or `extra` is sent as an empty string.
        MultiThreadManager.with(context).execute(GetCollectSendListTask.Param(listType.value,taskType.value,keyword?:"",extra?:""), GetCollectSendListTask::class.java, LoadListCallback())

    }
    private inner class LoadListCallback : (GetCollectSendListTask) -> Unit {
        override fun invoke(task: GetCollectSendListTask) {
            // Any other status is ignored, leaving the current groups unchanged.
            when(task.toExtStatus()){
                is ApiResult.Success ->{
                    buildStationGroups(task.response?.data)
                    // Invoked after the groups are rebuilt, and receives null when the response or
                    // its data is missing.
                    this@DeliveryCollectionListHandle.statisticCallback?.invoke(task.response?.data?.statisticCount)
                }
                is ApiResult.Failure -> {
                    // Uses the server's `errmsg` if present, otherwise the network error string;
                    // the existing groups are kept.
                    ToastFacade.showWarning(task.response?.errmsg ?: ResourceUtils.getString(R.string.network_link_error))
                    emptyCallback?.invoke()
                }
                else ->{
                }
            }
        }
    }

    /**
     * Counts one header per group plus the task rows of unfolded groups, matching the positions
     * `getItemInfoAt` resolves.
     */
    fun getTotalCount(): Int {
        var total = 0
        stationGroups.forEach { total += it.rowCount }
        return total
    }
}
