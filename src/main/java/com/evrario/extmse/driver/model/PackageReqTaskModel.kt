/*
 * Request data for a waybill's package task: thermometer, ice box count and return-box flag, all
 * held as strings.
 */
package com.evrario.extmse.driver.model

data class PackageReqTaskModel(
        val sf_waybill_id: String, // 运单号，necessary
        val temperature_gauge: String, // 温度计，necessary
        val temperature_box: String, // 冰盒数量，necessary
        val is_return_box: String
)
