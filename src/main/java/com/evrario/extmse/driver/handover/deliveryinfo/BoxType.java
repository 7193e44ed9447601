/*
 * Two-valued enum classifying a box as either Abnormal or UnScanned.
 */
package com.evrario.extmse.driver.handover.deliveryinfo;

import kotlin.Metadata;

@Metadata
public enum BoxType {
    Abnormal,
    UnScanned
}
