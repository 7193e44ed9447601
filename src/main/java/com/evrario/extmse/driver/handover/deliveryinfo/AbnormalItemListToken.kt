package com.evrario.extmse.driver.handover.deliveryinfo

import com.google.gson.reflect.TypeToken
import com.evrario.extmse.driver.model.AbnormalItemModel

/**
 * 异常项列表（AbnormalItemModel）的 Gson TypeToken。
 */
internal class AbnormalItemListToken : TypeToken<ArrayList<AbnormalItemModel>>()
