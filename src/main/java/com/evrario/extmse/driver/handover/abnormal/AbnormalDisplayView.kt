/*
 * Shows reported abnormal items as AbnormalItemView rows and turns those rows into models for
 * committing to the server. updateList must be called first: it sets the title and the add/edit
 * button for the header mode, keeps the list and rebuilds the rows. Each row's delete and preview
 * callbacks lead back to removeItem and notifyPreview. buildCommitList reads models from the rows
 * still in the container rather than from the stored list, and flattens each order's boxes into id
 * strings.
 */
package com.evrario.extmse.driver.handover.abnormal

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.AbnormalItemModel
import com.evrario.extmse.driver.model.BoxModel
import com.evrario.extmse.driver.model.VerifyBoxOrderCodeItemModel
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.view_abnormal_display.view.*
import app.resources.ResourceUtils

/**
 * 展示上报的异常的 View
 */
class AbnormalDisplayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * The click handler that calls this is only set in updateList, so clicks before that call do
     * nothing.
     */
    var addEditClickListener: (() -> Unit)? = null
    var previewCLickListener: ((Int, ArrayList<String>) -> Unit)? = null
    /**
     * This is the same list object passed to updateList, not a copy, so removeItem also removes
     * entries from the caller's list.
     */
    private var abnormalList: ArrayList<AbnormalItemModel> = arrayListOf()

    init {
        inflate(context, R.layout.view_abnormal_display, this)
    }

    /**
     * @return 提交给服务端的异常列表，没有展示的异常时返回空集合
     */
    fun buildCommitList(): ArrayList<CommitAbnormalItemModel> {
        // An empty container gives a new empty list rather than null.
        if (abnormalDisplayListContainerLin.childCount == 0) {
            return arrayListOf()
        }
        val listV = arrayListOf<AbnormalItemModel>()
        for (i in 0 until abnormalDisplayListContainerLin.childCount) {
            val child = abnormalDisplayListContainerLin.getChildAt(i)
            // Children that are not AbnormalItemView rows, and rows whose model is null, are
            // skipped.
            if (child is AbnormalItemView) {
                child.model?.also { model ->
                    listV.add(model)
                }
            }
        }
        val listResult = arrayListOf<CommitAbnormalItemModel>()
        listV.forEach { itemModel ->
            val boxOrderInfoModelList = arrayListOf<CommitBoxOrderInfoModel>()
            itemModel.order_list?.forEach { orderInfoModel ->
                val boxIdList = arrayListOf<String>()
                orderInfoModel.boxList?.forEach { boxModel ->
                    // 箱号为 null 时用空字符串
                    boxIdList.add(boxModel.box_id ?: "")
                }
                // Each order becomes one entry. For example, boxes with ids "A" and null become
                // ["A", ""]. A null boxList gives an empty list.
                boxOrderInfoModelList.add(CommitBoxOrderInfoModel(orderInfoModel.orderId, orderInfoModel.subOrderId, boxIdList))
            }
            // An item with a null order_list still produces an entry, with an empty order list.
            listResult.add(CommitAbnormalItemModel(boxOrderInfoModelList, itemModel.exception_type, itemModel.exception_desc, itemModel.exception_img_list))
        }
        return listResult
    }

    fun notifyPreview(position: Int, urls: ArrayList<String>) {
        previewCLickListener?.invoke(position, urls)
    }

    /**
     * The row and its model are removed together so the view and the list stay in step.
     */
    fun removeItem(view: AbnormalItemView, abnormalItemModel: AbnormalItemModel) {
        abnormalDisplayListContainerLin.removeView(view)
        abnormalList.remove(abnormalItemModel)
    }

    fun updateList(isHeaderV2: Boolean, abnormalList: ArrayList<AbnormalItemModel>) {
        if (isHeaderV2) {
            // INVISIBLE hides the button but keeps its layout space.
            addEditAbnormalTv.visibility = View.INVISIBLE
            abnormalDisplayTitleTv.text = ResourceUtils.getString(R.string.abnormal_situation)
        } else {
            addEditAbnormalTv.visibility = View.VISIBLE
            abnormalDisplayTitleTv.text = ResourceUtils.getString(R.string.report_the_abnormal_situation)
        }

        this.abnormalList = abnormalList
        addEditAbnormalTv.setOnClickListener {
            addEditClickListener?.invoke()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // Rows are cleared before the empty check, so an empty list leaves no stale rows.
        abnormalDisplayListContainerLin.removeAllViews()
        if (this.abnormalList.isEmpty()) {
            return
        }
        this.abnormalList.forEach {
            abnormalDisplayListContainerLin.addView(AbnormalItemView(context).apply {
                bindItem(isHeaderV2, it)
                deleteClickListener = { itemView, model ->
                    this@AbnormalDisplayView.removeItem(itemView, model)
                }
                previewClickListener = { position, urls ->
                    this@AbnormalDisplayView.notifyPreview(position, urls ?: arrayListOf())
                }
            }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }
}
