package com.evrario.lib.nxdesignx.imguploader

import java.io.Serializable

/**
 * Both variants return the stored string unchanged. Only the subtype tells a local path from a
 * URL.
 */
sealed class SealedUri : Serializable {
    abstract fun getUri() : String
    class AbsolutePath(private var path : String) : SealedUri() {
        override fun getUri() : String{
            return path
        }
    }

    class Url(private var url : String) : SealedUri() {
        override fun getUri() : String{
            return url
        }
    }
}
