/*
 * Callback interface that receives a polled message as a numeric type and text.
 */
package com.solrodor.polling;

public interface PollingListener{
    void onPolling(int messageType, String msg);
}
