/*
 * Request that sends point_data to the driver position-upload path.
 */
package com.evrario.extmse.driver.model

import com.evrario.extmse.driver.base.BaseRequestData

data class UploadLocationRequestData(val point_data: String) : BaseRequestData() {
    override fun getPath(): String {
        return "/driver/uploadposition"
    }
}
