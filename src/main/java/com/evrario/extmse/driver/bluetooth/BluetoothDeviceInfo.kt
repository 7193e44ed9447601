/*
 * Pairs a BluetoothDevice with three optional no-argument callbacks; BluetoothManager invokes the
 * connect and connect-fail ones.
 */
package com.evrario.extmse.driver.bluetooth

import android.bluetooth.BluetoothDevice

data class BluetoothDeviceInfo(
        val device: BluetoothDevice,
        var onConnectFun: (() -> Unit)? = null,
        var onConnectFailFun: (() -> Unit)? = null,
        var onConnectLostFun: (() -> Unit)? = null
)
