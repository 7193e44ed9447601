/*
 * A single shared instance stands for the camera's open state.
 */
package com.evrario.lib.nxdesignx.imguploader.camera;

public final class CameraOpenState extends NoInstanceBase {
    public static final CameraOpenState instance = new CameraOpenState();
    private CameraOpenState(){ super(null); }
}
