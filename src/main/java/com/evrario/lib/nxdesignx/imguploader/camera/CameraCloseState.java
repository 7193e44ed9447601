/*
 * A single shared instance stands for the camera's closed state.
 */
package com.evrario.lib.nxdesignx.imguploader.camera;

public final class CameraCloseState extends NoInstanceBase {
    public static final CameraCloseState instance = new CameraCloseState();
    private CameraCloseState(){ super(null); }
}
