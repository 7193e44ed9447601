/*
 * Pairs a nullable waybillId with a nullable lineSort as one value.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask

data class CurStationParams(
        val waybillId: String?,
        val lineSort: Int?
)
