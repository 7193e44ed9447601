package com.evrario.extmse.driver.handover.deliveryinfo

import com.google.gson.reflect.TypeToken
import com.evrario.extmse.driver.model.requesetparams.WaybillInfoParams

/**
 * 运单信息列表（WaybillInfoParams）的 Gson TypeToken。
 */
internal class WaybillInfoListToken : TypeToken<ArrayList<WaybillInfoParams>>()
