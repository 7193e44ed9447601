/*
 * Hosts PrinterAdapter's device list and closes itself once a device connects. onCreateContentView
 * builds the adapter and starts discovery. This happens before onViewCreated registers for events
 * and wires the list into the view, so initView and onSupportVisible rely on the lateinit adapter
 * already existing. Discovery runs again on each visible callback and on the title's refresh text,
 * in both cases only when Bluetooth is on. Event-bus messages 2001 and 2002 show and hide the
 * spinning indicator, and onDestroyView unregisters and releases the adapter.
 */
package com.evrario.extmse.driver.print.boxsign

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.bluetooth.BluetoothDeviceInfo
import com.evrario.extmse.driver.bluetooth.BluetoothManager
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.print.PrintManager
import com.evrario.extmse.driver.util.showMessage
import kotlinx.android.synthetic.main.fragment_connect_printer.*
import org.greenrobot.eventbus.Subscribe

class PrinterSearchFragment : BaseTitleFragment() {
    companion object Factory {
        /**
         * onSelected is set after construction, so a fragment built without create has no callback
         * and only pops on connect.
         */
        fun create(onSelected: () -> Unit) = PrinterSearchFragment().also {
            it.onSelected = onSelected
        }
    }

    private var dialog: DialogFragment? = null
    private var onSelected: (() -> Unit)? = null
    private lateinit var adapter: PrinterAdapter

    /**
     * Called by the adapter after a successful connect: it notifies the caller, then leaves the
     * screen.
     */
    private fun onConnectSuccess(device: BluetoothDeviceInfo) {
        onSelected?.invoke()
        pop()
    }

    private fun initView() {
        titleView?.setTitle(getString(R.string.printer_list))
        titleView?.setLeftClickListener {
            pop()
        }
        titleView?.setRightClickListener {
            if (isBluetoothReady())
                adapter.startSearch()
        }
        titleView?.setRightText(getString(R.string.refresh))
        titleView?.setRightTextColor(getColor2(R.color.app_blue))
        // Load-more and pull-to-refresh are turned off, so the title's refresh text is the only
        // manual way to search again.
        deviceList?.apply {
            this.setAllowLoad(false)
            this.setAllowRefresh(false)
            this.setAdapter(this@PrinterSearchFragment.adapter)
        }
    }

    protected fun isBluetoothReady(): Boolean {
        // Dismissing the previous prompt first keeps repeated calls from stacking dialogs. Returns
        // false while Bluetooth is off, so callers skip discovery. The prompt's settings button
        // opens the system Bluetooth screen as a new task.
        dialog?.dismiss()
        if (!BluetoothManager.isBluetoothEnabled()) {
            dialog = showMessage(
                mActivity,
                getString(R.string.please_turn_on_the_bluetooth_device),
                null,
                getString(R.string.go_turn_on),
                getString(R.string.app_business_cancel),
                {
                    val systemBleSetting = Intent()
                    systemBleSetting.action = Settings.ACTION_BLUETOOTH_SETTINGS
                    systemBleSetting.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    mActivity.startActivity(systemBleSetting)
                    it.dismiss()
                },
                {
                    it.dismiss()
                })
        }
        return BluetoothManager.isBluetoothEnabled()
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        adapter = PrinterAdapter(::onConnectSuccess, mActivity)
        // This first search runs without the Bluetooth check that the other two search paths make.
        adapter.startSearch()
        return inflater.inflate(R.layout.fragment_connect_printer, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventPoster.unregister(this)
        // Stops the adapter's throttled rebuild stream and removes it from the event bus.
        adapter.release()
    }

    @Subscribe
    fun onReceiveMessage(event: EventBean) {
        when (event.type) {
            2001 -> {
                ivSearching?.visibility = View.VISIBLE
                ivSearching?.startRotation(1000)
            }
            2002 -> {
                ivSearching?.visibility = View.GONE
                ivSearching?.stopRotation()
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        if (isBluetoothReady())
            adapter.startSearch()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventPoster.register(this)
        initView()
        PrintManager.init()
    }
}
