/*
 * Renders one box as a box-code label above a vertical stack of SkuSubView rows, and rebuilds that
 * stack on every model assignment. The all-check button copies each SKU's skuNum into skuInputNum
 * and pushes the value into the sub view at the same index, which depends on bindCheckSku adding
 * the children in list order. Input changes in any sub view are forwarded to
 * onTextChangedCallback.
 */
package com.evrario.extmse.driver.handover.check

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.CheckSkuModel
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.extmse.driver.handover.checksku.SkuSubView
import app.resources.ResourceUtils

/**
 * One box row: the box code plus one SkuSubView per SKU, in skuList order.
 */
class CheckSkuItemView(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Because the setter always rebinds, assigning the same model again still rebuilds every sub
     * view.
     */
    var checkSkuModel: CheckSkuModel? = null
        set(value) {
            field = value
            bindCheckSku(field)
        }

    /**
     * Sub views read this property when they fire, so it can be set before or after binding.
     */
    var onTextChangedCallback: (() -> Unit)? = null

    init {
        View.inflate(context, R.layout.item_check_sku, this)
        val allCheckTv = findViewById<TextView>(ViewIds.allCheckTv)
        // The listener is registered once and reads checkSkuModel at click time, so it always acts
        // on the current binding.
        allCheckTv.setOnClickListener {
            onAllCheckClick(this, it)
        }
    }

    private fun onAllCheckClick(checkSkuItemView: CheckSkuItemView, view: View?) {
        // Without a model or a skuList, the click does nothing.
        val skuList = checkSkuItemView.checkSkuModel?.skuList ?: return
        skuList.forEachIndexed { index, skuModel ->
            skuModel.skuInputNum = skuModel.skuNum
            (findViewById<LinearLayout>(ViewIds.skuInfoLlt)
                .getChildAt(index) as SkuSubView).setInputText(skuModel.skuInputNum)
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindCheckSku(checkSkuModel: CheckSkuModel?) {
        // A non-empty customerBoxCode takes priority. For example, a customerBoxCode of "" with a
        // boxCode of "B1" shows "B1".
        val boxCode =
            if(checkSkuModel?.customerBoxCode.isNullOrEmpty()){
                checkSkuModel?.boxCode
            } else checkSkuModel?.customerBoxCode
        val boxCodeTv = findViewById<TextView>(ViewIds.boxCodeTv)
        boxCodeTv.text = ResourceUtils.getString(R.string.box_code)+": $boxCode"
        // Clearing first keeps a recycled row from piling up sub views from earlier bindings.
        findViewById<LinearLayout>(ViewIds.skuInfoLlt)
                .removeAllViews()
        checkSkuModel?.skuList?.forEachIndexed { index, skuModel ->
            val view = SkuSubView(this.context)
            view.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                dp2pxApp(82F)
            )
            // The lambda looks up onTextChangedCallback when it fires, so a callback set later is
            // still used.
            view.onInputTextChangedCallback = { onTextChangedCallback?.invoke() }
            // The second argument is false only for the last SKU. With three SKUs, it is true,
            // true, false.
            view.bind(skuModel, checkSkuModel.skuList.lastIndex!=index)
            findViewById<LinearLayout>(ViewIds.skuInfoLlt)
                    .addView(view)
        }
    }
}
