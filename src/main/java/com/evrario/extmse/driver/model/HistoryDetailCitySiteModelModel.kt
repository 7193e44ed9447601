/*
 * Entry in the history detail list that holds one city's name and id.
 */
package com.evrario.extmse.driver.model

data class HistoryDetailCitySiteModelModel(
        val cityName: String,
        val cityId: String
) : HistoryDetailModel()
