/*
 * Callback with one method that takes a single string argument named waybillNo.
 */
package com.evrario.extmse.driver.home.truckload.scan;

public interface StringCallback {
    void onItemSelected(String waybillNo);
}
