/*
 * Image upload response whose data string is handed to the uploader as a URL.
 */
package com.evrario.extmse.driver.model

import com.evrario.lib.nxdesignx.imguploader.view.UrlModel

data class UploadPicModel(
    val errno: Int = 0,
    val errmsg: String = "",
    val data: String? = "",
    val servertime: String = "",
    val logid: String = ""
) : UrlModel {
    
    /**
     * Null data becomes an empty string, so the URL is never null.
     */
    override fun getUrl(): String {
        return data ?: ""
    }
    
}
