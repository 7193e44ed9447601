/*
 * Shows the driver's waybill tasks as selectable cards and launches location reporting for the
 * chosen ones. Every part reads the shared taskList: the loader fills it, the adapter binds it,
 * the item decoration measures against it, and the listeners read and write each model's
 * isSelected flag. The selection lives on the models rather than the views, so a rebind restores
 * each card's highlight. The adapter is attached before the list loads, and refreshSelectionCount
 * runs after each selection change so the report button's label and enabled state follow the
 * count.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchselect

import com.evrario.extmse.driver.util.dp2pxApp
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastFacade
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.home.tasklist.BatchUploadtrackTaskListTask
import com.evrario.extmse.driver.location.ReportLocationActivity
import com.evrario.extmse.driver.model.BatchUploadtrackTaskModel
import com.evrario.extmse.driver.model.OrderIdInfoItemModel
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class BatchUploadtrackFragment : BaseTitleFragment() {

    companion object {
        fun newInstance(): BatchUploadtrackFragment {
            return BatchUploadtrackFragment()
        }
    }

    /**
     * Backing list for the adapter; its contents are replaced in place by loadTaskList, so the
     * adapter always sees the same instance.
     */
    val taskList = arrayListOf<BatchUploadtrackTaskModel>()

    class BatchUploadtrackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Inner class so it can read taskList and call the fragment's getString, showOrderIdDialog and
     * refreshSelectionCount.
     */
    inner class BatchUploadtrackAdapter : RecyclerView.Adapter<BatchUploadtrackViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchUploadtrackViewHolder {
            // Inflating with a null parent drops the layout params from the XML, so width, height
            // and margins are set in code below.
            val taskCardView: View = View.inflate(parent.context, R.layout.item_batch_uploadtrack_task_card, null)
            taskCardView.layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            (taskCardView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                dp2pxApp(15f),
                dp2pxApp(15f),
                dp2pxApp(15f),
                0
            )
            taskCardView.setBackgroundResource(R.drawable.shape_bg_white_corner_10)
            taskCardView.setPadding(0, 0, 0, dp2pxApp(15f))

            // The card's model comes from the view tag set in onBindViewHolder, so the listener
            // follows whichever task the recycled card currently shows.
            taskCardView.findViewById<TextView>(ViewIds.showOrderIdTv).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val batchUploadtrackTaskModel = taskCardView.tag as BatchUploadtrackTaskModel
                    val orderIdInfoList = batchUploadtrackTaskModel.orderIdInfo
                    // A null or empty order list only shows a warning and no dialog opens.
                    if (orderIdInfoList.isNullOrEmpty()) {
                        ToastFacade.showWarning(getString(R.string.no_orders))
                    } else {
                        // A missing waybill id is passed to the dialog as an empty string.
                        showOrderIdDialog(batchUploadtrackTaskModel.waybillId ?: "", orderIdInfoList)
                    }
                    UatuViewTrackingManager.trackViewOnClick(v)
                }
            })

            taskCardView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Flips the card's visual state first, then copies it to the model so a later
                    // rebind shows the same state.
                    v.isSelected = !v.isSelected
                    val batchUploadtrackTaskModel = taskCardView.tag as BatchUploadtrackTaskModel
                    batchUploadtrackTaskModel.isSelected = v.isSelected
                    refreshSelectionCount()
                    UatuViewTrackingManager.trackViewOnClick(v)
                }
            })
            return BatchUploadtrackViewHolder(taskCardView)
        }

        override fun getItemCount(): Int {
            return taskList.size
        }

        override fun onBindViewHolder(holder: BatchUploadtrackViewHolder, position: Int) {
            val taskModel = taskList[position]
            // The tag is what both click listeners read to find the bound model.
            holder.itemView.tag = taskModel
            holder.itemView.isSelected = taskModel.isSelected
            holder.itemView.findViewById<TextView>(ViewIds.waybillIdTv).text = taskModel.waybillId
            holder.itemView.findViewById<TextView>(ViewIds.startStationNameTv).text = taskModel.startStationName
            holder.itemView.findViewById<TextView>(ViewIds.endStationNameTv).text = taskModel.endStationName
            // The label is built by plain concatenation with no separators, e.g. the total string,
            // then 3, then the station string.
            holder.itemView.findViewById<TextView>(ViewIds.stationCount).text = "${getString(R.string.total)}${taskModel.stationCount}${getString(R.string.station)}"
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showOrderIdDialog(waybillId: String, orderIdList: List<OrderIdInfoItemModel>) {
        OrderIdListDialog(requireContext(), waybillId, orderIdList).show()
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        super.onTitleViewCreated(titleView)
        titleView.setTitle(getString(R.string.batch_uploadtrack_by_choosing_tasks))
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_batch_upload_track, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before loadTaskList so that its notifyDataSetChanged reaches this
        // list.
        requireView().findViewById<RecyclerView>(ViewIds.taskCardRV).adapter = BatchUploadtrackAdapter()
        requireView().findViewById<RecyclerView>(ViewIds.taskCardRV).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.taskCardRV).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // extra space below the last card
                if (parent.getChildAdapterPosition(view) == taskList.size - 1) {
                    outRect.bottom = dp2pxApp(60f)
                } else {
                    // Every other card gets zero offsets, because the card margins already provide
                    // the spacing.
                    outRect.set(0, 0, 0, 0)
                }
            }
        })

        requireView().findViewById<TextView>(ViewIds.completeTV).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val selectedList = taskList.filter {
                    it.isSelected
                }
                // For selected tasks with ids W1 and W2 this gives "W1,W2"; a null id adds an
                // empty entry between the commas.
                val waybillIds = selectedList.joinToString(",") { it.waybillId ?: "" }
                // The button is disabled when nothing is selected, so this normally runs with at
                // least one id; "batch" is passed along with the ids.
                ReportLocationActivity.startWithPermission(requireContext(), waybillIds, "batch")
                UatuViewTrackingManager.trackViewOnClick(v)
            }
        })

        requireView().findViewById<LinearLayout>(ViewIds.allChooseLl).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The select-all state is kept in the image's tag; it starts as null, which does
                // not equal 1, so the first tap selects all.
                if (requireView().findViewById<ImageView>(ViewIds.allChooseIv).tag == 1) {
                    requireView().findViewById<ImageView>(ViewIds.allChooseIv).setBackgroundResource(
                        R.drawable.icon_box_unselect
                    )
                    requireView().findViewById<ImageView>(ViewIds.allChooseIv).tag = 0
                    // Clears every model's flag and then rebinds all cards so their highlights
                    // match.
                    taskList.forEach {
                        it.isSelected = false
                    }
                    (requireView().findViewById<RecyclerView>(ViewIds.taskCardRV).adapter as BatchUploadtrackAdapter).notifyDataSetChanged()
                } else {
                    requireView().findViewById<ImageView>(ViewIds.allChooseIv).setBackgroundResource(
                        R.drawable.icon_box_select
                    )
                    requireView().findViewById<ImageView>(ViewIds.allChooseIv).tag = 1
                    taskList.forEach {
                        it.isSelected = true
                    }
                    (requireView().findViewById<RecyclerView>(ViewIds.taskCardRV).adapter as BatchUploadtrackAdapter).notifyDataSetChanged()
                }
                // Runs after either branch so the button reflects the new all-or-none count.
                refreshSelectionCount()
                UatuViewTrackingManager.trackViewOnClick(v)
            }
        })

        // Loading is asynchronous, so the refresh right after it sees the list still empty and
        // disables the button until a selection is made.
        loadTaskList()
        refreshSelectionCount()
    }

    private fun loadTaskList() {
        // The loading dialog is dismissed in the callback before the result is checked, so it
        // closes on success and on failure alike.
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(BatchUploadtrackTaskListTask.Params(), BatchUploadtrackTaskListTask::class.java) { task ->
                dismissLoadingDialog()
                when (val result = task.toExtStatus()) {
                    is ApiResult.Success -> {
                        // Clears and refills the list in place; null data leaves the list empty.
                        taskList.clear()
                        taskList.addAll(task.response!!.data?.waybilllist ?: arrayListOf())
                        requireView().findViewById<RecyclerView>(ViewIds.taskCardRV).adapter?.notifyDataSetChanged()
                        // An empty result shows the empty view; a non-empty one hides it again
                        // after an earlier empty load.
                        if (taskList.isEmpty()) {
                            requireView().findViewById<View>(ViewIds.emptyView).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<View>(ViewIds.emptyView).visibility = View.GONE
                        }
                    }
                    is ApiResult.Failure -> {
                        // On failure the list and the empty view keep their previous state and
                        // only the error message is shown.
                        ToastFacade.showWarning(result.errMsg)
                    }
                }
            }
    }

    /**
     * Counts selected models in taskList, not views, so cards scrolled off screen still count;
     * with 3 selected the button reads the report string followed by "(3)", and with 0 it shows
     * the plain string and is disabled.
     */
    fun refreshSelectionCount() {
        val selectedList = taskList.filter {
            it.isSelected
        }
        val selectedCount = selectedList.size
        requireView().findViewById<TextView>(ViewIds.completeTV).isEnabled = selectedCount > 0
        requireView().findViewById<TextView>(ViewIds.completeTV).text =
            if (selectedCount > 0) "${getString(R.string.report)}($selectedCount)" else getString(R.string.report)
    }
}
