/*
 * Callback with one method that hands over an ArrayList of strings in one call.
 */
package com.evrario.extmse.driver.home.truckload.scan;

import java.util.ArrayList;

public interface StringListCallback {
    void onItemsReady(ArrayList<String> itemList);
}
