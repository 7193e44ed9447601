/*
 * Keeps one Bluetooth RFCOMM link open, either by listening for an incoming peer or by connecting
 * out to a chosen device, and reports progress through the constructor callbacks. start() runs an
 * AcceptThread and connect() runs a ConnectThread. Both hand their socket to connected(), which
 * starts a ConnectedThread that reads incoming bytes and sends bytes passed to write(). The shared
 * state field (0–3) and the three thread references are changed under this instance's monitor.
 * Failure and loss paths call start() again to return to listening, unless stop() has already set
 * state 0.
 */
package com.evrario.extmse.driver.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import com.evrario.extmse.driver.util.runAsync
import com.evrario.extmse.driver.util.runOnMainThread
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

class BluetoothPrinter(
    private val stateChangeFun: (state: Int) -> Unit,
    private val onConnectFun: (device: BluetoothDevice) -> Unit,
    private val onConnectLostFun: (device: BluetoothDevice) -> Unit,
    private val onConnectFailFun: (device: BluetoothDevice) -> Unit,
    private val onMsgReadFun: (length: Int, buffer: ByteArray) -> Unit,
    private val onMsgWriteFun: (length: Int, buffer: ByteArray) -> Unit
) {
    companion object {
        private const val TAG = "BTPrinter"
        private val SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }

    /**
     * getDefaultAdapter() returns null on hardware without Bluetooth, and assigning that to this
     * non-null field throws during construction.
     */
    private val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    // 0: none, 1: listening, 2: connecting, 3: connected
    private var state = 0 // STATE_NONE
    private var acceptThread: AcceptThread? = null
    private var connectThread: ConnectThread? = null
    private var connectedThread: ConnectedThread? = null
    /**
     * Remembered for the failure and loss callbacks. It is cleared after a failure, and after a
     * loss unless a new connect() is already under way.
     */
    private var device: BluetoothDevice? = null

    fun getConnectionState() = state

    /**
     * stateChangeFun runs on the calling thread while this instance's lock is held.
     */
    @Synchronized
    private fun setState(state: Int) {
        this.state = state
        stateChangeFun(state)
    }

    /**
     * buffer is always 256 bytes long, and only its first `what` bytes were filled by the read.
     */
    private fun notifyRead(what: Int, buffer: ByteArray) = runOnMainThread { onMsgReadFun(what, buffer) }

    /**
     * The state argument is ignored, so onMsgWriteFun always receives -1 as its length together
     * with the whole copy that was written.
     */
    private fun notifyWrite(state: Int, buffer: ByteArray) = runOnMainThread {
        onMsgWriteFun(-1, buffer)
    }

    private fun connectionFailed() = runOnMainThread {
        setState(1)
        device?.let { onConnectFailFun(it) }
        device = null
    }

    /**
     * In state 2, connect() has already stored the new target in device, so clearing it here would
     * lose that target.
     */
    private fun connectionLost() = runOnMainThread {
        device?.let { onConnectLostFun(it) }
        if (state != 2) {
            device = null
        }
    }

    @Synchronized
    fun connect(deviceInfo: BluetoothDevice) {
        device = deviceInfo
        // Only a pending outgoing attempt is cancelled. The accept thread keeps listening, so a
        // peer can still connect in while state is 2.
        if (state == 2) {
            connectThread?.cancel()
        }
        connectedThread?.cancel()
        connectThread = ConnectThread(deviceInfo)
        connectThread!!.start()
        setState(2)
    }

    @Synchronized
    fun connected(socket: BluetoothSocket, device: BluetoothDevice) {
        connectThread?.cancel()
        connectedThread?.cancel()
        // When this is reached from AcceptThread, closing its server socket makes its next
        // accept() throw, which ends that loop.
        acceptThread?.cancel()
        // The ConnectedThread is created and state 3 is set only once the posted block runs. Until
        // then write() sees a state other than 3 and returns without sending.
        runOnMainThread {
            connectedThread = ConnectedThread(socket)
            connectedThread!!.start()
            onConnectFun(device)
            setState(3)
        }
    }

    /**
     * The range is copied before the asynchronous send, so the caller may reuse out. For example,
     * a 10-byte out with of=2 and len=5 sends bytes 2..6. A range past the end makes copyOfRange
     * throw on the caller's thread.
     */
    fun write(out: ByteArray, of: Int, len: Int) {
        val thread = synchronized(this) {
            if (state != 3) return
            connectedThread
        }
        runAsync { thread?.write(out.copyOfRange(of, of + len)) }
    }

    @Synchronized
    fun start() {
        connectThread?.cancel()
        connectedThread?.cancel()
        acceptThread?.cancel()
        acceptThread = AcceptThread()
        acceptThread!!.start()
        setState(1)
    }

    @Synchronized
    fun stop() {
        setState(0)
        connectThread?.cancel()
        connectedThread?.cancel()
        acceptThread?.cancel()
    }

    private inner class AcceptThread : Thread() {
        /**
         * This is null when listening could not be opened. run() then returns at once and state
         * stays 1.
         */
        private val serverSocket: BluetoothServerSocket?

        init {
            var tmp: BluetoothServerSocket? = null
            try {
                tmp =
                    adapter.listenUsingRfcommWithServiceRecord(TAG, SERVICE_UUID)
            } catch (_: IOException) {
            }
            serverSocket = tmp
        }

        fun cancel() {
            try {
                serverSocket?.close()
            } catch (_: IOException) {
            }
        }

        override fun run() {
            name = "AcceptThread"
            serverSocket ?: return
            while (getConnectionState() != 3) {
                val socket: BluetoothSocket = try {
                    serverSocket.accept()
                } catch (e: Exception) {
                    break
                }
                // State can change between accept() returning and this point, so it is read again
                // under the lock.
                synchronized(this@BluetoothPrinter) {
                    when (getConnectionState()) {
                        1, 2 -> {
                            // A matching entry from BluetoothManager.getDeviceList() is preferred,
                            // found by address. Otherwise the socket's own remote device is used.
                            val device =
                                BluetoothManager
                                    .getDeviceList()
                                    .firstOrNull {
                                        it.device.address == socket.remoteDevice.address
                                    }
                                    ?.device ?: socket.remoteDevice
                            connected(socket, device)
                        }

                        // A peer arriving while stopped or already connected is refused by closing
                        // its socket.
                        0, 3 -> {
                            try {
                                socket.close()
                            } catch (_: IOException) {
                            }
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    private inner class ConnectThread(private val device: BluetoothDevice) : Thread() {
        private var socket: BluetoothSocket? = null
        fun cancel() {
            try {
                socket?.close()
            } catch (_: Exception) {
            }
        }

        override fun run() {
            name = "ConnectThread"
            // Discovery is cancelled first because an ongoing scan slows an RFCOMM connect.
            adapter.cancelDiscovery()
            try {
                socket =
                    device.createRfcommSocketToServiceRecord(SERVICE_UUID)
                socket?.connect()
            } catch (e: Exception) {
                // stop() set state 0 and closed the socket, so the printer stays stopped.
                if (getConnectionState() == 0) return
                connectionFailed()
                try {
                    socket?.close()
                } catch (_: Exception) {
                }
                this@BluetoothPrinter.start()
                return
            }
            synchronized(this@BluetoothPrinter) {
                // Clearing the reference first stops connected() from calling cancel() on this
                // thread, which would close the socket that has just connected.
                connectThread = null
            }
            socket?.let { connected(it, device) }
        }
    }

    private inner class ConnectedThread(private val socket: BluetoothSocket) : Thread() {
        /**
         * Both streams stay null if getting them failed. read then yields 0 through the elvis
         * fallback, so the loop takes the loss path at once.
         */
        private var inputStream: InputStream? = null
        private var outputStream: OutputStream? = null

        init {
            try {
                inputStream = socket.getInputStream()
                outputStream = socket.getOutputStream()
            } catch (_: IOException) {
            }
        }

        fun cancel() {
            try {
                outputStream?.close()
                socket.close()
            } catch (_: Exception) {
                // A failure to close is reported as a lost link.
                connectionLost()
            }
        }

        fun write(buffer: ByteArray) {
            try {
                outputStream?.write(buffer)
                outputStream?.flush()
                notifyWrite(-1, buffer)
            } catch (_: Exception) {
                // This runs on the runAsync thread. The read loop is left to notice the broken
                // link.
                connectionLost()
            }
        }

        override fun run() {
            while (true) {
                try {
                    // Each read gets a fresh array, so a buffer already posted to onMsgReadFun is
                    // not overwritten by the next read.
                    val buffer = ByteArray(256)
                    val len = inputStream?.read(buffer) ?: 0
                    // read() returns -1 at end of stream, which counts as a lost link; listening
                    // restarts only while this thread still holds the open link.
                    if (len <= 0) {
                        connectionLost()
                        synchronized(this@BluetoothPrinter) {
                            if (getConnectionState() == 3 && connectedThread === this) {
                                this@BluetoothPrinter.start()
                            }
                        }
                        break
                    }
                    notifyRead(len, buffer)
                } catch (e: Exception) {
                    // Closing the socket through cancel() also lands here. The identity check
                    // keeps a thread that was stopped or replaced from restarting listening.
                    connectionLost()
                    synchronized(this@BluetoothPrinter) {
                        if (getConnectionState() == 3 && connectedThread === this) {
                            this@BluetoothPrinter.start()
                        }
                    }
                    break
                }
            }
        }
    }
}
