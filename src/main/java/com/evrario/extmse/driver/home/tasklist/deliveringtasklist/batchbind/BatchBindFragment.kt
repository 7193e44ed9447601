/*
 * Lets the user pick waybills from a loaded list and bind them, in one request, to a device ID
 * typed or scanned into a text field. loadWaybills fills the shared items list that backs the
 * recycler delegate. Selection changes, from per-item callbacks or the select-all toggle, go
 * through updateSelectedCount, which enables the bind button and shows the count. The bind button
 * asks for confirmation, joins the chosen waybill IDs and calls executeBindWaybill, whose success
 * clears the device field and reloads the list, which resets all selection state.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchbind

import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.Selection
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.home.tasklist.BindFTBModel
import com.evrario.extmse.driver.home.tasklist.BindFTBMsgModel
import com.evrario.extmse.driver.home.tasklist.WaybillBindFTTask
import com.evrario.extmse.driver.home.tasklist.WaybillListBindFTTask
import com.evrario.extmse.driver.home.tasklist.view.TaskItemView
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.util.updateInputText
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_batch_bind_ftb.*

class BatchBindFragment: BaseFragment() {

    companion object {
        fun newInstance(): BatchBindFragment = BatchBindFragment()
    }

    // Shared list backing the recycler delegate; it is rebuilt on each successful load and read by
    // the select-all toggle, the count display and the bind click.
    val items = ArrayList<TaskItemView.ViewModel>()

    // waybillIds is a comma-joined string of the selected IDs. The loading dialog is dismissed
    // before the result is checked, so it closes on success and on failure alike.
    private fun executeBindWaybill(waybillIds: String, deviceId: String) {
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(WaybillBindFTTask.Parameters(waybillIds, deviceId), WaybillBindFTTask::class.java) { task ->
                dismissLoadingDialog()
                when (val status = task.toExtStatus()) {
                    is ApiResult.Success -> {
                        val models = (task.response as MotherResultModel<BindFTBMsgModel>?)?.data
                        // Falls back to the local success text when the server message is null or
                        // empty; otherwise the server message is shown as is.
                        if (models?.msg.isNullOrEmpty()) {
                            ToastFacade.showSuccess(getString(R.string.bind_success))
                        } else {
                            ToastFacade.showSuccess(models?.msg ?: "")
                        }
                        // Clearing the field and reloading means that after a bind the list is
                        // refetched and every selection starts from unchecked.
                        deviceIdEt.text.clear()
                        loadWaybills()
                    }
                    is ApiResult.Failure -> {
                        ToastFacade.showError(status.errMsg)
                    }
                }
            }
    }

    private fun loadWaybills() {
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(WaybillListBindFTTask.Parameters(), WaybillListBindFTTask::class.java) { task ->
                dismissLoadingDialog()
                when (val status = task.toExtStatus()) {
                    is ApiResult.Success -> {
                        // The list is cleared only on success, so a failed reload leaves the
                        // previous items and selections visible.
                        items.clear()
                        (task.response as MotherResultModel<ArrayList<BindFTBModel>>?)?.data?.forEach {
                            items.add(
                                TaskItemView.ViewModel(it) {
                                    updateSelectedCount()
                                }
                            )
                        }
                        orderRv.notifyDataSetChanged()
                        // Tag 0 marks select-all as off; the toggle below reads this tag to decide
                        // which way to flip, so it must be reset whenever the items are replaced.
                        allChooseIv.setBackgroundResource(R.drawable.icon_box_unselect)
                        allChooseIv.tag = 0
                        updateSelectedCount()
                        StatLogger.logStat(
                            context!!,
                            "batchbindingdevicepg.successmd show 绑定设备成功toast曝光"
                        )
                    }
                    is ApiResult.Failure -> {
                        StatLogger.logStat(
                            context!!,
                            "batchbindingdevicepg.failuremd show 绑定设备失败toast曝光"
                        )
                        ToastFacade.showWarning(status.errMsg)
                    }
                }
            }
    }

    // Enables the bind button only when at least one item has choose set to true. For example,
    // with 3 of 5 items chosen, the button is enabled and the middle blue segment shows 3.
    private fun updateSelectedCount() {
        var isChoose = false
        items.forEach {
            if (it.taskModel?.choose == true) {
                isChoose = true
            }
        }
        if (isChoose) {
            bindBtn.isEnabled = true
        } else {
            bindBtn.isEnabled = false
        }
        var count = 0
        items.forEach {
            if (it.taskModel?.choose == true) {
                count++
            }
        }
        haveSelectCountTv.text = Html.fromHtml(
            "<font color=\"#B7B7B7\">${getString(R.string.bind_waybill_num1)}</font> " +
                    "<font color=\"#1F80E7\">$count</font> " +
                    "<font color=\"#B7B7B7\">${getString(R.string.bind_waybill_num2)}</font>"
        )
    }

    // Moves the caret to the end of the device field, or to 0 when there is no text.
    private fun placeCursorAtEnd() {
        val editText = deviceIdEt
        val editable = editText?.text
        Selection.setSelection(editable, editText?.text?.length ?: 0)
    }

    private fun initView() {
        // Plain-text starting label before the first load; updateSelectedCount later replaces it
        // with the coloured HTML version.
        haveSelectCountTv.text =
            "${getString(R.string.bind_waybill_num1)} 0 ${getString(R.string.bind_waybill_num2)}"
        orderRv.canRefresh = false
        orderRv.setDelegate(object : RecyclerItemSource<TaskItemView> {
            override fun itemCount(): Int = items.size
            override fun itemView(position: Int, parent: ViewGroup): TaskItemView {
                return TaskItemView(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                }
            }

            override fun update(itemView: TaskItemView, position: Int) {
                itemView.viewModel = items[position]
            }
        })
        bindBtn.setOnClickListener {
            // An empty device ID stops the flow with a warning before any dialog is shown.
            if (deviceIdEt.text.isNullOrEmpty()) {
                ToastFacade.showWarning(getString(R.string.please_input_device_id))
            } else {
                DialogHelper.createBuilder(mActivity).apply {
                    setMessage(getString(R.string.bind_ftb_tip))
                    enableCenterContent()
                    addButton(ButtonMessageWrapper(getString(R.string.app_business_cancel), ButtonStatus.Black) {
                        it.dismissAllowingStateLoss()
                    })
                    addButton(
                        ButtonMessageWrapper(getString(R.string.confirm), ButtonStatus.Default) {
                            it.dismissAllowingStateLoss()
                            // Only items with choose true are collected; a chosen item with a null
                            // waybillId contributes an empty string.
                            val waybillList = arrayListOf<String>()
                            items.forEach { item ->
                                if (item.taskModel?.choose == true) {
                                    waybillList.add(item.taskModel?.waybillId ?: "")
                                }
                            }
                            executeBindWaybill(
                                waybillList.joinToString(",", "", "", 999, "") { it },
                                deviceIdEt.text.toString()
                            )
                        })
                }.build().showDialog()
            }
            // Tracking runs after either branch, so clicks with an empty field are tracked too.
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        scanDeviceTv.setOnClickListener {
            // The scanned code comes back through the callback given to the scan screen and is
            // written into the device field.
            start(ScanBindDeviceFragment.newInstance { data ->
                // keep a leading "0" in front of the scanned code unless the field is empty
                deviceIdEt?.updateInputText((if (deviceIdEt.text.isNullOrEmpty()) "" else "0") + data)
                // Places the caret after the newly set text so further typing appends to it.
                placeCursorAtEnd()
            })
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        deviceIdEt?.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Empty text is ignored, so clearing the field adds no prefix.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s.toString() == ""){
                    return
                }
                // Matches an insertion at position 0 that replaced nothing. Typing "5" into an
                // empty field gives start 0 and before 0, so the field becomes "05".
                if (start == 0 && before == 0) {
                    deviceIdEt?.updateInputText("0" + s)
                    placeCursorAtEnd()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        allChooseLl.setOnClickListener {
            // With an empty list the toggle does nothing except tracking, so the icon cannot show
            // selected with no items.
            if (items.isNotEmpty()) {
                // Tag 1 means everything was selected, so this branch clears all choices; any
                // other tag value selects all.
                if (allChooseIv.tag == 1) {
                    allChooseIv.setBackgroundResource(R.drawable.icon_box_unselect)
                    allChooseIv.tag = 0
                    items.forEach {
                        it.taskModel?.choose = false
                    }
                } else {
                    allChooseIv.setBackgroundResource(R.drawable.icon_box_select)
                    allChooseIv.tag = 1
                    items.forEach {
                        it.taskModel?.choose = true
                    }
                }
                // Rows are redrawn so their checkboxes match the new choose flags, and then the
                // button and count are refreshed.
                orderRv.notifyDataSetChanged()
                updateSelectedCount()
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        backIv.setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_batch_bind_ftb, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs first so the recycler delegate and listeners exist before the first load
        // result arrives.
        initView()
        loadWaybills()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Logs a page-shown event each time this fragment becomes visible.
        StatLogger.logStat(context!!, "batchbindingdevicepg show 批量绑定设备页面曝光")
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Hides the soft keyboard when the fragment is no longer visible, e.g. when the scan
        // screen is opened or the user goes back.
        this@BatchBindFragment.hideSoftInput()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
