/*
 * Shows one cargo row: the constructor inflates the row layout into this view, and bindCargo then
 * fills its name and detail text from a Cargo and styles the row by whether it is the last item.
 * The detail line starts with the count and unit, and adds volume and weight only when they have
 * values.
 */
package com.evrario.extmse.driver.collectsendtask.cargo

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import app.resources.ResourceUtils
import com.evrario.extmse.driver.model.deliveryandcollect.Cargo

class CargoInfoView constructor(
    context: android.content.Context, attrs: android.util.AttributeSet? = null, defStyleAttr: Int = 0
) : androidx.constraintlayout.widget.ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        android.view.View.inflate(context, R.layout.item_previre_consignment_cargo_info, this)
    }

    fun bindCargo(cargo: Cargo?, isEndItem: Boolean) {
        // 货物名称
        findViewById<android.widget.TextView>(ViewIds.cargoNameTv).text = "${cargo?.name ?: ""} ${cargo?.no ?: ""}"

        // 货物数量
        var cargoNumsText = (cargo?.num ?: "0") + ResourceUtils.getString(R.string.case_unit)

        var cargoVolumeText = ""
        // This is a plain string check, so volume "0" is hidden but "0.0" still shows; for
        // example, volume "1.5" becomes "1.5m³".
        if (cargo?.volume.isNullOrEmpty().not() && cargo?.volume != "0") {
            cargoVolumeText = (cargo?.volume ?: "") + "m³"
        }
        val cargoWeightText = if (cargo?.weight.isNullOrEmpty().not() && cargo?.weight != "0") {
            (cargo?.weight ?: "") + "KG"
        } else {
            ""
        }
        // For example, num "3", volume "2" and an empty weight give "3" plus the case unit, then "
        // / 2m³".
        if (cargoVolumeText.isNotEmpty() && cargoWeightText.isNotEmpty()) {
            cargoNumsText += " / $cargoVolumeText / $cargoWeightText"
        } else if (cargoVolumeText.isNotEmpty()) {
            cargoNumsText += " / $cargoVolumeText"
        } else if (cargoWeightText.isNotEmpty()) {
            cargoNumsText += " / $cargoWeightText"
        }
        findViewById<TextView>(ViewIds.cargoDetailTv).text = cargoNumsText

        // Both branches set the divider visibility and the background, so binding the view again
        // with a different isEndItem never leaves the old style behind.
        if (isEndItem) {
            findViewById<View>(ViewIds.lineView).visibility = View.GONE
            findViewById<ConstraintLayout>(ViewIds.cargoInfoCl)
                .setBackgroundResource(R.drawable.bg_white_radius_bottom_five)
        } else {
            findViewById<View>(ViewIds.lineView).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(ViewIds.cargoInfoCl)
                .setBackgroundResource(R.color.white)
        }
    }
}
