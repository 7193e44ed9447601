// Stand-in for the HERE SDK's MapSettings, written from the app's callers (heremap/): the isolated disk cache folder is created.
package com.here.android.mpa.common;

import java.io.File;

public class MapSettings {
    public static boolean setIsolatedDiskCacheRootPath(String path, String intentName) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
