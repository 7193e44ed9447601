/*
 * Subclassing TypeToken keeps the ArrayList<BoxCodeSet.BoxCodeTaskItemModel> type argument
 * available to Gson despite type erasure.
 */
package com.evrario.extmse.driver.handover.abnormal

import com.google.gson.reflect.TypeToken
import com.evrario.extmse.driver.model.BoxCodeSet

class BoxCodeTaskItemListToken : TypeToken<ArrayList<BoxCodeSet.BoxCodeTaskItemModel>>()
