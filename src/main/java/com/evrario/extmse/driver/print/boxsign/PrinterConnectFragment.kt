/*
 * Lists nearby Bluetooth printers, scanning through a PrinterAdapter that is created with the view
 * and released in onDestroyView. The title bar's right action and onSupportVisible both rescan,
 * but only once ensureBluetoothEnabled passes; otherwise a dialog offers the system Bluetooth
 * settings. EventBus messages with codes 2001 and 2002 show and spin, or hide and stop, the
 * searching icon. When the adapter reports a connection, the optional callback from newInstance
 * runs and the fragment pops itself.
 */
package com.evrario.extmse.driver.print.boxsign

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.solrodor.commonui.widget.TitleView
import com.solrodor.commonui.widget.recyclerview.PullToRefreshRecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.bluetooth.BluetoothDeviceInfo
import com.evrario.extmse.driver.bluetooth.BluetoothManager
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.print.PrintUtils
import com.evrario.extmse.driver.print.boxsign.view.RotateImageView
import com.evrario.extmse.driver.util.showMessage
import org.greenrobot.eventbus.Subscribe

/**
 * 打印机连接列表界面
 */
class PrinterConnectFragment : BaseTitleFragment() {
    companion object {
        //创建界面，设置成功回调
        fun newInstance(callback: (() -> Unit)?): PrinterConnectFragment {
            // The callback is kept only in a plain field, set here through apply before the
            // fragment is returned.
            return PrinterConnectFragment().apply { setConnectSuccessCallback(callback) }
        }
    }

    /**
     * Null means a successful connection only closes this screen.
     */
    private var connectSuccessCallback: (() -> Unit)? = null
    /**
     * Keeps the Bluetooth prompt so the next check can dismiss it before deciding whether to show
     * another.
     */
    private var loadingDialog: DialogFragment? = null
    /**
     * Assigned in onCreateContentView; onDestroyView, onSupportVisible and the refresh handler all
     * use it afterwards.
     */
    private lateinit var adapter: PrinterAdapter

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        //创建并启动适配器，连接成功回调onConnectSuccess
        adapter = PrinterAdapter(::onConnectSuccess, mActivity)
        //扫描周边蓝牙设备
        adapter.startSearch()
        // The first scan above starts without the Bluetooth check that refresh and
        // onSupportVisible apply.
        return inflater.inflate(R.layout.fragment_connect_printer, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration is paired with unregister in onDestroyView, so onReceiveMessage gets events
        // only while the view exists.
        EventPoster.register(this)
        initView()
        PrintUtils.release()
    }

    //初始化各个view
    private fun initView() {
        // Each call looks the title view up again; if the view is gone, the safe calls skip the
        // setting.
        view?.findViewById<TitleView>(ViewIds.titleView)?.setTitleText(getString(R.string.printer_list))
        view?.findViewById<TitleView>(ViewIds.titleView)?.setLeftClickListener(::onBackClick)
        view?.findViewById<TitleView>(ViewIds.titleView)?.setRightClickListener(::onRefreshClick)
        view?.findViewById<TitleView>(ViewIds.titleView)?.setRightText(getString(R.string.refresh))
        view?.findViewById<TitleView>(ViewIds.titleView)?.setRightTextColor(getColor2(R.color.app_blue))
        view?.findViewById<PullToRefreshRecyclerView>(ViewIds.deviceList)?.apply {
            //不可加载更多，不可下拉刷新
            setAllowLoad(false)
            setAllowRefresh(false)
            // The qualified label targets the fragment's adapter field rather than any adapter
            // member of the list view.
            setAdapter(this@PrinterConnectFragment.adapter)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventPoster.unregister(this)
        //释放适配器资源
        adapter.release()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        //界面可见检查蓝牙是否打开
        if (ensureBluetoothEnabled()) {
            adapter.startSearch()
        }
    }

    //eventbus receive
    @Subscribe
    fun onReceiveMessage(msg: EventBean) {
        // Codes other than 2001 and 2002 are ignored.
        when (msg.code) {
            2001 -> {
                view?.findViewById<RotateImageView>(ViewIds.ivSearching)?.visibility = View.VISIBLE
                view?.findViewById<RotateImageView>(ViewIds.ivSearching)?.startRotation(1000)
            }
            2002 -> {
                view?.findViewById<RotateImageView>(ViewIds.ivSearching)?.visibility = View.GONE
                view?.findViewById<RotateImageView>(ViewIds.ivSearching)?.stopRotation()
            }
        }
    }


    private fun onBackClick(v: View) {
        pop()
    }

    private fun onRefreshClick(v: View) {
        //先检查蓝牙是否打开
        if (ensureBluetoothEnabled()) {
            adapter.startSearch()
        }
    }

    /**
     * The callback runs before pop, so the caller reacts while this screen is still on the stack.
     */
    private fun onConnectSuccess(device: BluetoothDeviceInfo) {
        connectSuccessCallback?.invoke()
        pop()
    }

    private fun setConnectSuccessCallback(callback: (() -> Unit)?) {
        this.connectSuccessCallback = callback
    }

    //检查蓝牙适配器是否打开
    protected fun ensureBluetoothEnabled(): Boolean {
        // Clearing the old prompt first stops repeated checks from stacking dialogs.
        loadingDialog?.dismiss()
        if (!BluetoothManager.isBluetoothEnabled()) {
            // The first lambda opens Bluetooth settings and closes the dialog; the second only
            // closes it.
            loadingDialog = showMessage(mActivity, getString(R.string.please_turn_on_the_bluetooth_device), null, getString(R.string.go_turn_on), getString(R.string.app_business_cancel), {
                //打开蓝牙设置界面
                val intent = Intent().apply {
                    action = "android.settings.BLUETOOTH_SETTINGS"
                    // The new-task flag lets the settings screen start as a separate task.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                mActivity.startActivity(intent)
                it.dismiss()
            }, {
                it.dismiss()
            })
        }
        // The state is read again instead of reusing the earlier result, so a false return keeps
        // the caller from scanning while Bluetooth is off.
        return BluetoothManager.isBluetoothEnabled()
    }
}
