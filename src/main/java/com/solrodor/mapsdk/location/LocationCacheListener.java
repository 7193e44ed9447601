package com.solrodor.mapsdk.location;

import java.util.List;

/**
 * Told when the location cache is full, while isEnabled() is true.
 */
public abstract class LocationCacheListener {
    public abstract boolean isEnabled();

    public abstract void onCacheFull(List<SFLocation> list, UploadSuccessListener listener);
}
