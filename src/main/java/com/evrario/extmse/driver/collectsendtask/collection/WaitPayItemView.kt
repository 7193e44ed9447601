/*
 * Row view for one collection task awaiting payment. It inflates item_wait_payment into itself and
 * fills its text fields each time itemModel is assigned. Taps on the row container are forwarded
 * to the model's click callback.
 */
package com.evrario.extmse.driver.collectsendtask.collection

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListHandle
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils

class WaitPayItemView constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attr, defStyle) {

    var itemModel: DeliveryCollectionListHandle.ItemModel? = null
        set(value) {
            field = value
            // Shows the waybill number of the first order. It falls back to an empty string when
            // the model, task, order list or number is missing.
            findViewById<TextView>(ViewIds.waybillIDTv).text = value?.taskModel?.sfOrderList?.firstOrNull()?.sfWaybillNo ?: ""
            findViewById<TextView>(ViewIds.nameTv).text = value?.taskModel?.startStation?.contactName
            // A null or empty amount shows "-". Otherwise the rmb string resource is appended to
            // the amount, so "12.50" is displayed followed by that suffix.
            findViewById<TextView>(ViewIds.waitPayCountTv).text = if(value?.taskModel?.moneyToPay.isNullOrEmpty()) "-" else (value?.taskModel?.moneyToPay ?: "-") + ResourceUtils.getString(R.string.rmb)
        }

    init {
        // Inflating here makes the child views exist before the itemModel setter looks them up.
        View.inflate(context, R.layout.item_wait_payment, this)

        findViewById<ConstraintLayout>(ViewIds.waitPayCl).setOnClickListener {
            // The callback runs only when a task model is present, but the tap is tracked either
            // way.
            if (itemModel?.taskModel != null) {
                itemModel?.itemClickCallBack?.invoke(itemModel!!.taskModel!!)
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }
}
