/*
 * Groups a list of orders with a list of image strings and optional signature entries.
 */
package com.evrario.extmse.driver.model

data class SignInImageModel(val order_list: ArrayList<OrderModel>?, val img_list: ArrayList<String>?, val signature: List<SignatureData>? = null)
