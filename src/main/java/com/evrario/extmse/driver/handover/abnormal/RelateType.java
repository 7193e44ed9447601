/*
 * Enumerates two relate types, boxCode and suborderCode, with no fields or methods.
 */
package com.evrario.extmse.driver.handover.abnormal;

@kotlin.Metadata
public enum RelateType {
    boxCode,
    suborderCode
}
