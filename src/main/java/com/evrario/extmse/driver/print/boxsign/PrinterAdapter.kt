/*
 * Lists nearby Bluetooth devices so the user can pick a printer, and tracks each row's connection
 * icon. Every refresh request goes through notifyCount into an RxJava emitter. throttleLast
 * collapses the requests made within one second into a single rebuild on the main thread, which
 * re-reads BluetoothManager's device list. Tapping an idle row starts a connect and stores success
 * and failure callbacks on that device's info; event-bus messages later decide which one runs. The
 * owner must call release to stop the stream and leave the event bus.
 */
package com.evrario.extmse.driver.print.boxsign

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.bluetooth.BluetoothDeviceInfo
import com.evrario.extmse.driver.bluetooth.BluetoothManager
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.print.boxsign.view.DeviceItemView
import app.resources.ResourceUtils
import app.toast.ToastFacade
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.Subscribe
import java.util.concurrent.TimeUnit

class PrinterAdapter(
    private val onConnectSuccess: (BluetoothDeviceInfo) -> Unit,
    private var activity: Activity?
) : RecyclerView.Adapter<PrinterAdapter.ViewHolder>() {
    private val source = ObservableOnSubscribe<Int> { emitter = it }
    private val items = mutableListOf<PrinterItemData>()
    /**
     * Declared before disposable so its null initializer runs first. The subscription below then
     * assigns the emitter through source; moving this declaration after it would reset the emitter
     * to null.
     */
    private var emitter: ObservableEmitter<Int>? = null

    /**
     * Runs before the subscription exists, so notifyCount here does nothing. The second init block
     * makes the first real rebuild request.
     */
    init {
        EventPoster.register(this)
        notifyCount()
    }

    // iconState: 1 not connected, 2 connecting, 3 connected
    private var disposable: Disposable = Observable.create(source).throttleLast(1, TimeUnit.SECONDS)
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(Consumer {
            // Captured before clearing so a connect still in progress keeps state 2 across the
            // rebuild. The connected check comes first, so a device matching both conditions gets
            // 3.
            val last = items.find {
                it.iconState == 2
            }
            items.clear()
            BluetoothManager.getDeviceList().forEach {
                val iconState = when {
                    it.device.address == BluetoothManager.currentConnectDevice?.device?.address -> 3
                    it.device.address == last?.deviceInfo?.device?.address -> 2
                    else -> 1
                }
                // Devices whose name contains BTP, XT423 or SFH are put at the top
                if (it.device.name?.contains("BTP") == true || it.device.name?.contains("XT423") == true || it.device.name?.contains("SFH") == true) {
                    // Inserting at index 0 reverses the order of the matched devices: A(BTP), B,
                    // C(SFH) becomes C, A, B.
                    items.add(0, PrinterItemData(it, iconState))
                } else {
                    items.add(PrinterItemData(it, iconState))
                }
            }
            notifyDataSetChanged()
        })

    init {
        notifyCount()
    }

    private var selectedPosition: Int = -1
    private var connectingDevice: BluetoothDeviceInfo? = null

    /**
     * The position is the one captured when the row was bound. Only named devices in state 1 start
     * a connect. Every other row is reset to 1 first, including a connected one, so at most one
     * row shows as connecting.
     */
    private fun onItemClick(position: Int) {
        selectedPosition = position
        val item = items[position]
        if (!item.deviceInfo.device.name.isNullOrEmpty()) {
            if (item.iconState == 1) {
                resetConnecting()
                items[position].iconState = 2
                val deviceInfo = items[position].deviceInfo
                deviceInfo.onConnectFun = { onConnected(deviceInfo) }
                // The failure callback keeps the tapped position so onConnectFail can ignore
                // failures from an earlier tap.
                deviceInfo.onConnectFailFun = { onConnectFail(position) }
                notifyItemChanged(position)
                connectingDevice = item.deviceInfo
                BluetoothManager.connect(item.deviceInfo.device)
            }
        }
    }

    private fun onConnected(device: BluetoothDeviceInfo) {
        notifyCount()
        onConnectSuccess.invoke(device)
    }

    private fun onConnectFail(position: Int) {
        // Example: taps on position 1 and then 3 leave selectedPosition at 3, so a late failure
        // for 1 returns here.
        if (selectedPosition != position) {
            return
        }
        items.forEachIndexed { index, item ->
            if (item.iconState == 2) {
                item.iconState = 1
                notifyItemChanged(index)
            }
        }
        // After release, activity is null and the warning toast is skipped.
        activity?.let {
            ToastFacade.showWarning(ResourceUtils.getString(R.string.connect_unsuccessfully))
        }
    }

    private fun notifyCount() {
        emitter?.onNext(itemCount)
    }

    override fun getItemCount(): Int = items.size

    fun release() {
        disposable.dispose()
        activity = null
        EventPoster.unregister(this)
    }

    fun startSearch() {
        BluetoothManager.startDiscovery()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            DeviceItemView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        )
    }

    @Subscribe
    fun onReceiveMessage(event: EventBean) {
        when (event.type) {
            2003, 2005 -> {
                notifyCount()
            }
            // Success or failure is decided by comparing the current connection's address with the
            // device tapped last.
            2004 -> {
                connectingDevice?.let {
                    if (BluetoothManager.currentConnectDevice?.device?.address == connectingDevice?.device?.address) {
                        connectingDevice?.onConnectFun?.invoke()
                    } else {
                        connectingDevice?.onConnectFailFun?.invoke()
                    }
                }
            }
            2006 -> {
                resetConnecting()
                notifyCount()
            }
        }
    }

    class ViewHolder(val view: DeviceItemView) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.view.setData(items[position])
        holder.view.setListener {
            this@PrinterAdapter.onItemClick(position)
        }
    }

    /**
     * Covers states 2 and 3, so a connected row also drops to 1 until the next rebuild marks it 3
     * again.
     */
    private fun resetConnecting() {
        val connectItem = items.filter {
            it.iconState != 1
        }
        connectItem.forEach {
            it.iconState = 1
            notifyItemChanged(items.indexOf(it))
        }
    }
}
