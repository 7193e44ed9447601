/*
 * Lets the user pick one or more running orders of a project to associate, and returns them as
 * JSON to the previous screen. Once the view exists, the list and buttons are wired, then
 * RunningOrderTask loads orders; each order becomes an ItemViewModel whose selection is preset
 * from the waybill IDs passed in the arguments. Row taps, the select-all toggle and the adapter
 * all share itemViewModels, which the adapter reads by position and refreshes wholesale. Confirm
 * keeps the loaded orders whose waybill IDs are selected, pops this fragment and sets the fragment
 * result.
 */
package com.evrario.extmse.driver.home.intransitexception

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastFacade
import app.extensions.marginBottom
import app.extensions.marginTop
import app.extensions.sf
import app.result.ActivityResultCode
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.home.RunningOrderTask
import com.evrario.extmse.driver.model.RunningOrderModel
import com.evrario.extmse.driver.paging.showToast
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.network2.convert.gsonadapter.GsonProvider
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_relate_order.*

class RelateOrderFragment : BaseTitleFragment() {

    companion object Factory {
        /**
         * Arguments go into a Bundle so they survive fragment recreation; the getters below read
         * them back.
         */
        fun newInstance(projectId: String, selectedWaybillId: ArrayList<String>): RelateOrderFragment {
            val fragment = RelateOrderFragment()
            val bundle = Bundle()
            bundle.putString("projectId", projectId)
            bundle.putStringArrayList("selectedWaybillId", selectedWaybillId)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Falls back to an empty project ID when the arguments or the key are missing.
    private val projectId: String
        get() = arguments?.getString("projectId") ?: ""
    // Null when no preselection was passed, in which case every row starts unselected.
    private val selectedWaybillId: List<String>?
        get() = arguments?.getStringArrayList("selectedWaybillId")

    // Orders from the last successful load; confirm maps selected rows back to these by waybill
    // ID.
    private var orders: List<RunningOrderModel>? = null
    // One entry per loaded order, in load order; the adapter indexes into this list by position.
    private val itemViewModels: ArrayList<RelateOrderItemView.ItemViewModel> = arrayListOf()
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_relate_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first so the adapter exists when loadOrders calls
        // notifyDataSetChanged; with a null adapter that call does nothing and the list would stay
        // blank.
        initView()
        loadOrders()
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        super.onTitleViewCreated(titleView)
        titleView.setTitle(getString(R.string.associated_order))
    }

    private fun loadOrders(){
        val para = RunningOrderTask.Parameters(projectId)
        // The task is tied to this fragment, and toExtStatus turns the raw result into Success or
        // Failure.
        MultiThreadManager.with(this).execute(para, RunningOrderTask::class.java) {
            val status = it.toExtStatus()
            when(status){
                is ApiResult.Success<*> -> {
                    val preselectedWaybillIds = selectedWaybillId
                    val data = it.response?.data
                    // A null payload leaves the previous list and orders untouched.
                    if (data != null){
                        orders = data
                        itemViewModels.clear()
                        data.forEach { order->
                            val selected = preselectedWaybillIds?.find {
                                it == order.waybillId
                            } != null
                            // A missing waybill ID shows the no-data text, and missing station
                            // fields become empty strings. Example: preselected [W1] with orders
                            // W1 and W2 gives W1 selected and W2 unselected.
                            val viewModel = RelateOrderItemView.ItemViewModel(order.waybillId?: getString(R.string.no_data), selected,
                                order.startStationName ?: "", order.startStationAddress ?:"",
                                order.endStationName ?:"", order.endStationAddress ?: "",{subModel->
                                subModel.selected = !subModel.selected
                                // Select-all lights up only when every row is selected; the
                                // isNotEmpty check keeps it off for an empty list, where all would
                                // be true.
                                allSelectTv.isSelected = itemViewModels.isNotEmpty() && itemViewModels.all {subM->
                                    subM.selected
                                }
                                // A single toggle redraws the whole list.
                                recyclerView.adapter?.notifyDataSetChanged()
                            })
                            itemViewModels.add(viewModel)
                        }
                        // Refresh after rebuilding so the adapter reads the new entries.
                        recyclerView.adapter?.notifyDataSetChanged()
                    }
                }
                is ApiResult.Failure-> {
                    // On failure the existing list stays as it was and only the error message is
                    // shown.
                    ToastFacade.showInfo(status.errMsg)
                }
            }
        }
    }

    private fun initView(){
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.adapter = object : RecyclerView.Adapter<RelateOrderViewHolder>(){
            override fun onBindViewHolder(holder: RelateOrderViewHolder, position: Int) {
                // The item view draws whatever model it is handed, so selection state lives only
                // in itemViewModels.
                holder.getItemView().viewModel = itemViewModels[position]

                // extra space below the last item
                holder.itemView.sf().marginBottom(if (position == itemViewModels.size - 1) 100f else 0f)
            }

            override fun getItemCount(): Int {
                return itemViewModels.size
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RelateOrderViewHolder {
                val relateOrderItemView = RelateOrderItemView(parent.context)
                    .apply {
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT
                        )
                    }
                // Each row gets a 10-unit top gap.
                relateOrderItemView.sf().marginTop(10f)
                return RelateOrderViewHolder(relateOrderItemView)
            }

        }
        allSelectTv.setOnClickListener {
            // Toggling select-all forces every row to the new state, overriding individual
            // choices.
            allSelectTv.isSelected = !allSelectTv.isSelected
            itemViewModels.forEach {
                it.selected = allSelectTv.isSelected
            }
            (recyclerView.adapter as RecyclerView.Adapter<*>).notifyDataSetChanged()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        confirmTv.setOnClickListener {
            // Example: W1 selected and W2 not gives selectedIds [W1], so finalOrders holds only
            // the W1 order. A row showing the no-data text matches no order here and is left out.
            val selectedIds = itemViewModels.filter { it.selected }.map { it.wayBillId }
            val finalOrders = orders?.filter { it.waybillId in selectedIds }
            // An empty selection, or orders not yet loaded, shows a prompt and keeps the screen
            // open.
            if (finalOrders.isNullOrEmpty()){
                ToastFacade.showInfo(getString(R.string.please_choose_associated_waybill))
            }else{
                val requestCode = ActivityResultCode.RELATE_ORDER_OR_STATION_OK.code
                val bundle = Bundle()
                bundle.putString("orderList", GsonProvider.gson.toJson(finalOrders))
                // The result carries the request code and the serialized orders under the key
                // orderList.
                pop()
                setFragmentResult(requestCode, bundle)

            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
