/*
 * Shows the tasks that can be batch loaded or unloaded, lets the driver pick waybill items within
 * one task, and hands the picked set to the next delivery screen. onCreate reads the LoadType from
 * the arguments, and onViewCreated builds the list and fetches tasks through BatchOperationTask.
 * Each selection change rebuilds the rows and the complete button from the single selection field.
 * Pressing complete serializes the chosen waybills and fetches batch info through
 * GetBatchOperateInfoTask. Unless every waybill is already finished, it then stores delivery
 * options in DeliveryOptionHolder and starts either the external or the regular delivery fragment,
 * while an event with code 700 pops the screen.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchoperates

import com.evrario.extmse.driver.paging.showToast
import app.toast.ToastFacade
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.solrodor.commonui.widget.TitleView
import com.solrodor.commonui.widget.recyclerview.CommonViewHolder
import com.solrodor.commonui.widget.recyclerview.adapter.CommonAdapter
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.handover.GetBatchOperateInfoTask
import com.evrario.extmse.driver.handover.deliveryinfo.DeliveryFragment
import com.evrario.extmse.driver.handover.deliveryinfo.DeliveryType
import com.evrario.extmse.driver.handover.externalorder.ExternalLoadFragment
import com.evrario.extmse.driver.home.BatchOperationTask
import com.evrario.extmse.driver.home.view.BatchTaskStationStatusView
import com.evrario.extmse.driver.home.view.BatchTaskStationItemView
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchselect.OrderIdListDialog
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchselect.StationSelectModel
import com.evrario.extmse.driver.home.view.UnfoldButton
import com.evrario.extmse.driver.cache.DeliveryOptionHolder
import com.evrario.extmse.driver.model.BatchTaskModel
import com.evrario.extmse.driver.model.BatchWaybillOrderInfoModel
import com.evrario.extmse.driver.model.CurTaskDetailModel
import com.evrario.extmse.driver.model.DeliveryOption
import com.evrario.extmse.driver.model.Distribution
import com.evrario.extmse.driver.model.LoadType
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.OptionActions
import com.evrario.extmse.driver.model.OrderInfoModel
import com.evrario.extmse.driver.model.ScanOperateOption
import com.evrario.extmse.driver.model.SortStatus
import com.evrario.extmse.driver.model.requesetparams.WaybillInfoParams
import com.evrario.lib.multithreading.MultiThreadManager
import org.greenrobot.eventbus.Subscribe

class BatchTaskFragment : BaseTitleFragment() {
    companion object {
        /**
         * The LoadType is stored under the key "isDelivery", which onCreate reads back; load and
         * unload both travel through this same key.
         */
        fun newInstance(loadType: LoadType) = BatchTaskFragment().apply {
            arguments = Bundle().apply {
                putSerializable("isDelivery", loadType)
            }
        }
    }

    /**
     * Defaults to load until onCreate replaces it; titles, button labels and the request's type
     * value all branch on unload versus everything else.
     */
    private var loadType = LoadType.load
    private lateinit var taskAdapter: CommonAdapter<BatchTaskModel>
    /**
     * Holds the tasks last returned by the server; the adapter is always re-fed this same
     * reference, so unfold flags set on its items survive rebinding.
     */
    private var taskList = arrayListOf<BatchTaskModel>()
    /**
     * Null means nothing is selected; otherwise it names one task by its index in taskList and, in
     * subs, the indexes of chosen items in that task's list, so a selection never spans two tasks.
     */
    private var selection: StationSelectModel? = null

    /**
     * Back presses take the same route as the title's left button, popping this fragment.
     */
    override fun getOnBackPressSupport(): Boolean {
        handleBack()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument, or one of another type, falls back to load.
        loadType = arguments?.getSerializable("isDelivery") as? LoadType ?: LoadType.load
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_batch_task, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so events are received only while the
        // view exists.
        EventPoster.register(this)
        setupRecyclerView()
        requestTaskList()
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        super.onTitleViewCreated(titleView)
        val title = when (loadType) {
            LoadType.unload -> getString(R.string.select_task_for_batch_investing)
            else -> getString(R.string.select_task_for_batch_picking)
        }
        titleView.setTitle(title)
        titleView.setLeftClickListener { handleBack() }
    }

    private fun setupRecyclerView() {
        taskAdapter = object : CommonAdapter<BatchTaskModel>(mActivity) {
            override fun onBindItem(holder: CommonViewHolder, data: BatchTaskModel, index: Int, position: Int) {
                if (position == 0) return // the header row is bound in onBindViewHolder
                // One header row sits at adapter position 0, so list and selection indexes are
                // always position - 1.
                val item = taskList[position - 1]
                val title = when (loadType) {
                    LoadType.unload -> getString(R.string.unload_short)
                    else -> getString(R.string.load_short)
                }
                holder.itemView.findViewById<BatchTaskStationStatusView>(ViewIds.statusView).title = title
                holder.itemView.findViewById<ImageView>(ViewIds.externalIv).isVisible = item.isExternalOrder
                val unfoldText = if (item.isUnfold) getString(R.string.collapse) else getString(R.string.expand)
                holder.itemView.findViewById<UnfoldButton>(ViewIds.unfoldButton).title = unfoldText
                // The task's check box is ticked only when the selection points at this task and
                // covers all of its items; e.g. selection (2, [0,1], false) leaves task 2
                // unticked.
                val isSelectAll = selection != null && position - 1 == selection?.selectStationIndex && selection?.isSelectAll == true
                holder.itemView.findViewById<ImageView>(ViewIds.selectIV).background = resources.getDrawable(
                    if (isSelectAll) {
                        R.drawable.icon_box_select
                    } else {
                        R.drawable.icon_box_unselect
                    }
                )
                holder.itemView.findViewById<TextView>(ViewIds.waybillIdTV).text =
                    item.stationName ?: getString(R.string.no_data)
                // Toggling the fold state mutates the model and rebinds the whole list from
                // taskList, which redraws the station rows below.
                holder.itemView.findViewById<UnfoldButton>(ViewIds.unfoldButton).setOnClickListener {
                    item.isUnfold = !item.isUnfold
                    taskAdapter.setData(taskList)
                }
                holder.itemView.findViewById<ConstraintLayout>(ViewIds.titleCL).setOnClickListener {
                    // Tapping the header selects the whole task; the item index passed here is not
                    // read on that path.
                    updateSelection(true, position - 1, 10086)
                }
                // Rows are recycled, so station views from a previous binding are removed before
                // the new ones are added.
                holder.itemView.findViewById<LinearLayout>(ViewIds.stationsLL).removeAllViews()
                if (item.isUnfold) {
                    item.list?.forEachIndexed { itemIndex, model ->
                        val stationView = BatchTaskStationItemView(mActivity)
                        stationView.findViewById<TextView>(ViewIds.showOrderIdTv).setOnClickListener {
                            val orderIdInfo = model.orderIdInfo
                            // A null or empty order list only shows a toast instead of opening the
                            // dialog.
                            if (orderIdInfo.isNullOrEmpty()) {
                                ToastFacade.showToast(getString(R.string.no_orders))
                            } else {
                                OrderIdListDialog(
                                    requireContext(),
                                    model.waybillId ?: "",
                                    orderIdInfo,
                                    item.isExternalOrder
                                ).show()
                            }
                        }
                        stationView.bindData(model, loadType, item.isExternalOrder)
                        // subs holds indexes local to one task, so the extra task check keeps item
                        // 0 of other tasks from looking selected when item 0 of the selected task
                        // is.
                        val isSelect = selection?.subs?.contains(itemIndex) ?: false
                        stationView.isSelected = isSelect && (selection?.selectStationIndex == position - 1)
                        holder.itemView.findViewById<LinearLayout>(ViewIds.stationsLL).addView(stationView)
                        // Tapping a station row toggles that single item.
                        stationView.setOnClickListener {
                            updateSelection(false, position - 1, itemIndex)
                        }
                    }
                }
            }

            override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                // The header row at position 0 gets its reminder text here after the base binding,
                // since onBindItem skips it.
                if (position == 0) {
                    val remindText = when (loadType) {
                        LoadType.unload -> getString(R.string.tasks_within_the_same_project_can_batch_unload)
                        else -> getString(R.string.tasks_within_the_same_project_can_batch_load)
                    }
                    holder.itemView.findViewById<TextView>(ViewIds.remindTv)?.text = remindText
                }
            }
        }.apply {
            // Every list row uses the card layout from CardLayoutProvider, with one header and one
            // footer around the rows and a separate layout for empty data.
            setHeaderLayouts(arrayListOf(R.layout.item_batch_task_header))
            setFooterLayouts(arrayListOf(R.layout.item_batch_task_footer))
            setLayoutProvider(CardLayoutProvider())
            emptyLayout = R.layout.batch_task_list_empty
        }
        requireView().findViewById<RecyclerView>(ViewIds.taskCardRV).adapter =
            taskAdapter
        requireView().findViewById<RecyclerView>(ViewIds.taskCardRV).layoutManager =
            LinearLayoutManager(mActivity)

        requireView().findViewById<TextView>(ViewIds.completeTV).setOnClickListener {
            submitSelectedWaybills()
        }
        // Runs once here so the button starts disabled with its plain label, because selection is
        // still null at this point.
        updateCompleteButton()
    }

    /**
     * Selects every item of the task at index, or clears the selection when that task is already
     * fully selected, so a second header tap toggles it off. A task with a null or empty list
     * still yields a non-null selection with no item indexes.
     */
    private fun selectWholeStation(index: Int) {
        val selectIndex = ArrayList<Int>()
        taskList[index].list?.forEachIndexed { i, _ ->
            selectIndex.add(i)
        }
        selection = if (selection?.selectStationIndex == index && selection?.isSelectAll == true) {
            null
        } else {
            StationSelectModel(index, selectIndex, true)
        }
    }

    private fun toggleItemSelection(index: Int, itemIndex: Int) {
        // a different station starts a new selection holding only this item,
        // otherwise the item is toggled within the current station's selection
        val selectedItemIndexes = ArrayList<Int>()
        if (selection?.selectStationIndex != index) {
            selectedItemIndexes.add(itemIndex)
        } else {
            if (selection?.subs?.contains(itemIndex) == true) {
                // The current subs list is edited in place and then copied into a fresh list for
                // the new StationSelectModel.
                selection?.subs?.remove(itemIndex)
            } else {
                selection?.subs?.add(itemIndex)
            }
            selectedItemIndexes.addAll(selection?.subs ?: arrayListOf())
        }
        // Example with 3 items and selection (0, [1,2], false): tapping item 2 leaves [1], not
        // all. Tapping item 0 and then item 2 gives [1,0,2], whose size 3 equals the list size, so
        // isAll becomes true. Removing the last chosen item clears the selection.
        selection = if (selectedItemIndexes.isEmpty()) {
            null
        } else { // everything is selected when all items of the station are chosen
            val isAll = taskList[index].list?.size == selectedItemIndexes.size
            StationSelectModel(index, selectedItemIndexes, isAll)
        }
    }

    /**
     * Shows a loading dialog and runs BatchOperationTask with loadType's value; the callback
     * always dismisses the dialog first, then treats errno 0 as success.
     */
    private fun requestTaskList() {
        showLoadingDialog()
        val params = BatchOperationTask.Params(loadType.value)
        MultiThreadManager.with(this).execute(
            params,
            BatchOperationTask::class.java
        ) { task ->
            dismissLoadingDialog()
            val motherResultModel = task.response as? MotherResultModel<ArrayList<BatchTaskModel>>
            if (motherResultModel != null && motherResultModel.errno == 0) {
                setTaskList(motherResultModel.data ?: arrayListOf())
            } else {
                // Any failure, including a response of another type, empties the list, which shows
                // the empty layout and hides the button bar. It also toasts the server message or
                // a generic network error.
                setTaskList(arrayListOf())
                ToastFacade.showToast(
                    motherResultModel?.errmsg ?: getString(R.string.network_request_error)
                )
            }
        }
    }

    private fun setTaskList(tasks: ArrayList<BatchTaskModel>) {
        taskList = tasks
        taskAdapter.setData(taskList)
        // The complete bar is hidden while there are no tasks.
        requireView().findViewById<ConstraintLayout>(ViewIds.completeCL).isGone = tasks.isEmpty()
    }

    private fun updateSelection(isSelectAll: Boolean, index: Int, itemIndex: Int) {
        // index: position of the task, itemIndex: position of the station item within that task
        if (isSelectAll) {
            selectWholeStation(index)
        } else {
            toggleItemSelection(index, itemIndex)
        }
        // Both selection paths end by rebinding all rows and refreshing the button, since one
        // change can untick rows in another task.
        taskAdapter.setData(taskList)
        updateCompleteButton()
    }

    private fun updateCompleteButton() {
        // The button is enabled only while a selection exists, and its label appends the subs
        // count in full-width parentheses, e.g. three chosen items append 3 wrapped that way.
        requireView().findViewById<TextView>(ViewIds.completeTV).isEnabled = selection != null
        val countSuffix = if (selection == null) "" else "\uff08${selection?.subs?.size}\uff09"
        requireView().findViewById<TextView>(ViewIds.completeTV).text = when (loadType) {
            LoadType.unload -> getString(R.string.go_invest_properly) + countSuffix
            else -> getString(R.string.go_pick_up) + countSuffix
        }
    }

    private fun submitSelectedWaybills() {
        val stationIndex = selection?.selectStationIndex
            ?: return // so the valid data to be submitted is in list[stationIndex].list(filtered by selection?.subs)
        val model = taskList[stationIndex]
        val list = model.list ?: return
        val models = ArrayList<WaybillInfoParams>()
        // Waybills are collected in list order rather than tap order, with null ids and sort
        // numbers sent as empty strings.
        list.forEachIndexed { index, waybillModel ->
            if (selection?.subs?.contains(index) == true) {
                models.add(WaybillInfoParams(waybillModel.waybillId ?: "", waybillModel.sortNo?.toString() ?: ""))
            }
        }
        // A batch needs at least two waybills, so a single selected item stops here with a toast
        // even though the button is enabled.
        if (models.size < 2) {
            ToastFacade.showToast(getString(R.string.choose_at_least_2_tasks))
            return
        }
        // The same JSON string is sent to GetBatchOperateInfoTask and later passed on to the next
        // fragment.
        val waybillInfoListJson = Gson().toJson(models)
        requestDeliveryInfo(waybillInfoListJson, model.isExternalOrder)
    }

    private fun handleBack() {
        pop()
    }

    /**
     * Fetches batch details for the chosen waybills. extStatus decides success while the data
     * comes from a separate cast of the response, so a success with unreadable data carries on
     * with empty orders and default options.
     */
    private fun requestDeliveryInfo(waybillInfoListJson: String, isExternal: Boolean) {
        showLoadingDialog()
        val params = GetBatchOperateInfoTask.Params(
            waybillInfoListJson,
            loadType.value
        )
        MultiThreadManager.with(this).execute(
            params,
            GetBatchOperateInfoTask::class.java
        ) { task ->
            dismissLoadingDialog()
            val result = task.extStatus()
            val response = task.response as? MotherResultModel<BatchWaybillOrderInfoModel>
            when (result) {
                is ApiResult.Success -> {
                    // all on an empty waybill list is true, so an empty list counts as finished
                    // and pops; a null list counts as unfinished.
                    val isComplete = response?.data?.waybills?.all { it.sortStatus == SortStatus.Finish } ?: false
                    if (isComplete) {
                        ToastFacade.showToast(getString(R.string.all_box_codes_have_been_completed))
                        pop()
                    } else {
                        response?.data?.bindWaybillIdForOrderAndBox()

                        // Orders from every waybill are flattened into one list for the single
                        // DeliveryOption.
                        val orderInfoList = arrayListOf<OrderInfoModel>()
                        response?.data?.waybills?.also {
                            it.forEach { waybillModel ->
                                orderInfoList.addAll(waybillModel.orders ?: arrayListOf())
                            }
                        }

                        // Sums allSkuCount across waybills, skipping nulls; e.g. counts 3, null
                        // and 5 give 8, passed on as the string "8".
                        var totalCount = 0
                        response?.data?.waybills?.forEach { count ->
                            count.allSkuCount?.also {
                                totalCount += it.toInt()
                            }
                        }

                        val mustPhoto = response?.data?.mustPhoto
                        val signature = response?.data?.signature
                        val signatureForDelivery = response?.data?.signList

                        val distribution = response?.data?.distribution ?: Distribution.Normal
                        val modifyOrderVolumeWeight = response?.data?.modifyOrderVolumeWeight
                        val actions = OptionActions(
                            distribution, mustPhoto, signature, signatureForDelivery,
                            null, modifyOrderVolumeWeight
                        )
                        val deliveryOptions = listOf(
                            DeliveryOption(loadType, actions, orderInfoList, null, totalCount.toString(), "2")
                        )
                        // The options go into the shared DeliveryOptionHolder before the next
                        // fragment is started.
                        DeliveryOptionHolder.instance.setDeliveryOptions(ArrayList(deliveryOptions))
                        // A missing scan option falls back to BothScanEnable, just as a missing
                        // distribution fell back to Normal above.
                        val defaultOption = response?.data?.scanOperateOption ?: ScanOperateOption.BothScanEnable
                        val stationAddress = response?.data?.stationAddress
                        val isForbidPhoto = response?.data?.forbidPhoto
                        val isRelatedOrder = response?.data?.isRelatedOrder
                        val isShowSkuInfo = response?.data?.isShowSkuInfo
                        val loadCheck = response?.data?.loadCheck
                        val unloadCheck = response?.data?.unLoadCheck
                        val curTaskDetailModel = CurTaskDetailModel(
                            scanScanOperateOption = defaultOption,
                            forbidPhoto = isForbidPhoto,
                            isRelatedOrder = isRelatedOrder,
                            isShowSkuInfo = isShowSkuInfo,
                            loadCheck = loadCheck,
                            unLoadCheck = unloadCheck
                        )
                        // External-order tasks go to ExternalLoadFragment and all others to
                        // DeliveryFragment, both in batch mode with the waybill JSON and the
                        // serialized task detail.
                        if (isExternal) {
                            start(
                                ExternalLoadFragment.newInstance(
                                    DeliveryType.batch, waybillInfoListJson, Gson().toJson(curTaskDetailModel),
                                    stationAddress
                                )
                            )
                        } else {
                            start(
                                DeliveryFragment.factory.newInstance(
                                    DeliveryType.batch, waybillInfoListJson, Gson().toJson(curTaskDetailModel),
                                    stationAddress, "2"
                                )
                            )
                        }
                    }
                }

                is ApiResult.Failure -> {

                    // A failure shows the server message when the response could be read,
                    // otherwise a generic message, and stays on this screen.
                    ToastFacade.showToast(
                        response?.errmsg
                            ?: getString(R.string.pulling_transferring_information_failed)
                    )
                }
            }
        }
    }

    override fun onDestroyView() {
        EventPoster.unregister(this)
        super.onDestroyView()
    }

    /**
     * Only event code 700 is handled; it pops this fragment through post rather than directly
     * inside the subscriber.
     */
    @Subscribe
    fun onReceiveMessage(event: EventBean) {
        when (event.code) {
            700 -> {
                post {
                    pop()
                }
            }
        }
    }
}
