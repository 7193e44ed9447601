/*
 * Shows a handover summary: a labelled waybill number, the start and end stations, and a QR code
 * drawn from the model's code string. The layout is inflated once at construction. Each assignment
 * of viewModel then pushes its fields into child views looked up in that layout.
 */
package com.evrario.extmse.driver.home.handover

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.widget.StationView
import com.evrario.scan.encode.QrConfig
import app.resources.ResourceUtils

class HandoverSaveView(context: Context, attributes: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attributes, defStyle) {
    data class ViewModel (
        val waybillId : String,
        val isExternal : Int,
        val startStationName : String,
        val startStationAddress : String,
        val endStationName : String,
        val endStationAddress : String,
        val qrCode : String
    )

    /**
     * Setting null stores null and returns at once, so the views keep whatever the previous model
     * put there.
     */
    var viewModel : ViewModel? = null
        @SuppressLint("")
        set (model) {
            field = model

            if (model == null) return
            // Only the value 1 picks the parent-order label; 0 or any other number gets the
            // waybill label.
            if (model.isExternal == 1)
                findViewById<TextView>(ViewIds.waybillIdTv).text = "${ResourceUtils.getString(R.string.sf_parent_order)} ${model.waybillId}"
            else
                findViewById<TextView>(ViewIds.waybillIdTv).text = "${ResourceUtils.getString(R.string.waybill_id)} ${model.waybillId}"

            findViewById<StationView>(ViewIds.stationView).viewModel = StationView.ViewModel(model.startStationName, model.startStationAddress, model.endStationName, model.endStationAddress)

            val config = QrConfig.Builder(context).apply {
                setContent(model.qrCode)
                setMargin(0)
                // The bitmap edge is 180dp converted to pixels, so it scales with screen density,
                // e.g. about 540px at a density of 3.
                setSize(DensityUtils.dp2pxApp(180f))
            }.build()
            val bmp = config.encode()
            // When encoding yields no bitmap, the image view keeps its previous image.
            if (bmp != null) {
                findViewById<ImageView>(ViewIds.qrCodeIv).setImageBitmap(bmp)
            }
        }


    init {
        // Inflating with this as parent attaches the layout's children here, which every
        // findViewById in the viewModel setter depends on.
        inflate(context, R.layout.view_handover_save, this)
    }
}
