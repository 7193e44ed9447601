/*
 * Describes a waybill's route as parsed by Gson: an ordered stop list plus estimates and cargo
 * info. generateRouteData then sets needShowPos to the first arrived stop and flags the last stop.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class SortModel(
    @SerializedName("waybill_id")
    var wayBillId: String? = null,
    @SerializedName("estimate_duration")
    var expectTime: String? = null,
    @SerializedName("estimate_total_distance")
    var expectDistance: String? = null,
    @SerializedName("sort_list")
    var routeList: ArrayList<RouteModel>? = null,
    @SerializedName("is_external")
    var isExternal: Int? = null,
    @SerializedName("cargo_info")
    var cargoInfo: CargoInfoModel? = null,
    @SerializedName("is_judge_depart")
    var isJudgeDepart: String? = null,
    @SerializedName("is_depart")
    var isDepart: String? = null,
    var needShowPos: Int = 0
) {

    /**
     * 获取第一个已到达节点的位置，没有则返回 -1
     */
    private fun getCurStation(list: ArrayList<RouteModel>): Int {
        // Scans front to back, so if stops 1 and 3 are Arrived, the result is 1.
        for (i in 0..(list.size - 1)) {
            if (list[i].status == SortStatus.Arrived) {
                return i
            }
        }
        return -1
    }

    /**
     * 初始化数据
     */
    fun generateRouteData() {
        // A null or empty list returns here, which also keeps list.size - 1 below from being -1.
        if (routeList == null || routeList?.size == 0)
            return

        routeList?.let { list ->
            val curStationIndex = getCurStation(list)
            if (curStationIndex != -1)
                // With no arrived stop, needShowPos keeps its prior value, 0 by default.
                needShowPos = curStationIndex

            list[list.size - 1].isLastRoute = true
        }
    }
}
