/*
 * Holds two optional, reassignable callbacks that receive a SealedUri: one runs when a picture is
 * chosen, the other when one is deleted.
 */
package com.evrario.lib.nxdesignx.imguploader

data class NXImageUploaderListener(
    var pictureDidChosenListener: ((SealedUri) -> Unit)? = null,
    var pictureDidDeleteListener: ((SealedUri) -> Unit)? = null
)

typealias ImageUploadCallback = NXImageUploaderListener
