/*
 * Gives each SFPermissionType a fixed int by indexing two arrays with its ordinal(). Both arrays
 * are sized to the enum's value count and filled once by the static block at class load.
 */
package com.evrario.lib_androidx_permission2;

public final class SFPermissionTypeSwitchMap {
    public static final int[] permissionTypeOrdinals = new int[SFPermissionType.values().length];
    public static final int[] permissionTypeSubsetOrdinals = new int[SFPermissionType.values().length];

    static {
        // Camera through FloatWindow get 1 to 9 in this order. Any constant not listed keeps
        // Java's default 0.
        permissionTypeOrdinals[SFPermissionType.Camera.ordinal()] = 1;
        permissionTypeOrdinals[SFPermissionType.Photo.ordinal()] = 2;
        permissionTypeOrdinals[SFPermissionType.ReadWrite.ordinal()] = 3;
        permissionTypeOrdinals[SFPermissionType.PhoneState.ordinal()] = 4;
        permissionTypeOrdinals[SFPermissionType.Location.ordinal()] = 5;
        permissionTypeOrdinals[SFPermissionType.Notification.ordinal()] = 6;
        permissionTypeOrdinals[SFPermissionType.GPS.ordinal()] = 7;
        permissionTypeOrdinals[SFPermissionType.Bluetooth.ordinal()] = 8;
        permissionTypeOrdinals[SFPermissionType.FloatWindow.ordinal()] = 9;
        // Only Notification, GPS, Bluetooth and FloatWindow are numbered here, restarting at 1, so
        // GPS reads 2 here but 7 in permissionTypeOrdinals.
        permissionTypeSubsetOrdinals[SFPermissionType.Notification.ordinal()] = 1;
        permissionTypeSubsetOrdinals[SFPermissionType.GPS.ordinal()] = 2;
        permissionTypeSubsetOrdinals[SFPermissionType.Bluetooth.ordinal()] = 3;
        permissionTypeSubsetOrdinals[SFPermissionType.FloatWindow.ordinal()] = 4;
    }
}
