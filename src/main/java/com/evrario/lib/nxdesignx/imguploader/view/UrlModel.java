/*
 * Supplies a URL; @Keep preserves these names during code shrinking.
 */
package com.evrario.lib.nxdesignx.imguploader.view;

import androidx.annotation.Keep;

@Keep
public interface UrlModel {
    @Keep
    String getUrl();
}
