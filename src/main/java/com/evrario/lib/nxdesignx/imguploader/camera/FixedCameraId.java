/*
 * Camera id source that returns the id given at construction, unchanged.
 */
package com.evrario.lib.nxdesignx.imguploader.camera;

/**
 * 固定的cameraId
 */
public final class FixedCameraId extends CameraIdSource {
    private final int cameraId;

    public FixedCameraId(int cameraId) {
        super(null);
        this.cameraId = cameraId;
    }

    @Override
    public int getCameraId() {
        return cameraId;
    }
}
