package com.evrario.lib.nxdesignx.imguploader.camera

/**
 * camera 的 id
 */
sealed class CameraIdSource {
    /**
     * Each subclass supplies the id as an Int.
     */
    abstract val cameraId: Int
}
