package com.evrario.lib.nxdesignx.imguploader.camera

import com.evrario.lib.nxdesignx.imguploader.view.GarbageCollectionView

/**
 * Stateless, so one shared instance serves every show callback.
 */
internal object ShowGarbageCollectionHandler:(GarbageCollectionView)->Unit{
    override fun invoke(garbageCollectionView: GarbageCollectionView) {
        // Nothing to do for the view on show.
    }
}
