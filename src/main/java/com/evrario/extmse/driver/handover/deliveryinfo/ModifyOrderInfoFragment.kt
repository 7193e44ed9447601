/*
 * Shows each order of one waybill in a list where the driver can edit its weight and volume, and
 * hands the changed orders back through a callback. getInstance packs the waybill id and any
 * earlier edits into the arguments and keeps the callback in a field. onViewCreated reads them,
 * sets up the list, then loads the server values. Those values are copied into the displayed list
 * and earlier edits are laid over them. Text watchers write every keystroke into the displayed
 * items, and save returns only the items that differ from the server copy.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.handover.GetOrderVolumeWeightTask
import com.evrario.extmse.driver.model.OrderVolumeWeightModel
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import kotlinx.android.synthetic.main.fragment_modify_order_info.*

class ModifyOrderInfoFragment : BaseFragment() {

    // Set only by getInstance and called once on a successful save with the changed orders.
    private var onConfirm: ((ArrayList<OrderVolumeWeightModel>) -> Unit)? = null
    private var waybillId = ""
    // Rows the list shows and the text watchers edit; they are copies, so editing them leaves
    // fetchedList untouched.
    private var displayedList = arrayListOf<OrderVolumeWeightModel>()
    // Server values kept unchanged as the baseline that save compares against.
    private var fetchedList = arrayListOf<OrderVolumeWeightModel>()
    // Edits from an earlier visit, passed in through the arguments and laid over the fetched rows.
    private var modifiedList = arrayListOf<OrderVolumeWeightModel>()

    companion object {
        // The callback is kept in a field on the new instance, not in the Bundle; only the id and
        // the list travel in the arguments.
        fun getInstance(
            waybillId: String,
            modifiedVolumeWeightList: ArrayList<OrderVolumeWeightModel>,
            onModified: (ArrayList<OrderVolumeWeightModel>) -> Unit
        ): ModifyOrderInfoFragment {
            return ModifyOrderInfoFragment().apply {
                arguments = Bundle().apply {
                    putString("WAYBILL_ID", waybillId)
                    putParcelableArrayList("HAVE_MODIFIED_LIST", modifiedVolumeWeightList)
                }
                this.onConfirm = onModified
            }
        }
    }

    // Returning true consumes the back press, so leaving always goes through the discard prompt.
    override fun getOnBackPressSupport(): Boolean {
        showDiscardDialog()
        return true
    }

    // Two buttons: cancel only closes the prompt, confirm closes it and leaves without calling
    // onConfirm.
    private fun showDiscardDialog() {
        val builder = DialogHelper.createBuilder(mActivity)
        builder.setMessage(getString(com.evrario.extmse.driver.R.string.the_changes_will_not_be_saved_confirm_to_return))
        builder.enableCenterContent()
        builder.addButton(
            ButtonMessageWrapper(
                getString(com.evrario.extmse.driver.R.string.app_business_cancel),
                ButtonStatus.Black
            ) {
                it.dismissAllowingStateLoss()
            }
        )
        builder.addButton(
            ButtonMessageWrapper(
                getString(com.evrario.extmse.driver.R.string.confirm),
                ButtonStatus.Default
            ) {
                it.dismissAllowingStateLoss()
                pop()
            }
        )
        val dialog = builder.build()
        dialog.showDialog()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_modify_order_info, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing argument gives an empty id or an empty list rather than null.
        waybillId = arguments?.getString("WAYBILL_ID") ?: ""
        modifiedList = arguments?.getParcelableArrayList("HAVE_MODIFIED_LIST") ?: arrayListOf()
        initView()
        // initView runs first so the list delegate is in place before the load's
        // notifyDataSetChanged.
        loadOrderVolumeWeights()
    }

    // Shows a loading dialog, runs GetOrderVolumeWeightTask for waybillId and dismisses the dialog
    // in the callback before branching on the result.
    private fun loadOrderVolumeWeights() {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(
            GetOrderVolumeWeightTask.Param(waybillId),
            GetOrderVolumeWeightTask::class.java
        ) {
            dismissLoadingDialog()
            when (val status = it.toExtStatus()) {
                is ApiResult.Success -> {
                    fetchedList = it.response?.data ?: arrayListOf()
                    // Each fetched row is copied so that fetchedList keeps the original values for
                    // the comparison in save.
                    displayedList.clear()
                    fetchedList?.forEach { fetch ->
                        displayedList.add(fetch.copy())
                    }
                    // 已经修改过的需要重新覆盖回去
                    displayedList.forEach { display ->
                        modifiedList.forEach { modify ->
                            if (display.order_id == modify.order_id) {
                                display.volume = modify.volume
                                display.weight = modify.weight
                            }
                        }
                    }
                    haveModifiedOrdersRv.notifyDataSetChanged()
                }
                is ApiResult.Failure -> {
                    // Uses the server's errmsg when present, otherwise the generic network
                    // message; the list keeps its previous rows.
                    ToastFacade
                            .showWarning(it.response?.errmsg ?: getString(R.string.network_link_error))
                }
            }
        }
    }


    private fun initView() {
        haveModifiedOrdersRv.emptyLayoutId = R.layout.volume_weight_list_empty
        haveModifiedOrdersRv.canRefresh = false
        haveModifiedOrdersRv.canLoadMore = false
        haveModifiedOrdersRv.setDelegate(object : RecyclerItemSource<View> {
            override fun itemCount(): Int {
                return displayedList.size
            }

            // Watchers are attached once per created view, so each one looks up the row position
            // at edit time instead of capturing it.
            override fun itemView(viewType: Int, parent: ViewGroup): View {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_modify_order_info, parent, false)
                val weightEt = itemView.findViewById<EditText>(R.id.weightEt)
                val volumeEt = itemView.findViewById<EditText>(R.id.volumeEt)

                weightEt.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {

                        // A leading zero not followed by a point is dropped, e.g. "05" becomes "5"
                        // while "0.5" is kept.
                        if (s?.isNotEmpty() == true && s.length > 1) {
                            //当用户输入”0“开头并且”0“后第二个字符是”.“，那么第一个“0”不删除
                            if (s[0] == '0' && s[1] != '.') {
                                // setText fires this watcher again with the shortened text, and
                                // that nested pass stores the value.
                                weightEt.setText(s.subSequence(1, s.length).toString())
                            } else {
                                // 保持光标在最后一位
                                weightEt.setSelection(s.length)
                            }
                        } else {
                            //保持光标在最后一位
                            weightEt.setSelection(s?.length ?: 0)
                        }

                        if (s.toString().contains(".")) {

                            //保证点号后面只能输入2位数字
                            if ((s?.length ?: 0) - 1 - s.toString().indexOf(".") > 2) {
                                val temp: CharSequence =
                                    s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1)
                                weightEt.setText(temp.toString())
                                weightEt.setSelection(temp.length)
                            }

                            //如果用户输入的是"."，那么自动补0
                            if (s.toString().trim().substring(0) == ".") {
                                val temp = "0$s"
                                weightEt.setText(temp)
                                weightEt.setSelection(temp.length)
                            }
                        }
                        val recyclerView = haveModifiedOrdersRv
                        // Reads the row this view is bound to now, so the text goes into the
                        // matching displayed item.
                        val position = recyclerView.getPositionOf(itemView)
                        val item = displayedList[position]
                        // The text is read from the field after any rewrite, so the stored weight
                        // is the corrected one.
                        item.weight = weightEt.text.toString()
                    }
                })

                volumeEt.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {

                        if (s?.isNotEmpty() == true && s.length > 1) {
                            //当用户输入”0“开头并且”0“后第二个字符是”.“，那么第一个“0”不删除
                            if (s[0] == '0' && s[1] != '.') {
                                volumeEt.setText(s.subSequence(1, s.length).toString())
                            } else {
                                // 保持光标在最后一位
                                volumeEt.setSelection(s.length)
                            }
                        } else {
                            //保持光标在最后一位
                            volumeEt.setSelection(s?.length ?: 0)
                        }

                        if (s.toString().contains(".")) {

                            //保证点号后面只能输入3位数字
                            if ((s?.length ?: 0) - 1 - s.toString().indexOf(".") > 3) {
                                val temp: CharSequence =
                                    s.toString().subSequence(0, s.toString().indexOf(".") + 3 + 1)
                                volumeEt.setText(temp.toString())
                                volumeEt.setSelection(temp.length)
                            }

                            //如果用户输入的是"."，那么自动补0
                            if (s.toString().trim().substring(0) == ".") {
                                val temp = "0$s"
                                volumeEt.setText(temp)
                                volumeEt.setSelection(temp.length)
                            }
                        }
                        val recyclerView = haveModifiedOrdersRv
                        val position = recyclerView.getPositionOf(itemView)
                        val item = displayedList[position]
                        // Like weight, the volume is stored as the field's text after any
                        // correction.
                        item.volume = volumeEt.text.toString()
                    }
                })
                return itemView
            }

            // setText here also fires the watchers, which write the shown text back into the same
            // item.
            override fun update(itemView: View, position: Int) {
                itemView.findViewById<TextView>(R.id.orderTv).text =
                    "${getString(R.string.order)}${position + 1}  ${displayedList[position].order_id}"
                itemView.findViewById<EditText>(R.id.weightEt).setText(displayedList[position].weight)
                itemView.findViewById<EditText>(R.id.volumeEt).setText(displayedList[position].volume)
            }

            override fun itemClicked(position: Int) {
            }
        })
        saveTv.setOnClickListener {
            // Stops at the first row whose volume or weight is empty or ends with a point, shows a
            // warning and saves nothing.
            displayedList.forEach {
                if (it.volume.isNullOrEmpty() ||
                    it.weight.isNullOrEmpty()){
                    ToastFacade.showWarning(getString(R.string.volume_weight_cannot_empty))
                    return@setOnClickListener
                }else{
                    if(it.volume?.endsWith(".") == true || it.weight?.endsWith(".") == true){
                        ToastFacade.showWarning(getString(R.string.volume_weight_cannot_end_with_point))
                        return@setOnClickListener
                    }
                }
            }
            // contains uses the model's equals, so a row identical to its fetched copy is dropped.
            // If the fetched row is weight "1" and the edited row is "1.5", the edited row stays.
            // An earlier edit typed back to the server value is dropped too.
            val iterator = displayedList.iterator()
            while (iterator.hasNext()) {
                val display = iterator.next()
                if (fetchedList.contains(display)) {
                    iterator.remove()
                }
            }

            // Passes displayedList itself, now holding only the changed rows, then leaves the
            // screen.
            onConfirm?.invoke(displayedList)
            pop()
        }
        // The close icon shows the same discard prompt as the back press.
        closeIv.setOnClickListener {
            showDiscardDialog()
        }
    }
}
