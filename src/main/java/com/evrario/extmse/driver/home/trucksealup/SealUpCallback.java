/*
 * Callback with one method that receives an ArrayList of strings named waybillNoList.
 */
package com.evrario.extmse.driver.home.trucksealup;

import java.util.ArrayList;

public interface SealUpCallback {
    void onSealUpReady(ArrayList<String> waybillNoList);
}
