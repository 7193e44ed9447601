package com.evrario.extmse.driver.print.medicine

import com.google.gson.annotations.SerializedName
import com.evrario.lib.support.websdk.network.IModel

/**
 * 云打印模板数据
 * @property data TempPrintDataModel? 运单数据
 * @property type String? 模板类型
 */
data class TempDataModel(
    @SerializedName("data")
    val data: TempPrintDataModel? = null,
    @SerializedName("type")
    val type: String? = null
) : IModel
