/*
 * Event report for the Uatu log library. It extends the library's base model but passes only uid
 * to the base constructor, and nests optional extra info.
 */
package com.evrario.extmse.driver.model

import com.evrario.lib_android_uatu.model.UatuLogReportBaseExtModel

class UatuModel(
    val uid:String? = null,
    val event_name:String? = null,
    val event_desc:String? = null,
    val event_type:String? = null,
    val account_type:String? = null,
    val login_from:String? = null,
    val extra_info: UatuExtraInfoModel? = null
): UatuLogReportBaseExtModel(uid)
