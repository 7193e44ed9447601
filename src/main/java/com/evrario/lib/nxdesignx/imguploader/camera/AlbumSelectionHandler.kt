/*
 * Forwards picked album paths to the camera fragment's parent as album pictures; if that parent is
 * no NXImageUploaderFragment, the paths are dropped.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

import com.evrario.lib.nxdesignx.imguploader.NXImageUploaderFragment
import com.evrario.lib.nxdesignx.imguploader.PictureSource

internal class AlbumSelectionHandler(private val cameraFragment: CameraFragment) : (List<String>) -> Unit {
    override fun invoke(pathList: List<String>) {
        ((cameraFragment.parentFragment) as? NXImageUploaderFragment)?.onPicturesPicked(PictureSource.Album, pathList)
    }
}
