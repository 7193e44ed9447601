/*
 * Holds an image source as either a local absolute path or a URL, and both expose that text
 * through uri.
 */
package com.evrario.lib.nxdesignx.imguploader

import java.io.Serializable

sealed class SealedUri : Serializable {
    abstract val uri: String
    class AbsolutePath(private var path : String) : SealedUri() {
        override val uri: String get() = path
    }

    class Url(private var url : String) : SealedUri() {
        override val uri: String get() = url
    }
}
