/*
 * Displays one SKU's code, name and expected count, with an edit field for the counted quantity.
 * The TextWatcher writes every edit straight into the bound SkuModel's skuInputNum and then
 * notifies the owner. Because the model is edited in place, the fragment sees the input when it
 * later reads its checkSkus list, with no separate save step. bind attaches the model and then
 * restores its earlier input, which goes through the same watcher.
 */
package com.evrario.extmse.driver.handover.checksku

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.SkuModel
import app.resources.ResourceUtils

class SkuSubView(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * The same object held in the fragment's list, so writes here are what the complete button
     * later reads.
     */
    private var skuModel: SkuModel? = null
    var onInputTextChangedCallback: (() -> Unit)? = null

    init {
        View.inflate(context, R.layout.item_check_sku_sub, this)
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                val length = text.length
                // An input starting with 0 is cut back to just "0"
                if (length > 1 && text.startsWith("0")) {
                    // For example, "05" becomes "0"; this edit triggers the watcher again, and
                    // onTextChanged then stores "0" in the model.
                    s?.replace(1, length, "")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Also runs for text set in code, such as bind or all-check, so those values reach
                // the model and the enable check too.
                skuModel?.skuInputNum = s.toString()
                onInputTextChangedCallback?.invoke()
            }

        }
        findViewById<EditText>(ViewIds.skuNumEt).addTextChangedListener(watcher)
    }

    @SuppressLint("SetTextI18n")
    fun bind(skuModel: SkuModel, lineViewVisible: Boolean) {
        this.skuModel = skuModel
        // Shows "---" when the code is null or empty; the name below gets the same treatment.
        findViewById<TextView>(ViewIds.skuCodeTv).text = if (skuModel.skuCode.isNullOrEmpty()) "---" else skuModel.skuCode
        findViewById<TextView>(ViewIds.skuNameTv).text = if (skuModel.skuName.isNullOrEmpty()) "---" else skuModel.skuName
        findViewById<TextView>(ViewIds.skuNumTv).text = "${ResourceUtils.getString(R.string.yingdao)}${skuModel.skuNum}${ResourceUtils.getString(R.string.sku_pieces)}"
        findViewById<View>(ViewIds.lineView).visibility = if (lineViewVisible) View.VISIBLE else View.GONE
        // Called after this.skuModel is assigned, so the watcher writes the restored value into
        // the new model rather than a previous one.
        setInputText(skuModel.skuInputNum)
    }

    fun setInputText(text: String?) {
        // A null input leaves the field as it is, which is empty on a newly built row.
        if (text != null) {
            findViewById<EditText>(ViewIds.skuNumEt).text = Editable.Factory.getInstance().newEditable(text)
        }
    }
}
