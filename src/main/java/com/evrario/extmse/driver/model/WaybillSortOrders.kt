/*
 * Gson-mapped record of one waybill's sort state: its id, sort status, order list and total SKU
 * count, all nullable strings or objects.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class WaybillSortOrders(
    @SerializedName("waybill_id") val waybillId: String? = null,
    @SerializedName("sort_status") val sortStatus: SortStatus? = null,
    @SerializedName("orders") val orders: ArrayList<OrderInfoModel>? = null,
    @SerializedName("all_sku_conut") val allSkuCount: String?
)
