/*
 * Nine permission categories declared as plain constants, with no fields or methods.
 */
package com.evrario.lib_androidx_permission2;

import kotlin.Metadata;

@Metadata
public enum SFPermissionType {
    Camera,
    Photo,
    ReadWrite,
    PhoneState,
    Location,
    Notification,
    GPS,
    Bluetooth,
    FloatWindow
}
