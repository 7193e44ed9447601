/*
 * Shows the collection tasks that are waiting to be loaded onto a truck, grouped under station
 * headers that can be folded, and lets the driver pick tasks to send on to a scan-load screen. A
 * DeliveryCollectionListHandle fetches the data and reports back through callbacks. The statistic
 * callback copies the handle's task models into taskModels, which is the only source for the
 * selected count, the select-all icon and the task ids sent on. The recycler delegate reads each
 * position straight from the handle, so every change to the models or to a fold state is followed
 * by notifyDataSetChanged. initView must run before reloadTaskList so the callbacks are in place
 * before any result arrives.
 */
package com.evrario.extmse.driver.collectsendtask.enumswitch

import com.evrario.extmse.driver.util.dp2pxApp
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.collectsendtask.TaskListType
import com.evrario.extmse.driver.collectsendtask.TaskType
import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListHandle
import com.evrario.extmse.driver.collectsendtask.loadinfo.ScanLoadInfoFragment
import com.evrario.extmse.driver.collectsendtask.view.CollectionHeaderView
import com.evrario.extmse.driver.collectsendtask.view.WillLoadItemView
import com.evrario.extmse.driver.model.deliveryandcollect.CollectSendTaskModel
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class WillTruckLoadListFragment : BaseFragment() {

    companion object {
        /**
         * The callback receives the waiting and already-loaded counts as strings, or an empty
         * string for each when the handle reports a null statistic object; it is kept only in the
         * field set here.
         */
        fun createFragment(onStatisticCount: (waitLoadCount: String, haveLoadCount: String) -> Unit): WillTruckLoadListFragment {
            return WillTruckLoadListFragment().apply {
                statisticCountCallback = onStatisticCount
            }
        }
    }

    /**
     * Stays null unless set by createFragment; the safe-call invoke then reports nothing.
     */
    private var statisticCountCallback: ((waitLoadCount: String, haveLoadCount: String) -> Unit)? = null

    /**
     * Holds the same object references that listHandle.getTaskModels() returns, since addAll
     * copies references, so isChoose flags set through these models are what the count and
     * select-all logic read.
     */
    private val taskModels: ArrayList<CollectSendTaskModel> = arrayListOf()

    /**
     * Fixed to the waiting-load list of collection tasks; loadList and every position lookup go
     * through this one instance.
     */
    private val listHandle = DeliveryCollectionListHandle(TaskListType.WaitLoad, TaskType.Collection)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_will_truck_load_list, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        reloadTaskList()
    }

    private fun setupListCallbacks() {
        // A null isChoose counts as not chosen, so the first tap sets it to true; the list is then
        // redrawn and the count and icon recomputed.
        listHandle.itemClickCallback = { taskItem ->
            taskItem?.isChoose = taskItem?.isChoose != true
            requireView().findViewById<NXRecyclerView>(ViewIds.willTruckLoadTaskRv).notifyDataSetChanged()
            refreshSelectionViewsInternal()
        }
        // Runs when a load returns data. It closes the dialog opened by reloadTaskList, replaces
        // taskModels wholesale, reports the counts, ends any pull-refresh and redraws.
        listHandle.statisticCallback = {
            dismissLoadingDialog()

            taskModels.clear()
            taskModels.addAll(listHandle.getTaskModels())

            statisticCountCallback?.invoke(it?.waitingLoadTask ?: "", it?.alreadyLoadTask ?: "")

            requireView().findViewById<NXRecyclerView>(ViewIds.willTruckLoadTaskRv).finishRefresh()
            requireView().findViewById<NXRecyclerView>(ViewIds.willTruckLoadTaskRv).notifyDataSetChanged()
            refreshSelectionViewsInternal()
        }
        // Unlike the statistic callback, it leaves taskModels untouched, so the count and icon are
        // recomputed from the last loaded models.
        listHandle.emptyCallback = {
            dismissLoadingDialog()
            requireView().findViewById<NXRecyclerView>(ViewIds.willTruckLoadTaskRv).finishRefresh()
            requireView().findViewById<NXRecyclerView>(ViewIds.willTruckLoadTaskRv).notifyDataSetChanged()
            refreshSelectionViewsInternal()
        }
        // Used after a header fold toggle; it only redraws and does not touch selection views.
        listHandle.refreshCallback = {
            requireView().findViewById<NXRecyclerView>(ViewIds.willTruckLoadTaskRv).notifyDataSetChanged()
        }
    }

    private fun setupRecyclerView() {
        requireView().findViewById<NXRecyclerView>(ViewIds.willTruckLoadTaskRv).emptyLayoutId = R.layout.item_truck_load_empty
        // A pull-to-refresh resets the shown count to "0" and the icon to unselected at once,
        // before the new data arrives.
        requireView().findViewById<NXRecyclerView>(ViewIds.willTruckLoadTaskRv).refreshListener = (object : RefreshListener {
            override fun onRefresh(recyclerView: NXRecyclerView) {
                requireView().findViewById<NXRecyclerView>(ViewIds.willTruckLoadTaskRv).finishRefresh()
                reloadTaskList()
                requireView().findViewById<TextView>(ViewIds.haveSelectedCountTv).text = "0"
                requireView().findViewById<ImageView>(ViewIds.allChooseIv).setBackgroundResource(R.drawable.icon_box_unselect)
            }

            // No paging: load-more does nothing.
            override fun onLoadMore(recyclerView: NXRecyclerView) {
            }

        })

        requireView().findViewById<NXRecyclerView>(ViewIds.willTruckLoadTaskRv).setDelegate(object : RecyclerItemSource<View> {
            override fun itemCount() = listHandle.getTotalCount()

            // The int type is the enum's value; itemView compares against ITEM.value to pick the
            // view class.
            override fun itemViewType(position: Int) = listHandle.getItemTypeAt(position).value

            // Uses an as? cast, so a view of the wrong class is left unbound instead of throwing.
            override fun update(itemView: View, position: Int) {
                listHandle.getItemInfoAt(position).also { itemInfo ->
                    when (itemInfo.itemType) {
                        DeliveryCollectionListHandle.ItemType.HEADER -> {
                            (itemView as? CollectionHeaderView)?.apply {
                                this.headerModel = listHandle.getStationGroup(itemInfo)
                            }
                        }
                        DeliveryCollectionListHandle.ItemType.ITEM -> {
                            (itemView as? WillLoadItemView)?.apply {
                                this.itemModel = listHandle.getItemAt(itemInfo)
                            }
                        }
                    }
                }
            }

            override fun itemView(itemType: Int, parent: ViewGroup): View {
                val layoutParams: RecyclerView.LayoutParams
                // Any type other than ITEM gets a header view with a fixed 50dp height; task rows
                // wrap their content.
                val view = if (itemType == DeliveryCollectionListHandle.ItemType.ITEM.value) {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    WillLoadItemView(parent.context)
                } else {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2pxApp(50f))
                    CollectionHeaderView(parent.context)
                }
                view.layoutParams = layoutParams
                return view
            }

            override fun itemSpanSize(position: Int, spanCount: Int): Int {
                return super.itemSpanSize(position, spanCount)
            }

            // Only header taps act here, by toggling the group's fold and then redrawing through
            // refreshCallback; the ITEM branch does nothing in this method.
            override fun itemClicked(position: Int) {
                super.itemClicked(position)
                listHandle.getItemInfoAt(position).also { itemInfo ->
                    when (itemInfo.itemType) {
                        DeliveryCollectionListHandle.ItemType.HEADER -> {
                            listHandle.getStationGroup(itemInfo)?.toggleFolded()
                            listHandle.refreshCallback?.invoke()
                        }
                        DeliveryCollectionListHandle.ItemType.ITEM -> {
                        }
                    }
                }
            }
        })
    }

    private fun countSelectedTasks(): Int {
        // Only an isChoose of exactly true counts; null and false both count as unselected.
        return taskModels.filter { it.isChoose == true }.size
    }

    private fun updateAllChooseIcon() {
        // Selected only when every model is chosen and the list is not empty: 3 of 3 shows
        // selected, 2 of 3 or 0 of 0 shows unselected.
        val selectIcon = if (countSelectedTasks() == taskModels?.size && taskModels.isNotEmpty()) R.drawable.icon_box_select else R.drawable.icon_box_unselect
        requireView().findViewById<ImageView>(ViewIds.allChooseIv).setBackgroundResource(selectIcon)
    }

    private fun refreshSelectionViewsInternal() {
        updateAllChooseIcon()
        updateSelectedCount()
    }

    private fun initView() {

        setupRecyclerView()
        setupListCallbacks()

        requireView().findViewById<TextView>(ViewIds.truckLoadBtn).setOnClickListener {
            StatLogger.logStat(context!!, "quickloadpg.quickloadbt click 医药一键装车页面-一键装车按钮点击")
            // This check reads the displayed count text, not the models. When it reads "0", only a
            // warning is shown.
            if (requireView().findViewById<TextView>(ViewIds.haveSelectedCountTv).text == "0") {
                ToastFacade.showWarning(getString(R.string.please_select_at_least_one))
            } else {
                // Collects the ids of chosen tasks in list order, and a null id becomes an empty
                // string: with A chosen, B not and C chosen with a null id, the result is [A, ""].
                val taskIds = arrayListOf<String>()
                taskModels.forEach {
                    if (it?.isChoose == true) taskIds.add(it?.taskId ?: "")
                }
                (parentFragment as? BaseFragment)?.start(
                    ScanLoadInfoFragment.newInstance(taskIds) {
                        // This runs when ScanLoadInfoFragment invokes the lambda. It reloads the
                        // list and resets the selection display the same way pull-to-refresh does.
                        reloadTaskList()
                        requireView().findViewById<TextView>(ViewIds.haveSelectedCountTv).text = "0"
                        requireView().findViewById<ImageView>(ViewIds.allChooseIv).setBackgroundResource(R.drawable.icon_box_unselect)
                    }
                )
            }
            // Tracked after either branch, so warned taps are tracked too.
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        requireView().findViewById<LinearLayout>(ViewIds.allChooseLl).setOnClickListener {
            // The select-all state is read from the loaded models. When every task is selected, a
            // tap clears all. Otherwise, including an empty list, it selects every task.
            if (taskModels.isNotEmpty() && countSelectedTasks() == taskModels.size) {
                requireView().findViewById<ImageView>(ViewIds.allChooseIv).setBackgroundResource(R.drawable.icon_box_unselect)
                // The tag 0 or 1 mirrors the icon state; nothing in this class reads it.
                requireView().findViewById<ImageView>(ViewIds.allChooseIv).tag = 0
                taskModels.forEach {
                    it?.isChoose = false
                }
            } else {
                requireView().findViewById<ImageView>(ViewIds.allChooseIv).setBackgroundResource(R.drawable.icon_box_select)
                requireView().findViewById<ImageView>(ViewIds.allChooseIv).tag = 1
                taskModels.forEach {
                    it?.isChoose = true
                }
            }
            // The icon is already set in each branch, so only the count is refreshed here before
            // the rows are redrawn with their new checkbox state.
            updateSelectedCount()
            requireView().findViewById<NXRecyclerView>(ViewIds.willTruckLoadTaskRv).notifyDataSetChanged()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    private fun updateSelectedCount() {
        requireView().findViewById<TextView>(ViewIds.haveSelectedCountTv).text = countSelectedTasks().toString()
    }

    /**
     * Also called from the scan-load callback. The loading dialog it shows is closed by the
     * statistic or empty callback, and the filter comes from TruckLoadCasesFragment.currentFilter
     * at call time.
     */
    fun reloadTaskList() {
        showLoadingDialog()
        listHandle.loadList(
            this,
            filterType = TruckLoadCasesFragment.currentFilter
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
