package com.evrario.lib.nxdesignx.imguploader.album

import android.net.Uri
import java.io.Serializable

/**
 * Serializable so AlbumImageFragment can put it in its arguments Bundle.
 */
data class AlbumImageThumbnailModel(
        val _id: Int,
        val image_id: Int,
        val path: String,
        var uri: Uri,
        var isChosen: Boolean = false,
        var isFocus: Boolean = false
) : Serializable
