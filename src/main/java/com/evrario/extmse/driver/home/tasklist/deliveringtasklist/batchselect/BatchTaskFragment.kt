/*
 * Shows the current load or unload tasks grouped by station, lets the driver pick waybills from a
 * single station, and opens the batch delivery screen for them. The screen loads the station list
 * once its view exists, and the adapter draws the cards from that list and from the current
 * selection. Each tap on a card or waybill changes the selection, then redraws the list and the
 * bottom button. Submitting sends the chosen waybills as JSON and fills the delivery options. It
 * then moves to the external or the normal delivery screen, depending on the station.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchselect

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastFacade
import com.google.gson.Gson
import com.solrodor.commonui.widget.TitleView
import com.solrodor.commonui.widget.recyclerview.ItemViewHolder
import com.solrodor.commonui.widget.recyclerview.adapter.BaseRecyclerAdapter
import com.solrodor.commonui.widget.recyclerview.delegate.ItemDelegate
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.cache.DeliveryOptionHolder
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.handover.GetBatchOperateInfoTask
import com.evrario.extmse.driver.handover.deliveryinfo.DeliveryInfoFragment
import com.evrario.extmse.driver.handover.deliveryinfo.DeliveryType
import com.evrario.extmse.driver.handover.externalorder.ExternalLoadFragment
import com.evrario.extmse.driver.home.BatchOperationTask
import com.evrario.extmse.driver.home.view.BatchTaskStationItemView
import com.evrario.extmse.driver.home.view.BatchTaskStationStatusView
import com.evrario.extmse.driver.home.view.UnfoldButton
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
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import org.greenrobot.eventbus.Subscribe

class BatchTaskFragment : BaseTitleFragment() {

    companion object Factory {
        /**
         * The load type is stored under the "isDelivery" key, which onCreate reads back.
         */
        fun newInstance(loadType: LoadType): BatchTaskFragment {
            val fragment = BatchTaskFragment()
            val bundle = Bundle()
            bundle.putSerializable("isDelivery", loadType)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Falls back to load when the argument is missing or is not a LoadType.
     */
    private var loadType: LoadType = LoadType.load

    /**
     * Holds at most one station's selection: the station's index in taskList, the indexes of its
     * chosen waybills, and whether every waybill of that station is chosen. Null means nothing is
     * selected.
     */
    private var selectionState: StationSelectModel? = null
    private var taskList: ArrayList<BatchTaskModel> = ArrayList()
    private lateinit var mAdapter: BaseRecyclerAdapter<BatchTaskModel>

    /**
     * Binds the header row and the station cards. All taps go through updateSelection, which
     * rebuilds the whole list instead of updating single rows.
     */
    inner class BatchTaskAdapter(context: Context) : BaseRecyclerAdapter<BatchTaskModel>(context) {
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // Position 0 is the header row holding the batch hint
            if (position == 0) {
                val remind = getString(
                    if (loadType == LoadType.unload) R.string.tasks_within_the_same_project_can_batch_unload
                    else R.string.tasks_within_the_same_project_can_batch_load
                )
                holder.itemView.findViewById<TextView>(ViewIds.remindTv)?.text = remind
            }
        }

        override fun bindItem(holder: ItemViewHolder, data: BatchTaskModel, itemType: Int, position: Int) {
            // The header row has no BatchTaskModel of its own, so it is skipped here and filled in
            // onBindViewHolder.
            if (position == 0) return
            // Adapter positions are shifted by one because of the header
            val itemPosition = position - 1
            val item = taskList[itemPosition]

            holder.itemView.findViewById<BatchTaskStationStatusView>(ViewIds.statusView).title =
                getString(if (loadType == LoadType.unload) R.string.unload_short else R.string.load_short)

            holder.itemView.findViewById<ImageView>(ViewIds.externalIv).isVisible = item.isExternalOrder
            holder.itemView.findViewById<UnfoldButton>(ViewIds.unfoldButton).title =
                getString(if (item.isUnfold) R.string.collapse else R.string.expand)
            // The station checkbox shows as ticked only when this station holds the selection and
            // all of its waybills are chosen. A partial pick leaves it unticked.
            holder.itemView.findViewById<ImageView>(ViewIds.selectIV).background = resources.getDrawable(
                if (itemPosition == selectionState?.selectStationIndex && selectionState?.isSelectAll == true) R.drawable.icon_box_select else R.drawable.icon_box_unselect
            )
            holder.itemView.findViewById<TextView>(ViewIds.waybillIdTV).text = item.stationName ?: (getString(R.string.no_data))

            holder.itemView.findViewById<UnfoldButton>(ViewIds.unfoldButton).setOnClickListener { v ->
                item.isUnfold = !item.isUnfold
                mAdapter.setData(taskList)
                UatuViewTrackingManager.trackViewOnClick(v)
            }

            holder.itemView.findViewById<ConstraintLayout>(ViewIds.titleCL).setOnClickListener { v ->
                // The sub item index is ignored when the whole station is toggled
                updateSelection(true, itemPosition, 10086)
                UatuViewTrackingManager.trackViewOnClick(v)
            }

            val subItemLL = holder.itemView.findViewById<LinearLayout>(ViewIds.stationsLL)
            // Card views are reused, so waybill rows from an earlier bind are removed first. A
            // collapsed card then keeps no rows.
            subItemLL.removeAllViews()
            if (!item.isUnfold) return

            item.list?.forEachIndexed { index, subItemModel ->
                val subItemView = BatchTaskStationItemView(mActivity)
                subItemView.findViewById<TextView>(ViewIds.showOrderIdTv).setOnClickListener { v ->
                    val orders = subItemModel.orderIdInfo
                    // Shows a warning instead of the dialog when the waybill has no order ids. A
                    // missing waybill id is passed as an empty string.
                    if (orders.isNullOrEmpty()) {
                        ToastFacade.showWarning(getString(R.string.no_orders))
                    } else {
                        OrderIdListDialog(
                            this@BatchTaskFragment.context!!,
                            subItemModel.waybillId ?: "",
                            orders,
                            item.isExternalOrder
                        ).show()
                    }
                    UatuViewTrackingManager.trackViewOnClick(v)
                }
                subItemView.bindData(subItemModel, loadType, item.isExternalOrder)
                val selectTrigger = selectionState?.subs?.contains(index) ?: false
                // Both checks are needed because the indexes in subs are positions inside the
                // selected station only. Index 1 of another station must not show as selected.
                subItemView.isSelected = selectTrigger && selectionState?.selectStationIndex == itemPosition
                subItemLL.addView(subItemView)
                subItemView.setOnClickListener { v ->
                    updateSelection(false, itemPosition, index)
                    UatuViewTrackingManager.trackViewOnClick(v)
                }
            }
        }
    }

    /**
     * Builds the list of every waybill index of the station. For example, three waybills give [0,
     * 1, 2], and a null list gives an empty one.
     */
    private fun selectStation(index: Int) {
        val selectAllList: ArrayList<Int> = arrayListOf()
        taskList[index].list?.forEachIndexed { itemIndex, _ ->
            selectAllList.add(itemIndex)
        }
        // Selecting an already fully selected station clears the selection
        selectionState = if (selectionState == null) StationSelectModel(
            index,
            selectAllList,
            true) else if (selectionState!!.selectStationIndex != index) StationSelectModel(
            index,
            selectAllList,
            true) else if (!selectionState!!.isSelectAll) StationSelectModel(
            index,
            selectAllList,
            true) else null
    }

    /**
     * Toggles one waybill. Inside the selected station, the index is removed or added in place.
     * Tapping a waybill of a different station drops the old selection and starts a new one with
     * only that waybill.
     */
    private fun toggleStationItem(itemIndex: Int, subItemIndex: Int) {
        val selectList: ArrayList<Int> = arrayListOf()
        selectionState?.let {
            if (itemIndex == it.selectStationIndex) {
                if (it.subs?.contains(subItemIndex) == true) {
                    it.subs?.remove(subItemIndex)
                } else {
                    it.subs?.add(subItemIndex)
                }
                selectList.addAll(it.subs ?: arrayListOf())
            } else {
                selectList.add(subItemIndex)
            }
        } ?: run {
            selectList.add(subItemIndex)
        }
        // Clearing the last waybill sets the state to null. Otherwise the state is rebuilt, and
        // isSelectAll is set when the count matches the station's list. For example, with two
        // waybills and subs [0], tapping 1 gives [0, 1] and a ticked station box. If the station's
        // list is null, isSelectAll stays false.
        selectionState = if (selectList.isEmpty()) null else StationSelectModel(
            itemIndex,
            selectList,
            selectList.size == taskList[itemIndex].list?.size
        )
    }

    /**
     * The only entry point for selection changes. It redraws the list and refreshes the button, so
     * the checkboxes and the count in the button stay in step with selectionState.
     */
    private fun updateSelection(isUpdateStation: Boolean, itemIndex: Int, subItemIndex: Int) {
        if (isUpdateStation) {
            selectStation(itemIndex)
        } else {
            toggleStationItem(itemIndex, subItemIndex)
        }

        mAdapter.setData(taskList)
        updateCompleteButton()
    }

    /**
     * Replaces the list without clearing selectionState. The bottom bar is hidden while the list
     * is empty.
     */
    private fun setTaskList(list: ArrayList<BatchTaskModel>) {
        taskList = list
        mAdapter.setData(taskList)
        val isEmpty = taskList.isEmpty()
        requireView().findViewById<ConstraintLayout>(ViewIds.completeCL).isVisible = !isEmpty
    }

    /**
     * Must run before loadBatchTasks, because mAdapter is lateinit and is used in setTaskList. The
     * empty layout is shown by the adapter when there are no tasks.
     */
    private fun setupRecyclerView() {
        mAdapter = BatchTaskAdapter(mActivity)
        mAdapter.setHeaderLayouts(arrayListOf(R.layout.item_batch_task_header))
        mAdapter.setFooterLayouts(arrayListOf(R.layout.item_batch_task_footer))
        mAdapter.addItemDelegate(object : ItemDelegate {
            override fun getItemLayout(position: Int): Int = R.layout.item_batch_task_card
        })
        mAdapter.emptyLayout = R.layout.batch_task_list_empty
        val rv = requireView().findViewById<RecyclerView>(ViewIds.taskCardRV)
        rv.adapter = mAdapter
        rv.layoutManager = LinearLayoutManager(mActivity)
        requireView().findViewById<TextView>(ViewIds.completeTV).setOnClickListener { v ->
            submitSelected()
            UatuViewTrackingManager.trackViewOnClick(v)
        }

        updateCompleteButton()
    }

    private fun submitSelected() {
        // Does nothing when no selection exists. The button is disabled in that case as well.
        val selectState = selectionState ?: return
        taskList[selectState.selectStationIndex].list?.let { list ->
            val waybillParams = arrayListOf<WaybillInfoParams>()
            val subs = selectState.subs
            // Waybills are added in the station's list order, not in the order they were tapped. A
            // missing waybill id or sort number becomes an empty string.
            list.forEachIndexed { subItemIndex, subItemModel ->
                if (subs?.contains(subItemIndex) == true) {
                    waybillParams.add(
                        WaybillInfoParams(
                            subItemModel.waybillId ?: "",
                            subItemModel.sortNo?.toString() ?: ""
                        )
                    )
                }
            }

            // A batch needs at least two waybills, so a single pick is rejected with a warning and
            // no request is sent.
            if (waybillParams.size < 2) {
                ToastFacade.showWarning(getString(R.string.choose_at_least_2_tasks))
                return
            }

            // The same JSON string is passed on to the next fragment, so it matches exactly what
            // was requested.
            requestBatchOperate(
                Gson().toJson(waybillParams),
                taskList[selectState.selectStationIndex].isExternalOrder
            )
        }
    }

    private fun requestBatchOperate(waybillList: String, isExternal: Boolean) {
        showLoadingDialog()
        MultiThreadManager
            .with(this)
            .execute(GetBatchOperateInfoTask.Params(waybillList, loadType.value), GetBatchOperateInfoTask::class.java) { task ->
                dismissLoadingDialog()
                when (task.toExtStatus()) {
                    is ApiResult.Success -> {
                        // The response is read by a cast. A null response or missing data still
                        // falls through, and every later field is read with safe calls.
                        val response = task.response as? MotherResultModel<BatchWaybillOrderInfoModel>
                        val data = response?.data
                        val batchList = data?.waybills
                        // An empty waybill list also passes all(), so it closes the screen like a
                        // list of finished waybills. A null list skips this check.
                        if (batchList?.all { it.sortStatus == SortStatus.Finish } == true) {
                            ToastFacade.showWarning(getString(R.string.all_box_codes_have_been_completed))
                            pop()
                            return@execute
                        }

                        // Runs before the orders are flattened, so the collected orders already
                        // carry their waybill links.
                        data?.bindWaybillIdForOrderAndBox()
                        val orderList = arrayListOf<OrderInfoModel>()
                        batchList?.forEach { wb -> orderList.addAll(wb.orders ?: arrayListOf()) }
                        var totalPiece = 0
                        // Sums the piece counts of all waybills, with a missing count taken as 0.
                        // For example, counts 3 and 5 give the string "8".
                        batchList?.forEach { wb -> totalPiece += (wb.allSkuCount?.toInt() ?: 0) }
                        val skuNotEmpty = data?.mustPhoto
                        val canSign = data?.signature
                        val signatureList = data?.signList
                        // Defaults to Distribution.Normal when the response has no distribution
                        // value.
                        val isForceReturn = data?.distribution ?: Distribution.Normal
                        val modifyOVW = data?.modifyOrderVolumeWeight
                        val optionActions = OptionActions(isForceReturn, skuNotEmpty, canSign, signatureList, null, modifyOVW)
                        // The options are stored in the shared holder before the next fragment is
                        // started.
                        DeliveryOptionHolder.instance.setDeliveryOptions(
                            arrayListOf(
                                DeliveryOption(
                                    loadType,
                                    optionActions,
                                    orderList,
                                    null,
                                    totalPiece.toString(),
                                    "2"
                                )))

                        // Only scan and check flags are carried. The scan option defaults to
                        // BothScanEnable when it is absent.
                        val result = CurTaskDetailModel(
                            scanScanOperateOption = data?.scanOperateOption ?: ScanOperateOption.BothScanEnable,
                            forbidPhoto = data?.forbidPhoto,
                            isRelatedOrder = data?.isRelatedOrder,
                            isShowSkuInfo = data?.isShowSkuInfo,
                            loadCheck = data?.loadCheck,
                            unLoadCheck = data?.unLoadCheck,
                        )
                        val tasks = Gson().toJson(result)
                        val stationAddressModel = data?.stationAddress
                        // The station's isExternalOrder flag, captured at submit time, chooses the
                        // next screen. Both screens receive the waybill JSON, the task JSON and
                        // the station address.
                        if (isExternal) {
                            start(ExternalLoadFragment.newInstance(DeliveryType.batch,
                                waybillList,
                                tasks,
                                stationAddressModel))
                        } else {
                            start(DeliveryInfoFragment.newInstance(DeliveryType.batch,
                                waybillList,
                                tasks,
                                stationAddressModel,
                                "2"))
                        }
                    }

                    is ApiResult.Failure -> {
                        val response = task.response as? MotherResultModel<BatchWaybillOrderInfoModel>
                        // Uses the server's error message when there is one, and a fixed failure
                        // text otherwise.
                        val message = response?.errmsg ?: getString(R.string.pulling_transferring_information_failed)
                        ToastFacade.showWarning(message)
                    }
                }
            }
    }

    private fun loadBatchTasks() {
        showLoadingDialog()
        MultiThreadManager
            .with(this)
            .execute(BatchOperationTask.Params(loadType.value), BatchOperationTask::class.java) { task ->
                dismissLoadingDialog()
                val response = task.response as? MotherResultModel<ArrayList<BatchTaskModel>>
                // Only errno 0 counts as success. A missing response or errno goes to the else
                // branch, which empties the list and shows the server's message or a network error
                // text.
                if (response?.errno == 0) {
                    setTaskList(response?.data ?: arrayListOf())
                } else {
                    setTaskList(arrayListOf())
                    val errmsg = response?.errmsg ?: getString(R.string.network_request_error)
                    ToastFacade.showWarning(errmsg)
                }
            }
    }

    /**
     * Enabled only while a selection exists. The count is the number of chosen waybills in
     * full-width brackets, so three picks give the prefix followed by "（3）".
     */
    private fun updateCompleteButton() {
        val count = selectionState?.subs?.size
        requireView().findViewById<TextView>(ViewIds.completeTV).isEnabled = (selectionState != null)
        val suffix = if (selectionState != null) "（$count）" else ""
        val prefix = if (loadType == LoadType.unload) getString(R.string.go_invest_properly) else getString(R.string.go_pick_up)
        val buttonText = prefix + suffix
        requireView().findViewById<TextView>(ViewIds.completeTV).text = buttonText
    }

    private fun goBack() {
        pop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate, before onTitleViewCreated and the adapter read loadType for their
        // texts.
        loadType = arguments?.getSerializable("isDelivery") as? LoadType ?: LoadType.load
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
        = inflater.inflate(R.layout.fragment_batch_task, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration follows the view lifecycle and is undone in onDestroyView, so events are
        // only handled while the view exists.
        EventPoster.register(this)
        setupRecyclerView()
        loadBatchTasks()
    }

    override fun onDestroyView() {
        EventPoster.unregister(this)
        super.onDestroyView()
    }

    /**
     * Only events of type 700 close this screen. The pop is wrapped in post rather than called
     * directly inside the event handler.
     */
    @Subscribe
    fun onReceiveMessage(event: EventBean) {
        if (event.type == 700) {
            post {
                pop()
            }
        }
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        super.onTitleViewCreated(titleView)

        val title = if (loadType == LoadType.unload) getString(R.string.select_task_for_batch_investing) else getString(R.string.select_task_for_batch_picking)
        titleView.title = title
        titleView.setLeftClickListener { v ->
            goBack()
            UatuViewTrackingManager.trackViewOnClick(v)
        }
    }

    /**
     * Returning true marks the back press as handled after the fragment is popped.
     */
    override fun getOnBackPressSupport(): Boolean {
        goBack()
        return true
    }
}
