/*
 * Two map choices, HERE and AMAP, whose ordinals are 0 and 1.
 */
package com.evrario.extmse.driver.hybirdmap;

import kotlin.Metadata;

@Metadata
public enum MapType {
    HERE,
    AMAP
}
