package com.evrario.lib_androidx_permission2

import android.bluetooth.BluetoothAdapter

/** Whether the Bluetooth switch is on; a device without Bluetooth counts as off. */
object BluetoothState {
    fun isEnabled() = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
}
