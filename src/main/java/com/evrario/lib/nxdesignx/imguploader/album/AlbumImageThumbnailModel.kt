package com.evrario.lib.nxdesignx.imguploader.album

import android.net.Uri
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Serializable so AlbumImageFragment can put it in its arguments Bundle. Uri is not
 * Serializable, so it is written as its string and parsed back.
 */
data class AlbumImageThumbnailModel(
        val _id: Int,
        val image_id: Int,
        val path: String,
        @Transient var uri: Uri,
        var isChosen: Boolean = false,
        var isFocus: Boolean = false
) : Serializable {
    private fun writeObject(out: ObjectOutputStream) {
        out.defaultWriteObject()
        out.writeObject(uri.toString())
    }

    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        uri = Uri.parse(input.readObject() as String)
    }
}
