/*
 * Gson-mapped holder for two nullable string lists, read from the "sign_img" and "img_list" JSON
 * keys.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

data class DeliverySignInImgsModel(
    @SerializedName("sign_img")
    val sign_img: ArrayList<String>?,
    @SerializedName("img_list")
    val img_list: ArrayList<String>?
)
