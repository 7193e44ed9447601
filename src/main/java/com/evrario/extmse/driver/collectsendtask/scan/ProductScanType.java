/*
 * Maps each scannable product kind to the string code returned by getV.
 */
package com.evrario.extmse.driver.collectsendtask.scan;

public enum ProductScanType {
    Thermometer("2"),
    TemperatureBox("1");

    private final String v;

    private ProductScanType(String v) {
        this.v = v;
    }

    public final String getV() {
        return this.v;
    }
}
