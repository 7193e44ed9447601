/*
 * Lets the user choose a driver, then one of that driver's vehicles, for a set of waybills, and
 * submits the choice as a batch reassignment. The waybill ids, carrier name and supplier id come
 * from the arguments that newInstance writes. Drivers load as soon as the view exists. Picking a
 * driver loads that driver's vehicles, and picking a vehicle enables the submit button. The fields
 * driverId, vehicleId and the two pickers hold the selection shared by the click handlers and
 * request callbacks, and each server call runs through MultiThreadManager behind a loading dialog.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchoperates.batchredistribute

import com.evrario.extmse.driver.paging.showToast
import app.toast.ToastFacade
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.home.tasklist.BatchRedistributeTask
import com.evrario.extmse.driver.home.tasklist.DriverModel
import com.evrario.extmse.driver.home.tasklist.GetDriverTask
import com.evrario.extmse.driver.home.tasklist.GetVehiclesTask
import com.evrario.extmse.driver.model.DriverPickerModel
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.PlateNumberModel
import com.evrario.extmse.driver.util.formatPhone
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import app.ui.presenter.PresenterFactory
import app.picker.dialog.PickerViewDialogFragment

/**
 * 选择填写司机车辆信息页面
 */
class ChooseDriveInfoFragment : BaseFragment() {

    /**
     * Built only after a non-empty driver list arrives. While it is null, a tap on the driver row
     * fetches the list again instead of showing a picker.
     */
    private var driverPicker: PickerViewDialogFragment<DriverPickerModel>? = null

    /**
     * Built only after a non-empty vehicle list arrives, and set back to null each time
     * requestVehicleData starts, so a new driver choice never reuses another driver's vehicle
     * list.
     */
    private var vehiclePicker: PickerViewDialogFragment<DriverPickerModel>? = null

    /**
     * Empty means nothing is chosen. A driver or vehicle whose server id is null is stored as
     * empty, so updateRedistributeButton treats it as unselected.
     */
    private var driverId: String = ""
    private var vehicleId: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_choose_drive_info, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Fetching here means the driver picker is usually ready before the first tap. A missing
        // supplier id is sent as an empty string.
        requestDriverData(arguments?.getString(PARAMS_SUPPLIER_ID) ?: "")
    }

    private fun initView() {
        requireView().findViewById<TextView>(ViewIds.carrierTv).text = arguments?.getString(PARAMS_CARRIER_NAME)

        requireView().findViewById<LinearLayout>(ViewIds.driverLl).setOnClickListener {
            // A null picker means the earlier fetch failed, returned no drivers or has not
            // finished yet, so the tap starts the fetch again.
            if (driverPicker == null) {
                requestDriverData(arguments?.getString(PARAMS_SUPPLIER_ID) ?: "")
            } else {
                driverPicker?.showFragment()
            }
        }

        requireView().findViewById<LinearLayout>(ViewIds.vehicleLl).setOnClickListener {
            // The check compares the shown text with the placeholder rather than checking
            // driverId. Any chosen driver passes, even one stored with an empty id.
            if (requireView().findViewById<TextView>(ViewIds.driveNameTv).text == getString(R.string.plz_select_driver))
                ToastFacade.showToast(getString(R.string.plz_select_driver_first))
            else {
                // Retries the vehicle fetch for the current driverId when the last attempt
                // produced no picker.
                if (vehiclePicker == null) {
                    requestVehicleData(arguments?.getString(PARAMS_SUPPLIER_ID) ?: "", driverId)
                } else {
                    vehiclePicker?.showFragment()
                }
            }
        }

        /**
         * 点击改派按钮后，弹窗确认是否改派
         * */
        requireView().findViewById<TextView>(ViewIds.redistributeBtn).setOnClickListener {
            NXDialog.createListBuilder(context as FragmentActivity).apply {
                /** 设置弹窗内容 */
                setContent(getString(R.string.redistribute_dialog_content))
                /** 设置取消按钮 */
                addButton(
                    DialogButton(
                        this@ChooseDriveInfoFragment.getString(R.string.see_again),
                        DialogButtonType.Cancel
                    ) { clickedDialog ->
                        clickedDialog.dismissAllowingStateLoss()
                    }
                )
                /** 设置确认改派按钮 */
                addButton(
                    DialogButton(
                        this@ChooseDriveInfoFragment.getString(R.string.ensure_redistribute),
                        DialogButtonType.Confirm
                    ) { clickedDialog ->
                        clickedDialog.dismissAllowingStateLoss()
                        // Runs only after the user confirms. The waybill ids are passed on
                        // unchanged as the single string that newInstance received.
                        requestBatchRedistribute(
                            arguments?.getString(PARAMS_WAYBILL_IDS) ?: "",
                            driverId,
                            vehicleId
                        )
                    }
                )
            }.build().show()
        }

        requireView().findViewById<ImageView>(ViewIds.backIv).setOnClickListener {
            pop()
        }
    }

    /**
     * 向服务器提交改派请求
     * */
    private fun requestBatchRedistribute(waybillIds: String, driverId: String, vehicleId: String) {
        // The callback dismisses the loading dialog before it looks at the result, so the dialog
        // closes on both success and failure.
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(
                BatchRedistributeTask.Parameters(waybillIds, driverId, vehicleId),
                BatchRedistributeTask::class.java
            ) { task ->
                dismissLoadingDialog()

                when (val taskResult = task.extStatus()) {
                    is ApiResult.Success -> {
                        // Only a data value of exactly true closes the page and posts event 1010.
                        // A null response, null data or false leaves the page open and shows no
                        // message.
                        val response = task.response as MotherResultModel<Boolean>?
                        if (response?.data == true) {
                            pop()//请求成功后退出页面
                            EventPoster.postEvent(1010)
                        }
                    }
                    is ApiResult.Failure -> {
                        // A failed call shows the server's message and keeps the current
                        // selection, so the user can confirm again.
                        ToastFacade.showToast(taskResult.message)
                    }
                }
            }
    }

    //先请求司机的信息，供用户选择
    private fun requestDriverData(supplierId: String) {
        //重置司机选择的picker
        driverPicker = null
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(GetDriverTask.Parameters(supplierId), GetDriverTask::class.java) { task ->
                dismissLoadingDialog()
                when (val taskResult = task.extStatus()) {
                    is ApiResult.Success -> {
                        // A null response, null data and an empty list all skip the build below.
                        // driverPicker then stays null and no toast appears, so the next tap on
                        // the driver row retries.
                        val driverList = (task.response as MotherResultModel<ArrayList<DriverModel>>?)?.data
                        if (!driverList.isNullOrEmpty()) {
                            // Each entry keeps the driver id, or empty if it is null, and shows
                            // the driver name and the formatPhone result joined by one space.
                            driverPicker =
                                PresenterFactory.createPresenter<DriverPickerModel>(context as FragmentActivity).apply {
                                    setTitleOptions(getString(R.string.select_driver))
                                    setWheelCount(1)
                                    setDataSets(
                                        driverList.map { driverItem ->
                                            DriverPickerModel(
                                                driverItem.driverId ?: "",
                                                "${driverItem.driverName} ${formatPhone(driverItem.bindPhone ?: "")}"
                                            )
                                        }
                                    )
                                    // With one wheel, only first carries the choice; second, third
                                    // and result are ignored. Choosing a driver reloads vehicles
                                    // at once, which also clears any vehicle picked earlier.
                                    setResultCallback { first, second, third, result ->
                                        driverId = first?.id ?: ""
                                        requireView().findViewById<TextView>(ViewIds.driveNameTv).text =
                                            first?.showText ?: ""
                                        requireView().findViewById<TextView>(ViewIds.driveNameTv).setTextColor(
                                            getColor2(R.color.color_333333)
                                        )
                                        requestVehicleData(
                                            arguments?.getString(PARAMS_SUPPLIER_ID) ?: "",
                                            driverId
                                        )
                                    }
                                }.build()

                        }

                    }
                    is ApiResult.Failure -> ToastFacade.showToast(taskResult.message)
                }
            }
    }

    /**
     * Clears the previous vehicle choice and resets the label to the gray placeholder before
     * fetching. This way a vehicle never stays paired with a newly chosen driver. The submit
     * button is disabled right away because vehicleId is now empty.
     */
    private fun requestVehicleData(supplierId: String, driverId: String) {
        //重置车辆选择的picker
        vehiclePicker = null
        vehicleId = ""

        requireView().findViewById<TextView>(ViewIds.vehicleNameTv).text = getString(R.string.plz_select_vehicle)
        requireView().findViewById<TextView>(ViewIds.vehicleNameTv)
            .setTextColor(getColor2(R.color.color_999999))
        updateRedistributeButton()
        showLoadingDialog()
        // GetVehiclesTask.Parameters takes driverId before supplierId, the reverse of this
        // method's own parameter order.
        MultiThreadManager.with(this)
            .execute(GetVehiclesTask.Parameters(driverId, supplierId), GetVehiclesTask::class.java) { task ->
                dismissLoadingDialog()

                when (val taskResult = task.extStatus()) {
                    is ApiResult.Success -> {
                        val goodWaybillsList = (task.response as MotherResultModel<ArrayList<PlateNumberModel>>?)?.data
                        // As with drivers, a null or empty list leaves vehiclePicker null without
                        // a message, and the next tap on the vehicle row fetches again.
                        if (!goodWaybillsList.isNullOrEmpty()) {
                            vehiclePicker =
                                PresenterFactory.createPresenter<DriverPickerModel>(context as FragmentActivity).apply {
                                    setTitleOptions(getString(R.string.select_vehicle))
                                    setWheelCount(1)
                                    setDataSets(
                                        goodWaybillsList.map { plateNumberItem ->
                                            DriverPickerModel(
                                                plateNumberItem.vehicleId ?: "",
                                                "${plateNumberItem.plateNumber}"
                                            )
                                        }
                                    )
                                    // Storing vehicleId before calling updateRedistributeButton is
                                    // what lets the button turn on.
                                    setResultCallback { first, second, third, result ->
                                        vehicleId = first?.id ?: ""
                                        requireView().findViewById<TextView>(ViewIds.vehicleNameTv).text =
                                            first?.showText ?: ""
                                        requireView().findViewById<TextView>(ViewIds.vehicleNameTv)
                                            .setTextColor(getColor2(R.color.color_333333))
                                        updateRedistributeButton()
                                    }
                                }.build()
                        }

                    }
                    is ApiResult.Failure -> ToastFacade.showToast(taskResult.message)
                }
            }
    }

    /**
     * 更新改派按钮的可用状态
     * */
    private fun updateRedistributeButton() {
        // The button is on only when both ids are non-empty. For example, driverId "D1" with
        // vehicleId "" gives false, and picking a vehicle with id "V1" then gives true.
        requireView().findViewById<TextView>(ViewIds.redistributeBtn).isEnabled =
            driverId.isNotEmpty() && vehicleId.isNotEmpty()
    }

    companion object {

        /**
         * These bundle keys are written in newInstance and read back throughout the fragment, so
         * both sides must use the same constants.
         */
        private const val PARAMS_WAYBILL_IDS = "waybill_ids"
        private const val PARAMS_SUPPLIER_ID = "supplier_id"
        private const val PARAMS_CARRIER_NAME = "carrier_name"

        /**
         * Creates the fragment with all three values in its arguments. Every later read goes
         * through arguments, and each read except the carrier name falls back to an empty string.
         */
        fun newInstance(
            waybillIds: String,
            carrierName: String,
            supplierId: String
        ) = ChooseDriveInfoFragment().apply {
            arguments = Bundle().apply {
                putString(PARAMS_WAYBILL_IDS, waybillIds)
                putString(PARAMS_CARRIER_NAME, carrierName)
                putString(PARAMS_SUPPLIER_ID, supplierId)
            }
        }
    }
}
