/*
 * Captures ArrayList<AbnormalItemModel> as a runtime type so Gson can deserialize that list.
 */
package com.evrario.extmse.driver.handover.abnormal

import com.google.gson.reflect.TypeToken
import com.evrario.extmse.driver.model.AbnormalItemModel

class AbnormalItemListToken : TypeToken<ArrayList<AbnormalItemModel>>()
