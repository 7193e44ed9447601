package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchselect

/**
 * 选择站点用的model
 */
internal data class StationSelectModel(
    val selectStationIndex: Int,
    val subs: ArrayList<Int>,
    val isSelectAll: Boolean
)
