/*
 * Three cache-file states, each mapped to the extension string that getExtName returns: writing,
 * uploading or log.
 */
package com.evrario.uatu2.cache.file;

import kotlin.Metadata;

@Metadata
public enum Uatu2FileCacheExtName {
    WRITING("writing"),
    UPLOADING("uploading"),
    NORMAL("log");
    
    private final String extName;

    private Uatu2FileCacheExtName(String extName) {
        this.extName = extName;
    }

    public final String getExtName() {
        return this.extName;
    }
}
