package com.evrario.extmse.driver.home.routedetail.view.finish

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.resources.ResourceUtils
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.LoadType
import com.evrario.extmse.driver.model.SubOrderItemModel

/**
 * One order of a stop in the route detail: its number, then the boxes handled at the stop and the
 * ones that were not (those marked as intercepted), each under its own title.
 */
class RouteOrderView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun bind(isExt: Boolean, loadType: LoadType, model: SubOrderItemModel, showDivider: Boolean) {
        removeAllViews()
        addView(TextView(context).apply {
            setTextColor(Color.parseColor("#333333"))
            // An external line's orders are known by their sub-order (SF) number.
            text = if (isExt) ResourceUtils.getString(R.string.sub_order_number) + "：" + (model.subOrderId ?: "")
            else ResourceUtils.getString(R.string.order_number) + "：" + (model.customerOrderCode.takeUnless { it.isNullOrEmpty() } ?: model.orderId ?: "")
        })
        val load = loadType == LoadType.load
        addView(BoxesView(context).apply {
            showBoxes(false, ResourceUtils.getString(if (load) R.string.homeb_loaded_boxes else R.string.homeb_unloaded_boxes), model.successDeliveryList)
        })
        addView(BoxesView(context).apply {
            showBoxes(true, ResourceUtils.getString(if (load) R.string.homeb_not_loaded_boxes else R.string.homeb_not_unloaded_boxes), model.failDeliveryList)
        })
        if (showDivider) addView(View(context).apply { setBackgroundColor(Color.parseColor("#EEEEEE")) }, LayoutParams(LayoutParams.MATCH_PARENT, 1))
    }
}
