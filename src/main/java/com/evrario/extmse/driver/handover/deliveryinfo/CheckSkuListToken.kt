package com.evrario.extmse.driver.handover.deliveryinfo

import com.google.gson.reflect.TypeToken
import com.evrario.extmse.driver.model.CheckSkuModel

/**
 * CheckSkuModel 列表的 Gson TypeToken。
 */
internal class CheckSkuListToken : TypeToken<ArrayList<CheckSkuModel>>()
