/*
 * Holds one process-wide list of delivery options, reached through the single instance.
 */
package com.evrario.extmse.driver.cache;

import com.evrario.extmse.driver.model.DeliveryOption;

import java.util.ArrayList;

public final class DeliveryOptionHolder {
    /**
     * Static and stored by reference, so every caller shares it; it stays null until
     * setDeliveryOptions runs.
     */
    private static ArrayList<DeliveryOption> deliveryOptions = null;
    public static final DeliveryOptionHolder instance = new DeliveryOptionHolder();

    public final ArrayList<DeliveryOption> getDeliveryOptions() {
        return deliveryOptions;
    }

    public final void setDeliveryOptions(ArrayList<DeliveryOption> options) {
        deliveryOptions = options;
    }

    private DeliveryOptionHolder() {
    }
}
