/*
 * Codes "0" to "3" choose which of the normal and quick scans are enabled: neither, normal only,
 * quick only, or both.
 */
package com.evrario.extmse.driver.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum ScanOperateOption implements Serializable {
    @SerializedName("0")
    BothScanDisable,
    @SerializedName("1")
    NormalScanOnly,
    @SerializedName("2")
    QuickScanOnly,
    @SerializedName("3")
    BothScanEnable
}
