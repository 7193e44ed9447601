/*
 * Lets the user pick a driver and then one of that driver's vehicles for a supplier, then
 * reassigns a batch of waybills to that pair. The factory stores the waybill ids, carrier name and
 * supplier id in the arguments bundle, and the rest of the screen reads them back from there.
 * After the view is created, initView wires the click handlers and loadDrivers fetches drivers
 * into a picker. Picking a driver triggers loadVehicles, and picking a vehicle enables the
 * redistribute button. Confirming that button calls batchRedistribute, which closes the screen on
 * success.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.choosedriveinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ui.presenter.PresenterFactory
import app.picker.dialog.PickerViewDialogFragment
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.base.toExtStatus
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
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper

class ChooseDriveInfoFragment : BaseFragment() {
    /**
     * Stays null until a driver load returns a non-empty list. The driver row's click handler uses
     * null as the signal to fetch again instead of showing the picker.
     */
    private var driverPicker: PickerViewDialogFragment<DriverPickerModel>? = null
    private var vehiclePicker: PickerViewDialogFragment<DriverPickerModel>? = null

    // 司机ID
    private var driverId: String = ""

    // 车牌号ID
    private var vehicleId: String = ""

    /**
     * Only inflates the layout. View lookups happen later, in onViewCreated and the handlers,
     * through requireView().
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_choose_drive_info, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // A missing supplier_id argument is sent to the task as an empty string rather than
        // skipping the request.
        loadDrivers(arguments?.getString("supplier_id") ?: "")
    }

    /**
     * 加载司机
     */
    private fun loadDrivers(supplierId: String) {
        // Cleared before the request, so a failed or empty result leaves no picker and the next
        // tap on the driver row retries the load.
        driverPicker = null
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(
                GetDriverTask.Parameters(supplierId),
                GetDriverTask::class.java
            ) {
                dismissLoadingDialog()
                // The loading dialog is dismissed before branching, so it closes on every outcome.
                // Failure shows the server message, and any other status is ignored.
                when (val status = it.toExtStatus()) {
                    is ApiResult.Success -> {
                        (it.response as MotherResultModel<ArrayList<DriverModel>>?)?.data?.let { list ->
                            if (list.isNullOrEmpty()) return@let
                            val presenter =
                                PresenterFactory.createPresenter<DriverPickerModel>(context as FragmentActivity)
                            presenter.setTitleOptions(getString(R.string.select_driver))
                            presenter.setWheelCount(1)
                            // Each driver becomes an id plus display text "name phone", with the
                            // phone run through formatPhone. A null driverId maps to "", so
                            // choosing that entry leaves the redistribute button disabled.
                            presenter.setDataSets(list.map { item ->
                                DriverPickerModel(
                                    item.driverId ?: "",
                                    "${item.driverName} ${formatPhone(item.bindPhone ?: "")}"
                                )
                            })
                            // On selection, stores the id and shows the text in the dark colour.
                            // It then fetches that driver's vehicles, which also discards any
                            // vehicle chosen for the previous driver.
                            presenter.setResultCallback { first, _, _, _ ->
                                driverId = first?.id ?: ""
                                requireView().findViewById<TextView>(R.id.driveNameTv).text =
                                    first?.showText ?: ""
                                requireView().findViewById<TextView>(R.id.driveNameTv)
                                    .setTextColor(getColor2(R.color.color_333333))
                                // 重新加载车牌
                                loadVehicles(arguments?.getString("supplier_id") ?: "", driverId)
                            }
                            // Reached only for a non-empty list. An empty list leaves driverPicker
                            // null.
                            driverPicker = presenter.build()
                        }
                    }
                    is ApiResult.Failure -> {
                        ToastFacade.showWarning(status.errMsg)
                    }
                    else -> {}
                }
            }
    }

    /**
     * 加载车牌
     */
    private fun loadVehicles(supplierId: String, driverId: String) {
        // Resets the vehicle picker, id and label before the request. This way a vehicle from an
        // earlier driver can never be submitted with the new driver, even if this load fails.
        vehiclePicker = null
        this.vehicleId = ""
        requireView().findViewById<TextView>(R.id.vehicleNameTv).text = getString(R.string.plz_select_vehicle)
        requireView().findViewById<TextView>(R.id.vehicleNameTv).setTextColor(getColor2(R.color.color_999999))
        // vehicleId is empty at this point, so this always disables the button until a new vehicle
        // is picked.
        updateRedistributeButton()
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(
                GetVehiclesTask.Parameters(driverId, supplierId),
                GetVehiclesTask::class.java
            ) {
                dismissLoadingDialog()
                when (val status = it.toExtStatus()) {
                    is ApiResult.Success -> {
                        (it.response as MotherResultModel<ArrayList<PlateNumberModel>>?)?.data?.let { list ->
                            if (list.isNullOrEmpty()) return@let
                            val presenter =
                                PresenterFactory.createPresenter<DriverPickerModel>(context as FragmentActivity)
                            presenter.setTitleOptions(getString(R.string.select_vehicle))
                            presenter.setWheelCount(1)
                            presenter.setDataSets(list.map { item ->
                                DriverPickerModel(
                                    item.vehicleId ?: "",
                                    item.plateNumber.toString()
                                )
                            })
                            // Stores the chosen vehicle id and re-checks the button, which becomes
                            // enabled once a driver is also set.
                            presenter.setResultCallback { first, _, _, _ ->
                                this.vehicleId = first?.id ?: ""
                                requireView().findViewById<TextView>(R.id.vehicleNameTv).text =
                                    first?.showText ?: ""
                                requireView().findViewById<TextView>(R.id.vehicleNameTv)
                                    .setTextColor(getColor2(R.color.color_333333))
                                updateRedistributeButton()
                            }
                            vehiclePicker = presenter.build()
                        }
                    }
                    is ApiResult.Failure -> {
                        ToastFacade.showWarning(status.errMsg)
                    }
                    else -> {}
                }
            }
    }

    /**
     * 一键改派
     */
    private fun batchRedistribute(waybillIds: String, driverId: String, vehicleId: String) {
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(
                BatchRedistributeTask.Parameters(waybillIds, driverId, vehicleId),
                BatchRedistributeTask::class.java
            ) {
                dismissLoadingDialog()
                when (val status = it.toExtStatus()) {
                    is ApiResult.Success -> {
                        (it.response as MotherResultModel<Boolean>?)?.apply {
                            // The screen closes and event 1010 is posted only when data is true. A
                            // false or null data field leaves the screen open with no message.
                            if (data == true) {
                                pop()
                                EventPoster.postEvent(1010)
                            }
                        }
                    }
                    is ApiResult.Failure -> {
                        ToastFacade.showWarning(status.errMsg)
                    }
                    else -> {}
                }
            }
    }

    /**
     * For example, a driver chosen but no vehicle gives driverId non-empty and vehicleId empty, so
     * the button stays disabled.
     */
    private fun updateRedistributeButton() {
        (requireView().findViewById<TextView>(R.id.redistributeBtn)).isEnabled =
            driverId.isNotEmpty() && vehicleId.isNotEmpty()
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.carrierTv).text = arguments?.getString("carrier_name")
        requireView().findViewById<LinearLayout>(R.id.driverLl).setOnClickListener {
            // A cached picker is shown directly. Otherwise the drivers are fetched again, which
            // builds the picker but does not open it.
            driverPicker?.let {
                driverPicker?.showFragment()
            } ?: run {
                loadDrivers(arguments?.getString("supplier_id") ?: "")
            }
        }
        requireView().findViewById<LinearLayout>(R.id.vehicleLl).setOnClickListener {
            // The gate compares the driver label's current text with the select-driver prompt
            // string. It blocks the vehicle picker only while the label still shows that prompt.
            if (requireView().findViewById<TextView>(R.id.driveNameTv).text == getString(R.string.plz_select_driver)) {
                ToastFacade.showWarning(getString(R.string.plz_select_driver_first))
                return@setOnClickListener
            }
            vehiclePicker?.let {
                vehiclePicker?.showFragment()
            } ?: run {
                // Happens when the last vehicle load failed or returned nothing. The retry uses
                // the current driverId.
                loadVehicles(arguments?.getString("supplier_id") ?: "", driverId)
            }
        }
        requireView().findViewById<TextView>(R.id.redistributeBtn).setOnClickListener {
            // Asks for confirmation before reassigning. The first button only closes the dialog,
            // and the second closes it and then submits.
            val builder = DialogHelper.createPicker(context as FragmentActivity)
            builder.setMessage(getString(R.string.redistribute_dialog_content))
            builder.enableCenterContent()
            builder.addButton(
                ButtonMessageWrapper(
                    getString(R.string.see_again),
                    ButtonStatus.Black
                ) {
                    it.dismissAllowingStateLoss()
                }
            )
            builder.addButton(
                ButtonMessageWrapper(
                    getString(R.string.ensure_redistribute),
                    ButtonStatus.Default
                ) {
                    it.dismissAllowingStateLoss()
                    // Reads driverId and vehicleId at tap time, so the latest selections are
                    // submitted. The waybill ids are passed on as the single string given to
                    // create.
                    batchRedistribute(arguments?.getString("waybill_ids") ?: "", driverId, vehicleId)
                }
            )
            builder.build().showDialog()
        }
        requireView().findViewById<ImageView>(R.id.backIv).setOnClickListener {
            pop()
        }
    }

    /**
     * The keys written here are the same literals read back in onViewCreated, initView and the
     * pickers' callbacks. Renaming one side breaks the lookup silently, since the readers fall
     * back to "" or null.
     */
    companion object Factory {
        fun create(
            waybillIds: String,
            carrierName: String,
            supplierId: String
        ): ChooseDriveInfoFragment {
            return ChooseDriveInfoFragment().apply {
                arguments = Bundle().apply {
                    putString("waybill_ids", waybillIds)
                    putString("carrier_name", carrierName)
                    putString("supplier_id", supplierId)
                }
            }
        }
    }

}
