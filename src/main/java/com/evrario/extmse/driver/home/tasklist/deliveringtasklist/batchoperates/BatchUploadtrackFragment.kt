/*
 * Shows a list of waybill tasks loaded from the server as selectable cards, lets the user select
 * some or all of them, and opens the location report screen with the selected waybill ids.
 * requestData fills the shared tasks list, and the inner adapter renders it. Each card keeps its
 * bound model in the view tag, so a card click can flip isSelected on that model. Every selection
 * change ends in updateCompleteButton, which derives the button's enabled state and count label
 * from the same list. The select-all toggle keeps its own state in the icon view's tag rather than
 * reading the list.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchoperates

import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.paging.showToast
import app.toast.ToastFacade
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.home.tasklist.BatchUploadtrackTaskListTask
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchselect.OrderIdListDialog
import com.evrario.extmse.driver.location.ReportLocationActivity
import com.evrario.extmse.driver.model.BatchUploadtrackTaskModel
import com.evrario.extmse.driver.model.OrderIdInfoItemModel
import com.evrario.lib.multithreading.MultiThreadManager
import kotlinx.android.synthetic.main.fragment_batch_upload_track.*

class BatchUploadtrackFragment : BaseTitleFragment() {

    // Single source of truth for the adapter, the item decoration, the button count and the
    // reported ids; it is cleared and refilled on each successful load, and selection lives on its
    // models.
    val tasks = arrayListOf<BatchUploadtrackTaskModel>()

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_batch_upload_track, container, false)
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        super.onTitleViewCreated(titleView)
        titleView.setTitle(getString(R.string.batch_uploadtrack_by_choosing_tasks))
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        taskCardRV.adapter = BatchUploadtrackAdapter()
        taskCardRV.layoutManager = LinearLayoutManager(context)
        taskCardRV.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Only the last card gets a bottom offset
                if (parent.getChildAdapterPosition(view) == tasks.size - 1) {
                    // With 5 tasks, only adapter position 4 gets 60dp of bottom space; every other
                    // card has its offsets reset to zero.
                    outRect.bottom = dp2pxApp(60f)
                } else {
                    outRect.set(0, 0, 0, 0)
                }
            }
        })

        completeTV.setOnClickListener { onCompleteClick(it) }
        allChooseLl.setOnClickListener { onAllChooseClick(it) }

        requestData()
        // Sets the initial button state from the list as it stands now; the load callback does not
        // call this method again.
        updateCompleteButton()
    }

    // Selected ids are joined with commas, and a null waybillId becomes an empty entry. For
    // example, selected ids "A", null and "C" give "A,,C". The selection is passed together with
    // the mode string "batch".
    private fun onCompleteClick(view: View) {
        val waybillids = tasks.filter { it.isSelected }.joinToString(",") { it.waybillId ?: "" }
        ReportLocationActivity.startWithPermission(context!!, waybillids, "batch")
    }

    fun showOrderIdDialog(waybillId: String, orderIdList: List<OrderIdInfoItemModel>) {
        OrderIdListDialog(context!!, waybillId, orderIdList).show()
    }

    private fun onAllChooseClick(view: View) {
        // Tag 1 means the last tap selected all. The tag starts unset, so the first tap selects
        // everything. Tapping single cards never changes this tag or the icon.
        if (allChooseIv.tag == 1) {
            allChooseIv.setBackgroundResource(R.drawable.icon_box_unselect)
            allChooseIv.tag = 0
            tasks.forEach { it.isSelected = false }
        } else {
            allChooseIv.setBackgroundResource(R.drawable.icon_box_select)
            allChooseIv.tag = 1
            tasks.forEach { it.isSelected = true }
        }
        (taskCardRV.adapter as BatchUploadtrackAdapter).notifyDataSetChanged()
        updateCompleteButton()
    }

    fun updateCompleteButton() {
        val selectCount = tasks.count { it.isSelected }
        completeTV.isEnabled = selectCount > 0
        // With 3 selected cards, the label is the report text followed by "(3)". With none
        // selected, the button is disabled and shows the bare report text.
        completeTV.text = if (selectCount > 0) {
            "${getString(R.string.report)}($selectCount)"
        } else {
            getString(R.string.report)
        }
    }

    private fun requestData() {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(
            BatchUploadtrackTaskListTask.Params(),
            BatchUploadtrackTaskListTask::class.java
        ) { task ->
            dismissLoadingDialog()
            // extStatus sorts the finished task into Success or Failure. On Failure, only a toast
            // is shown, and the previous list and empty view stay as they were.
            when (val taskResultFail = task.extStatus()) {
                is ApiResult.Success -> {
                    tasks.clear()
                    // A null data object or null waybilllist becomes an empty list, which then
                    // shows emptyView.
                    tasks.addAll(task.response!!.data?.waybilllist ?: arrayListOf())
                    taskCardRV.adapter?.notifyDataSetChanged()
                    emptyView.visibility = if (tasks.isEmpty()) View.VISIBLE else View.GONE
                }
                is ApiResult.Failure -> {
                    ToastFacade.showToast(taskResultFail.message)
                }
            }
        }
    }

    class BatchUploadtrackViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class BatchUploadtrackAdapter : RecyclerView.Adapter<BatchUploadtrackViewHolder>() {

        /**
         * Listeners are attached once per created holder and read the model from view.tag at click
         * time. Because of that, they act on whichever item the recycled view is currently bound
         * to.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchUploadtrackViewHolder {
            // Inflating with a null parent drops the XML layout params, so width MATCH_PARENT
            // and height WRAP_CONTENT are set here.
            val view = View.inflate(parent.context, R.layout.item_batch_uploadtrack_task_card, null)
            view.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            (view.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                dp2pxApp(15f),
                dp2pxApp(15f),
                dp2pxApp(15f),
                0
            )
            view.setBackgroundResource(R.drawable.shape_bg_white_corner_10)
            view.setPadding(0, 0, 0, dp2pxApp(15f))
            view.findViewById<TextView>(R.id.showOrderIdTv).setOnClickListener {
                // This relies on onBindViewHolder having set the tag before any click can happen.
                val item = view.tag as BatchUploadtrackTaskModel
                val orderIdInfo = item.orderIdInfo
                if (orderIdInfo.isNullOrEmpty()) {
                    ToastFacade.showToast(getString(R.string.no_orders))
                } else {
                    showOrderIdDialog(item.waybillId ?: "", orderIdInfo)
                }
            }
            view.setOnClickListener {
                // Flips the view's selected state and copies it to the model, so a later rebind
                // restores the same state from the model.
                it.isSelected = !it.isSelected
                (view.tag as BatchUploadtrackTaskModel).isSelected = it.isSelected
                updateCompleteButton()
            }
            return BatchUploadtrackViewHolder(view)
        }

        override fun getItemCount() = tasks.size

        override fun onBindViewHolder(holder: BatchUploadtrackViewHolder, position: Int) {
            val item = tasks[position]
            // The tag links the recycled view to its current model for the click listeners created
            // in onCreateViewHolder.
            holder.itemView.tag = item
            holder.itemView.isSelected = item.isSelected
            holder.itemView.findViewById<TextView>(R.id.waybillIdTv).text = item.waybillId
            holder.itemView.findViewById<TextView>(R.id.startStationNameTv).text = item.startStationName
            holder.itemView.findViewById<TextView>(R.id.endStationNameTv).text = item.endStationName
            // Built as the total text, then the count, then the station text; for example, a count
            // of 4 is placed between those two strings.
            holder.itemView.findViewById<TextView>(R.id.stationCount).text =
                    "${getString(R.string.total)}${item.stationCount}${
                        getString(R.string.station)
                    }"
        }
    }

    companion object {
        /**
         * Takes no arguments; the fragment loads its own data once its view is created.
         */
        fun newInstance() = BatchUploadtrackFragment()
    }
}
