/*
 * Singleton camera id source that never names a camera; the private constructor leaves the shared
 * instance as the only one.
 */
package com.evrario.lib.nxdesignx.imguploader.camera;

/**
 * 自动选择摄像头id
 */
public final class AutoCameraId extends CameraIdSource {
    public static final AutoCameraId instance = new AutoCameraId();

    private AutoCameraId() {
        super(null);
    }

    /**
     * @return -1，表示不指定摄像头id
     */
    @Override
    public int getCameraId() {
        return -1;
    }
}
