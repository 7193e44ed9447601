/*
 * Reply payload listing temperature gauge strings; the list is nullable and its constructor
 * default is null.
 */
package com.evrario.extmse.driver.collectsendtask.pack.task

import com.google.gson.annotations.SerializedName

data class TemperatureGaugeModel(@SerializedName("temperature_gauge") val temperatureGaugeList: List<String>? = null)
