/*
 * Pairs a Bluetooth device with its row's icon state (1, 2 or 3).
 */
package com.evrario.extmse.driver.print.boxsign

import com.evrario.extmse.driver.bluetooth.BluetoothDeviceInfo

data class PrinterItemData(
    val deviceInfo: BluetoothDeviceInfo,
    var iconState: Int
)
