package com.evrario.lib.nxdesignx.imguploader.camera

// The single instances of the camera button's states and of the camera id sources (their
// decompiled Java forms, CameraOpenState.java etc., stay out of the build).
object CameraOpenState : NoInstanceBase()
object CameraCloseState : NoInstanceBase()
object CameraPreviewState : NoInstanceBase()

object AutoCameraId : CameraIdSource() {
    override val cameraId: Int get() = -1
}

class FixedCameraId(override val cameraId: Int) : CameraIdSource()
