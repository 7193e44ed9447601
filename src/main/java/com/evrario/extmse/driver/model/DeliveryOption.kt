/*
 * Gson maps a delivery option's load type, action configuration, order list, material recovery
 * value, SKU count and load-check tip into this holder.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class DeliveryOption(
    @SerializedName(value = "option_type") var optionLoadType: LoadType? = null,
    @SerializedName(value = "configuration") var optionActions: OptionActions? = null,
    @SerializedName(value = "option_order_list") var optionOrderList: ArrayList<OrderInfoModel>? = null,
    @SerializedName(value = "material_recovery_need") var materialRecoveryNeed: Int? = null,
    @SerializedName(value = "all_sku_conut") var allSkuCount: String?,
    @SerializedName(value = "force_check_load_tip") var forceCheckLoadTip: String?
)
