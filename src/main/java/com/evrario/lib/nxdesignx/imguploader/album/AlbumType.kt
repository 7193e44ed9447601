/*
 * Pairs an album's display name with its path.
 */
package com.evrario.lib.nxdesignx.imguploader.album

data class AlbumType(
    val displayName: String,
    val path: String
)
