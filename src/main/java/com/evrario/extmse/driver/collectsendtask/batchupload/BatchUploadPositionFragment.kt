/*
 * Lists batch-upload positions fetched in the background, lets the driver select those that carry
 * a waybill id, and opens location reporting for the selected waybills. After the view is created,
 * the title bar, the list wiring and the load run in that order. The load fills positionList,
 * which the recycler delegate reads for counts and binding and which every click handler changes.
 * Each selection change calls updateButtons and then notifyDataSetChanged, so the select-all
 * toggle, the confirm button and the rows stay in step.
 */
package com.evrario.extmse.driver.collectsendtask.batchupload

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.GetBatchUploadList
import com.evrario.extmse.driver.collectsendtask.view.BatchUploadItemView
import com.evrario.extmse.driver.location.ReportLocationActivity
import com.evrario.extmse.driver.model.deliveryandcollect.BatchUploadPositionListItemModel
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade
import kotlinx.android.synthetic.main.fragment_batch_upload_position.*

class BatchUploadPositionFragment : BaseTitleFragment() {

    companion object {
        fun newInstance(): BatchUploadPositionFragment {
            return BatchUploadPositionFragment()
        }
    }

    // Backs the recycler and is refilled in place on each successful load; its isSelect flags are
    // the only record of what is selected.
    private val positionList = arrayListOf<BatchUploadPositionListItemModel>()

    private fun initTitleBar() {
        titleView.setTitle(getString(R.string.select_delivery_batch_upload_title))
        // A click anywhere on the title view pops this fragment.
        titleView.setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    private fun loadBatchUploadList() {
        this.showLoadingDialog()
        MultiThreadManager.with(this).execute(
            GetBatchUploadList.Param(), GetBatchUploadList::class.java
        ) {
            this.dismissLoadingDialog()
            // The loading dialog is dismissed before either branch runs; on failure the list is
            // left unchanged and only a warning with the error number is shown.
            when (val status = it.toExtStatus()) {
                is ApiResult.Success -> {
                    val list = it.response?.data
                    positionList.clear()
                    // A null data payload empties the list, so the recycler falls back to the
                    // empty layout set in initView.
                    positionList.addAll(list ?: arrayListOf())
                    batchUploadPositionRv.notifyDataSetChanged()
                }
                is ApiResult.Failure -> {
                    ToastFacade.showWarning(getString(R.string.request_failed) + ": ${status.errno}")
                }
            }
        }

    }

    private fun countSelected(): Int {
        return positionList.count { it.isSelect }
    }

    // Worked example: with three items and two of them selected, the toggle is off, confirm is
    // enabled and its label is the confirm text followed by "(2)".
    private fun updateButtons() {
        val count = countSelected()
        // all{} is true for an empty list. Items without a waybill id can never be selected, so
        // they don't count against all selected.
        allSelectIv.isSelected = positionList.all { it.isSelect || it.waybillId == null }
        confirmUploadTv.isEnabled = positionList.any { it.isSelect }
        confirmUploadTv.text = if (count == 0) {
            getString(R.string.delivery_batch_upload_position_confirm)
        } else {
            getString(R.string.delivery_batch_upload_position_confirm) + "(${count})"
        }
    }

    fun initView() {
        batchUploadPositionRv.emptyLayoutId = (R.layout.batch_task_list_empty)
        batchUploadPositionRv.canRefresh = (false)
        batchUploadPositionRv.canLoadMore = (false)
        allSelectIv.setOnClickListener {
            // Only items that carry a waybill id can be selected
            positionList.forEach { model ->
                if (model.waybillId != null) {
                    // The toggle state is read before updateButtons recomputes it. If it currently
                    // shows all selected, every eligible item is deselected; otherwise every
                    // eligible item is selected.
                    model.isSelect = !allSelectIv.isSelected
                }
            }
            updateButtons()
            batchUploadPositionRv.notifyDataSetChanged()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        confirmUploadTv.setOnClickListener {
            // The button is only enabled by updateButtons while at least one item is selected.
            if (it.isEnabled) {
                val waybill = arrayListOf<String>()
                positionList.filter { item -> item.isSelect }.forEach { model ->
                    if (model.waybillId != null) {
                        waybill.add(model.waybillId)
                    }
                }
                // joinToString separates ids with ", ", and the regex then strips all whitespace,
                // so ids a and b become "a,b". Whitespace inside an id is removed as well.
                ReportLocationActivity.startWithPermission(
                    context!!,
                    waybill.joinToString().replace("\\s".toRegex(), ""),
                    "batch"
                )
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        batchUploadPositionRv.setDelegate(object :
            RecyclerItemSource<BatchUploadItemView> {
            override fun itemCount(): Int {
                return positionList.size
            }

            // Each row gets a new item view with a 12dp top margin; the position is not used here.
            override fun itemView(position: Int, parent: ViewGroup): BatchUploadItemView {
                return BatchUploadItemView(mActivity).apply {
                    layoutParams = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(0, dp2pxApp(12f), 0, 0)
                    }
                }
            }

            override fun update(view: BatchUploadItemView, position: Int) {
                view.bind(positionList[position])
            }

            override fun itemClicked(position: Int) {
                super.itemClicked(position)
                // Rows without a waybill id ignore clicks, which keeps them unselected.
                val id = positionList[position].waybillId
                val select = positionList[position].isSelect
                if (id != null) {
                    positionList[position].isSelect = !select
                    updateButtons()
                    batchUploadPositionRv.notifyDataSetChanged()
                }
            }


        })
    }

    override fun onCreateContentView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_batch_upload_position, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // initView sets the delegate before the load starts, so the refresh in the load callback reads
    // positionList through it.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTitleBar()
        initView()
        loadBatchUploadList()
    }
}
