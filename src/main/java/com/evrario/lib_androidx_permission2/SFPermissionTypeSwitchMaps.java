/*
 * Holds the same ordinal-indexed int tables as SFPermissionTypeSwitchMap plus a third one, each
 * sized to SFPermissionType's value count and filled once by the static block at class load. A
 * lookup is table[type.ordinal()], which yields 0 for any type the block does not set.
 */
package com.evrario.lib_androidx_permission2;

public final class SFPermissionTypeSwitchMaps {
    public static final int[] permissionTypeOrdinals = new int[SFPermissionType.values().length];
    public static final int[] permissionTypeSubsetOrdinals = new int[SFPermissionType.values().length];
    public static final int[] secondPermissionTypeSubsetOrdinals = new int[SFPermissionType.values().length];

    static {
        // Same numbering as the other class, from Camera 1 through FloatWindow 9.
        permissionTypeOrdinals[SFPermissionType.Camera.ordinal()] = 1;
        permissionTypeOrdinals[SFPermissionType.Photo.ordinal()] = 2;
        permissionTypeOrdinals[SFPermissionType.ReadWrite.ordinal()] = 3;
        permissionTypeOrdinals[SFPermissionType.PhoneState.ordinal()] = 4;
        permissionTypeOrdinals[SFPermissionType.Location.ordinal()] = 5;
        permissionTypeOrdinals[SFPermissionType.Notification.ordinal()] = 6;
        permissionTypeOrdinals[SFPermissionType.GPS.ordinal()] = 7;
        permissionTypeOrdinals[SFPermissionType.Bluetooth.ordinal()] = 8;
        permissionTypeOrdinals[SFPermissionType.FloatWindow.ordinal()] = 9;
        permissionTypeSubsetOrdinals[SFPermissionType.Notification.ordinal()] = 1;
        permissionTypeSubsetOrdinals[SFPermissionType.GPS.ordinal()] = 2;
        permissionTypeSubsetOrdinals[SFPermissionType.Bluetooth.ordinal()] = 3;
        permissionTypeSubsetOrdinals[SFPermissionType.FloatWindow.ordinal()] = 4;
        // Repeats permissionTypeSubsetOrdinals exactly: Notification 1, GPS 2, Bluetooth 3,
        // FloatWindow 4. So Bluetooth.ordinal() reads 3 in both subset arrays but 8 in
        // permissionTypeOrdinals.
        secondPermissionTypeSubsetOrdinals[SFPermissionType.Notification.ordinal()] = 1;
        secondPermissionTypeSubsetOrdinals[SFPermissionType.GPS.ordinal()] = 2;
        secondPermissionTypeSubsetOrdinals[SFPermissionType.Bluetooth.ordinal()] = 3;
        secondPermissionTypeSubsetOrdinals[SFPermissionType.FloatWindow.ordinal()] = 4;
    }
}
