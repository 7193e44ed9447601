/*
 * Shows a checkable list of orders and returns the edited list through a callback. The list and an
 * optional SignInUrls arrive in the arguments. onViewCreated decodes them into orderList and wires
 * the row adapter, the select-all row and the confirm button. Each of these changes isRelateChosen
 * on the shared orderList items, then refreshes the rows, the select-all icon and the confirm
 * button's enabled state. When SignInUrls is present, the title's right button asks for storage
 * permission and then opens PodTicketFragment. Both back and the title's left button go through a
 * discard confirmation dialog.
 */
package com.evrario.extmse.driver.handover.receipt

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.model.OrderModel
import com.evrario.extmse.driver.model.SignInUrls
import com.evrario.extmse.driver.util.PermissionUtils
import com.evrario.lib.androidx.permission.SFPermission
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class ChooseOrderCodeFragment : BaseTitleFragment() {
    /**
     * Holds a copy of SignInUrls.urls, refilled in onViewCreated and handed to PodTicketFragment.
     */
    private val urls = ArrayList<String>()
    companion object {
        // Orders travel as Gson JSON in the arguments and urls may be null. The listener is stored
        // in a field, not in the Bundle.
        fun create(
            codeList: ArrayList<OrderModel>,
            urls: SignInUrls?,
            chosenConfirmListener: (orderList: ArrayList<OrderModel>) -> Unit
        ): ChooseOrderCodeFragment {
            return ChooseOrderCodeFragment().apply {
                arguments = Bundle().apply {
                    putString("order_info_list_json", Gson().toJson(codeList))
                    putSerializable("pod_url_model", urls)
                }
                confirmListener = chosenConfirmListener
            }
        }
    }

    /**
     * Working list whose items have their selection flags changed in place. The same instance is
     * passed to confirmListener.
     */
    private val orderList = ArrayList<OrderModel>()
    private var confirmListener: ((orderList: ArrayList<OrderModel>) -> Unit)? = null


    /**
     * Cancel only dismisses. Confirm dismisses and pops without calling confirmListener, so
     * selection changes are not reported.
     */
    private fun showDiscardDialog() {
        val dialog = DialogHelper.createPicker(activity as FragmentActivity).apply {
            setMessage(getString(R.string.the_changes_will_not_be_saved_confirm_to_return))
            enableCenterContent()
            addButton(
                ButtonMessageWrapper(
                    getString(R.string.app_business_cancel),
                    ButtonStatus.Black,
                    btnClickDelegate = DismissDialogAction
                )
            )
            addButton(
                ButtonMessageWrapper(
                    getString(R.string.confirm),
                    ButtonStatus.Default,
                    btnClickDelegate = {
                        it.dismissAllowingStateLoss()
                        pop()
                    }
                )
            )
        }.build()
        dialog.showDialog()
    }

    /**
     * all returns true on an empty list, so with no orders the select-all icon shows as selected.
     */
    private fun updateSelectAllState() {
        requireView().findViewById<ImageView>(ViewIds.allSelectIv).isSelected =
            orderList.all { it.isRelateChosen }
    }

    /**
     * With no order chosen, including an empty list, confirm is disabled.
     */
    private fun updateConfirmEnabled() {
        requireView().findViewById<TextView>(ViewIds.relateOrderConfirm).isEnabled =
            orderList.any { it.isRelateChosen }
    }

    /**
     * Returning true consumes the back press, so this screen is left only through the dialog's
     * confirm button or the confirm button.
     */
    override fun getOnBackPressSupport(): Boolean {
        showDiscardDialog()
        return true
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
        titleView.setTitleText(getString(R.string.select_order))
        // The title's left button takes the same discard path as the system back press.
        titleView.setLeftClickListener(View.OnClickListener {
            this.showDiscardDialog()
            UatuViewTrackingManager.trackViewOnClick(it)
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val orderListStr = this.arguments?.getString("order_info_list_json")
        // Any parsing exception falls back to an empty list.
        val tmpList: ArrayList<OrderModel> = try {
            Gson().fromJson(orderListStr, object : TypeToken<ArrayList<OrderModel>>(){}.type)
        } catch (e: Exception) {
            ArrayList()
        }
        // The as? cast treats a value of another type the same as a missing one.
        val urlsArg: SignInUrls? = this.arguments?.getSerializable("pod_url_model") as? SignInUrls
        // Without urls, the right title text is blanked and its click only records tracking.
        if (urlsArg == null) {
            requireView().findViewById<TitleView>(ViewIds.titleView).getmRightView().getmTextView().setText("")
            requireView().findViewById<TitleView>(ViewIds.titleView).setRightClickListener(TrackedClickListener)
        } else {
            requireView().findViewById<TitleView>(ViewIds.titleView).getmRightView().getmTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            requireView().findViewById<TitleView>(ViewIds.titleView).getmRightView().getmTextView().setText(getString(R.string.view_the_receipt))
            // Clearing first keeps the urls from doubling if the view is created again. Null urls
            // become an empty list.
            urls.clear()
            urls.addAll(urlsArg.urls ?: ArrayList())
            requireView().findViewById<TitleView>(ViewIds.titleView).setRightClickListener(View.OnClickListener {
                // granted is compared with true, so a null result counts as denied.
                PermissionUtils.requestStoragePermissions(this.context!!) { granted ->
                    if (granted == true) {
                        // Passes the fragment's urls list together with the type from the
                        // argument.
                        val instance = PodTicketFragment.newInstance(urls,urlsArg.type)
                        this.start(instance)
                    } else {
                        // On denial, offers to dismiss the dialog or to open the app settings
                        // page.
                        DialogHelper.createPicker(this.context as FragmentActivity).apply {
                            setMessage(ResourceUtils.getString(R.string.please_turn_store_permission))
                            enableCenterContent()
                            addButton(
                                ButtonMessageWrapper(
                                    ResourceUtils.getString(R.string.cancel),
                                    ButtonStatus.Black,
                                    CancelDialogAction
                                )
                            )
                            addButton(
                                ButtonMessageWrapper(
                                    ResourceUtils.getString(R.string.go_turn_on),
                                    ButtonStatus.Black,
                                    btnClickDelegate = {
                                        it.dismissAllowingStateLoss()
                                        SFPermission.openAppSettings(this@ChooseOrderCodeFragment.context as FragmentActivity)
                                    })
                            )
                        }.build().showDialog()
                    }
                }
                UatuViewTrackingManager.trackViewOnClick(it)
            })
        }
        // Filled before the adapter is attached, so the first layout already sees every order.
        orderList.addAll(tmpList)
        // Same rule as updateConfirmEnabled: enabled only if some order is already chosen.
        requireView().findViewById<TextView>(ViewIds.relateOrderConfirm).isEnabled =
            orderList.any { it.isRelateChosen }
        requireView().findViewById<RecyclerView>(ViewIds.relateOrderListRv).apply {
            layoutManager = LinearLayoutManager(this@ChooseOrderCodeFragment.context)
            adapter = object : RecyclerView.Adapter<OrderViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
                    return OrderViewHolder(
                        View.inflate(
                            parent.context,
                            R.layout.view_item_choose_order_code,
                            null
                        ).apply {
                            // The row is inflated without a parent, so full-width layout params
                            // are set here.
                            this.layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            // The row's tag holds the bound OrderModel. Example: if the icon is
                            // unselected, the matching order becomes chosen. If no order matches,
                            // nothing changes but the views still refresh.
                            setOnClickListener {

                                val orderModel = it.tag as? OrderModel
                                // Matches on both order_id and sub_order_id and takes the first
                                // hit.
                                val changeOrder = orderList.firstOrNull {
                                    it.order_id == orderModel?.order_id && it.sub_order_id == orderModel?.sub_order_id
                                }
                                if (changeOrder != null) {
                                    changeOrder.isRelateChosen = it.findViewById<ImageView>(R.id.selectIconIv).isSelected.not()
                                }
                                // A full refresh rebinds every row so each icon matches its flag.
                                requireView().findViewById<RecyclerView>(ViewIds.relateOrderListRv).adapter?.notifyDataSetChanged()
                                updateSelectAllState()
                                updateConfirmEnabled()
                                UatuViewTrackingManager.trackViewOnClick(it)
                            }
                        }
                    )
                }

                override fun getItemCount(): Int {
                    return orderList.size
                }

                override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
                    // bind sets the icon from the flag and stores the model as the row tag for the
                    // click handler.
                    holder.bind(orderList[position])
                }

            }
            (adapter as RecyclerView.Adapter<*>).notifyDataSetChanged()
            // Syncs the select-all icon and the confirm button with the selections that were
            // passed in.
            updateSelectAllState()
            updateConfirmEnabled()
        }
        // Flips the icon first, then copies its new state to every order. Example: with 2 of 3
        // chosen the icon is unselected, so a click marks all 3 as chosen.
        requireView().findViewById<LinearLayout>(ViewIds.allSelectCheckContainerLin).setOnClickListener {
            val newIsSelected = requireView().findViewById<ImageView>(ViewIds.allSelectIv).isSelected.not()
            requireView().findViewById<ImageView>(ViewIds.allSelectIv).isSelected = newIsSelected
            orderList.forEach {
                it.isRelateChosen = newIsSelected
            }
            (requireView().findViewById<RecyclerView>(ViewIds.relateOrderListRv).adapter as RecyclerView.Adapter<*>).notifyDataSetChanged()
            updateConfirmEnabled()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // Hands over the whole list with its flags, not only the chosen orders, then leaves the
        // screen.
        requireView().findViewById<TextView>(ViewIds.relateOrderConfirm).setOnClickListener {
            confirmListener?.invoke(orderList)
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }


    /**
     * Declared inner so it can call the fragment's getString.
     */
    inner class OrderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(orderModel: OrderModel) {
            itemView.findViewById<ImageView>(ViewIds.selectIconIv).isSelected = orderModel.isRelateChosen
            itemView.findViewById<TextView>(ViewIds.orderIdTv).setText(getString(R.string.order_number) + ": ${orderModel.showOrderCode}")
            // Unlike the order line's ": ", the sub-order line uses a full-width colon.
            itemView.findViewById<TextView>(ViewIds.suborderIdTv).setText(ResourceUtils.getString(R.string.sub_order_number) + "\uff1a${orderModel.sub_order_id}")
            this.itemView.tag = orderModel
        }
    }
}
