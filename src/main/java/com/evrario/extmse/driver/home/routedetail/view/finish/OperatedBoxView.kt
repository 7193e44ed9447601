package com.evrario.extmse.driver.home.routedetail.view.finish

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.evrario.extmse.driver.model.BoxModel
import com.evrario.uatu2.tracking.UatuViewTrackingManager

/**
 * One box under an order of the route detail: its code, red when it was intercepted (not handled
 * at the stop). A box that lists its SKUs opens them in SkuListDialog on tap.
 */
class OperatedBoxView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    fun bind(box: BoxModel, isIntercept: Boolean) {
        text = box.showBoxCode
        setTextColor(Color.parseColor(if (isIntercept) "#E12F2F" else "#666666"))
        setOnClickListener {
            if (!box.skuInfo.isNullOrEmpty() && context is Activity) SkuListDialog(context as Activity, box.showBoxCode ?: "", box.skuInfo).show()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }
}
