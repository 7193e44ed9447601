/*
 * A pull indicator view that can be started and cleared.
 */
package com.evrario.lib.nxdesignx.recyclerview.control;

public interface PullingView {

    void start();

    void clear();

}
