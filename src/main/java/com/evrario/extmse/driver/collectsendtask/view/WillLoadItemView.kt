/*
 * Renders one list row for a collect/send task model and rebinds the whole row each time itemModel
 * is assigned. Binding fills the inflated layout's texts, toggles the return-order badge and
 * remark block, sets the selection icon, then rebuilds the tag strip. Tags come from buildTags and
 * are added group by group, with add-service tags limited to what is left of a five-tag budget
 * after the customer, pay, return-box and product groups are counted. A click on the row container
 * forwards the task model to the item's callback when both exist, then reports the click to the
 * tracking manager.
 */
package com.evrario.extmse.driver.collectsendtask.view

import com.evrario.extmse.driver.util.dp2pxApp
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListHandle
import com.evrario.extmse.driver.model.deliveryandcollect.CollectSendTaskModel
import com.evrario.extmse.driver.util.formatPhone
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.item_will_truck_load.view.*
import app.resources.ResourceUtils

class WillLoadItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * A null item or a null task model still binds: the texts fall back to empty strings, and the
     * badge and remark block are hidden.
     */
    var itemModel: DeliveryCollectionListHandle.ItemModel? = null
        set(value) {
            field = value
            bindModel(field?.taskModel)
        }

    init {
        View.inflate(context, R.layout.item_will_truck_load, this)
        willLoadContainer.setOnClickListener {
            if (itemModel?.taskModel != null) {
                itemModel?.taskModel?.let { itemModel?.itemClickCallBack?.invoke(it) }
            }
            // The click is tracked on every tap, even when there is no task model to forward.
            UatuViewTrackingManager.trackViewOnClick(it)
        }

    }

    private fun createTagView(text: String, textColorId: Int, bgId: Int): TextView {
        val tv = TextView(context)
        // Sizing in dip units means the tag text does not follow the system font-scale setting.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
        tv.setTextColor(tv.resources.getColor(textColorId))
        tv.text = text
        tv.background = ContextCompat.getDrawable(tv.context, bgId)
        return tv
    }

    private fun addTags(model: CollectSendTaskModel?) {
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // A 10dp right margin separates neighbouring tags, and this one params object is passed
        // for every tag added below.
        lp.setMargins(0, 0, dp2pxApp(10f).toInt(), 0)
        // Clearing first stops tags from an earlier binding from piling up when the row is
        // rebound.
        tagLl.removeAllViews()
        val tags = buildTags(model, false to null)
        val max = 5
        var already = 0
        for (customer in tags.customerList) {
            tagLl.addView(createTagView(customer.text, customer.textColor, customer.background), lp)
        }
        for (pay in tags.payList) {
            tagLl.addView(createTagView(pay.text, pay.textColor, pay.background), lp)
        }
        for (returnBox in tags.returnBoxList) {
            tagLl.addView(createTagView(returnBox.text, returnBox.textColor, returnBox.background), lp)
        }
        // Product tags count against the budget even though they are added last. Example: 1
        // customer, 1 pay, 0 return-box and 2 product tags give 4, so leftCount is 1 and one
        // add-service tag shows.
        already += tags.customerList.size
        already += tags.payList.size
        already += tags.returnBoxList.size
        already += tags.productList.size

        // add-service tags only use the slots the other tag groups leave free
        val leftCount = max - already
        // When the other groups already reach five or more, no add-service tag is shown, but those
        // groups themselves are never capped.
        if (leftCount > 0) {
            // With 2 free slots and 4 add-service tags, this gives 2 tags shown.
            val addServiceDisplayCount = leftCount.coerceAtMost(tags.addServiceList.size)
            if (addServiceDisplayCount > 0 && tags.addServiceList.size >= addServiceDisplayCount) {
                for (addServiceCustom in tags.addServiceList.subList(0, addServiceDisplayCount)) {
                    tagLl.addView(createTagView(addServiceCustom.text, addServiceCustom.textColor, addServiceCustom.background), lp)
                }
            }
        }

        // Product tags always come after any add-service tags in the strip.
        for (productCustom in tags.productList) {
            tagLl.addView(createTagView(productCustom.text, productCustom.textColor, productCustom.background), lp)
        }

    }

    private fun bindModel(model: CollectSendTaskModel?) {
        if (model != null && model.isReturnWaybill) {
            returnOrderTv.visibility = View.VISIBLE
        } else returnOrderTv.visibility = View.GONE

        phoneTv.text = formatPhone(model?.startStation?.contactPhone ?: "")
        addressTv.text = model?.startStation?.stationAddress ?: ""
        nameTv.text = model?.startStation?.contactName ?: ""
        // With a null totalNum the text is just a space followed by the unit string.
        countTv.text = "${model?.totalNum ?: ""} ${ResourceUtils.getString(R.string.case_unit)}"
        orderNumTv.text = model?.sfOrderList?.firstOrNull()?.sfWaybillNo ?: ""
        // Only null or empty remarks hide the block, so a remark made only of spaces is still
        // shown.
        if (model?.remark.isNullOrEmpty()) {
            remarkTv.text = ""
            gapLine.visibility = View.GONE
            remarkTv.visibility = View.GONE
        } else {
            remarkTv.text = "${ResourceUtils.getString(R.string.remark_colon)}${model?.remark ?: ""}"
            gapLine.visibility = View.VISIBLE
            remarkTv.visibility = View.VISIBLE
        }
        if (model?.isChoose == true) {
            chooseIv.setBackgroundResource(R.drawable.icon_box_select)
        } else chooseIv.setBackgroundResource(R.drawable.icon_box_unselect)
        addTags(model)
        // An empty strip is set to GONE so it takes no space in the row.
        if (tagLl.childCount == 0) {
            tagLl.visibility = View.GONE
        } else tagLl.visibility = View.VISIBLE
    }

}
