/*
 * Lists waybills that can be bound to a device, lets the user pick some, enter or scan a device
 * code, and send one bind request for all picked waybills. A server load in requestData fills
 * viewModels, which backs the recycler delegate. Each item's taskModel.choose flag is the
 * selection state shared by the rows, the select-all toggle and refreshSelectionState.
 * refreshSelectionState recomputes the bind button and the counter from those flags. A successful
 * bind clears the device field and reloads the list. View lookups go through a cache that
 * onDestroyView must clear.
 */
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
import com.evrario.extmse.driver.home.tasklist.BindFTBModel
import com.evrario.extmse.driver.home.tasklist.BindFTBMsgModel
import com.evrario.extmse.driver.home.tasklist.WaybillBindFTTask
import com.evrario.extmse.driver.home.tasklist.WaybillListBindFTTask
import com.evrario.extmse.driver.home.tasklist.view.TaskItemView
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.util.updateInputText
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
class BatchBindFTBFragment : BaseFragment() {
    /**
     * Maps view ids to views found in the current view hierarchy; entries stay valid only until
     * the view is destroyed.
     */
    @JvmField
    var findViewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Backs the recycler delegate, and each entry's taskModel.choose marks it as picked;
     * requestData clears it and refills it as a whole on every successful load.
     */
    val viewModels = ArrayList<TaskItemView.ViewModel>()

    companion object {
        fun newInstance() = BatchBindFTBFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_batch_bind_ftb, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy; without clearing, a re-created view
        // would be served the old instances.
        clearFindViewByIdCache()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        StatLogger.logStat(context!!, "batchbindingdevicepg show 批量绑定设备页面曝光")
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Closes the keyboard the device code field may have opened when another screen covers
        // this one.
        hideSoftInput()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // initView must run first so the list delegate and counter exist before the load callback
        // updates them.
        requestData()
    }

    fun clearFindViewByIdCache() {
        findViewCache.clear()
    }

    // Caches view lookups by id until the view is destroyed
    fun findCachedViewById(id: Int): View? {
        var cachedView = findViewCache[id]
        // A miss is not stored, so a lookup made while the view is absent is retried on the next
        // call instead of staying null.
        if (cachedView == null) {
            cachedView = view?.findViewById<View>(id)
            if (cachedView != null) {
                findViewCache[id] = cachedView
            }
        }
        return cachedView
    }

    /**
     * Wires every control once per view creation; the counter starts at 0 before any data arrives.
     */
    private fun initView() {
        (findCachedViewById(ViewIds.haveSelectCountTv) as TextView).text =
            "${getString(R.string.bind_waybill_num1)} 0 ${getString(R.string.bind_waybill_num2)}"
        (findCachedViewById(ViewIds.orderRv) as NXRecyclerView).canRefresh = false
        (findCachedViewById(ViewIds.orderRv) as NXRecyclerView).setDelegate(object : RecyclerItemSource<TaskItemView> {
            // Reads the live list size, so a notifyDataSetChanged after viewModels changes is
            // enough to redraw.
            override fun itemCount(): Int = viewModels.size

            override fun itemView(position: Int, parent: ViewGroup): TaskItemView {
                return TaskItemView(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            }

            override fun update(itemView: TaskItemView, position: Int) {
                // Rows are reused, so each bind swaps in the model for that position rather than
                // building a new view.
                itemView.viewModel = viewModels[position]
            }
        })
        (findCachedViewById(ViewIds.bindBtn) as TextView).setOnClickListener {
            // Only emptiness is checked here; the confirm dialog is reached for any non-empty
            // code.
            if ((findCachedViewById(ViewIds.deviceIdEt) as EditText).text.isNullOrEmpty()) {
                ToastFacade.showWarning(getString(R.string.please_input_device_id))
            } else {
                NXDialog.createConfirmBuilder(mActivity).apply {
                    setMessage(getString(R.string.bind_ftb_tip))
                    useConfirmStyle()
                    addButton(DialogButton(getString(R.string.app_business_cancel), DialogButtonType.Cancel) {
                        it.dismissAllowingStateLoss()
                    })
                    addButton(DialogButton(getString(R.string.confirm), DialogButtonType.Confirm) {
                        it.dismissAllowingStateLoss()
                        // Gathers the ids of picked rows in list order; a picked row whose
                        // waybillId is null adds an empty string.
                        val wayBillNos = ArrayList<String>()
                        viewModels.forEach {
                            if (it.taskModel?.choose == true) {
                                wayBillNos.add(it.taskModel?.waybillId ?: "")
                            }
                        }
                        // Joins with commas, e.g. ids A and B give "A,B"; at most 999 ids are
                        // joined and any further ones are dropped, as the truncation text is
                        // empty.
                        val wayBillNosStr =
                            wayBillNos.joinToString(",", "", "", 999, "") { it }
                        requestBindFTB(
                            wayBillNosStr,
                            (findCachedViewById(ViewIds.deviceIdEt) as EditText).text.toString()
                        )
                    })
                }.build().show()
            }
        }
        (findCachedViewById(ViewIds.scanDeviceTv) as ImageView).setOnClickListener {
            // The scanner fragment hands back the scanned code, which is written into the device
            // field.
            start(BatchBindFTBScannerFragment.newInstance { code ->
                (findCachedViewById(ViewIds.deviceIdEt) as EditText?)?.updateInputText(
                    (if ((findCachedViewById(ViewIds.deviceIdEt) as EditText).text.isNullOrEmpty()) {
                        ""
                    } else {
                        "0"
                    }) + code
                )
                // Replacing the text would otherwise leave the cursor away from the end of the new
                // code.
                moveCursorToEnd()
            })
        }
        (findCachedViewById(ViewIds.deviceIdEt) as EditText?)?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Cleared text needs no prefix, so emptying the field does not put a lone "0"
                // back.
                if (s.toString() == "") {
                    return
                }
                // Text inserted at the very start without replacing anything gets a leading "0"
                if (start == 0 && before == 0) {
                    (findCachedViewById(ViewIds.deviceIdEt) as EditText?)?.updateInputText("0$s")
                    // E.g. typing 7 into an empty field passes "07" as the new text, and the
                    // cursor is then moved past it.
                    moveCursorToEnd()
                }
            }
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        (findCachedViewById(ViewIds.allChooseLl) as LinearLayout).setOnClickListener {
            // With no rows there is nothing to toggle, and the icon and tag stay as they are.
            if (viewModels.isEmpty()) {
                return@setOnClickListener
            }
            // Tag 1 means everything is selected; a tag that is missing or not an Int counts as
            // unselected, so the first tap selects all.
            if (((findCachedViewById(ViewIds.allChooseIv) as ImageView).tag as? Int) == 1) {
                (findCachedViewById(ViewIds.allChooseIv) as ImageView).setBackgroundResource(R.drawable.icon_box_unselect)
                (findCachedViewById(ViewIds.allChooseIv) as ImageView).tag = 0
                viewModels.forEach {
                    it.taskModel?.choose = false
                }
            } else {
                (findCachedViewById(ViewIds.allChooseIv) as ImageView).setBackgroundResource(R.drawable.icon_box_select)
                (findCachedViewById(ViewIds.allChooseIv) as ImageView).tag = 1
                viewModels.forEach {
                    it.taskModel?.choose = true
                }
            }
            (findCachedViewById(ViewIds.orderRv) as NXRecyclerView).notifyDataSetChanged()
            // The choose flags were changed directly on the models, so the button state and
            // counter must be recomputed here.
            refreshSelectionState()
        }
        (findCachedViewById(ViewIds.backIv) as ImageView).setOnClickListener {
            pop()
        }
    }

    /**
     * Shows a loading dialog, sends the comma-joined waybill ids with the device code, and handles
     * the outcome on the callback.
     */
    private fun requestBindFTB(wayBillNos: String, deviceCode: String) {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(WaybillBindFTTask.Parameters(wayBillNos, deviceCode), WaybillBindFTTask::class.java) {
            dismissLoadingDialog()
            when (val result = it.extStatus()) {
                is ApiResult.Success -> {
                    // A success with no message, or with null data, falls back to the generic
                    // success text.
                    val bindResult = (it.response as MotherResultModel<BindFTBMsgModel>?)?.data
                    if (bindResult?.msg.isNullOrEmpty()) {
                        ToastFacade.showSuccess(getString(R.string.bind_success))
                    } else {
                        ToastFacade.showSuccess(bindResult?.msg ?: "")
                    }
                    (findCachedViewById(ViewIds.deviceIdEt) as EditText).text.clear()
                    // Clears the device field and reloads the list from the server, so the rows
                    // and selection reflect state after the bind.
                    requestData()
                }
                is ApiResult.Failure -> {
                    ToastFacade.showError(result.errMsg)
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
                    // Null data yields an empty list, which leaves the bind button disabled and
                    // the counter at 0.
                    viewModels.clear()
                    viewModels.addAll(
                            (it.response as MotherResultModel<ArrayList<BindFTBModel>>?)?.data?.map {
                                // Each item gets a callback that recomputes the bind button and
                                // counter.
                                TaskItemView.ViewModel(it) {
                                    refreshSelectionState()
                                }
                            } ?: arrayListOf()
                    )
                    (findCachedViewById(ViewIds.orderRv) as NXRecyclerView).notifyDataSetChanged()
                    (findCachedViewById(ViewIds.allChooseIv) as ImageView).setBackgroundResource(R.drawable.icon_box_unselect)
                    (findCachedViewById(ViewIds.allChooseIv) as ImageView).tag = 0
                    refreshSelectionState()
                    StatLogger.logStat(context!!, "batchbindingdevicepg.success" + "md" + " show 绑定设备成功toast曝光")
                }
                is ApiResult.Failure -> {
                    StatLogger.logStat(context!!, "batchbindingdevicepg.failure" + "md" + " show 绑定设备失败toast曝光")
                    ToastFacade.showWarning(result.errMsg)
                }
            }
        }
    }

    /**
     * Makes two passes over the rows: one enables the bind button if any row is picked, the other
     * counts the picked rows; e.g. 3 of 5 picked gives an enabled button and 3 shown in blue
     * between the two grey labels.
     */
    private fun refreshSelectionState() {
        var enable = false
        viewModels.forEach {
            if (it.taskModel?.choose == true) {
                enable = true
            }
        }
        (findCachedViewById(ViewIds.bindBtn) as TextView).isEnabled = enable
        var selectCount = 0
        viewModels.forEach {
            if (it.taskModel?.choose == true) {
                selectCount += 1
            }
        }
        (findCachedViewById(ViewIds.haveSelectCountTv) as TextView).text = Html.fromHtml("<font color=\"#B7B7B7\">${getString(R.string.bind_waybill_num1)}</font>" +
                " <font color=\"#1F80E7\">$selectCount</font>" +
                " <font color=\"#B7B7B7\">${getString(R.string.bind_waybill_num2)}</font>")
    }

    /**
     * If the field is missing, the text is null and the position falls back to 0.
     */
    private fun moveCursorToEnd() {
        Selection.setSelection(
            (findCachedViewById(ViewIds.deviceIdEt) as EditText?)?.text,
            (findCachedViewById(ViewIds.deviceIdEt) as EditText?)?.text?.length ?: 0
        )
    }
}
