/*
 * Lets the driver set a time and a vehicle plate for a task and submits them as a binding. On
 * success it passes both back through the callback and closes. The arguments carry the task id, a
 * preset time, a preset plate and whether a plate is required. A view model scoped to this
 * fragment holds the time, the plate and the loaded plate list as LiveData, and observers copy
 * these into the text views. Each time the screen becomes visible the plate list is reloaded. The
 * time stays as "yyyy-MM-dd HH:mm:ss" text and becomes epoch seconds only when submitted.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.extensions.FormatPattern
import app.extensions.formatTime
import app.extensions.wrapLong
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.BindVehiclenoTask
import com.evrario.extmse.driver.collectsendtask.collection.detail.plate.PlateNumberManageFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.platenum.task.GetPlateNumberTask
import com.evrario.extmse.driver.handover.plate.PlateNumInputDialog
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import java.text.SimpleDateFormat

class BindLicensePlateNumberFragment : BaseFragment() {

    /**
     * Read once, on first access. If the arguments or the key are missing it is false, so the
     * required markers stay hidden and an empty plate can be submitted.
     */
    private val requireLicensePlate by lazy {
        arguments?.getBoolean("args_require_license_plate_number") ?: false
    }

    /**
     * Scoped to this fragment through ViewModelProvider, so its values live as long as the
     * fragment does, not just its view.
     */
    private val viewModel by lazy { ViewModelProvider(this)[BindLicensePlateNumberViewModel::class.java] }

    /**
     * Set only by newInstance and not saved in the arguments. It receives the displayed time text
     * and plate after a successful bind.
     */
    var callback: ((time: String, vehiclePlate: String) -> Unit)? = null

    class BindLicensePlateNumberViewModel : ViewModel() {
        /**
         * Defaults to the moment the view model was created, in the same pattern that submitBind
         * parses.
         */
        var timeText: String? = System.currentTimeMillis().wrapLong().formatTime(FormatPattern.Custom("yyyy-MM-dd HH:mm:ss"))
        /**
         * Starts as an empty string, which the plateNumbers observer treats as "no plate set yet".
         */
        val vehiclePlate = MutableLiveData<String?>("")
        val time = MutableLiveData(timeText)
        /**
         * Has no initial value, so its observer first fires after loadPlateNumbers succeeds.
         */
        val plateNumbers = MutableLiveData<List<String>>()
    }

    companion object {
        /**
         * The time and number may be null or empty; onViewCreated then keeps the view model's
         * defaults.
         */
        fun newInstance(
            taskId: String,
            requireLicensePlateNumber: Boolean,
            time: String?,
            number: String?,
            callback: (time: String, vehiclePlate: String) -> Unit
        ): BindLicensePlateNumberFragment {
            return BindLicensePlateNumberFragment().apply {
                this.callback = callback
                this.arguments = Bundle().apply {
                    putString("args_task_id", taskId)
                    putString("args_time", time)
                    putString("args_number", number)
                    putBoolean("args_require_license_plate_number", requireLicensePlateNumber)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Empty strings are skipped, so an empty argument never blanks the default time.
        arguments?.getString("args_time")?.takeIf { it.isNotEmpty() }?.let {
            viewModel.timeText = it
        }
        // Runs on every view creation. A preset time argument therefore wins; otherwise timeText
        // is shown.
        viewModel.time.value = viewModel.timeText

        arguments?.getString("args_number")?.takeIf { it.isNotEmpty() }?.let {
            viewModel.vehiclePlate.value = it
        }

        view.findViewById<TextView>(ViewIds.timeRequireTv)?.visibility =
            if (requireLicensePlate) View.VISIBLE else View.GONE
        view.findViewById<TextView>(ViewIds.licensePlateNumberRequireTv)?.visibility =
            if (requireLicensePlate) View.VISIBLE else View.GONE

        view.findViewById<ImageView>(ViewIds.backIv)?.setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        view.findViewById<TextView>(ViewIds.managePlateNumTv)?.setOnClickListener {
            //管理车牌号
            val plateNumberList = arrayListOf<String>()
            // The current plate is put first only when it is missing from the loaded list. For
            // example, loaded [A, B] with current C gives [C, A, B], and current A gives [A, B].
            // If nothing is loaded, the list stays empty even when a plate is set.
            if (!viewModel.plateNumbers.value.isNullOrEmpty()) {
                if (!viewModel.vehiclePlate.value.isNullOrEmpty()) {
                    if (viewModel.plateNumbers.value?.contains(viewModel.vehiclePlate.value ?: "") == false) {
                        plateNumberList.add(viewModel.vehiclePlate.value ?: "")
                    }
                }
                plateNumberList.addAll(viewModel.plateNumbers.value ?: emptyList())
            }
            start(PlateNumberManageFragment.newInstance(plateNumberList) {
                // The chosen plate is saved first in the list, so the reload on return takes it.
                viewModel.vehiclePlate.value = ""
            })
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        view.findViewById<LinearLayout>(ViewIds.timeLl)?.setOnClickListener {
            // The picker opens with the current time text, and a chosen value goes straight into
            // the LiveData that the time observer displays.
            DateTimePickerDialog.newInstance(
                viewModel.time.value ?: "", callback = { timeValue ->
                    viewModel.time.value = timeValue
                }
            ).show(parentFragmentManager, "TimeChooseDialogFragment")
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        view.findViewById<LinearLayout>(ViewIds.licensePlateNumberLl)?.setOnClickListener {
            activity?.let { context ->
                PlateNumInputDialog.Builder(context).apply {
                    setTitle(getString(R.string.confirm_the_license_plate_number))
                    setOriginText(viewModel.vehiclePlate.value ?: "")
                    setRememberPlate(false)
                    // A null result is stored as "", so the next plate-list load can fill in its
                    // first entry.
                    setOnConfirm { _, value ->
                        viewModel.vehiclePlate.value = value ?: ""
                    }
                    build().showSafely()
                }
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        view.findViewById<TextView>(ViewIds.confirmTv)?.setOnClickListener {
            // Only the plate is checked here; the time text is passed to submitBind as it is.
            if (requireLicensePlate && viewModel.vehiclePlate.value.isNullOrEmpty()) {
                ToastFacade.showWarning("请绑定车牌号")
            } else {
                submitBind()
            }

            UatuViewTrackingManager.trackViewOnClick(it)
        }

        viewModel.vehiclePlate.observe(viewLifecycleOwner, Observer {
            view.findViewById<TextView>(ViewIds.licensePlateNumberTv)?.text = it
        })

        viewModel.time.observe(viewLifecycleOwner, Observer {
            view.findViewById<TextView>(ViewIds.timeTv)?.text = it
        })

        viewModel.plateNumbers.observe(viewLifecycleOwner, Observer {
            // A reload fills in the first loaded entry only while no plate is set, keeping one from
            // arguments or the input dialog; a choice in the manage screen clears it first.
            if (viewModel.vehiclePlate.value.isNullOrEmpty()) {
                viewModel.vehiclePlate.value = it.firstOrNull() ?: ""
            }
        })
    }

    @SuppressLint("SimpleDateFormat")
    private fun submitBind() {
        showLoadingDialog()

        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // SimpleDateFormat.parse throws ParseException for text that does not match this pattern.
        val time = sdf.parse(viewModel.time.value ?: "").time
        // Sends the task id ("" if missing), the time in whole epoch seconds and the plate.
        // Integer division drops the milliseconds: 1700000000123 ms becomes 1700000000.
        MultiThreadManager.with(this)
            .execute(
                BindVehiclenoTask.Param(
                    arguments?.getString("args_task_id") ?: "",
                    time / 1000,
                    viewModel.vehiclePlate.value ?: ""
                ), BindVehiclenoTask::class.java
            ) {
                // The loading dialog is closed before branching, so it closes on both success and
                // failure.
                dismissLoadingDialog()
                when (it.toExtStatus()) {
                    is ApiResult.Success -> {
                        // Passes the text values shown on screen, not the seconds that were sent.
                        callback?.invoke(
                            viewModel.time.value ?: "",
                            viewModel.vehiclePlate.value ?: ""
                        )
                        pop()
                    }
                    is ApiResult.Failure -> {
                        val model = it.response
                        // Only for this error code is the plate cleared, so the next plate-list
                        // load may put in its first entry. The warning toast is still shown.
                        if (model?.errno == 110002) {
                            viewModel.vehiclePlate.value = ""
                        }
                        // Falls back to the network error string when there is no response body.
                        val msg = model?.errmsg ?: getString(R.string.network_link_error)
                        ToastFacade.showWarning(msg)
                    }
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view =
            inflater.inflate(R.layout.fragment_bind_license_plate_number, container, false)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * On success the stored list is replaced with the data, or with an empty list if data is null,
     * which triggers the plateNumbers observer. Any other status only shows a toast and keeps the
     * previous list.
     */
    private fun loadPlateNumbers() {
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(GetPlateNumberTask.Params(), GetPlateNumberTask::class.java) {
                dismissLoadingDialog()
                when (it.toExtStatus()) {
                    is ApiResult.Success -> {
                        viewModel.plateNumbers.value = it.response?.data ?: emptyList()
                    }
                    else -> {
                        ToastFacade.showWarning(it.response?.errmsg ?: "获取车牌号异常")
                    }
                }
            }
    }

    /**
     * Runs every time the screen becomes visible, including the return from the plate management
     * screen, so changes made there are picked up.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        loadPlateNumbers()
    }
}
