/*
 * Two album modes: AllEnable and AllDisable.
 */
package com.evrario.lib.nxdesignx.imguploader.album;

public enum AlbumMode {
    AllEnable,
    AllDisable
}
