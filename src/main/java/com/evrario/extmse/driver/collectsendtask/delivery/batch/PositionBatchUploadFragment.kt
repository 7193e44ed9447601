/*
 * A screen that loads a list of batch-upload positions, lets the driver select the rows that carry
 * a waybill, and passes the selected waybill ids to the location-report activity. On view creation
 * it sets the title, wires the recycler delegate and the buttons, and then starts the request. The
 * request callback replaces the shared batchItems list. The delegate, the select-all icon and the
 * confirm button all read that list. So each selection change edits rows in place, then calls
 * updateSelectionViews and notifyDataSetChanged to keep the counters and the rows in step.
 */
package com.evrario.extmse.driver.collectsendtask.delivery.batch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.collectsendtask.GetBatchUploadList
import com.evrario.extmse.driver.collectsendtask.view.BatchUploadItemView
import com.evrario.extmse.driver.location.ReportLocationActivity
import com.evrario.extmse.driver.model.deliveryandcollect.BatchUploadPositionListItemModel
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import kotlinx.android.synthetic.main.fragment_batch_upload_position.*
import app.toast.ToastFacade

class PositionBatchUploadFragment : BaseTitleFragment() {

    // 批量上传列表
    private val batchItems: ArrayList<BatchUploadPositionListItemModel> = ArrayList()

    companion object {
        fun newInstance(): PositionBatchUploadFragment {
            return PositionBatchUploadFragment()
        }
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_batch_upload_position, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before requestTaskList, so the recycler delegate and listeners already
        // exist when the result is rendered.
        initTitle()
        initView()
        requestTaskList()
    }

    private fun initTitle() {
        titleView.setTitle(getString(R.string.select_delivery_batch_upload_title))
        // A click anywhere on the title view pops this fragment.
        titleView.setOnClickListener {
            pop()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun requestTaskList() {
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(
                GetBatchUploadList.Param(),
                GetBatchUploadList::class.java
            ) {
                // The dialog is dismissed before branching, so it closes on both success and
                // failure.
                dismissLoadingDialog()
                when (val status = it.extStatus()) {
                    is ApiResult.Success -> {
                        val data = it.response?.data
                        batchItems.clear()
                        // A null data field becomes an empty list, so the old rows are cleared
                        // rather than left in place.
                        batchItems.addAll(data ?: arrayListOf())
                        batchUploadPositionRv.notifyDataSetChanged()
                    }
                    is ApiResult.Failure -> {
                        // On failure batchItems is left unchanged and only a toast shows the
                        // returned message.
                        ToastFacade.showInfo(getString(R.string.request_failed) + ": " + status.message)
                    }
                }
            }
    }

    private fun getSelectedCount(): Int {
        // Example: rows with isSelect true, false, true give 2.
        return batchItems.count { it.isSelect }
    }

    private fun updateSelectionViews() {
        val count = getSelectedCount()
        // On an empty list all() is true, so the icon shows selected while any() leaves the
        // confirm button disabled. Rows without a waybill can't be selected and don't count.
        allSelectIv.isSelected = batchItems.all { it.isSelect || it.waybillId == null }
        confirmUploadTv.isEnabled = batchItems.any { it.isSelect }
        // With a count of 2 the label is the confirm text followed by "(2)". With 0 it is the
        // plain confirm text.
        confirmUploadTv.text =
            if (count == 0) getString(R.string.delivery_batch_upload_position_confirm)
            else getString(R.string.delivery_batch_upload_position_confirm) + "($count)"
    }

    fun initView() {
        // 批量上传位置列表
        batchUploadPositionRv.apply {
            emptyLayoutId = R.layout.batch_task_list_empty
            // 禁用刷新
            canRefresh = false
            // 禁用加载更多
            canLoadMore = false
            setDelegate(object : RecyclerItemSource<BatchUploadItemView> {
                override fun itemCount(): Int {
                    return batchItems.size
                }

                override fun itemView(position: Int, parent: ViewGroup): BatchUploadItemView {
                    // A fresh row view is built per call. Its top margin is 12dp converted to
                    // pixels.
                    val itemView = BatchUploadItemView(mActivity)
                    itemView.layoutParams = RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(
                            0,
                            DensityUtils.dpToPx(12f),
                            0, 0
                        )
                    }
                    return itemView
                }

                override fun itemViewType(position: Int): Int {
                    return super.itemViewType(position)
                }

                override fun itemSpanSize(position: Int, spanCount: Int): Int {
                    return super.itemSpanSize(position, spanCount)
                }

                override fun update(itemView: BatchUploadItemView, position: Int) {
                    // Binding reads the model at this index, so a row shows its isSelect state
                    // after the next notifyDataSetChanged.
                    itemView.bind(batchItems[position])
                }

                override fun itemClicked(position: Int) {
                    super.itemClicked(position)
                    val waybillId = batchItems[position].waybillId
                    val isSelect = batchItems[position].isSelect
                    // 无运单，不允许选择
                    if (waybillId == null) {
                        return
                    }
                    // The model is toggled in place. The selection views and the list are then
                    // refreshed so the counter and the row agree.
                    batchItems[position].isSelect = !isSelect
                    updateSelectionViews()
                    batchUploadPositionRv.notifyDataSetChanged()
                }
            })
        }

        // 全选
        allSelectIv.setOnClickListener {
            batchItems.forEach {
                if (it.waybillId == null) {
                    return@forEach
                }
                // This flips against the current all-selected state: if every selectable row is
                // selected, they are all cleared; otherwise they are all selected. Rows without a
                // waybill are skipped and keep their state.
                it.isSelect = !allSelectIv.isSelected
            }
            // Refreshing after the loop updates the icon's isSelected, which the next click reads
            // to decide its direction.
            updateSelectionViews()
            batchUploadPositionRv.notifyDataSetChanged()
        }
        // 确认上报
        confirmUploadTv.setOnClickListener {
            // The button is disabled when no row is selected, and this check keeps a click from
            // opening the report screen with no waybills.
            if (it.isEnabled) {
                // 收集选中的运单号
                val waybills = arrayListOf<String?>()
                // Selected rows without a waybill are skipped, so only non-null ids are collected.
                batchItems.filter { it.isSelect }.forEach { item ->
                    if (item.waybillId == null) {
                        return@forEach
                    }
                    waybills.add(item.waybillId)
                }
                // joinToString separates ids with ", ", and the regex strips all whitespace. Ids A
                // and B become "A,B". context!! throws if the fragment is no longer attached.
                ReportLocationActivity.startWithPermission(
                    context!!,
                    waybills.joinToString().replace("\\s".toRegex(), ""),
                    "batch"
                )
            }
        }
    }
}
