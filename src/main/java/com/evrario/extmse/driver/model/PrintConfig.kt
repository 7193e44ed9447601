/*
 * Holds the two display options inside a print job's "configure" object, one for order titles and
 * one for box titles.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PrintConfig(
    @SerializedName("show_order_type")
    val orderTitleShowType: OrderTitleShowType?,
    @SerializedName("show_box_type")
    val boxTitleShowType: BoxTitleShowType?
) : Serializable
