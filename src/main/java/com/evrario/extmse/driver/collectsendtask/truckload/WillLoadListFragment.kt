/*
 * Lists collection tasks waiting to be loaded onto a truck, grouped under foldable header rows,
 * and lets the driver pick tasks and pass their IDs to a scan-and-load screen. reloadData asks
 * DeliveryCollectionListHandle to load, and the handle answers through statisticCallback or
 * emptyCallback, which refill collectTasks and redraw. The recycler delegate reads header and item
 * rows from the handle by position. Selection lives in each model's isChoose flag, and the count
 * text and the select-all icon and tag are derived from collectTasks.
 */
package com.evrario.extmse.driver.collectsendtask.truckload

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.collectsendtask.TaskListType
import com.evrario.extmse.driver.collectsendtask.TaskType
import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListHandle
import com.evrario.extmse.driver.collectsendtask.truckload.assist.ScanLoadInfoFragment
import com.evrario.extmse.driver.collectsendtask.view.CollectionHeaderView
import com.evrario.extmse.driver.collectsendtask.view.WillLoadItemView
import com.evrario.extmse.driver.model.deliveryandcollect.CollectSendTaskModel
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import kotlinx.android.synthetic.main.fragment_will_truck_load_list.*
import app.toast.ToastFacade

class WillLoadListFragment : BaseFragment() {
    /**
     * Local copy of the handle's task models, replaced on each load; selection counts and the
     * select-all state are computed from this list, and null entries count as not chosen.
     */
    private var collectTasks = arrayListOf<CollectSendTaskModel?>()
    /**
     * Loads the waiting-to-load collection tasks and maps recycler positions to header or item
     * entries.
     */
    private val listHandle = DeliveryCollectionListHandle(TaskListType.WaitLoad, TaskType.Collection)
    /**
     * Gets the waiting and already-loaded counts from each load result, as empty strings when the
     * result or its fields are null.
     */
    private var statisticCallback: ((String, String) -> Unit)? = null

    companion object {
        /**
         * The callback is held in a plain field, not in arguments, so a fragment recreated by the
         * system has none and the ?.invoke call just skips reporting.
         */
        fun newInstance(onStatisticCount: (String, String) -> Unit): WillLoadListFragment {
            return WillLoadListFragment().apply {
                this.statisticCallback = onStatisticCount
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_will_truck_load_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView installs the handle callbacks before reloadData starts the first load, so its
        // result has somewhere to go.
        initView()
        reloadData()
    }

    private fun initView() {
        initRecyclerView()
        initListHandle()
        truckLoadBtn.setOnClickListener {
            StatLogger.logStat(context!!, "quickloadpg.quickloadbt click 医药一键装车页面-一键装车按钮点击")
            // The count text doubles as the selection check; it is kept by updateSelectedCount and
            // reset to "0" after a load success and on pull-to-refresh.
            if (haveSelectedCountTv.text == "0") {
                ToastFacade.showInfo(getString(R.string.please_select_at_least_one))
                return@setOnClickListener
            }
            // Collects the IDs of chosen models in list order; a chosen model with a null taskId
            // adds an empty string.
            val willCheckCollectTaskNos = arrayListOf<String>()
            collectTasks.forEach {
                if (it?.isChoose == true) {
                    willCheckCollectTaskNos.add(it?.taskId ?: "")
                }
            }
            (parentFragment as? BaseFragment)?.let {fragment ->
                fragment.start(ScanLoadInfoFragment.newInstance(willCheckCollectTaskNos, onLoadSuccess = {
                    reloadData()
                    haveSelectedCountTv.text = "0"
                    allChooseIv.setBackgroundResource(R.drawable.icon_box_unselect)
                }))
            }
        }
        // This listener and updateAllChooseIcon write the tag, so it follows the icon after
        // single-item toggles and reloads.
        allChooseLl.setOnClickListener {
            // the tag holds 1 while everything is chosen
            if (allChooseIv.tag == 1) {
                allChooseIv.setBackgroundResource(R.drawable.icon_box_unselect)
                allChooseIv.tag = 0
                collectTasks.forEach {
                    it?.isChoose = false
                }
            } else {
                allChooseIv.setBackgroundResource(R.drawable.icon_box_select)
                allChooseIv.tag = 1
                collectTasks.forEach {
                    it?.isChoose = true
                }
            }
            // With five loaded tasks, choosing all shows 5 and clearing shows 0; the icon is set
            // directly here rather than through updateAllChooseIcon.
            updateSelectedCount()
            willTruckLoadTaskRv.notifyDataSetChanged()
        }
    }

    private fun initListHandle() {
        // The handle calls this with a task model; it flips isChoose, treating null as false, then
        // recomputes icon and count, so clearing one item from a full selection also clears the
        // select-all state.
        listHandle.itemClickCallback = {
            it?.isChoose = !(it?.isChoose ?: false)
            willTruckLoadTaskRv.notifyDataSetChanged()
            refreshSelectionViews()
        }
        // Runs when a load returns data: collectTasks is replaced, counts are reported, the
        // refresh ends, and selection views are recomputed from isChoose as loaded.
        listHandle.statisticCallback = { model ->
            dismissLoadingDialog()
            this.collectTasks.clear()
            this.collectTasks.addAll(listHandle.getTaskModels())
            statisticCallback?.invoke(model?.waitingLoadTask ?: "", model?.alreadyLoadTask ?: "")
            willTruckLoadTaskRv.finishRefresh()
            willTruckLoadTaskRv.notifyDataSetChanged()
            refreshSelectionViews()
        }
        // collectTasks is emptied, so the selection views show nothing chosen.
        listHandle.emptyCallback = {
            dismissLoadingDialog()
            this.collectTasks.clear()
            willTruckLoadTaskRv.finishRefresh()
            willTruckLoadTaskRv.notifyDataSetChanged()
            refreshSelectionViews()
        }
        // Used after a header folds or unfolds; only a redraw is needed because no selection
        // changes.
        listHandle.refreshCallback = {
            willTruckLoadTaskRv.notifyDataSetChanged()
        }
    }

    private fun initRecyclerView() {
        // Layout shown when the handle reports no rows.
        willTruckLoadTaskRv.emptyLayoutId = (R.layout.item_truck_load_empty)
        willTruckLoadTaskRv.refreshListener = (object : RefreshListener {
            override fun onLoadMore(recyclerView: NXRecyclerView) {
            }

            override fun onRefresh(recyclerView: NXRecyclerView) {
                // The pull spinner ends at once and reloadData shows a loading dialog instead; the
                // count and icon are reset now, but the icon's tag keeps its old value until a
                // load callback runs refreshSelectionViews.
                willTruckLoadTaskRv.finishRefresh()
                reloadData()
                haveSelectedCountTv.text = "0"
                allChooseIv.setBackgroundResource(R.drawable.icon_box_unselect)
            }
        })
        willTruckLoadTaskRv.setDelegate(object : RecyclerItemSource<View> {
            override fun itemClicked(position: Int) {
                super.itemClicked(position)
                // The handle turns a position into a header or item entry; toggling a header's
                // fold changes what the handle reports, and refreshCallback redraws to match.
                val itemModel = listHandle.getItemInfoAt(position)
                when (itemModel.itemType) {
                    DeliveryCollectionListHandle.ItemType.HEADER -> {
                        listHandle.getStationGroup(itemModel)?.toggleFolded()
                        listHandle.refreshCallback?.invoke()
                    }
                    DeliveryCollectionListHandle.ItemType.ITEM -> {
                    }
                    else -> {}
                }
            }

            // The row count comes from the handle rather than collectTasks because the rows
            // include headers.
            override fun itemCount(): Int = listHandle.getTotalCount()

            override fun update(itemView: View, position: Int) {
                val itemModel = listHandle.getItemInfoAt(position)
                when (itemModel.itemType) {
                    DeliveryCollectionListHandle.ItemType.HEADER -> {
                        // The type check means a view of the other class is left untouched rather
                        // than cast.
                        if (itemView is CollectionHeaderView) {
                            val headerModel = listHandle.getStationGroup(itemModel)
                            itemView.headerModel = headerModel
                        }
                    }
                    DeliveryCollectionListHandle.ItemType.ITEM -> {
                        if (itemView is WillLoadItemView) {
                            itemView.itemModel = listHandle.getItemAt(itemModel)
                        }
                    }
                    else -> {}
                }
            }

            override fun itemView(viewType: Int, parent: ViewGroup): View {
                // Any view type other than ITEM gets a header view 50dp tall, while item rows wrap
                // their content.
                val itemView = if (viewType == DeliveryCollectionListHandle.ItemType.ITEM.value) {
                    WillLoadItemView(parent.context).apply {
                        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                } else {
                    CollectionHeaderView(parent.context).apply {
                        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(50f))
                    }
                }
                return itemView
            }

            override fun itemViewType(position: Int): Int {
                // These values must match the ITEM check in itemView so each position gets the
                // view class update expects.
                return listHandle.getItemTypeAt(position).value
            }
        })
    }
    private fun countChosenTasks(): Int {
        // Null entries are not counted.
        return collectTasks.filter { it?.isChoose == true }.size
    }

    private fun updateAllChooseIcon() {
        // An empty list never counts as all chosen; with 3 of 3 chosen the tag becomes 1, with 2
        // of 3 it becomes 0.
        val allChosen = countChosenTasks() == collectTasks.size && collectTasks.size != 0
        allChooseIv.tag = if (allChosen) 1 else 0
        allChooseIv.setBackgroundResource(
            if (allChosen) {
                R.drawable.icon_box_select
            } else {
                R.drawable.icon_box_unselect
            }
        )
    }

    /**
     * Recomputes both views from collectTasks so they agree after toggles, loads and empty
     * results.
     */
    private fun refreshSelectionViews() {
        updateAllChooseIcon()
        updateSelectedCount()
    }

    private fun updateSelectedCount() {
        haveSelectedCountTv.text = countChosenTasks().toString()
    }

    fun reloadData() {
        // The dialog is dismissed by statisticCallback or emptyCallback once the handle reports a
        // result.
        showLoadingDialog()
        // filterType is read from TruckLoadFragment each time, so every reload uses its current
        // value.
        listHandle.loadList(
            this@WillLoadListFragment,
            filterType = TruckLoadFragment.filterType
        )
    }
}
