/*
 * Shows a list of boxes and their SKUs, collects a checked count for each SKU, and hands the
 * results back through a callback. onViewCreated runs initData, initView and loadCheckSkus in that
 * order. Arguments are parsed first, then the recycler view is wired to checkSkuList, and only
 * then is that list filled, either from the passed JSON or from GetCheckSkuTask. Rows hold
 * references to the models in checkSkuList, so any input written into those models is what
 * allInputsFilled and onCompleteClick read. The complete button's enabled state is recomputed each
 * time any row reports a text change.
 */
package com.evrario.extmse.driver.handover.check

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.handover.GetCheckSkuTask
import com.evrario.extmse.driver.model.CheckSkuModel
import com.evrario.extmse.driver.model.SkuResultModel
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import app.toast.ToastFacade

class CheckSkuFragment : BaseTitleFragment() {

    private var waybillInfoJson: String? = null
    private var opType: String? = null
    private var initialCheckSkus: ArrayList<CheckSkuModel>? = null
    /**
     * Set through setConfirmCallback. When it is null, onCompleteClick still builds the results
     * and pops without reporting them.
     */
    private var confirmCallback: ((checkSkusJson: String, totalCount: String, skuSortListJson: String) -> Unit)? = null
    /**
     * Backing data for the recycler delegate. Both load paths clear and refill this same list.
     */
    private var checkSkuList = ArrayList<CheckSkuModel>()

    companion object {
        // Each value is stored as a nullable string under a fixed key that initData reads back.
        // check_sku_model is parsed there as a JSON array of CheckSkuModel.
        fun newInstance(waybillInfoJson: String?, fromPage: String?, opType: String?, checkSkuModel: String?): CheckSkuFragment {
            return CheckSkuFragment().apply {
                val args = Bundle()
                args.putString("waybill_info_json", waybillInfoJson)
                args.putString("from_page", fromPage)
                args.putString("op_type", opType)
                args.putString("check_sku_model", checkSkuModel)
                arguments = args
            }
        }
    }

    /**
     * The subclass captures the full generic type, so Gson builds CheckSkuModel elements instead
     * of generic maps.
     */
    private class CheckSkuListType : TypeToken<ArrayList<CheckSkuModel>>()

    private fun initData() {
        waybillInfoJson = arguments?.getString("waybill_info_json")
        arguments?.getString("from_page")
        opType = arguments?.getString("op_type")
        val checkSkuListStr = arguments?.getString("check_sku_model")
        /**
         * A missing argument makes Gson return null, and the cast to a non-null list then throws.
         * That case and malformed JSON both land in the catch, which leaves initialCheckSkus null
         * so loadCheckSkus goes to the server.
         */
        initialCheckSkus = try {
            Gson().fromJson(checkSkuListStr, CheckSkuListType().type) as ArrayList<CheckSkuModel>
        } catch (e: Exception) {
            null
        }
    }

    // Uses the list passed in the arguments if there is one, otherwise loads it from the server
    private fun loadCheckSkus() {
        // Returning here skips both the loading dialog and the network call.
        initialCheckSkus?.let {
            checkSkuList.clear()
            checkSkuList.addAll(it)
            return
        }

        showLoadingDialog()
        MultiThreadManager.with(this).execute(
                GetCheckSkuTask.Param(waybillInfoJson, opType),
                GetCheckSkuTask::class.java
            ) {
                // The dialog is dismissed before the result is examined, so it closes on every
                // outcome, including the early return below.
                dismissLoadingDialog()
                when (it.extStatus()) {
                    is ApiResult.Success<*> -> {
                        // A Success can still carry no body or a nonzero errno. Both cases show
                        // the server message, or the generic network error, and leave the list
                        // unchanged.
                        if (it.response == null || it.response?.errno != 0) {
                            ToastFacade.showInfo(it.response?.errmsg
                                ?: getString(R.string.network_link_error))
                            return@execute
                        }
                        checkSkuList.clear()
                        // Null data empties the list. The notify is needed because the list
                        // changes after the recycler was set up in initView.
                        checkSkuList.addAll(it.response?.data ?: arrayListOf())
                        (requireView().findViewById<View>(ViewIds.checkSkuRv) as NXRecyclerView).notifyDataSetChanged()
                    }
                    is ApiResult.Failure -> {
                        ToastFacade.showInfo(it.response?.errmsg
                            ?: getString(R.string.network_link_error))
                    }
                }
            }
    }

    private fun initView() {
        (requireView().findViewById<View>(ViewIds.checkSkuRv) as NXRecyclerView).apply {
            // The list comes in one piece, so pull-to-refresh and paging are turned off.
            canRefresh = false
            canLoadMore = false
            setDelegate(object : RecyclerItemSource<CheckSkuItemView> {
                override fun itemView(position: Int, parent: ViewGroup): CheckSkuItemView {
                    return CheckSkuItemView(activity!!).apply {
                        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                        // Every row reports its edits here, so the button state follows changes in
                        // any box.
                        onTextChangedCallback = { refreshCompleteState() }
                    }
                }

                override fun update(itemView: CheckSkuItemView, position: Int) {
                    // The row receives the model object from checkSkuList itself, so edits made
                    // through the row affect this list.
                    itemView.checkSkuModel = checkSkuList[position]
                }

                override fun itemCount(): Int = checkSkuList.size
            })
        }
        (requireView().findViewById<View>(ViewIds.completeTV)).setOnClickListener { onCompleteClick() }
    }

    /**
     * A box whose skuList is null counts as filled, and an empty checkSkuList yields true. For
     * example, one box with inputs "2" and "" yields false.
     */
    private fun allInputsFilled(): Boolean = checkSkuList.all { checkSku ->
        checkSku.skuList?.all { !it.skuInputNum.isNullOrEmpty() } ?: true
    }

    private fun refreshCompleteState() {
        (requireView().findViewById<TextView>(ViewIds.completeTV)).isEnabled = allInputsFilled()
    }

    private fun onCompleteClick() {
        var totalInput = 0
        val skuResultList = ArrayList<SkuResultModel>()
        // Each input is copied into skuConfirmNum first, so the serialized checkSkuList carries
        // the confirmed counts. Null counts add 0. For example, boxes with inputs "3", "2" and "5"
        // give a total of "10" and three SkuResultModel entries.
        checkSkuList.forEach { checkSku ->
            checkSku.skuList?.forEach { sku ->
                sku.skuConfirmNum = sku.skuInputNum
                totalInput += sku.skuConfirmNum?.toInt() ?: 0
                skuResultList.add(SkuResultModel(
                    checkSku.boxCode,
                    sku.skuId,
                    sku.skuConfirmNum,
                    sku.waybillId,
                    sku.suborderId,
                    sku.waybillSort
                ))
            }
        }
        // The callback receives the full box list as JSON, the total as a string, and a flat JSON
        // list with one entry per SKU.
        confirmCallback?.invoke(
            Gson().toJson(checkSkuList),
            totalInput.toString(),
            Gson().toJson(skuResultList)
        )
        // Runs after the callback, so the receiver already holds the results when this screen is
        // popped.
        pop()
    }

    fun setConfirmCallback(callback: ((checkSkusJson: String, totalCount: String, skuSortListJson: String) -> Unit)?) {
        confirmCallback = callback
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        super.onTitleViewCreated(titleView)
        titleView.setMidText(R.string.check_sku_title)
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_check_sku, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData must run before loadCheckSkus, which reads initialCheckSkus, waybillInfoJson
        // and opType.
        initData()
        initView()
        loadCheckSkus()
    }
}
