/*
 * Wraps the new_sf_waybills JSON array as a nullable string list and implements IModel without
 * overriding anything.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName
import com.evrario.lib.support.websdk.network.IModel

data class NewSfWaybillModel(
    @SerializedName("new_sf_waybills") val newSfWaybills: ArrayList<String>?
): IModel
