/*
 * Names the two camera sides, BACK and FRONT, as enum constants.
 */
package com.evrario.scan.camera.open;

import kotlin.Metadata;

@Metadata
public enum CameraFacing {
    BACK,
    FRONT
}
