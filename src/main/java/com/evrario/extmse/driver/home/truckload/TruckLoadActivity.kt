/*
 * Drives a truck-loading screen where the driver enters a road line code, a truck number and a
 * list of order numbers, then slides a button to submit them. Order numbers come in one at a time
 * through the add button or in batches through onItemsReady. Each accepted number is kept in
 * scannedOrderNums alongside its inflated row in orderItemViews, and the two lists must stay in
 * step. refreshSubmitButton reads both text fields and the list to lock or unlock the slider, so
 * every path that changes them calls it afterwards. Sliding first validates the truck number with
 * CheckSfVehicleNoTask and only on success runs TruckLoadingTask, whose result leads to a
 * full-success dialog, a partial-success dialog listing the failed orders, or a warning toast.
 */
package com.evrario.extmse.driver.home.truckload

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.toast.ToastFacade
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.base.goHomeActivity
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.scan.ScanActivityFragment
import com.evrario.extmse.driver.home.CheckSfVehicleNoTask
import com.evrario.extmse.driver.home.TruckLoadingTask
import com.evrario.extmse.driver.home.trucksealup.TruckSealUpActivity
import com.evrario.extmse.driver.home.truckload.loadresult.LoadResultDialogFactory
import com.evrario.extmse.driver.home.truckload.scan.ScanOrderNumFragment
import com.evrario.extmse.driver.home.truckload.scan.ScanTruckNumFragment
import com.evrario.extmse.driver.home.truckload.scan.StringCallback
import com.evrario.extmse.driver.home.truckload.scan.StringListCallback
import com.evrario.extmse.driver.home.view.HorizontalDragSlideRightOperateContainer
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.TruckLoadResultModel
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.common.util.deprecated.KeyboardUtils
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.activity_truck_loading.*

class TruckLoadActivity : BaseActivity(), StringCallback, StringListCallback {

    // Order numbers accepted so far, in the order they were added. containsScannedOrderNum is
    // checked before every add, so entries are unique. This list is what gets joined and
    // submitted, and it is counted for the partial-success message.
    private val scannedOrderNums: ArrayList<String> = ArrayList()
    // Rows shown in sfOrderNumLl, one per entry of scannedOrderNums. The delete, close and reset
    // paths remove entries from both lists together so the screen matches what will be sent.
    private val orderItemViews = ArrayList<View>()
    lateinit var titleView: TitleView
    // Entry source passed to start and read in initView, where it defaults to 0. It is only used
    // in onResume to choose which exposure event is logged.
    private var fromPage: Int? = null

    companion object {
        /**
         * Puts fromPage into the intent under the key "fromPage", which initView reads back.
         */
        fun start(activity: Activity, fromPage: Int) {
            val intent = Intent(activity, TruckLoadActivity::class.java).apply {
                putExtra("fromPage", fromPage)
            }
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The entered codes and scanned orders live only in fields and are not saved to the
        // bundle. A recreated instance therefore sends the user home and closes rather than
        // showing an empty half-restored screen; returning here also skips all view setup.
        if (savedInstanceState != null) {
            goHomeActivity()
            finish()
            return
        }
        setContentView(R.layout.activity_truck_loading)
        initView()
        setTranslucentStatus()
    }

    private fun initView() {
        fromPage = intent.getIntExtra("fromPage", 0)
        titleView = findViewById(R.id.view_title)
        titleView.setLeftClickListener {
            finish()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        titleView.getmMidView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        titleView.setTitleTextColor(resources.getColor(R.color.color_333333))
        titleView.setTitleText(getString(R.string.truck_loading))
        titleView.setRightTextColor(resources.getColor(R.color.blue))
        titleView.setRightText(getString(R.string.truck_loading_log))
        // scrollBtn is accessed with safe calls throughout, so a layout without it leaves the
        // slider steps as no-ops.
        scrollBtn?.setBtnText(getString(R.string.slide_to_complete_truck_loading))
        // Gives the slider background a 70dp height with 25dp side margins and 10dp top and bottom
        // margins, converted to pixels for the current density.
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 70f)
        )
        params.setMargins(
            DensityUtils.dp2px(this, 25f), DensityUtils.dp2px(this, 10f),
            DensityUtils.dp2px(this, 25f), DensityUtils.dp2px(this, 10f)
        )
        scrollBtn?.findViewById<View>(ViewIds.sliderBg)?.layoutParams = params
        // Runs once with all fields empty, so the slider starts grey and not slidable.
        refreshSubmitButton()
    }

    // Forwards results only when the fragment currently in truckLoadContainer is a
    // TruckLoadLogFragment; otherwise the result is dropped.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        (supportFragmentManager.findFragmentById(R.id.truckLoadContainer) as? TruckLoadLogFragment)
            ?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // A value of 1 logs the one-tap loading button event; any other value, including the
        // default 0, logs the loading task page exposure.
        if (fromPage == 1) {
            StatLogger.logStat(this, "quickloadpg.scanbt click 医药一键装车页面-扫码装车按钮点击")
        } else {
            StatLogger.logStat(this, "scanbt.loaduptask click 扫码-装车任务页曝光")
        }
    }

    private fun setTranslucentStatus() {
        // Both watchers recheck the slider on every edit, so typing or setText into either field
        // immediately updates whether submission is allowed.
        inputRoadLineCodeEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshSubmitButton()
            }
        })
        inputTruckNumEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshSubmitButton()
            }
        })

        // Hides the keyboard before covering the screen with the scan fragment. The scan result is
        // written into inputRoadLineCodeEt, and its watcher then refreshes the slider.
        scanRoadLineLl.setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            loadRootFragment(
                R.id.truckLoadContainer, ScanActivityFragment.newInstance(
                    getString(R.string.scan_road_line_code), getString(R.string.please_scan_road_line_code)
                ) { result ->
                    ToastFacade.showError(getString(R.string.scanning_road_line_success))
                    inputRoadLineCodeEt.setText(result)
                })
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        scanTruckNumLl.setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            StatLogger.logStat(this, "entruckpg.scanaotologobt click 装车页面，扫描车标号按钮点击")
            loadRootFragment(R.id.truckLoadContainer, ScanTruckNumFragment.newInstance())
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        scanSfOrderNumLl.setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            StatLogger.logStat(this, "entruckpg.scansfwaybillbt click 装车页面，扫描示例快运运单号按钮点击")
            loadRootFragment(R.id.truckLoadContainer, ScanOrderNumFragment.newInstance())
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // The right title text opens the loading log in the same container used by the scan
        // screens.
        titleView.getmRightView().setOnClickListener {
            loadRootFragment(R.id.truckLoadContainer, TruckLoadLogFragment.create())
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        addSfOrderNumTv.setOnClickListener {
            StatLogger.logStat(this, "entruckpg.addsfwaybillbt click 装车页面，添加示例快运运单号按钮点击")
            // 添加运单
            val orderId = inputSfOrderNumEt.text.toString()
            // A row is added only when the input is non-empty and not already in the list. For
            // example, adding "A1" twice creates one row, and the second attempt shows the repeat
            // toast.
            if (inputSfOrderNumEt.text.toString() != "" && !containsScannedOrderNum(orderId)) {
                val view = LayoutInflater.from(this).inflate(R.layout.item_sf_order_num, null)
                view.layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(this, 40f)
                )
                view.findViewById<TextView>(R.id.itemOrderNumTv).text = orderId

                // The handler captures this orderId and row, so deleting removes exactly this
                // entry from the data list, the layout and orderItemViews before rechecking the
                // slider.
                view.findViewById<ImageView>(R.id.itemDeleteIv).setOnClickListener {
                    scannedOrderNums.remove(orderId)
                    sfOrderNumLl.removeView(view)
                    orderItemViews.remove(view)
                    refreshSubmitButton()
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
                sfOrderNumLl.addView(view)
                scannedOrderNums.add(orderId)
                orderItemViews.add(view)
                // Clears the input only after a successful add, so a rejected duplicate stays in
                // the field.
                inputSfOrderNumEt.text.clear()
            } else {
                // Empty input falls through silently; only a duplicate produces a message.
                if (containsScannedOrderNum(inputSfOrderNumEt.text.toString())) {
                    ToastFacade.showSuccess(getString(R.string.repeat_add))
                }
            }
            refreshSubmitButton()

            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // Sliding does nothing unless the road line code, the truck number and at least one order
        // are all present. Even then the truck number must pass checkVehicleNo before
        // submitTruckLoad runs.
        scrollBtn?.onScrollBtnToggle = {
            if (inputRoadLineCodeEt.text.isNullOrEmpty() || scannedOrderNums.isEmpty()) {

            } else if (!inputTruckNumEt.text.isNullOrEmpty()) {
                val sfVehicleNo = inputTruckNumEt.text.toString()
                checkVehicleNo(sfVehicleNo) { success ->
                    if (success) {
                        submitTruckLoad()
                    }
                }
            }
        }

    }

    private fun submitTruckLoad() {
        showLoading()
        // Joins orders with commas and no trailing separator, so ["A", "B", "C"] becomes "A,B,C".
        val scannedOrderNumsString = StringBuffer("")
        scannedOrderNums.forEachIndexed { index, orderNumItem ->
            if (index == 0) {
                scannedOrderNumsString.append(orderNumItem)
            } else {
                scannedOrderNumsString.append(",$orderNumItem")
            }
        }
        val parameter = TruckLoadingTask.Parameters(
            inputRoadLineCodeEt.text.toString(),
            inputTruckNumEt.text.toString(),
            scannedOrderNumsString.toString()
        )
        // The callback receives the finished task; the loading shown above is dismissed first on
        // both outcomes.
        MultiThreadManager.with(this).execute(parameter, TruckLoadingTask::class.java) {
            dismissLoading()
            when (val result = it.toExtStatus()) {
                is ApiResult.Success -> {
                    // A null response or a missing error list makes isNullOrEmpty true, so those
                    // cases take the full-success branch.
                    val response = (it.response as MotherResultModel<TruckLoadResultModel>?)
                    if (response?.data?.errorOrderList.isNullOrEmpty()) {
                        // 全部成功
                        StatLogger.logStat(this, "entruckpg.sucmd show 装车成功弹窗曝光")
                        DialogHelper.createPicker(this)
                            .apply {
                                setMessage(getString(R.string.truck_load_complete))
                                addButton(ButtonMessageWrapper(getString(R.string.close), ButtonStatus.Default) { dialog ->
                                    scannedOrderNums.clear()
                                    inputTruckNumEt.text.clear()
                                    inputRoadLineCodeEt.text.clear()
                                    inputSfOrderNumEt.text.clear()
                                    sfOrderNumLl.removeAllViews()
                                    orderItemViews.clear()
                                    dialog.dismiss()
                                    refreshSubmitButton()
                                })
                                addButton(
                                    ButtonMessageWrapper(getString(R.string.go_to_truck_seal), ButtonStatus.Default) { dialog ->
                                        StatLogger.logStat(this@TruckLoadActivity,
                                            "entruckpg.sealbt click 装车成功与部分成功弹窗，去封车按钮点击")
                                        // Passes the current truck number and the value 3 to the
                                        // seal-up screen, then finishes this screen so the loaded
                                        // orders are not kept.
                                        TruckSealUpActivity.start(this@TruckLoadActivity, inputTruckNumEt.text.toString(), 3)
                                        dialog.dismiss()
                                        this@TruckLoadActivity.finish()
                                    })
                            }
                            .build()
                            .showDialog()
                    } else {
                        StatLogger.logStat(this, "entruckpg.ptsucmd show 装车部分成功弹窗曝光")
                        // 有失败
                        val failCount = if (response?.data?.errorOrderList.isNullOrEmpty()) 0
                        else response?.data?.errorOrderList?.size ?: 0
                        // This branch is reached only with a non-empty error list, so failCount is
                        // its size. For example, 5 scanned orders with 2 errors gives 3 succeeded
                        // and 2 failed.
                        val successCount = scannedOrderNums.size - failCount
                        var partialSuccessMessage = getString(R.string.truck_load_success) +
                                successCount + getString(R.string.orders) + "，" +
                                getString(R.string.failed) + failCount + getString(R.string.orders) + "如下："
                        // Each failed order number is appended on its own line after the summary
                        // text.
                        val stringBuffer = StringBuffer(partialSuccessMessage)
                        response?.data?.errorOrderList?.let { errorOrderList ->
                            for (errorOrderNum in errorOrderList) {
                                stringBuffer.append("\n$errorOrderNum")
                            }
                        }
                        LoadResultDialogFactory.newBuilder(this)
                            .apply {
                                setMessage(stringBuffer)
                                addButton(ButtonMessageWrapper(getString(R.string.close), ButtonStatus.Default) { dialog ->
                                    val errList = response?.data?.errorOrderList ?: arrayListOf()
                                    // Closing keeps only the failed orders so they can be
                                    // resubmitted. With scanned [A, B, C] and errors [B], the list
                                    // becomes [B].
                                    scannedOrderNums.removeAll { !errList.contains(it) }

                                    // An explicit iterator is used so rows can be removed from
                                    // orderItemViews while looping over it. Each row's displayed
                                    // text is matched against the error list to mirror the data
                                    // list above.
                                    val orderViewIterator = orderItemViews.iterator()
                                    while (orderViewIterator.hasNext()) {
                                        val order = orderViewIterator.next()
                                        val orderNum: TextView = order.findViewById(R.id.itemOrderNumTv)
                                        if (!errList.contains(orderNum.text)) {
                                            orderViewIterator.remove()
                                            sfOrderNumLl.removeView(order)
                                        }
                                    }
                                    dialog.dismiss()
                                    refreshSubmitButton()
                                })
                                addButton(
                                    ButtonMessageWrapper(getString(R.string.go_to_truck_seal), ButtonStatus.Default) { dialog ->
                                        StatLogger.logStat(this@TruckLoadActivity,
                                            "entruckpg.sealbt click 装车成功与部分成功弹窗，去封车按钮点击")
                                        TruckSealUpActivity.start(this@TruckLoadActivity, inputTruckNumEt.text.toString(), 3)
                                        dialog.dismiss()
                                        this@TruckLoadActivity.finish()
                                    })
                            }
                            .build()
                            .showSafely()
                    }
                }
                is ApiResult.Failure -> {
                    StatLogger.logStat(this, "entruckpg.failmd show 装车失败弹窗曝光")
                    // A failed request leaves all inputs and orders unchanged, so the driver can
                    // slide again.
                    ToastFacade.showWarning(result.errMsg)
                }
            }
        }
    }

    //是否满足上传条件
    private fun refreshSubmitButton() {
        // The slider is grey and locked whenever any of the three inputs is missing. Only when all
        // are present does it get the confirm background and become slidable, which keeps
        // onScrollBtnToggle from firing on incomplete data.
        if (inputRoadLineCodeEt.text.isNullOrEmpty() || inputTruckNumEt.text.isNullOrEmpty() || scannedOrderNums.isEmpty()) {
            scrollBtn?.setBtnBackGroud(R.drawable.bg_slider_grey)
            (scrollBtn?.findViewById<HorizontalDragSlideRightOperateContainer>(ViewIds.dragSlideBtn))?.slidable =
                false
        } else {
            scrollBtn?.setBtnBackGroud(R.drawable.bg_slider_confirm_arrive)
            (scrollBtn?.findViewById<HorizontalDragSlideRightOperateContainer>(ViewIds.dragSlideBtn))?.slidable =
                true
        }
    }

    // Shows loading while the number is validated, and dismisses it once the task finishes.
    // Success reports true; failure shows the error message as a warning and reports false. A null
    // number is sent as an empty string.
    private fun checkVehicleNo(sfVehicleNo: String?, callback: (success: Boolean) -> Unit) {
        showLoading()
        MultiThreadManager.with(this).execute(CheckSfVehicleNoTask.Params(sfVehicleNo
            ?: ""), CheckSfVehicleNoTask::class.java
        ) {
            dismissLoading()
            when (val result = it.toExtStatus()) {
                is ApiResult.Success -> {
                    callback(true)
                }
                is ApiResult.Failure -> {
                    ToastFacade.showWarning(result.errMsg)
                    callback(false)
                }
            }
        }
    }


    // Uses a linear equality scan over scannedOrderNums; a null argument never matches, so it
    // returns false.
    private fun containsScannedOrderNum(orderNum: String?): Boolean {
        for (num in scannedOrderNums) {
            if (orderNum == num) {
                return true
            }
        }
        return false
    }

    //自定义回调监听
    override fun onItemSelected(item: String?) {
        // Null or empty items are ignored. Otherwise the number is validated first and written
        // into inputTruckNumEt only on success, so a rejected number never reaches the field.
        item ?: return
        if (item.isEmpty()) return
        checkVehicleNo(item) {
            if (it) {
                ToastFacade.showError(getString(R.string.scanning_truck_num_success))
                inputTruckNumEt.setText(item)
                refreshSubmitButton()
            }
        }
    }

    //自定义回调监听
    override fun onItemsReady(scannedOrderNumList: ArrayList<String>) {
        // Each new number gets the same row and delete handler as a manually added one. Numbers
        // already present, including repeats within this batch, are skipped without a message, and
        // the slider is rechecked once after the whole batch.
        for (orderNumItem in scannedOrderNumList) {
            if (!containsScannedOrderNum(orderNumItem)) {
                val view = LayoutInflater.from(this).inflate(R.layout.item_sf_order_num, null)
                view.layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(this, 40f)
                )
                view.findViewById<TextView>(R.id.itemOrderNumTv).text = orderNumItem

                view.findViewById<ImageView>(R.id.itemDeleteIv).setOnClickListener {
                    scannedOrderNums.remove(orderNumItem)
                    sfOrderNumLl.removeView(view)
                    orderItemViews.remove(view)
                    refreshSubmitButton()
                    UatuViewTrackingManager.trackViewOnClick(it)
                }

                sfOrderNumLl.addView(view)
                scannedOrderNums.add(orderNumItem)
                orderItemViews.add(view)
            }
        }
        refreshSubmitButton()
    }
}
