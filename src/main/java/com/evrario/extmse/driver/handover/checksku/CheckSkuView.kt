/*
 * Displays one box as a list row: a box code label above a vertical stack of SkuSubView rows, one
 * per SKU. Assigning checkSkuModel rebuilds that stack. Each sub-view's text change is passed on
 * through onTextChangedCallback to the row's owner. The all-check button writes each SKU's
 * expected count into its input and also into the sub-view at the same index. That relies on
 * bindCheckSkuModel adding the children in skuList order.
 */
package com.evrario.extmse.driver.handover.checksku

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
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils

class CheckSkuView(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    var checkSkuModel: CheckSkuModel? = null
        set(value) {
            field = value
            // Runs on every assignment; a null model clears all sub-views.
            bindCheckSkuModel(value)
        }
    var onTextChangedCallback: (() -> Unit)? = null

    init {
        View.inflate(context, R.layout.item_check_sku, this)
        // Fills every SKU input with its expected count
        findViewById<TextView>(ViewIds.allCheckTv).setOnClickListener { clickedView ->
            checkSkuModel?.skuList?.forEachIndexed { index, skuModel ->
                skuModel.skuInputNum = skuModel.skuNum
                (findViewById<LinearLayout>(ViewIds.skuInfoLlt).getChildAt(index) as SkuSubView).setInputText(skuModel.skuInputNum)
            }
            // Each setInputText call also fires the sub-view's text watcher, which stores the
            // value again and notifies the owner.
            UatuViewTrackingManager.trackViewOnClick(clickedView)
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindCheckSkuModel(model: CheckSkuModel?) {
        // The customer box code is preferred, and the internal boxCode is used when it is null or
        // empty.
        val boxCode = if (model?.customerBoxCode.isNullOrEmpty()) model?.boxCode else model?.customerBoxCode
        findViewById<TextView>(ViewIds.boxCodeTv).text = "${ResourceUtils.getString(R.string.box_code)}: $boxCode"
        // Clearing first keeps a reused row from showing the SKUs of the model it held before.
        findViewById<LinearLayout>(ViewIds.skuInfoLlt).removeAllViews()
        model?.skuList?.forEachIndexed { index, skuModel ->
            findViewById<LinearLayout>(ViewIds.skuInfoLlt).addView(
                SkuSubView(context).apply {
                    // Every SKU row has a fixed height of 82dp, converted to pixels.
                    val skuModelHeight = dp2pxApp(82f)
                    layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        skuModelHeight
                    )
                    onInputTextChangedCallback = {
                        onTextChangedCallback?.invoke()
                    }
                    // The divider is hidden only on the last SKU; with 3 SKUs, indices 0 and 1
                    // show it and index 2 hides it.
                    bind(skuModel, index != model.skuList?.lastIndex)
                }
            )
        }
    }
}
