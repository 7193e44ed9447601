/*
 * Mutable holder for a Camera, its CameraInfo and the back and front camera ids. It has plain
 * getters and setters and does no checks.
 */
package com.evrario.lib.nxdesignx.imguploader.camera;

import android.hardware.Camera;

public final class CameraHolder {
    private Camera camera;
    /**
     * The ids are boxed so they stay null until a setter stores one.
     */
    private Integer backCameraId;
    private Integer frontCameraId;
    private Camera.CameraInfo cameraInfo;

    public final Camera getCamera() {
        return camera;
    }

    public final void setCamera(Camera camera) {
        this.camera = camera;
    }

    public final Integer getBackCameraId() {
        return backCameraId;
    }

    public final void setBackCameraId(Integer backCameraId) {
        this.backCameraId = backCameraId;
    }

    public final Integer getFrontCameraId() {
        return frontCameraId;
    }

    public final void setFrontCameraId(Integer frontCameraId) {
        this.frontCameraId = frontCameraId;
    }

    public final Camera.CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public final void setCameraInfo(Camera.CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }
}
