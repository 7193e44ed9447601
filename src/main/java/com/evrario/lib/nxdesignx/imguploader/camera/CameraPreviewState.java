/*
 * A single shared instance stands for the camera's preview state.
 */
package com.evrario.lib.nxdesignx.imguploader.camera;

public final class CameraPreviewState extends NoInstanceBase{
    public static final CameraPreviewState instance = new CameraPreviewState();
    private CameraPreviewState(){ super(null); }
}
