/*
 * Sets the small picture view's tobeRemove flag from the garbage collection mode: true only for
 * MODE_OPEN, false for any other mode.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

import com.evrario.lib.nxdesignx.imguploader.view.GarbageCollectionView
import com.evrario.lib.nxdesignx.imguploader.view.SmallPicView

internal class GarbageCollectionModeHandler(private val smallPicView: SmallPicView) : (GarbageCollectionView.GarbageCollectionMode) -> Unit {
    override fun invoke(mode: GarbageCollectionView.GarbageCollectionMode) {
        smallPicView.tobeRemove = mode == GarbageCollectionView.GarbageCollectionMode.MODE_OPEN
    }
}
