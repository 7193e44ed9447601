/*
 * Header entry in the history detail list: waybill id and totals stored as strings, with
 * overDayValue stored as an Int.
 */
package com.evrario.extmse.driver.model

data class HistoryDetailHeaderModel(
        val waybillId: String,
        val totalTime: String,
        val totalDistance: String,
        val periodTime: String,
        val overDayValue: Int,
        val totalGoodsInfo: String
) : HistoryDetailModel()
