/*
 * Pairs an opened camera with its id, facing and orientation for logging.
 */
package com.evrario.scan.camera.open

import android.hardware.Camera

class OpenCamera(private val cameraId: Int, val camera: Camera, val facing: CameraFacing, val orientation: Int) {

    override fun toString() = "Camera #$cameraId : $facing,$orientation"
}
