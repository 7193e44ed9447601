/*
 * Carries the nullable pic_url that DefaultUrlModel.getUrl reads.
 */
package com.evrario.lib.nxdesignx.imguploader

import androidx.annotation.Keep

@Keep
data class PicUrlModel(
    @Keep val pic_url: String?
)
