/*
 * A bottom popup lists sub-orders, or their box codes, for the user to pick, then sends the pick
 * for server verification and hands back the verified sub-orders. The init block chooses the
 * adapter and texts by relateType, and wires the backdrop, close and commit clicks. Adapters
 * report the selection count to onSelectChange, which relabels the commit button. On commit, the
 * isSelected flags on the shared selectableOrderList become GenTaskOrderModel entries for
 * verifyOrderCode. On success it calls onConfirmListener and then closes with the slide-out
 * animation.
 */
package com.evrario.extmse.driver.handover.abnormal

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BasePopupWindow
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.handover.VerifyAbnormalRelationCodeTask
import com.evrario.extmse.driver.handover.scan.createtask.GenTaskOrderModel
import com.evrario.extmse.driver.model.VerifyBoxOrderCodeItemModel
import com.evrario.extmse.driver.util.dp2pxApp
import app.toast.ToastFacade
import app.resources.ResourceUtils
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class SelectRelatePopup(
    context: Context,
    val relateType: RelateType,
    private val selectableOrderList: ArrayList<SelectableOrderModel>
) : BasePopupWindow(context) {

    /**
     * Inflated with no parent; it fills the window as a backdrop, and panCl inside it is the
     * sliding panel.
     */
    private val contentView: View = View.inflate(context, R.layout.popup_select_to_relate, null)

    private val contentRecyclerView: RecyclerView

    private val panCl: ConstraintLayout

    private val emptyCl: ConstraintLayout
    private val closeIv: ImageView
    private val commitTv: TextView

    /**
     * Receives the sub-order list from the verification response, or an empty list when the
     * response carries no data; it is called before the popup starts closing.
     */
    var onConfirmListener: ((ArrayList<VerifyBoxOrderCodeItemModel>) -> Unit)? = null

    /**
     * Every close, including the one after a successful check, runs the fade and slide-out
     * animation instead of closing at once.
     */
    override fun dismiss() {
        hideContentView()
    }

    /**
     * The animations start only after the window is on screen, so the views they target are
     * already attached.
     */
    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        fadeInView(contentView)
        startSlideInAnimation(panCl)
    }

    /**
     * With zero selected the label is just the add text, otherwise it also shows the count, e.g. 3
     * in box mode gives add text + "(3 " + boxes text + ")".
     */
    private fun onSelectChange(selectedCount: Int) {
        when (selectedCount) {
            0 -> {
                commitTv.text = ResourceUtils.getString(R.string.add)
            }

            else -> {
                val objectString = ResourceUtils.getString(
                    if (relateType == RelateType.suborderCode) R.string.orders else R.string.boxes
                )
                commitTv.text = "${ResourceUtils.getString(R.string.add)}($selectedCount $objectString)"
            }
        }

        // The button is enabled in both branches, so a commit with nothing selected is still
        // possible and sends an empty list.
        commitTv.isEnabled = true

    }

    init {
        // A tap on the backdrop closes the popup; these listeners only run after init, when panCl
        // has been assigned.
        contentView.setOnClickListener {
            hideContentView()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        contentRecyclerView = contentView.findViewById(R.id.contentListRv)
        contentRecyclerView.layoutManager = LinearLayoutManager(context)
        // Only suborderCode gets the order adapter; every other RelateType uses the box adapter.
        // Both receive the same list instance that the commit handler later reads.
        contentRecyclerView.adapter = when (relateType) {
            RelateType.suborderCode -> SelectOrderAdapter(selectableOrderList) {
                onSelectChange(it)
            }

            else -> SelectRelationBoxAdapter(
                selectableOrderList
            ) { onSelectChange(it) }
        }
        contentRecyclerView.addItemDecoration(ItemSpacingDecoration())

        val titleTv = contentView.findViewById<TextView>(R.id.titleTv)
        val emptyTv = contentView.findViewById<TextView>(R.id.emptyTv)
        titleTv.text = when (relateType) {
            RelateType.suborderCode -> ResourceUtils.getString(R.string.select_order_to_add)
            else -> ResourceUtils.getString(R.string.select_box_code_to_add)
        }
        emptyTv.text = when (relateType) {
            RelateType.suborderCode -> ResourceUtils.getString(R.string.no_sub_orders_to_add)
            else -> ResourceUtils.getString(R.string.no_box_code_to_add)
        }

        panCl = contentView.findViewById(R.id.panCl)
        emptyCl = contentView.findViewById(R.id.emptyCl)

        closeIv = contentView.findViewById(R.id.closeIv)
        closeIv.setOnClickListener {
            hideContentView()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        commitTv = contentView.findViewById(R.id.btnCommitTv)
        commitTv.setOnClickListener {
            // Order mode reads the order-level flags. Box mode reads the box flags and groups them
            // by order, dropping orders with no selected box; e.g. order A with b1 selected and b2
            // not, and order B with none, gives one model for A with boxCodes [b1].
            val selectedOrderCodeList = when (relateType) {
                RelateType.suborderCode -> selectableOrderList.filter { it.isSelected }
                    .map {
                        GenTaskOrderModel(
                            subOrderId = it.orderDisplayModel.suborderId,
                        )
                    }

                else -> {
                    val selectedBoxList = selectableOrderList.flatMap { order -> order.boxCodeList.filter { it.isSelected } }
                    selectableOrderList.filter { order -> order.boxCodeList.any { it.isSelected } } // all the orders that have at least one box selected
                        .map {
                            GenTaskOrderModel(
                                subOrderId = it.orderDisplayModel.suborderId,
                                boxCodes = it.boxCodeList.filter { it.isSelected }.map { it.boxCode }.toMutableList()
                            )
                        }
                }
            }

            verifyOrderCode(selectedOrderCodeList, relateType)
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        setContentView(contentView)
        // The empty state is decided once from the list given at construction and is not updated
        // later.
        if (selectableOrderList.isEmpty()) {
            emptyCl.visibility = View.VISIBLE
            contentRecyclerView.visibility = View.GONE
        } else {
            emptyCl.visibility = View.GONE
            contentRecyclerView.visibility = View.VISIBLE
        }
        // Runs after setContentView, so the popup is configured around the final content view.
        setupPopup()
    }

    private class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            // Each item, the last one included, gets a 10dp gap below and no other offset.
            outRect.set(0, 0, 0, dp2pxApp(10f))
        }
    }

    private fun hideContentView() {
        fadeOutAndDismiss(contentView)
        startSlideOutAnimation(panCl)
    }

    private fun verifyOrderCode(orderCodeList: List<GenTaskOrderModel>, relateType: RelateType) {
        // The "checking..." toast appears before the async task starts, so the user sees feedback
        // while it runs.
        ToastFacade.showWarning(ResourceUtils.getString(R.string.checking) + "...")

        // Sub-order selections are sent with type 2 and all other relate types with 1.
        MultiThreadManager.with(context)
            .execute(
                VerifyAbnormalRelationCodeTask.Parameter(
                    orderCodeList,
                    if (relateType == RelateType.suborderCode) 2 else 1
                ), VerifyAbnormalRelationCodeTask::class.java
            ) { response ->
                when (val result = response.toExtStatus()) {
                    is ApiResult.Success -> {
                        ToastFacade.showWarning(ResourceUtils.getString(R.string.verification_successful))
                        val responseData = response.response?.data
                        val subOrderList = responseData?.subOrderList ?: arrayListOf()
                        onConfirmListener?.invoke(subOrderList)
                        dismiss()
                    }

                    is ApiResult.Failure -> {
                        // On failure the popup stays open with the selection unchanged, so the
                        // user can adjust it and commit again.
                        ToastFacade.showInfo(result.errMsg)
                    }
                }
            }
    }

    /**
     * Order mode uses isSelected here, and box mode uses only the flags in boxCodeList.
     */
    data class SelectableOrderModel(
        val orderDisplayModel: OrderDisplayModel,
        val boxCodeList: ArrayList<SelectableBoxModel>,
        var isSelected: Boolean = false
    )

    data class SelectableBoxModel(
        val boxCode: String, var isSelected: Boolean = false
    )

    data class OrderDisplayModel(
        val orderId: String,
        val suborderId: String
    )
}
