/*
 * Groups a current task's detail, current and next station, truck and image URLs. It offers a pass
 * that writes the task's waybill id into every order and box of the current station. It also
 * offers a check for a station whose only option needs no operation.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class CurTaskModel(

    @SerializedName("detail")
    var detail: CurTaskDetailModel? = null,

    @SerializedName("current_station")
    var curStation: CurStationModel? = null,

    @SerializedName("next_station")
    var nextStation: NextStationModel? = null,

    @SerializedName("truck")
    var truck: TruckModel? = null,

    var imageUrls: ArrayList<String>? = null

) {

    fun bindWaybillIdForOrderAndBox() {
        // A null detail or id gives an empty string. Orders and boxes are still overwritten with
        // it, not left as they were.
        val waybillId: String = detail?.waybillId ?: ""
        curStation?.deliveryOptions?.forEach {
            it.optionOrderList?.forEach { order ->
                order.waybillID = waybillId
                order.deliveryList?.forEach { box ->
                    box.waybillID = waybillId
                }
            }
        }
    }

    val isNoOpertations: Boolean get() {
        // Needs exactly one delivery option. Two options, even if both are noOperation, or a null
        // list, give false.
        if (curStation?.deliveryOptions?.size == 1) {
            if (curStation?.deliveryOptions?.firstOrNull()?.optionLoadType == LoadType.noOperation) {
                return true
            }
        }
        return false
    }

}
