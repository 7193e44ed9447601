/*
 * Holds one stop of a history route as a HistoryDetailModel entry, with its times and click
 * callback.
 */
package com.evrario.extmse.driver.model

/**
 * Data class equality also compares the onRouteClick lambda, by reference.
 */
data class HistoryDetailRouteSiteModelModel(
    val transportCode: String,
    val stationName: String,
    val eta: String,
    val etd: String,
    val lineSort: String,
    val lineCode: String,
    val onRouteClick: (transportCode: String, routeCode: String) -> Unit
) : HistoryDetailModel()
