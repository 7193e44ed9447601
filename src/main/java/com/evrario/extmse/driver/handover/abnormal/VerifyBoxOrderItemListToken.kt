/*
 * Preserves the generic ArrayList<VerifyBoxOrderCodeItemModel> type by subclassing, so Gson can
 * read it from the token's type.
 */
package com.evrario.extmse.driver.handover.abnormal

import com.google.gson.reflect.TypeToken
import com.evrario.extmse.driver.model.VerifyBoxOrderCodeItemModel

class VerifyBoxOrderItemListToken : TypeToken<ArrayList<VerifyBoxOrderCodeItemModel>>()
