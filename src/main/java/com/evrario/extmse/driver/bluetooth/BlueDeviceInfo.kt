/*
 * Plain address-and-name record, plus the preferences key under which BluetoothManager stores one.
 */
package com.evrario.extmse.driver.bluetooth

data class BlueDeviceInfo(
        val address: String = "",
        val name: String = ""
) {
    companion object {
        const val BLUETOOTH_DEVICE_SP = "BLUETOOTH_DEVICE_SP"
    }
}
