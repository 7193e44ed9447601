/*
 * Receives the result of a SKU check as a JSON list, a count and a result JSON. It stores all
 * three on the fragment before calling refreshAfterCheckSku, so the refresh reads the new values.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import com.google.gson.Gson
import com.evrario.extmse.driver.model.CheckSkuModel

/**
 * 盘点完成回调（checkJson, checkNum, checkResultJson）：解析 SKU 列表 -> 写回 fragment 字段 ->
 * `refreshAfterCheckSku()`。解析异常时列表为 null。
 */
internal class CheckSkuResultHandler(
    private val fragment: DeliveryOrderCommitFragment
) : (String, String, String) -> Unit {

    override fun invoke(checkJson: String, checkNum: String, checkResultJson: String) {
        val list = try {
            Gson().fromJson(checkJson, CheckSkuListToken().type) as ArrayList<CheckSkuModel>?
        } catch (e: Exception) {
            null
        }
        fragment.checkSkuList = list
        fragment.checkSkuNum = checkNum
        fragment.checkSkuResultJson = checkResultJson
        fragment.refreshAfterCheckSku()
    }
}
