/*
 * Shows a bottom panel listing either sub-orders or box codes that the user can pick, depending on
 * the relate type, and sends the picks to a server-side verification task. The adapter reports the
 * selection count back to update the commit button. On commit, the selected items are grouped into
 * per-sub-order request models and verified on a background task. A successful result is handed to
 * the caller through resultCallback before the popup closes with its fade and slide animations.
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
import com.evrario.extmse.driver.base.BasePopupWindow
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.handover.VerifyAbnormalRelationCodeTask
import com.evrario.extmse.driver.handover.scan.createtask.GenTaskOrderModel
import com.evrario.extmse.driver.model.VerifyBoxOrderCodeItemModel
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.lib.multithreading.MultiThreadManager
import app.resources.ResourceUtils
import app.toast.ToastFacade

class SelectRelationPopupwindow(
    context: Context,
    private val relateType: RelateType,
    private val selectableOrderList:ArrayList<SelectRelatePopup.SelectableOrderModel>,
) : BasePopupWindow(context) {
    /**
     * A tap on the area around the panel dismisses the popup.
     */
    private val rootView = View.inflate(context, R.layout.popup_select_to_relate, null).apply {
        setOnClickListener { dismissPopup() }
    }

    private val contentList =
        rootView.findViewById<RecyclerView>(R.id.contentListRv).also {
            it.layoutManager= LinearLayoutManager(context)
            // The adapter works on the same list objects that the commit handler later reads, so
            // selection flags set in the list are what get submitted.
            it.adapter = if(relateType == RelateType.suborderCode) {
                ChooseRelateByOrderAdapter(selectableOrderList, ::onSelectChange)
            }else{
                ChooseRelateByBoxAdapter(selectableOrderList, ::onSelectChange)
            }
            it.addItemDecoration(SpaceItemDecoration())
        }

    init {
        val titleText = rootView.findViewById<TextView>(R.id.titleTv)
        val emptyText = rootView.findViewById<TextView>(R.id.emptyTv)
        titleText.text = ResourceUtils.getString(if (relateType == RelateType.suborderCode) R.string.select_order_to_add else R.string.select_box_code_to_add)
        emptyText.text = ResourceUtils.getString(if (relateType == RelateType.suborderCode) R.string.no_sub_orders_to_add else R.string.no_box_code_to_add)
    }

    private val panLayout = rootView.findViewById<ConstraintLayout>(R.id.panCl)
    private val emptyLayout = rootView.findViewById<ConstraintLayout>(R.id.emptyCl)
    private val closeIcon = rootView.findViewById<ImageView>(R.id.closeIv).also {
        it.setOnClickListener {
            dismissPopup()
        }
    }

    private val commitButton = rootView.findViewById<TextView>(R.id.btnCommitTv).also {
        it.setOnClickListener {
            // Sub-order mode sends one model per selected order. Box mode sends one model per
            // order that has at least one selected box, carrying only those box codes. For
            // example, order A with b1 selected and b2 not, and order B with nothing selected,
            // gives a single model: A's suborderId with [b1].
            var requestList = when(relateType){
                RelateType.suborderCode -> selectableOrderList.filter { it.isSelected }.map { GenTaskOrderModel(it.orderDisplayModel.suborderId) }
                else -> selectableOrderList.flatMap { it.boxCodeList.filter { it.isSelected } }.let { selectList->
                    selectableOrderList.filter { model-> model.boxCodeList.any { it.isSelected } }.map{ model ->
                        GenTaskOrderModel(model.orderDisplayModel.suborderId,model.boxCodeList.filter { it.isSelected }.map { it.boxCode }.toMutableList())
                    }
                }
            }
            verifyRelations(requestList,relateType)
        }
    }

    private fun verifyRelations(relationList: List<GenTaskOrderModel>,relateType: RelateType) {
        ToastFacade.showInfo("${ResourceUtils.getString(R.string.checking)}...")
        // The task receives 2 in sub-order mode and 1 in every other mode.
        val type = if(relateType == RelateType.suborderCode) 2 else 1
        MultiThreadManager.with(context).execute(VerifyAbnormalRelationCodeTask.Parameter(relationList,type),VerifyAbnormalRelationCodeTask::class.java){
            when(val result=it.toExtStatus()){
                is ApiResult.Success ->{
                    ToastFacade.showInfo(ResourceUtils.getString(R.string.verification_successful))
                    // A missing data or subOrderList is replaced by an empty list, so the callback
                    // always receives a non-null list.
                    var resultList= it.response?.data?.subOrderList
                    if(resultList==null)resultList= arrayListOf()
                    resultCallback?.invoke(resultList)
                    // This goes through the overridden dismiss and so uses the animated close. On
                    // failure the popup stays open, letting the user change the selection and
                    // retry.
                    dismiss()
                }
                is ApiResult.Failure ->{
                    ToastFacade.showError(result.message)
                }
            }
        }
    }

    /**
     * The adapter calls this with the current selection count. Zero shows the plain add label.
     * Three in sub-order mode shows the add label followed by "(3 " and the orders string. The
     * button stays enabled in both cases.
     */
    private fun onSelectChange(selectedCount:Int) {
        if(selectedCount == 0){
            commitButton.text = ResourceUtils.getString(R.string.add)
        }else {
            val typeStr = ResourceUtils.getString(if (relateType == RelateType.suborderCode) R.string.orders else R.string.boxes)
            commitButton.text =
                "${ResourceUtils.getString(R.string.add)}($selectedCount $typeStr)"
        }
        commitButton.isEnabled = true
    }

    /**
     * This block comes after every view field, so the content view and visibility are set up only
     * once all the views are bound.
     */
    init {
        contentView = rootView

        // An empty list shows the empty-state text chosen in the first init block in place of the
        // list.
        if(selectableOrderList.isEmpty()){
            emptyLayout.visibility = View.VISIBLE
            contentList.visibility = View.GONE
        }else{
            emptyLayout.visibility = View.GONE
            contentList.visibility = View.VISIBLE
        }
        setupPopup()
    }

    /**
     * Every dismissal, including the one after a successful verification, goes through the
     * fade-out and slide-out animations.
     */
    override fun dismiss() {
        dismissPopup()
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        // The window is shown first, and then the backdrop fades in and the panel slides in.
        super.showAtLocation(parent, gravity, x, y)
        fadeInView(rootView)
        startSlideInAnimation(panLayout)
    }

    private fun dismissPopup(){
        fadeOutAndDismiss(rootView)
        startSlideOutAnimation(panLayout)
    }

    /**
     * The caller sets this before the user commits. If it is null, a successful verification still
     * closes the popup but delivers nothing.
     */
    var resultCallback: ((ArrayList<VerifyBoxOrderCodeItemModel>) -> Unit)? =null

    data class SelectableBoxModel(
        val boxCode:String,
        var isSelected:Boolean
    )

    data class SelectableOrderModel(
        val orderDisplayModel:OrderDisplayModel,
        val boxCodeList:ArrayList<SelectableBoxModel>,
        var isSelected:Boolean)

    data class OrderDisplayModel(
        val orderId:String,
        val suborderId:String,
    )

    class SpaceItemDecoration() : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Each row gets a 10dp bottom gap, converted to pixels, and no other insets.
            outRect.set(0,0,0, dp2pxApp(10F))
        }
    }
}
