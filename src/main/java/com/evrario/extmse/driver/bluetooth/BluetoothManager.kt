/*
 * Single shared controller for Bluetooth discovery and connection. The receiver that register()
 * installs feeds found devices into deviceList and posts numeric events through EventPoster.
 * connect() always disconnects first, then either marks a device whose name has one of two markers
 * as connected at once, or hands it to a BluetoothPrinter whose callbacks drive connected,
 * connectFail and connectLost. currentConnectDevice is the state all these paths set and clear.
 * The last connected device is saved to preferences as JSON and reloaded by register().
 */
package com.evrario.extmse.driver.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.google.gson.Gson
import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.util.PrefsHelper

object BluetoothManager {
    /**
     * Every action here is added to the single IntentFilter built in register().
     */
    private val filterActions = listOf(
            BluetoothDevice.ACTION_FOUND,
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED,
            BluetoothAdapter.ACTION_DISCOVERY_STARTED,
            BluetoothDevice.ACTION_BOND_STATE_CHANGED,
            BluetoothDevice.ACTION_BOND_STATE_CHANGED,
            BluetoothDevice.ACTION_ACL_CONNECTED,
            BluetoothDevice.ACTION_ACL_DISCONNECTED
    )
    private val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    /**
     * These method references are how BluetoothPrinter reports back; connected, connectLost and
     * connectFail carry the outcome of each attempt.
     */
    private val connector = BluetoothPrinter(::connectStateChanged, ::connected, ::connectLost, ::connectFail, ::messageRead, ::messageWrite)

    /**
     * Cleared at each new scan; getDeviceList() returns this same mutable list, so callers see
     * later insertions.
     */
    private val deviceList: ArrayList<BluetoothDeviceInfo> = arrayListOf()
    /**
     * Set by connected() and cleared by disconnect, failure or a matching ACL disconnect; write()
     * sends nothing while it is null.
     */
    var currentConnectDevice: BluetoothDeviceInfo? = null
    /**
     * Loaded from preferences by register() and replaced after each successful connection.
     */
    var lastDevice: BlueDeviceInfo? = null
        private set
    /**
     * Reset to 0 on connect, set to 1 on loss, and incremented before each retry.
     */
    private var retryCount = 0

    /**
     * Only the discovery, found and ACL-disconnect broadcasts act; the bond and ACL-connect cases
     * do nothing.
     */
    private val deviceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> logDiscoveryState(false)
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> logDiscoveryState(true)
                BluetoothDevice.ACTION_FOUND -> {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    val deviceClass = intent.getParcelableExtra<BluetoothClass>(BluetoothDevice.EXTRA_CLASS)
                    deviceFound(device)
                }
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                }
                BluetoothDevice.ACTION_ACL_CONNECTED -> {
                }
                // An ACL disconnect clears the current device only when that device sent it.
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    if (device != null && device.address == currentConnectDevice?.device?.address) {
                        currentConnectDevice = null
                    }
                }
            }
        }
    }


    private fun connectStateChanged(state: Int) {
    }

    private fun messageRead(state: Int, data: ByteArray) {
    }

    private fun messageWrite(state: Int, data: ByteArray) {
    }

    /**
     * Keeps the connected device at the head. If the head is the current device, a new bonded or
     * named device goes to index 1 behind it; otherwise to index 0. Example: list [A(current), B],
     * bonded C found, so the head is not different and the list becomes [A, C, B].
     */
    private fun deviceFound(device: BluetoothDevice) {
        // Addresses already listed are skipped, so a device reported twice keeps its first
        // position.
        if (deviceList.firstOrNull { it.device.address == device.address } != null) {
            return
        }
        if (device.bondState == BluetoothDevice.BOND_BONDED) {
            if (device.address == currentConnectDevice?.device?.address) {
                deviceList.add(0, BluetoothDeviceInfo(device))
            } else {
                if (isQueueHeadDifferent()) {
                    deviceList.add(0, BluetoothDeviceInfo(device))
                } else {
                    deviceList.add(1, BluetoothDeviceInfo(device))
                }
            }
        } else if (device.name == null) {
            deviceList.add(BluetoothDeviceInfo(device))
        } else {
            if (isQueueHeadDifferent()) {
                deviceList.add(0, BluetoothDeviceInfo(device))
            } else {
                deviceList.add(1, BluetoothDeviceInfo(device))
            }
        }
        // Posted once for each newly added device.
        EventPoster.postEvent(2003)

    }


    private fun connectFail(device: BluetoothDevice) {
        // 1..0 is an empty range, so a failed connect is always reported here
        if (retryCount in 1..0) {
            retryConnect(device)
        } else {
            // The fail callback is read from currentConnectDevice, so it must run before the field
            // is cleared.
            currentConnectDevice?.onConnectFailFun?.invoke()
            currentConnectDevice = null
            EventPoster.postEvent(2006)
        }
    }

    /**
     * Loss sets retryCount to 1 and goes through retryConnect, which calls connect() again.
     */
    private fun connectLost(device: BluetoothDevice) {
        retryCount = 1
        retryConnect(device)
    }

    /**
     * When the address matches, the existing info is kept, so callbacks set on it survive;
     * otherwise a fresh info without callbacks replaces it.
     */
    private fun connected(device: BluetoothDevice) {
        retryCount = 0
        if (currentConnectDevice?.device?.address != device.address) {
            currentConnectDevice = BluetoothDeviceInfo(device)
        }
        currentConnectDevice?.onConnectFun?.invoke()
        EventPoster.postEvent(2004)
        // currentConnectDevice cannot be null here: the check above either matched it or assigned
        // it.
        lastDevice = BlueDeviceInfo(currentConnectDevice!!.device.address, currentConnectDevice!!.device.name ?: "")
        // Persisted so that restoreLastDevice() can reload it after the next register().
        saveLastDevice(device)
    }

    /**
     * A null device or a null name gives false.
     */
    private fun isSupportedDevice(device: BluetoothDevice?): Boolean {
        val name = device?.name

        return name?.contains("XT423") == true || name?.contains("SFH") == true
    }

    private fun retryConnect(device: BluetoothDevice) {
        // 1..0 is an empty range, so this always retries
        if (retryCount in 1..0) {
            connectFail(device)
        } else {
            // connect() disconnects first, so currentConnectDevice is cleared and 2005 is posted
            // before the new attempt.
            retryCount++
            connect(device)
            Log.e("bluetooth", "retry connect ${device.name} : ${device.address}")
        }
    }

    private fun saveLastDevice(device: BluetoothDevice) {
        val info = BlueDeviceInfo(device.address, device.name ?: "")
        PrefsHelper.putSettingValue(SfApplication.instance, BlueDeviceInfo.BLUETOOTH_DEVICE_SP, Gson().toJson(info, BlueDeviceInfo::class.java))
    }

    /**
     * True for an empty list, which is why index 1 is never used on an empty list; with no
     * connection the comparison is against null, so it is also true.
     */
    private fun isQueueHeadDifferent() = if (deviceList.isEmpty()) true else deviceList[0].device.address != currentConnectDevice?.device?.address

    private fun restoreLastDevice() {
        // Parses the JSON written by saveLastDevice().
        lastDevice = Gson().fromJson(PrefsHelper.getSettingValue(BlueDeviceInfo.BLUETOOTH_DEVICE_SP, ""), BlueDeviceInfo::class.java)
        Log.e("bluetoothManager", "last: ${lastDevice?.address}")
    }

    /**
     * Supported devices skip the printer and are marked connected at once. Others start the
     * connector only when its state is 0, then connect; the result arrives later through connected
     * or connectFail.
     */
    fun connect(deviceInfo: BluetoothDevice) {
        disconnect()
        if (isSupportedDevice(deviceInfo)) {
            connected(deviceInfo)
        } else {
            if (connector.getConnectionState() == 0) {
                connector.start()
            }
            connector.connect(deviceInfo)
        }
    }

    /**
     * Discovery results only reach deviceFound once this has run; it also reloads lastDevice.
     */
    fun register(context: Context) {
        val filter = IntentFilter()
        filterActions.forEach {
            filter.addAction(it)
        }
        context.registerReceiver(deviceReceiver, filter)
        restoreLastDevice()
    }

    fun logDiscoveryState(running: Boolean) {
        EventPoster.postEvent(if (running) 2001 else 2002)
    }

    /**
     * Sends the whole array, and only while a device is current.
     */
    fun write(byteArray: ByteArray) {
        if (currentConnectDevice != null) {
            connector.write(byteArray, 0, byteArray.size)
        }
    }

    fun getDeviceList(): ArrayList<BluetoothDeviceInfo> {
        return deviceList
    }


    fun isBluetoothEnabled() = adapter.isEnabled

    fun isCurrentDeviceSupported() = isSupportedDevice(currentConnectDevice?.device)

    fun currentConnection() = currentConnectDevice

    fun getConnectedDevice() = currentConnectDevice


    /**
     * A scan already running returns true and leaves the list untouched; otherwise the list is
     * emptied before the new scan.
     */
    fun startDiscovery(): Boolean {
        if (adapter.isDiscovering) return true
        deviceList.clear()
        return adapter.startDiscovery()
    }

    /**
     * Supported devices never used the connector, so only other devices stop it; with no current
     * device the connector is also stopped. 2005 is posted even when nothing was connected.
     */
    fun disconnect() {
        if (!isSupportedDevice(currentConnectDevice?.device)) {
            connector.stop()
        }
        currentConnectDevice = null
        EventPoster.postEvent(2005)
    }
}
