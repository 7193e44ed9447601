/*
 * Collects a road line code and a vehicle number for a set of selected tasks, then submits them
 * together in one batch load request. The task ids arrive through the argument bundle that
 * newInstance builds, while the success callback is set straight onto the instance. Typing or
 * scanning into either field re-runs updateSlideButtonState, so the slide button can only be
 * dragged when both fields hold text. Sliding it first checks the vehicle number with
 * CheckSfVehicleNoTask, and only if that passes does batchLoadVehicles run. That call then shows
 * either a completion dialog or a dialog listing the tasks that failed.
 */
package com.evrario.extmse.driver.collectsendtask.loadinfo

import com.evrario.extmse.driver.util.dp2pxApp
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.BatchLoadVehicleTask
import com.evrario.extmse.driver.collectsendtask.scan.ScanActivityFragment
import com.evrario.extmse.driver.collectsendtask.view.DialogFactoryHolder
import com.evrario.extmse.driver.home.CheckSfVehicleNoTask
import com.evrario.extmse.driver.home.view.HorizontalDragSlideRightOperateContainer
import com.evrario.extmse.driver.home.view.ScrollButtonView
import com.evrario.extmse.driver.model.BatchLoadVehicleResultModel
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.multithreading.recorder.operator.AbsTaskOperator
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.uatu2.tracking.UatuViewTrackingManager

/**
 * 填写装车信息
 * */
class ScanLoadInfoFragment : BaseFragment() {
    /**
     * Filled from the arguments in onViewCreated, and empty when the key is absent. Its size is
     * the total used to count successes in the partial-failure message.
     */
    private var selectedTaskIdList: ArrayList<String> = arrayListOf()
    /**
     * Not part of the arguments bundle, so it is only non-null on an instance built through
     * newInstance. The completion dialog invokes it with a safe call.
     */
    private var loadSuccessCallback: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan_load_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no list in the arguments, the fallback empty list makes the join in
        // batchLoadVehicles produce an empty string.
        selectedTaskIdList = arguments?.getStringArrayList("SELECTED_TASK_ID_LIST") ?: arrayListOf()
        initView()
        initAction()
    }

    private fun initView() {
        (requireView().findViewById<ScrollButtonView>(ViewIds.scrollBtn))?.setBtnText(getString(R.string.slide_to_complete_truck_loading))
        // The slider background is 70dp tall with 25dp side margins and 10dp top and bottom
        // margins, converted to pixels by dp2pxApp. It is applied to the sliderBg child inside the
        // scroll button.
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2pxApp(70f))
        layoutParams.setMargins(
            dp2pxApp(25f),
            dp2pxApp(10f),
            dp2pxApp(25f),
            dp2pxApp(10f)
        )
        requireView().findViewById<ScrollButtonView>(ViewIds.scrollBtn)?.findViewById<View>(ViewIds.sliderBg)?.layoutParams= layoutParams

        // Sets the initial state before any text watcher fires: with both fields empty the slider
        // starts grey and cannot slide.
        updateSlideButtonState()
    }

    /**
     * Shows the loading dialog, runs the check on the MultiThreadManager bound to this fragment,
     * and dismisses the dialog when it completes. A null number is sent as an empty string. The
     * failure toast is shown here, so callers only need to act on true.
     */
    private fun checkSfVehicleNo(sfVehicleNo: String?, callback: (Boolean) -> Unit) {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(CheckSfVehicleNoTask.Params(sfVehicleNo ?: "")
            , CheckSfVehicleNoTask::class.java) { task ->
            dismissLoadingDialog()
            when (val status = task.toExtStatus()) {
                is ApiResult.Success -> {
                    callback(true)
                }
                is ApiResult.Failure -> {
                    ToastFacade.showError(status.errMsg)
                    callback(false)
                }
            }
        }
    }

    private fun batchLoadVehicles() {
        showLoadingDialog()

        val operator: AbsTaskOperator = MultiThreadManager.with(this)
        // The field values are read when this method is called, not when the button is enabled.
        // Task ids are joined with commas, so ["A","B"] becomes "A,B". With limit 999 and an empty
        // truncated marker, only the first 999 ids are joined and nothing is appended.
        val parmam = BatchLoadVehicleTask.Param(
            requireView().findViewById<EditText>(ViewIds.inputRoadLineCodeEt).text.toString(),
            requireView().findViewById<EditText>(ViewIds.inputTruckNumEt).text.toString(),
            selectedTaskIdList.joinToString(separator = ",", prefix = "", postfix = "", limit = 999, truncated = "") { i -> i }
        )

        operator.execute(
            parmam,
            BatchLoadVehicleTask::class.java
        ) { task ->
            dismissLoadingDialog()
            when(val status = task.toExtStatus()) {
                is ApiResult.Success -> {
                    val resultData: MotherResultModel<BatchLoadVehicleResultModel>? = task.response
                    // A missing response or data body counts as no errors, so that case shows the
                    // full-completion dialog.
                    val errorTaskList = resultData?.data?.errorTaskList ?: arrayListOf()
                    if (errorTaskList.isEmpty()) {
                        val dialogBuilder = DialogHelper.createPicker(mActivity)
                        dialogBuilder.setMessage(getString(R.string.truck_load_complete))
                        dialogBuilder.addButton(ButtonMessageWrapper(getString(R.string.close), ButtonStatus.Default) { dialog ->
                            pop()
                            loadSuccessCallback?.invoke()
                            dialog.dismiss()
                        })
                        dialogBuilder.build().showDialog()
                    } else {
                        // The success count is the selected total minus the failures. For example,
                        // 5 selected with 2 error entries reads as 3 succeeded and 2 failed. The
                        // text is built from resource strings plus a fixed trailing phrase.
                        val messageText =
                            "${getString(R.string.truck_load_success)}${selectedTaskIdList.size - errorTaskList.size}" +
                                    "${getString(R.string.orders)}，${getString(R.string.failed)}${errorTaskList.size}" +
                                    "${getString(R.string.orders)}如下："


                        val titleStrBuffer = StringBuffer(messageText)

                        val dialogBuilder = DialogFactoryHolder.createBuilder(mActivity)
                        dialogBuilder.setTitle(titleStrBuffer)
                        // The failed entries are handed to the dialog as its data. Its close
                        // button only dismisses the dialog, so the fragment stays open, unlike the
                        // full-success path, which pops it.
                        dialogBuilder.setData(errorTaskList)
                        dialogBuilder.addButton(
                            ButtonMessageWrapper(getString(R.string.close), ButtonStatus.Default)
                            { dialog ->
                                dialog.dismiss()
                            }
                        )
                        dialogBuilder.build().showSafely()
                    }
                }
                is ApiResult.Failure -> {
                    val errorResultData: MotherResultModel<BatchLoadVehicleResultModel>? = task.response
                    // The server's errmsg is preferred. If the response or message is null, the
                    // network link error string is shown instead.
                    val message = errorResultData?.errmsg ?: getString(R.string.network_link_error)
                    ToastFacade.showWarning(message)
                }
            }
        }
    }
    private fun initAction() {
        // Back pops this fragment first, then records the click for tracking.
        requireView().findViewById<ImageView>(ViewIds.backIv).setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // Every text change re-evaluates the slider, so clearing either field locks it again.
        requireView().findViewById<EditText>(ViewIds.inputRoadLineCodeEt).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSlideButtonState()
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // 监听 truckNument 变化并实时检查
        requireView().findViewById<EditText>(ViewIds.inputTruckNumEt).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSlideButtonState()
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        requireView().findViewById<LinearLayout>(ViewIds.scanRoadLineLl).setOnClickListener {
            hideSoftInput()
            // The scanned road line code is written without validation. setText fires the text
            // watcher, which updates the slider.
            start(ScanActivityFragment.newInstance(getString(R.string.scan_road_line_code), getString(R.string.please_scan_road_line_code)) {
                requireView().findViewById<EditText>(ViewIds.inputRoadLineCodeEt).setText(it)
            })
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        requireView().findViewById<LinearLayout>(ViewIds.scanTruckNumLl).setOnClickListener {
            hideSoftInput()
            start(ScanActivityFragment.newInstance(getString(R.string.scan_truck_number), getString(R.string.please_scan_truck_number)) {
                // A scanned vehicle number is written into the field only after the server check
                // passes. An invalid scan leaves the field unchanged, and the error toast comes
                // from checkSfVehicleNo.
                checkSfVehicleNo(it) { valid ->
                    if (valid) {
                        ToastFacade.showSuccess(getString(R.string.scanning_truck_num_success))
                        requireView().findViewById<EditText>(ViewIds.inputTruckNumEt).setText(it)
                        updateSlideButtonState() // 验证成功后更新按钮状态
                    }
                }
            })
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        requireView().findViewById<ScrollButtonView>(ViewIds.scrollBtn)?.let {
            // Repeats the emptiness check that updateSlideButtonState uses. The vehicle number is
            // checked again here because it may have been typed rather than scanned. The batch
            // request runs only after that check returns true.
            it.onScrollBtnToggle = {
                if (!requireView().findViewById<EditText>(ViewIds.inputRoadLineCodeEt).text.isNullOrEmpty()
                    && !requireView().findViewById<EditText>(ViewIds.inputTruckNumEt).text.isNullOrEmpty()) {
                    checkSfVehicleNo(requireView().findViewById<EditText>(ViewIds.inputTruckNumEt).text.toString()) { valid ->
                        if (valid) {
                            batchLoadVehicles()
                        }
                    }
                }
            }
        }
    }

    /**
     * Both fields non-empty gives the confirm background and sets slidable to true; otherwise the
     * button turns grey and slidable is set to false. Called from initView, both text watchers,
     * and the vehicle-number scan callback.
     */
    private fun updateSlideButtonState() {
        if (requireView().findViewById<EditText>(ViewIds.inputRoadLineCodeEt).text.isNullOrEmpty()
            || requireView().findViewById<EditText>(ViewIds.inputTruckNumEt).text.isNullOrEmpty()) {
            requireView().findViewById<ScrollButtonView>(ViewIds.scrollBtn)?.setBtnBackGroud(R.drawable.bg_slider_grey)
            requireView().findViewById<ScrollButtonView>(ViewIds.scrollBtn)?.findViewById<HorizontalDragSlideRightOperateContainer>(ViewIds.dragSlideBtn)?.slidable = false
        } else {
            requireView().findViewById<ScrollButtonView>(ViewIds.scrollBtn)?.setBtnBackGroud(R.drawable.bg_slider_confirm_arrive)
            requireView().findViewById<ScrollButtonView>(ViewIds.scrollBtn)?.findViewById<HorizontalDragSlideRightOperateContainer>(ViewIds.dragSlideBtn)?.slidable = true
        }
    }

    companion object {
        /**
         * The ids go into the bundle under the same key that onViewCreated reads. The callback is
         * assigned directly to the field.
         */
        fun newInstance(selectedTaskIdList: ArrayList<String>, onLoadSuccess: () -> Unit): ScanLoadInfoFragment {
            val fragment = ScanLoadInfoFragment()
            val args = Bundle().apply {
                putStringArrayList("SELECTED_TASK_ID_LIST", selectedTaskIdList)
            }
            fragment.arguments = args
            fragment.loadSuccessCallback = onLoadSuccess
            return fragment
        }
    }
}
