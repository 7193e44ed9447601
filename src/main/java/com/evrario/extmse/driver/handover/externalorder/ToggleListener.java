/*
 * Single-method callback that receives the new on or off state.
 */
package com.evrario.extmse.driver.handover.externalorder;

public interface ToggleListener {
    void onToggled(boolean enabled);
}
