/*
 * Lets the user pick which orders to associate by flipping isRelateChosen directly on the
 * OrderModel objects handed to create, so the caller's list changes at once. create keeps a
 * snapshot of the orders already chosen. Leaving by back or by the title's left button asks for
 * confirmation, and confirming resets every flag from that snapshot before popping. Each toggle,
 * whether on one row or through select-all, goes through refreshOrderList, which rebinds every row
 * and recomputes the select-all icon and whether confirm is enabled.
 */
package com.evrario.extmse.driver.home.intransitexception.relateorder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.model.OrderModel
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils

class ChooseOrderCodeFragment : BaseTitleFragment() {

    /**
     * Holds the same objects as orderList, not copies, so restoring means setting their flags
     * again rather than swapping lists.
     */
    private var initialChosenOrders = ArrayList<OrderModel>()
    private var confirmListener: ((codeList: ArrayList<OrderModel>) -> Unit)? = null
    /**
     * The caller's own list; all edits here write into it.
     */
    private var orderList = ArrayList<OrderModel>()

    companion object Factory {
        fun create(
            codeList: ArrayList<OrderModel>,
            chosenConfirmListener: (codeList: ArrayList<OrderModel>) -> Unit
        ) = ChooseOrderCodeFragment().also {
            it.orderList = codeList
            // For example, with orders A, B and C where only B is chosen, the snapshot holds just
            // B.
            it.initialChosenOrders.addAll(it.orderList.filter { orderModel -> orderModel.isRelateChosen })
            it.confirmListener = chosenConfirmListener
        }
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_choose_order_code, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        titleView.setTitle(getString(R.string.associated_order))
        titleView.setLeftClickListener {
            showUnsavedChangesDialog()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    private fun showUnsavedChangesDialog() {
        DialogHelper.createBuilder(mActivity).apply {
            setMessage(getString(R.string.the_changes_will_not_be_saved_confirm_to_return))
            enableCenterContent()
            addButton(ButtonMessageWrapper(getString(R.string.app_business_cancel), ButtonStatus.Black) {
                // Cancel only dismisses, leaving the edits in place and the page open.
                it.dismissAllowingStateLoss()
            })
            addButton(ButtonMessageWrapper(getString(R.string.confirm), ButtonStatus.Default) {
                it.dismissAllowingStateLoss()
                // Restore the selection as it was when the page was opened
                orderList.forEach { code -> code.isRelateChosen = false }
                initialChosenOrders.forEach { code -> code.isRelateChosen = true }
                pop()
            })
            build().showDialog()
        }
    }

    /**
     * Returning true consumes the back press, so the page closes only through the dialog's
     * confirm.
     */
    override fun getOnBackPressSupport(): Boolean {
        showUnsavedChangesDialog()
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireView().findViewById<RecyclerView>(ViewIds.relateOrderListRv).apply {
            layoutManager = LinearLayoutManager(this@ChooseOrderCodeFragment.context)
            // The adapter reads orderList on every bind, so flag changes show after a notify
            // without rebuilding the list.
            adapter = object : RecyclerView.Adapter<ChooseOrderItemHolder>() {
                override fun onBindViewHolder(holder: ChooseOrderItemHolder, position: Int) {
                    holder.bindOrder(orderList[position])
                }

                override fun getItemCount(): Int {
                    return orderList.size
                }

                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): ChooseOrderItemHolder {
                    return ChooseOrderItemHolder(
                        View.inflate(parent.context, R.layout.view_item_choose_order_code, null)
                            .apply {
                                // Needed because the row is inflated without a parent and so has
                                // no layout params.
                                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

                                // The tag set in bindOrder names the row's current order; if it is
                                // not an OrderModel nothing is toggled, but the refresh still
                                // runs.
                                setOnClickListener {
                                    (it.tag as? OrderModel)?.let { codeModel ->
                                        codeModel.isRelateChosen = !codeModel.isRelateChosen
                                    }

                                    refreshOrderList()
                                    UatuViewTrackingManager.trackViewOnClick(it)
                                }
                            }
                    )
                }}
        }.adapter as RecyclerView.Adapter<*>).notifyDataSetChanged()
        // The icon is flipped first and every order is then set to its new state. For example,
        // with 2 of 3 orders chosen the icon is off, and one tap turns it on and chooses all
        // three.
        requireView().findViewById<LinearLayout>(ViewIds.allSelectCheckContainerLin).setOnClickListener {
            requireView().findViewById<ImageView>(ViewIds.allSelectIv).apply {
                isSelected = !isSelected
            }.run {
                orderList.forEach { codeModel -> codeModel.isRelateChosen = isSelected}
            }

            refreshOrderList()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        requireView().findViewById<TextView>(ViewIds.relateOrderConfirm).setOnClickListener {
            // The listener gets the whole list, unchosen orders included, and the choice travels
            // in each isRelateChosen flag.
            confirmListener?.invoke(orderList)
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // Sets the icon and confirm button for the flags as they were on open.
        updateConfirmState()
    }

    private fun updateConfirmState() {
        requireView().findViewById<ImageView>(ViewIds.allSelectIv).apply {
            // On an empty list all() is true, so the select-all icon shows selected while confirm
            // stays disabled, because any() is false.
            isSelected = orderList.all { it.isRelateChosen }
        }
        requireView().findViewById<TextView>(ViewIds.relateOrderConfirm).apply {
            isEnabled = orderList.any { it.isRelateChosen }
        }
    }

    private fun refreshOrderList() {
        // Every row is rebound even when only one flag changed.
        requireView().findViewById<RecyclerView>(ViewIds.relateOrderListRv).adapter?.notifyDataSetChanged()
        updateConfirmState()
    }

    /**
     * Inner so that bindOrder can use the fragment's getString.
     */
    inner class ChooseOrderItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindOrder(orderModel: OrderModel) {
            itemView.findViewById<ImageView>(ViewIds.selectIconIv).apply {
                isSelected = orderModel.isRelateChosen
            }
            itemView.findViewById<TextView>(ViewIds.orderIdTv).apply {
                text =
                    getString(R.string.order_number) + "：${orderModel.showOrderCode}"
            }
            itemView.findViewById<TextView>(ViewIds.suborderIdTv).apply {
                text =
                    ResourceUtils.getString(R.string.sub_order_number) + "：${orderModel.sub_order_id}"
            }
            // Read by the row's click listener to find which order to toggle.
            itemView.tag = orderModel
        }

    }
}
