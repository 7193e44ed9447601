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

/**
 * Owns a single SPP link. Blocking socket work runs on its own threads, and all callbacks except
 * onStateChange are posted to the UI thread.
 */
class BluetoothService(
        stateChangeFun: (Int) -> Unit,
        onConnectFun: (BluetoothDevice) -> Unit,
        onConnectLostFun: (BluetoothDevice) -> Unit,
        onConnectFailFun: (BluetoothDevice) -> Unit,
        onMsgReadFun: (Int, ByteArray) -> Unit,
        onMsgWriteFun: (Int, ByteArray) -> Unit
) {

    companion object {
        private const val SERVICE_NAME = "BTPrinter"
        /**
         * Both the listening record and outgoing sockets use this UUID, so a peer must offer the
         * serial port profile.
         */
        private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB") //SPP服务UUID号
    }

    private val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    private val onStateChange = stateChangeFun
    private val onConnect = onConnectFun
    private val onConnectLost = onConnectLostFun
    private val onConnectFail = onConnectFailFun
    private val onMsgRead = onMsgReadFun
    private val onMsgWrite = onMsgWriteFun

    // 0: none, 1: listening, 2: connecting, 3: connected
    private var state: Int = 0

    private var acceptThread: AcceptThread? = null
    private var connectThread: ConnectThread? = null
    private var connectedThread: ConnectedThread? = null


    private var connectedDevice: BluetoothDevice? = null


    /**
     * 连接失败
     */
    private fun notifyConnectionFailed() = runOnMainThread {
        // ConnectThread calls start() right after this, so listening resumes.
        updateState(1)

        connectedDevice?.let { onConnectFail.invoke(it) }
        connectedDevice = null
    }

    /**
     * 连接丢失
     */
    private fun notifyConnectionLost() = runOnMainThread {
        connectedDevice?.let { onConnectLost.invoke(it) }

        // During a new connect (state 2), connectedDevice already holds the new target set by
        // connect(), so it is kept.
        if (state != 2)
            connectedDevice = null
    }

    /**
     * 信息读
     */
    private fun notifyMsgRead(byte: Int, buffer: ByteArray) = runOnMainThread {
        onMsgRead.invoke(byte, buffer)
    }

    /**
     * 信息写
     */
    private fun notifyMsgWrite(byte: Int, buffer: ByteArray) = runOnMainThread {
        onMsgWrite.invoke(-1, buffer)
    }

    @Synchronized
    private fun updateState(newState: Int) {
        state = newState

        // This runs on the caller's thread, which is a worker thread when a failed or lost link
        // restarts listening.
        onStateChange(newState)
    }

    @Synchronized
    fun start() {
        // Cancel any thread attempting to make a connection
        connectThread?.cancel()
        // Cancel any thread currently running a connection
        connectedThread?.cancel()
        // Cancel any thread listening for incoming connections
        acceptThread?.cancel()

        // Start the thread to listen on a BluetoothServerSocket
        acceptThread = AcceptThread()
        acceptThread!!.start()

        updateState(1)
    }

    @Synchronized
    fun stop() {
        // State 0 is set before cancelling so the dying threads do not call start() again.
        updateState(0)

        if (connectThread != null) connectThread?.cancel()

        if (connectedThread != null) connectedThread?.cancel()

        if (acceptThread != null) acceptThread!!.cancel()
    }

    fun write(out: ByteArray, offset: Int, count: Int) {
        val r: ConnectedThread?
        // Synchronize a copy of the ConnectedThread
        synchronized(this) {
            // Writes are dropped unless connected. The reference is copied under the lock so the
            // blocking write runs outside it.
            if (state != 3) return
            r = connectedThread
        }
        runAsync {
            r?.write(out.copyOfRange(offset, offset + count))
        }
    }

    /**
     * 尝试连接到设备
     */
    @Synchronized
    fun connect(deviceInfo: BluetoothDevice) {

        // This is set first so that failure and loss callbacks report this device.
        connectedDevice = deviceInfo

        // Cancel any thread attempting to make a connection
        if (state == 2 && connectThread != null) connectThread!!.cancel()


        // Cancel any thread currently running a connection
        connectedThread?.cancel()


        // Start the thread to connect with the given device
        connectThread = ConnectThread(deviceInfo)
        connectThread!!.start()

        updateState(2)
    }

    @Synchronized
    fun connected(socket: BluetoothSocket, device: BluetoothDevice) {
        // 如果有线程已经在执行
        connectThread?.cancel()

        connectedThread?.cancel()

        // 如果有线程已经在执行
        acceptThread?.cancel()

        // Creating the thread, calling onConnect and switching to state 3 all happen later on the
        // UI thread, after this lock is released.
        runOnMainThread {
            // 开启线程管理连接
            connectedThread = ConnectedThread(socket)
            connectedThread!!.start()

            onConnect(device)

            updateState(3)
        }
    }

    /**
     * This value is read without the lock.
     */
    fun getState(): Int {
        return state
    }

    /**
     * This thread runs while listening for incoming connections. It behaves
     * like a server-side client. It runs until a connection is accepted
     * (or until cancelled).
     */
    private inner class AcceptThread : Thread() {

        // The local server socket
        private val serverSocket: BluetoothServerSocket? = try {
            adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SPP_UUID)
        } catch (e: IOException) {
            null
        }

        fun cancel() {
            try {
                serverSocket?.close()
            } catch (e: IOException) {
            }

        }

        override fun run() {
            name = "AcceptThread"

            // If listening failed to open, no incoming connection is ever accepted, although
            // start() still reports state 1.
            serverSocket ?: return

            // Listen to the server socket if we're not connected
            while (this@BluetoothService.getState() != 3) {

                // This is a blocking call and will only return on a
                // successful connection or an exception
                val socket = try {
                    // This call blocks, and cancel() closing the server socket makes it throw,
                    // which ends the thread.
                    serverSocket.accept()
                } catch (e: Exception) {
                    return
                }

                synchronized(this@BluetoothService) {
                    val w = this@BluetoothService.getState()
                    if (w == 1 || w == 2) {
                        // A known device object with the same address is preferred over the
                        // socket's own remote device.
                        val device = BluetoothManager.getDeviceList().firstOrNull { it.device.address == socket.remoteDevice.address }?.device
                                ?: socket.remoteDevice
                        // Situation normal. Start the connected thread.
                        connected(socket, device)
                    } else if (w == 0 || w == 3) {
                        // Either not ready or already connected. Terminate new socket.
                        try {
                            socket.close()
                        } catch (ioex: IOException) {
                        }

                    }
                }
            }
        }
    }

    /**
     * 连接到设备
     */
    private inner class ConnectThread internal constructor(private val device: BluetoothDevice) : Thread() {

        private var socket: BluetoothSocket? = null

        fun cancel() {
            try {
                socket?.close()
            } catch (e: Exception) {
            }

        }

        override fun run() {
            name = "ConnectThread"


            // Discovery slows down connection attempts, so it is stopped first.
            adapter.cancelDiscovery()

            // Make a connection to the BluetoothSocket
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID)
                socket?.connect()
            } catch (e: Exception) {
                val stopped = this@BluetoothService.getState() == 0
                if (!stopped) notifyConnectionFailed()

                try {
                    socket?.close()
                } catch (ie: Exception) {
                }

                // Listening is restarted after a failed attempt, unless the service was stopped.
                if (!stopped) this@BluetoothService.start()
                return
            }

            synchronized(this@BluetoothService) {
                // This is cleared under the lock so that connected() cannot close the socket it is
                // about to be handed.
                connectThread = null
            }
            socket?.let {
                connected(it, device)
            }
        }

    }

    /**
     * This thread runs during a connection with a remote device.
     * It handles all incoming and outgoing transmissions.
     */
    inner class ConnectedThread internal constructor(private val socket: BluetoothSocket) : Thread() {
        private var inputStream: InputStream? = null
        private var outputStream: OutputStream? = null

        init {
            try {
                inputStream = socket.inputStream
                outputStream = socket.outputStream
            } catch (e: IOException) {
            }

        }

        fun cancel() {
            try {
                // Closing the socket unblocks read() in run(), which then reports the loss.
                outputStream?.close()
                socket.close()
            } catch (e: Exception) {
                notifyConnectionLost()
            }
        }

        fun write(buffer: ByteArray) {
            try {
                outputStream?.write(buffer)
                outputStream?.flush()
                notifyMsgWrite(-1, buffer)
            } catch (e: Exception) {
                notifyConnectionLost()
            }

        }

        override fun run() {

            try {
                while (true) {
                    // A fresh buffer is needed on each read because it is handed to the UI thread
                    // asynchronously, and reusing one could overwrite unread data. Only the first
                    // size bytes are valid; a 10-byte read reports (10, 256-byte array).
                    val buffer = ByteArray(256)

                    val size = inputStream?.read(buffer) ?: 0

                    // A read returns -1 at end of stream, and the null fallback gives 0, so both
                    // end the loop.
                    if (size <= 0)
                        break

                    notifyMsgRead(size, buffer)
                }

                notifyConnectionLost()
                // stop() sets state 0 before closing the socket, so a deliberate stop does not
                // restart listening. A pending connect (state 2) is left to run.
                val s = this@BluetoothService.getState()
                if (s != 0 && s != 2) this@BluetoothService.start()
            } catch (e: Exception) {
                notifyConnectionLost()

                val s = this@BluetoothService.getState()
                if (s != 0 && s != 2) this@BluetoothService.start()
            }

        }

    }


}
