/*
 * Response payload with an optional assetCode, mapped by Gson under that name.
 */
package com.evrario.extmse.driver.cold.task

import com.google.gson.annotations.SerializedName
import com.evrario.lib.support.websdk.network.IModel

data class TemperatureData(@SerializedName("assetCode") val assetCode: String? = null) : IModel
