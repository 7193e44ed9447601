/*
 * Shows, for one waybill, each box's SKUs with an input for the counted quantity, and reports the
 * confirmed counts back to whoever set resultCallback. initData reads the arguments written by
 * newInstance. loadCheckSkus then fills checkSkus, either from a parsed list passed in or from a
 * GetCheckSkuTask request. The recycler delegate reads rows from checkSkus by position, and every
 * keystroke in any row re-checks whether the complete button should be enabled. Pressing complete
 * copies each input into its confirmed count, totals them, builds SkuResultModel entries, passes
 * them to resultCallback and pops the fragment.
 */
package com.evrario.extmse.driver.handover.checksku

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
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.handover.GetCheckSkuTask
import com.evrario.extmse.driver.model.CheckSkuModel
import com.evrario.extmse.driver.model.SkuResultModel
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade

class CheckSkuFragment : BaseTitleFragment() {
    /**
     * Passed unchanged into the fetch task's parameters.
     */
    private var waybillInfoJson: String? = null

    private var opType: String? = null

    /**
     * Null when the "check_sku_model" argument is missing or does not parse, and null is what
     * makes loadCheckSkus fall back to a network request.
     */
    private var sourceCheckSkus: ArrayList<CheckSkuModel>? = null
    /**
     * Receives, in order, the JSON of the whole checkSkus list, the total confirmed count as a
     * string, and the JSON of the SkuResultModel list; if unset, completing only closes the
     * screen.
     */
    var resultCallback: ((String, String, String) -> Unit)? = null
    /**
     * Always cleared and refilled in place, so the recycler delegate keeps reading the same list
     * object.
     */
    private val checkSkus = ArrayList<CheckSkuModel>()

    companion object Factory {

        // Stores each value under the key that initData reads back; checkSkuListParam is expected
        // to be a JSON array of CheckSkuModel.
        fun newInstance(waybillInfoJson: String?, fromViewTag: String?, opType: String?, checkSkuListParam: String?): CheckSkuFragment {
            return CheckSkuFragment().apply {
                this.arguments = Bundle().apply {
                    this.putString("waybill_info_json", waybillInfoJson)
                    this.putString("from_page", fromViewTag)
                    this.putString("op_type", opType)
                    this.putString("check_sku_model", checkSkuListParam)
                }
            }
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_check_sku, null, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData must run first because loadCheckSkus depends on sourceCheckSkus and
        // waybillInfoJson, and the recycler must exist before a fetch result calls
        // notifyDataSetChanged on it.
        initData()
        initView()
        loadCheckSkus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        super.onTitleViewCreated(titleView)
        titleView.setMidText(R.string.check_sku_title)
    }

    private fun initData() {
        waybillInfoJson = arguments?.getString("waybill_info_json")
        arguments?.getString("from_page")
        opType = arguments?.getString("op_type")
        // A malformed JSON string is caught and treated like a missing list.
        sourceCheckSkus = try {
            Gson().fromJson<ArrayList<CheckSkuModel>>(arguments?.getString("check_sku_model"), object : TypeToken<ArrayList<CheckSkuModel>>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    private fun initView() {
        view!!.findViewById<NXRecyclerView>(ViewIds.checkSkuRv).apply {
            canRefresh = false
            canLoadMore = false
            setDelegate(object : RecyclerItemSource<CheckSkuView> {
                override fun update(itemView: CheckSkuView, position: Int) {
                    // Assigning the model makes the row rebuild its SKU sub-views through
                    // CheckSkuView's setter.
                    itemView.checkSkuModel = checkSkus[position]
                }

                override fun itemCount(): Int = checkSkus.size

                override fun itemView(position: Int, parent: ViewGroup): CheckSkuView {
                    return CheckSkuView(activity!!).apply {
                        layoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT
                        )
                        // Fires for an edit in any SKU of this box, including the fills done by
                        // the all-check button.
                        onTextChangedCallback = {
                            updateCompleteButton()
                        }
                    }
                }
            })
        }
        view!!.findViewById<TextView>(ViewIds.completeTV).setOnClickListener { clickedView ->
            val resultSource = ArrayList<SkuResultModel>()
            var checkNumTotal = 0
            for (checkSkuModel in checkSkus) {
                checkSkuModel.skuList?.forEach {
                    // Whatever is in the input at this moment becomes the confirmed count,
                    // overwriting any earlier value.
                    it.skuConfirmNum = it.skuInputNum
                    // A null confirmed count adds 0; for example, inputs "3" and "5" give a total
                    // of 8.
                    checkNumTotal += it.skuConfirmNum?.toInt() ?: 0
                    resultSource.add(SkuResultModel(checkSkuModel.boxCode, it.skuId, it.skuConfirmNum, it.waybillId, it.suborderId, it.waybillSort))
                }
            }
            // The first JSON already carries the skuConfirmNum values set in the loop above.
            resultCallback?.invoke(Gson().toJson(checkSkus), checkNumTotal.toString(), Gson().toJson(resultSource))
            pop()
            UatuViewTrackingManager.trackViewOnClick(clickedView)
        }
    }

    // Uses the list passed in the arguments if there is one, otherwise requests it
    private fun loadCheckSkus() {
        // With a list passed in, no loading dialog is shown and no request is made.
        if (sourceCheckSkus != null) {
            checkSkus.clear()
            checkSkus.addAll(sourceCheckSkus ?: ArrayList())
            return
        }
        showLoadingDialog()
        MultiThreadManager.with(this).execute(GetCheckSkuTask.Param(waybillInfoJson, opType), GetCheckSkuTask::class.java) {
            // Dismissed on every completion, before the status is inspected.
            dismissLoadingDialog()
            val response = it.response
            when (it.toExtStatus()) {
                is ApiResult.Success -> {
                    // A Success status still fails when the body is missing or errno is not 0; the
                    // server message is shown, or a generic network error if it has none, and the
                    // list is left as it was.
                    if (response == null || response.errno != 0) {
                        ToastFacade.showWarning(response?.errmsg ?: getString(R.string.network_link_error))
                        return@execute
                    }

                    checkSkus.clear()
                    // A null data field leaves the list empty.
                    checkSkus.addAll(response.data ?: ArrayList())

                    view!!.findViewById<NXRecyclerView>(ViewIds.checkSkuRv).notifyDataSetChanged()
                }
                is ApiResult.Failure -> {
                    ToastFacade.showWarning(response?.errmsg ?: getString(R.string.network_link_error))
                }
            }
        }
    }

    private fun updateCompleteButton() {
        val completeBtn = view!!.findViewById<TextView>(ViewIds.completeTV)
        // Enabled only when every SKU in every box has a non-empty input.
        completeBtn.isEnabled = allSkuInputsFilled()
    }

    /**
     * A box whose skuList is null is skipped, so an empty checkSkus list, or boxes with no SKUs,
     * count as all filled.
     */
    private fun allSkuInputsFilled(): Boolean {
        for (checkSku in checkSkus) {
            checkSku.skuList?.let { skuList ->
                if (skuList.any { it.skuInputNum.isNullOrEmpty() }) {
                    return false
                }
            }
        }
        return true
    }
}
