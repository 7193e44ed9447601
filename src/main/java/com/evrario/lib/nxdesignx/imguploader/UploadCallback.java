/*
 * Callbacks for an upload's start, progress, resulting URL or exception.
 */
package com.evrario.lib.nxdesignx.imguploader;

public interface UploadCallback {
    void onStart();

    void onSuccess(String url);
    void onProgress(int progress);
    void onFailure(Exception e);
}
