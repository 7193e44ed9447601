/*
 * Lets the user choose which orders to associate, keeping each choice directly in the
 * isRelateChosen flag of the OrderModel objects passed in. newInstance keeps the caller's list by
 * reference and snapshots which orders start chosen. Row taps and the select-all toggle flip
 * flags, then refreshList rebinds the rows and recomputes the header icon and confirm button.
 * Confirming hands the same list back through the listener and pops. Backing out asks first and,
 * if confirmed, restores the snapshot before popping.
 */
package com.evrario.extmse.driver.home.intransitexception.ChooseOrder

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
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import app.resources.ResourceUtils

class InTransitChooseOrderFragment : BaseTitleFragment() {

    private var initialChosenOrders : ArrayList<OrderModel> = ArrayList()
    private var orderList: ArrayList<OrderModel> = ArrayList()
    private var confirmListener: ((ArrayList<OrderModel>) -> Unit)? = null
    companion object{
        fun newInstance(
            codeList: ArrayList<OrderModel>,
            chosenConfirmListener: (ArrayList<OrderModel>) -> Unit
        ): InTransitChooseOrderFragment {
            val fragment = InTransitChooseOrderFragment()
            fragment.orderList = codeList
            // The snapshot holds the same OrderModel objects as orderList, not copies, so setting
            // their flag back to true is enough to restore the opening selection.
            fragment.initialChosenOrders.addAll(fragment.orderList.filter { it.isRelateChosen })
            fragment.confirmListener = chosenConfirmListener
            return fragment
        }
    }

    /**
     * Any back press opens the discard dialog instead of leaving. The page closes only through
     * that dialog's confirm button or the confirm action.
     */
    override fun getOnBackPressSupport(): Boolean {
        doubleCheckQuit()
        return true
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_choose_order_code, container, false)
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        titleView.setTitle(getString(R.string.associated_order))
        titleView.setLeftClickListener {
            onBackClick(it)
        }
    }

    inner class OrderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun bind(orderModel: OrderModel){
            itemView.findViewById<ImageView>(ViewIds.selectIconIv).isSelected = orderModel.isRelateChosen
            itemView.findViewById<TextView>(ViewIds.orderIdTv).text = getString(R.string.order_number) + "："+orderModel.showOrderCode
            itemView.findViewById<TextView>(ViewIds.suborderIdTv).text = ResourceUtils.getString(R.string.sub_order_number) + "："+orderModel.sub_order_id

            // The tag lets the click listener, attached once when a row view is created, find
            // whichever order the recycled row currently shows.
            itemView.tag = orderModel
        }
    }

    private fun doubleCheckQuit() {
        val builder = NXDialog.createConfirmBuilder(mActivity)
        builder.setMessage(getString(R.string.the_changes_will_not_be_saved_confirm_to_return))
        builder.useConfirmStyle()
        builder.addButton(
            DialogButton(
                getString(R.string.app_business_cancel),
                DialogButtonType.Cancel,
                {
                    it.dismissAllowingStateLoss()
                },
            )
        )
        builder.addButton(
            DialogButton(
                getString(R.string.confirm),
                DialogButtonType.Confirm,
                {
                    it.dismissAllowingStateLoss()
                    // Discard the changes: restore the selection the page was opened with
                    orderList.forEach { it.isRelateChosen = false }
                    // Clearing first matters, since orders chosen during this visit would
                    // otherwise stay chosen. Example: A starts chosen, the user picks B and drops
                    // A; clearing and then re-marking leaves only A.
                    initialChosenOrders.forEach { it.isRelateChosen = true }
                    pop()
                },
            )
        )
        builder.build().show()
    }

    private fun onBackClick(view: View) {
        doubleCheckQuit()
    }

    private fun onSelectAllClick(view: View) {
        val selectView = requireView().findViewById<ImageView>(ViewIds.allSelectIv)
        // The icon's new state is copied to every order. Tapping it when two of three are chosen
        // (icon off) selects all three, and tapping again clears all.
        selectView.isSelected = selectView.isSelected.not()
        val selected = selectView.isSelected
        orderList.forEach { it.isRelateChosen = selected }
        refreshList()
    }

    private fun onConfirmClick(view: View) {
        // The whole list is passed, chosen or not, so the receiver must read isRelateChosen to
        // know which were picked. The flags are already set on the caller's own objects.
        confirmListener?.invoke(orderList)
        pop()
    }

    private fun updateSelectionState() {
        // Select-all shows on only when no order is unchosen, which also holds for an empty list.
        // Confirm is enabled only if at least one order is chosen, so an empty list leaves it
        // disabled.
        requireView().findViewById<ImageView>(ViewIds.allSelectIv).isSelected = !orderList.any { !it.isRelateChosen }
        requireView().findViewById<TextView>(ViewIds.relateOrderConfirm).isEnabled = orderList.any { it.isRelateChosen }
    }

    private fun refreshList(){
        // Every row is rebound because select-all can change all flags at once. The header and
        // button are then recomputed from the same flags.
        requireView().findViewById<RecyclerView>(ViewIds.relateOrderListRv).adapter?.notifyDataSetChanged()
        updateSelectionState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(ViewIds.relateOrderListRv).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.relateOrderListRv).adapter = object :RecyclerView.Adapter<OrderViewHolder>(){
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
                // Inflating without a parent drops the layout's root params, so full-width,
                // wrap-height params are set here.
                val itemView = View.inflate(parent.context, R.layout.view_item_choose_order_code, null).also {
                    it.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    it.setOnClickListener {
                        (it.tag as? OrderModel)?.apply {
                            isRelateChosen = !isRelateChosen
                        }

                        refreshList()
                    }
                }
                return OrderViewHolder(itemView)
            }

            override fun getItemCount(): Int {
                return orderList.size
            }

            override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
                holder.bind(orderList[position])
            }
        }
        (requireView().findViewById<RecyclerView>(ViewIds.relateOrderListRv).adapter as RecyclerView.Adapter<*>).notifyDataSetChanged()

        requireView().findViewById<LinearLayout>(ViewIds.allSelectCheckContainerLin).setOnClickListener(::onSelectAllClick)
        requireView().findViewById<TextView>(ViewIds.relateOrderConfirm).setOnClickListener(::onConfirmClick)

        // Sets the header and confirm button from the flags the orders arrived with, before any
        // tap.
        updateSelectionState()
    }

    /**
     * Only defers to the base class. No field holds a view reference, so nothing here needs
     * clearing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
