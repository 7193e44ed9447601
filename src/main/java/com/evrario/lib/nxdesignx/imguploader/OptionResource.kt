/*
 * Holds drawable IDs for the cancel, confirm, album thumbnail and album confirm controls, with
 * defaults for each. It is Serializable so it can be stored in a Bundle.
 */
package com.evrario.lib.nxdesignx.imguploader

import java.io.Serializable

data class OptionResource(
    val cancelResource: Int = R.drawable.icon_camera_delete_single_shoot,
    val confirmResource: Int = R.drawable.select_next_btn,
    val albumThumbnailPicResource: Int = R.drawable.selector_album_thumbnail,
    val albumConfirmResource: Int = R.drawable.selector_btn
) : Serializable
