package com.solrodor.mapsdk.location;

/**
 * Handed with a full location cache to LocationCacheListener.onCacheFull.
 */
public interface UploadSuccessListener {
}
