/*
 * Fills a waybill print label. The constructor inflates the layout, and setData draws the waybill
 * barcode and serial text, then the sender and receiver lines from orderModel and the cargo lines
 * from model. A null model leaves those views unchanged.
 */
package com.evrario.extmse.driver.print.boxsign.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.PrintOrderBoxCodeItemModel
import com.evrario.extmse.driver.model.PrintOrderItemModel
import com.evrario.extmse.driver.util.BarcodeUtil
import com.evrario.extmse.driver.util.dp2pxApp
import kotlinx.android.synthetic.main.view_chang_sheng_print_box_label.view.*

/**
 * 功能：运单面单
 */
class WaybillLabelView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.view_chang_sheng_print_box_label, this)
    }

    // waybillId is always needed, since it is both printed and encoded as the barcode. countString
    // is shown as given.
    fun setData(waybillId: String,
                model: PrintOrderBoxCodeItemModel?,
                orderModel: PrintOrderItemModel?,
                countString: String,
                hideRemark: Boolean = false) {
        if (hideRemark) {
            // Padding is only removed here. Passing false later does not restore it.
            containerLl.setPadding(0, 0, 0, 0)
        }
        // Barcode of 250×35 dp in pixels.
        val bitmap = BarcodeUtil.createBarcodeBitmap(context, waybillId, dp2pxApp(250f), dp2pxApp(35f), false)
        barCodeIv.setImageBitmap(bitmap)
        serialTv.text = countString
        waybillNoTv.text = "运单号 $waybillId"

        // Sender and receiver come from each station's first contact, and missing values show as
        // empty text. A null orderModel leaves these fields unchanged.
        orderModel?.let { model ->
            sendNameTv.text = model.startStationInfo?.contactList?.firstOrNull()?.contactName ?: ""
            sendMobileTv.text = model.startStationInfo?.contactList?.firstOrNull()?.contactPhone ?: ""
            sendAddressTv.text = model.startStationInfo?.stationAddress ?: ""
            receiverNameTv.text = model.endStationInfo?.contactList?.firstOrNull()?.contactName ?: ""
            receiverMobileTv.text = model.endStationInfo?.contactList?.firstOrNull()?.contactPhone ?: ""
            receiverAddressTv.text = model.endStationInfo?.stationAddress ?: ""
        }

        model?.let {
            // A missing count shows as "0". For example, boxNum "3", bag null and pair "2" give "3
            // 箱 0 袋 2 双".
            cargoNumTv.text = "${model.boxNum ?: "0"} 箱 ${model.bag ?: "0"} 袋 ${model.pair ?: "0"} 双"
            // Transport types are joined with spaces, and a null list shows empty text.
            cargoTypeTv.text = model.transportType?.joinToString(" ") ?: ""
            // Remarks are joined with a full-width comma. A null list sets the text to null.
            remarkTv.text = model.changshengRemark?.joinToString("，")
        }
    }
}
