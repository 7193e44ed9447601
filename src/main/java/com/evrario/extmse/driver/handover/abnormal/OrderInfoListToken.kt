/*
 * Gives Gson the full ArrayList<OrderInfoModel> type, which type erasure would otherwise hide.
 */
package com.evrario.extmse.driver.handover.abnormal

import com.google.gson.reflect.TypeToken
import com.evrario.extmse.driver.model.OrderInfoModel

class OrderInfoListToken : TypeToken<ArrayList<OrderInfoModel>>()
