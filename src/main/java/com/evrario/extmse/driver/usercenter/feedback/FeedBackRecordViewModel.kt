/*
 * Couples one feedback record with the callback that previews its images.
 */
package com.evrario.extmse.driver.usercenter.feedback

import com.evrario.extmse.driver.model.OpinionListModel

data class FeedBackRecordViewModel(
    val opinionListModel: OpinionListModel?,
    val onImgCallback: (ArrayList<String>?, Int) -> Unit
)
