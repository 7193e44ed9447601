/*
 * Serializable enum naming a delivery as either normal or batch.
 */
package com.evrario.extmse.driver.handover.deliveryinfo;

import java.io.Serializable;

import kotlin.Metadata;

@Metadata
public enum DeliveryType implements Serializable {
    normal,
    batch
}
