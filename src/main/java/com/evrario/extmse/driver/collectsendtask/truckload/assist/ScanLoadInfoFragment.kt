/*
 * Collects a route code and a vehicle number, typed or scanned, and sends them with the selected
 * task ids as one batch load request. The task id list travels in the fragment arguments, while
 * the success callback is only set on the instance by newInstance. Every text change and every
 * accepted scan leads to updateSlideButton, which unlocks the slide button only when both fields
 * are non-empty. Sliding checks both fields again, validates the vehicle number through
 * CheckSfVehicleNoTask, and only on success calls requestBatchLoadVehicleTask, whose result either
 * closes the flow and fires the callback or lists the failed tasks.
 */
package com.evrario.extmse.driver.collectsendtask.truckload.assist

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
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.collectsendtask.BatchLoadVehicleTask
import com.evrario.extmse.driver.collectsendtask.scan.AutoCloseScanFragment
import com.evrario.extmse.driver.collectsendtask.view.DialogFactoryHolder
import com.evrario.extmse.driver.home.CheckSfVehicleNoTask
import com.evrario.extmse.driver.home.view.HorizontalDragSlideRightOperateContainer
import com.evrario.extmse.driver.home.view.ScrollButtonView
import com.evrario.extmse.driver.model.BatchLoadVehicleResultModel
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import app.toast.ToastFacade

/*
 * 处理拢卡相关工作的fragment
 * 1. 拢卡信息展示以及的扫描或者手工输入相关（路线码以及车牌号的相关信息）
 * 2. 请求拢卡相关的接口
 * */
class ScanLoadInfoFragment : BaseFragment() {
    companion object{
        /**
         * Builds the fragment with the task ids in its arguments and the callback held in a plain
         * field.
         */
        fun newInstance(
            selectedTaskIdList: ArrayList<String>,
            onLoadSuccess: () -> Unit
        ): ScanLoadInfoFragment {
            val scanLoadInfoFragment = ScanLoadInfoFragment()
            val bundle = Bundle()
            bundle.putStringArrayList("SELECTED_TASK_ID_LIST", selectedTaskIdList)
            scanLoadInfoFragment.arguments = bundle
            // The callback is not put in the bundle, so an instance the system recreates without
            // this factory has it null, and the later safe call skips it.
            scanLoadInfoFragment.onLoadSuccess = onLoadSuccess

            return scanLoadInfoFragment
        }
    }

    /**
     * Invoked only from the completion dialog's close button, after pop().
     */
    private var onLoadSuccess: (() -> Unit)? = null

    /**
     * Starts empty and is replaced in onViewCreated; if the argument is missing it stays empty.
     */
    private var selectedTaskIdList: ArrayList<String> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan_load_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        selectedTaskIdList = arguments?.getStringArrayList("SELECTED_TASK_ID_LIST") ?: arrayListOf()

        // initView runs before the text watchers exist, so its own updateSlideButton call sets the
        // first state: both fields empty, grey and not slidable.
        initView()
        initAction()
    }

    private fun initView(){
        requireView().findViewById<ScrollButtonView>(ViewIds.scrollBtn)?.setBtnText(getString(R.string.slide_to_complete_truck_loading))

        // Values are converted from dp to pixels before use: 25dp on the left and right, 10dp on
        // the top and bottom, and a fixed 70dp height for the slider background.
        val margin = dp2pxApp(10f)
        val marginWidth = dp2pxApp(25f)
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            dp2pxApp(70f)
        )
        params.setMargins(marginWidth ,margin ,marginWidth ,margin )
        requireView().findViewById<ScrollButtonView>(ViewIds.scrollBtn)?.findViewById<View>(ViewIds.sliderBg)?.layoutParams = params

        updateSlideButton()
    }

    private fun initAction() {
        requireView().findViewById<ImageView>(ViewIds.backIv).setOnClickListener {
            onBackClicked(it)
        }

        requireView().findViewById<EditText>(ViewIds.inputRoadLineCodeEt).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Re-evaluates the slide button on every keystroke, including when setText fills
                // the field after a scan.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    updateSlideButton()
                }
            }
        )

        requireView().findViewById<EditText>(ViewIds.inputTruckNumEt).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    updateSlideButton()
                }
            }
        )

        requireView().findViewById<LinearLayout>(ViewIds.scanRoadLineLl).setOnClickListener {
            onScanRoadLineClicked(it)
        }

        requireView().findViewById<LinearLayout>(ViewIds.scanTruckNumLl).setOnClickListener {
            onScanTruckNumClicked(it)
        }

        // Fired when the user completes the slide.
        requireView().findViewById<ScrollButtonView>(ViewIds.scrollBtn)?.setOnScrollBtnToggle {
            // Both fields are checked again here, so an empty field returns without any network
            // call even if the toggle fires.
            if(requireView().findViewById<EditText>(ViewIds.inputRoadLineCodeEt).text.isNullOrEmpty()) {
                return@setOnScrollBtnToggle
            }

            if(requireView().findViewById<EditText>(ViewIds.inputTruckNumEt).text.isNullOrEmpty()) {
                return@setOnScrollBtnToggle
            }

            // The typed vehicle number is validated on every submit, even when it was already
            // validated at scan time; loading starts only on a true result.
            checkSfVehicleNo(requireView().findViewById<EditText>(ViewIds.inputTruckNumEt).text.toString()) {isCheckSuccess ->
                if(isCheckSuccess) {
                    // 这个是车牌也是准的 那么在这个地方我们开始进行拢卡的操作
                    requestBatchLoadVehicleTask()
                }
            }
        }
    }

    /*
    * 验证车牌号
    * */
    private fun checkSfVehicleNo(vehicleNo: String?, resultCallBack: (Boolean) -> Unit) {
        // The loading dialog is dismissed first in the completion block on both outcomes.
        showLoadingDialog()
        MultiThreadManager.with(this).execute(
            CheckSfVehicleNoTask.Params( vehicleNo ?: "" ),
            CheckSfVehicleNoTask::class.java
        ){ task ->
            this@ScanLoadInfoFragment.dismissLoadingDialog()
            // extStatus turns the finished task into Success or Failure; on Failure the message is
            // toasted and the callback gets false, so callers do nothing further.
            when (val result = task.extStatus()) {
                is ApiResult.Success -> {
                    resultCallBack(true)
                }
                is ApiResult.Failure -> {
                    ToastFacade.showInfo(result.message)
                    resultCallBack(false)
                }
            }
        }
    }

    private fun onBackClicked(view: View) {
        pop()
    }

    private fun onScanRoadLineClicked(view: View) {
        // Closes the keyboard before the scanner fragment is pushed on top.
        hideSoftInput()
        val title = getString(R.string.scan_road_line_code)
        val desc = getString(R.string.please_scan_road_line_code)
        // The scanned text is written straight into the route code field without validation; the
        // text watcher then updates the slide button.
        start(
                AutoCloseScanFragment.newInstance(
                        title,
                        desc,
                        onScanSuccess = {
                            requireView().findViewById<EditText>(ViewIds.inputRoadLineCodeEt).setText(it)
                        }
                )
        )
    }

    /**
     * 扫描车牌号的入口
     */
    private fun onScanTruckNumClicked(view: View) {
        hideSoftInput()
        val title = getString(R.string.scan_truck_number)
        val desc = getString(R.string.please_scan_truck_number)
        // Unlike the route code, a scanned vehicle number is validated first; if validation fails,
        // the field keeps its old value and only the failure toast appears.
        start(
                AutoCloseScanFragment.newInstance(
                        title,
                        desc,
                        onScanSuccess = {

                            checkSfVehicleNo(it) { isCheckSuccess ->
                                if(isCheckSuccess) {
                                    ToastFacade.showSuccess(getString(R.string.scanning_truck_num_success))

                                    requireView().findViewById<EditText>(ViewIds.inputTruckNumEt).setText(it)

                                    updateSlideButton()
                                }
                            }
                        }
                )
        )
    }

    /**
     * 提交拢卡命令
     */
    private fun requestBatchLoadVehicleTask() {
        showLoadingDialog()
        // 任务ID以逗号拼接，最多取前999个
        val sentTaskIdList = selectedTaskIdList.take(999)
        // Joins the ids with commas and no prefix or suffix, for example ["A","B","C"] becomes
        // "A,B,C".
        val taskIdsParams: String = sentTaskIdList.joinToString(separator = ",", postfix = "", prefix = "") { i -> i }

        // Parameters are passed in this order: route code text, vehicle number text, joined task
        // ids.
        MultiThreadManager.with(this@ScanLoadInfoFragment).execute(
            BatchLoadVehicleTask.Param(
                requireView().findViewById<EditText>(ViewIds.inputRoadLineCodeEt).text.toString(),
                requireView().findViewById<EditText>(ViewIds.inputTruckNumEt).text.toString(),
                taskIdsParams
            ),
            BatchLoadVehicleTask::class.java
        ) { task ->
            this@ScanLoadInfoFragment.dismissLoadingDialog()
            when(task.extStatus()) {
                is ApiResult.Success -> {
                    // A null response gives null data and an empty error list, which falls through
                    // to the full success dialog below.
                    val data = task.response as MotherResultModel<BatchLoadVehicleResultModel>?
                    val exceptionList = data?.data?.errorTaskList ?: arrayListOf()

                    // No failed tasks means every sent id was loaded, so the completion dialog is
                    // shown.
                    if(exceptionList.isNullOrEmpty()) {
                        val builder = DialogHelper.createPicker(mActivity)

                        builder.setMessage(getString(R.string.truck_load_complete))

                        // The close action pops this fragment, then notifies the caller, then
                        // dismisses the dialog, so the caller runs after the load flow has been
                        // removed.
                        builder.addButton(
                                ButtonMessageWrapper(
                                        getString(R.string.close),
                                        DialogButtonType.Normal.status,
                                        {
                                            // 关闭整个拢卡的流程就行了
                                            pop();

                                            // 走拢卡成功的接口
                                            onLoadSuccess?.invoke()

                                            it.dismiss()
                                        }
                                )
                        )

                        builder.build().showDialog()

                    }else {
                        // Success count is the number of sent ids minus the failed entries; for
                        // example, 10 selected with 3 in errorTaskList reports 7 loaded and 3
                        // failed.
                        val sb = StringBuffer(
                                getString(R.string.truck_load_success) + (sentTaskIdList.size - exceptionList.size) +
                                        getString(R.string.orders) + "\uff0c" + getString(R.string.failed) +
                                        exceptionList.size + getString(R.string.orders) + "\u5982\u4e0b\uff1a"
                        )

                        // The title built above is shown with the failed task list; closing only
                        // dismisses the dialog, so this fragment stays open with its inputs
                        // intact.
                        val builder = DialogFactoryHolder.createBuilder(mActivity)
                        builder.setTitle(sb)
                        builder.setData(exceptionList)

                        builder.addButton(
                                ButtonMessageWrapper(
                                        getString(R.string.close),
                                        DialogButtonType.Normal.status,
                                        {

                                            it.dismiss()

                                        }
                                )
                        )

                        builder.build().showSafely()
                    }
                }
                is ApiResult.Failure -> {
                    // On failure the server's errmsg is preferred, and the network error text is
                    // used when the response or its message is null.
                    val data = task.response as MotherResultModel<BatchLoadVehicleResultModel>?
                    val errMsg = data?.errmsg ?: getString(R.string.network_link_error)
                    ToastFacade.showError(errMsg)
                }
            }
        }
    }

    /**
     * Enables sliding only when both fields hold text; otherwise it shows the grey background and
     * blocks dragging. The lookups use safe calls, so a layout without the slider views is
     * silently skipped.
     */
    private fun updateSlideButton() {
        if (requireView().findViewById<EditText>(ViewIds.inputRoadLineCodeEt).text.isNullOrEmpty()
            || requireView().findViewById<EditText>(ViewIds.inputTruckNumEt).text.isNullOrEmpty()
        ) {
            requireView().findViewById<ScrollButtonView>(ViewIds.scrollBtn)?.setBtnBackGroud(R.drawable.bg_slider_grey)
            requireView().findViewById<ScrollButtonView>(ViewIds.scrollBtn)?.findViewById<HorizontalDragSlideRightOperateContainer>(ViewIds.dragSlideBtn)?.slidable = false
        } else {
            requireView().findViewById<ScrollButtonView>(ViewIds.scrollBtn)?.setBtnBackGroud(R.drawable.bg_slider_confirm_arrive)
            requireView().findViewById<ScrollButtonView>(ViewIds.scrollBtn)?.findViewById<HorizontalDragSlideRightOperateContainer>(ViewIds.dragSlideBtn)?.slidable = true
        }
    }

    /**
     * Adds nothing beyond the base class behaviour.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
