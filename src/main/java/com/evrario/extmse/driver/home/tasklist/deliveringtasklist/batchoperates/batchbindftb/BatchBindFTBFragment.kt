package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchoperates.batchbindftb

import app.toast.ToastFacade
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.Selection
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.home.tasklist.BindResultModel
import com.evrario.extmse.driver.home.tasklist.RedistributeTaskItem
import com.evrario.extmse.driver.home.tasklist.WaybillBindFTTask
import com.evrario.extmse.driver.home.tasklist.WaybillListBindFTTask
import com.evrario.extmse.driver.home.tasklist.view.BindWaybillItemView
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.utils.enterText
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import com.evrario.lib.nxdesignx.recyclerview.ItemAdapter
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
class BatchBindFTBFragment : BaseFragment() {
    @JvmField
    var findViewCache: MutableMap<Int, View> = LinkedHashMap()
    val viewModels = ArrayList<BindWaybillItemView.ItemViewModel>()

    companion object {
        fun newInstance() = BatchBindFTBFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_batch_bind_ftb, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy and must not be returned after the view
        // is recreated.
        `_$_clearFindViewByIdCache`()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        StatLogger.logStat(context!!, "batchbindingdevicepg show 批量绑定设备页面曝光")
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Closes the keyboard when another page covers this one.
        hideSoftInput()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list adapter and listeners must be set before requestData fills viewModels and
        // notifies the list.
        initView()
        requestData()
    }

    override fun `_$_clearFindViewByIdCache`() {
        findViewCache.clear()
    }

    // Caches view lookups by id until the view is destroyed
    override fun `_$_findCachedViewById`(id: Int): View? {
        var cachedView = findViewCache[id]
        if (cachedView == null) {
            // Before the view exists or after it is destroyed this returns null and caches
            // nothing.
            cachedView = view?.findViewById<View>(id)
            if (cachedView != null) {
                findViewCache[id] = cachedView
            }
        }
        return cachedView
    }

    private fun initView() {
        (`_$_findCachedViewById`(ViewIds.haveSelectCountTv) as TextView).text =
            "${getString(R.string.bind_waybill_num1)} 0 ${getString(R.string.bind_waybill_num2)}"
        (`_$_findCachedViewById`(ViewIds.orderRv) as NXRecyclerView).setCanRefresh(false)
        (`_$_findCachedViewById`(ViewIds.orderRv) as NXRecyclerView).setItemAdapter(object : ItemAdapter<BindWaybillItemView> {
            override fun itemCount(): Int = viewModels.size

            override fun itemView(position: Int, parent: ViewGroup): BindWaybillItemView {
                return BindWaybillItemView(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            }

            override fun update(itemView: BindWaybillItemView, position: Int) {
                itemView.viewModel = viewModels[position]
            }
        })
        (`_$_findCachedViewById`(ViewIds.bindBtn) as TextView).setOnClickListener {
            // Only an empty field is rejected; a blank or whitespace-only id goes through to the
            // dialog.
            if ((`_$_findCachedViewById`(ViewIds.deviceIdEt) as EditText).text.isNullOrEmpty()) {
                ToastFacade.showWarning(getString(R.string.please_input_device_id))
            } else {
                NXDialog.createConfirmBuilder(mActivity).apply {
                    setMessage(getString(R.string.bind_ftb_tip))
                    useDefaultStyle()
                    addButton(DialogButton(getString(R.string.app_business_cancel), DialogButtonType.Cancel) {
                        it.dismissAllowingStateLoss()
                    })
                    addButton(DialogButton(getString(R.string.confirm), DialogButtonType.Confirm) {
                        // The dialog is closed before the request starts, so the loading dialog
                        // shows on its own.
                        it.dismissAllowingStateLoss()
                        val wayBillNos = ArrayList<String>()
                        viewModels.forEach {
                            if (it.item?.selected == true) {
                                // A selected item without a waybill number still adds an empty
                                // entry, so two selected numbers around it join as "A,,B".
                                wayBillNos.add(it.item?.waybillNo ?: "")
                            }
                        }
                        val wayBillNosStr =
                            wayBillNos.joinToString(",", "", "", 999, "") { it }
                        requestBindFTB(
                            wayBillNosStr,
                            (`_$_findCachedViewById`(ViewIds.deviceIdEt) as EditText).text.toString()
                        )
                    })
                }.create().show()
            }
        }
        (`_$_findCachedViewById`(ViewIds.scanDeviceTv) as ImageView).setOnClickListener {
            start(BatchBindFTBScannerFragment.newInstance { code ->
                (`_$_findCachedViewById`(ViewIds.deviceIdEt) as EditText?)?.enterText(
                    (if ((`_$_findCachedViewById`(ViewIds.deviceIdEt) as EditText).text.isNullOrEmpty()) {
                        ""
                    } else {
                        "0"
                    }) + code
                )
                // Puts the cursor after the new text so further typing appends instead of
                // inserting at the start.
                moveCursorToEnd()
            })
        }
        (`_$_findCachedViewById`(ViewIds.deviceIdEt) as EditText?)?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty text never gets a "0" prefix.
                if (s.toString() == "") {
                    return
                }
                // Text inserted at the very start without replacing anything gets a leading "0"
                if (start == 0 && before == 0) {
                    (`_$_findCachedViewById`(ViewIds.deviceIdEt) as EditText?)?.enterText("0$s")
                    // The rewritten text would otherwise leave the cursor at the start, where the
                    // next keystroke would again count as an insert at position 0.
                    moveCursorToEnd()
                }
            }
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        (`_$_findCachedViewById`(ViewIds.allChooseLl) as LinearLayout).setOnClickListener {
            // With no items, the tap changes neither the icon nor the state.
            if (viewModels.isEmpty()) {
                return@setOnClickListener
            }
            // The icon's tag holds the select-all state: 1 means all selected, and 0 or an unset
            // tag counts as not selected, so the first tap selects everything.
            if (((`_$_findCachedViewById`(ViewIds.allChooseIv) as ImageView).tag as? Int) == 1) {
                (`_$_findCachedViewById`(ViewIds.allChooseIv) as ImageView).setBackgroundResource(R.drawable.icon_box_unselect)
                (`_$_findCachedViewById`(ViewIds.allChooseIv) as ImageView).tag = 0
                viewModels.forEach {
                    it.item?.selected = false
                }
            } else {
                (`_$_findCachedViewById`(ViewIds.allChooseIv) as ImageView).setBackgroundResource(R.drawable.icon_box_select)
                (`_$_findCachedViewById`(ViewIds.allChooseIv) as ImageView).tag = 1
                viewModels.forEach {
                    it.item?.selected = true
                }
            }
            (`_$_findCachedViewById`(ViewIds.orderRv) as NXRecyclerView).notifyDataSetChanged()
            refreshSelectionState()
        }
        (`_$_findCachedViewById`(ViewIds.backIv) as ImageView).setOnClickListener {
            pop()
        }
    }

    private fun requestBindFTB(wayBillNos: String, deviceCode: String) {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(WaybillBindFTTask.Parameters(wayBillNos, deviceCode), WaybillBindFTTask::class.java) {
            dismissLoadingDialog()
            when (val result = it.extStatus()) {
                is ApiResult.Success -> {
                    val bindResult = (it.response as MotherResultModel<BindResultModel>?)?.data
                    // A message from the server is shown in place of the default success text.
                    if (bindResult?.message.isNullOrEmpty()) {
                        ToastFacade.showSuccess(getString(R.string.bind_success))
                    } else {
                        ToastFacade.showSuccess(bindResult?.message ?: "")
                    }
                    (`_$_findCachedViewById`(ViewIds.deviceIdEt) as EditText).text.clear()
                    // Reloading replaces the list and resets select-all, so the bound waybills
                    // drop out and no selection carries over.
                    requestData()
                }
                is ApiResult.Failure -> {
                    ToastFacade.showError(result.errorMessage)
                }
            }
        }
    }

    private fun requestData() {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(WaybillListBindFTTask.Parameters(), WaybillListBindFTTask::class.java) {
            dismissLoadingDialog()
            when (val result = it.extStatus()) {
                is ApiResult.Success -> {
                    viewModels.clear()
                    viewModels.addAll(
                            (it.response as MotherResultModel<ArrayList<RedistributeTaskItem>>?)?.data?.map {
                                BindWaybillItemView.ItemViewModel(it) {
                                    // Each item's selection toggle recounts the total and
                                    // re-enables or disables the bind button.
                                    refreshSelectionState()
                                }
                            } ?: arrayListOf()
                    )
                    (`_$_findCachedViewById`(ViewIds.orderRv) as NXRecyclerView).notifyDataSetChanged()
                    (`_$_findCachedViewById`(ViewIds.allChooseIv) as ImageView).setBackgroundResource(R.drawable.icon_box_unselect)
                    (`_$_findCachedViewById`(ViewIds.allChooseIv) as ImageView).tag = 0
                    refreshSelectionState()
                    StatLogger.logStat(context!!, "batchbindingdevicepg.success" + "md" + " show 绑定设备成功toast曝光")
                }
                is ApiResult.Failure -> {
                    StatLogger.logStat(context!!, "batchbindingdevicepg.failure" + "md" + " show 绑定设备失败toast曝光")
                    ToastFacade.showWarning(result.errorMessage)
                }
            }
        }
    }

    /**
     * The bind button is enabled only while at least one item is selected; e.g. 3 of 5 selected
     * shows 3 and enables it, 0 of 5 disables it.
     */
    private fun refreshSelectionState() {
        var enable = false
        viewModels.forEach {
            if (it.item?.selected == true) {
                enable = true
            }
        }
        (`_$_findCachedViewById`(ViewIds.bindBtn) as TextView).isEnabled = enable
        var selectCount = 0
        viewModels.forEach {
            if (it.item?.selected == true) {
                selectCount += 1
            }
        }
        (`_$_findCachedViewById`(ViewIds.haveSelectCountTv) as TextView).text = Html.fromHtml("<font color=\"#B7B7B7\">${getString(R.string.bind_waybill_num1)}</font>" +
                " <font color=\"#1F80E7\">$selectCount</font>" +
                " <font color=\"#B7B7B7\">${getString(R.string.bind_waybill_num2)}</font>")
    }

    private fun moveCursorToEnd() {
        // With no EditText the selection target is null and the position falls back to 0.
        Selection.setSelection(
            (`_$_findCachedViewById`(ViewIds.deviceIdEt) as EditText?)?.text,
            (`_$_findCachedViewById`(ViewIds.deviceIdEt) as EditText?)?.text?.length ?: 0
        )
    }
}
