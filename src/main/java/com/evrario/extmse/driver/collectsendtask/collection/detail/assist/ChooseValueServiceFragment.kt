/*
 * Shows a selectable list of value-added services for a task and hands the chosen ones back
 * through a callback. newInstance packs the task id, the already chosen codes and the full service
 * list into arguments. onViewCreated reads them, builds one row per service and wires the back and
 * save buttons. Each row keeps its selection in the checkbox ImageView's tag (1 or 0) and its code
 * and input flag in TextViews, so saving rebuilds the results from the rows. When the insurance
 * row is selected, its price is first checked through CheckQuotationTask before the result is
 * delivered and the fragment popped.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.assist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.collectsendtask.CheckQuotationTask
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.ValueAddedServiceType
import app.extensions.sf
import app.extensions.updateTextColor
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import kotlinx.android.synthetic.main.fragment_value_service.*

class ChooseValueServiceFragment : BaseFragment() {

    private var taskId: String? = null
    // Set only by newInstance and not stored in the arguments Bundle; every call site uses
    // ?.invoke, so a null callback just delivers nothing.
    private var onResultFun: ((ArrayList<ValueAddedServiceType>) -> Unit)? = null
    // Codes that start out selected; rows whose code is in this list get tag 1 when built.
    private var currentVasCodes: ArrayList<String>? = null
    private var currentVasList: ArrayList<ValueAddedServiceType>? = null
    // One list instance is reused: it is cleared at the start of each save and again before the
    // quotation rebuild, then passed to the callback.
    private val resultList = ArrayList<ValueAddedServiceType>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_value_service, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must be read before initView, which builds rows from currentVasList and
        // checks currentVasCodes.
        currentVasCodes = arguments?.getStringArrayList(KEY_CURRENT_VAS)
        currentVasList = arguments?.getParcelableArrayList(KEY_CURRENT_VAS_LIST)
        taskId = arguments?.getString(KEY_TASK_ID)

        initView()
        initAction()

    }


    private fun initView() {
        // A null service list leaves the container empty, and saving then returns an empty list.
        currentVasList?.forEach { vasType ->
            valueAddServiceLl.addView(createItemView(vasType))
        }
    }

    private fun createItemView(vasType: ValueAddedServiceType): View {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_value_service, null).apply {
                val param = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams = param
            }
        val iconIv = view.findViewById<ImageView>(R.id.avs_chooseIv)
        val nameTv = view.findViewById<TextView>(R.id.avs_nameTV)
        val priceEt = view.findViewById<EditText>(R.id.avs_priceEt)
        val isInputTv = view.findViewById<TextView>(R.id.avs_isInputTv)
        val codeTv = view.findViewById<TextView>(R.id.avs_codeTv)
        val unitTv = view.findViewById<TextView>(R.id.avs_unitTv)
        codeTv.text = vasType.code
        isInputTv.text = vasType.isInput
        nameTv.text = vasType.message
        // A null or empty amount shows as a blank field rather than the text "null".
        if (vasType.amount.isNullOrEmpty())
            priceEt.setText("")
        else
            priceEt.setText(vasType.amount.toString())
        if (vasType.isInputFlag()) {
            priceEt.visibility = View.VISIBLE
            unitTv.visibility = View.VISIBLE
        } else {
            priceEt.visibility = View.GONE
            unitTv.visibility = View.GONE
        }
        // COD rows keep whatever selection they started with: the click listener is removed and
        // the price is disabled. A selected COD row still has tag 1, so it is still returned on
        // save.
        if (vasType.isCod) {
            nameTv.sf().updateTextColor(R.color.color_CCCCCC)
            unitTv.sf().updateTextColor(R.color.color_CCCCCC)
            // A null code is matched as an empty string against the chosen codes.
            val isSelect = currentVasCodes?.contains(vasType.code ?: "") ?: false
            if (isSelect) {
                iconIv.setBackgroundResource(R.drawable.icon_box_select_disabled)
                iconIv.tag = 1
            } else {
                iconIv.setBackgroundResource(R.drawable.icon_box_unselect_disabled)
                iconIv.tag = 0
            }
            priceEt.isEnabled = false
            iconIv.setOnClickListener(null)
        } else {
            nameTv.sf().updateTextColor(R.color.color_666666)
            unitTv.sf().updateTextColor(R.color.color_333333)
            val isSelect = currentVasCodes?.contains(vasType.code ?: "") ?: false
            if (isSelect) {
                iconIv.setBackgroundResource(R.drawable.icon_box_select)
                iconIv.tag = 1
            } else {
                iconIv.setBackgroundResource(R.drawable.icon_box_unselect)
                iconIv.tag = 0
            }
            priceEt.isEnabled = true
            iconIv.setOnClickListener {
                iconIv.toggleSelection(it)
            }
        }
        // Each price field gets its own watcher bound to that EditText.
        priceEt.addTextChangedListener(AmountTextWatcher(priceEt))
        return view
    }

    private fun initAction() {
        backIv.setOnClickListener {
            onBackClick(it)
        }
        vas_save.setOnClickListener {
            onSaveClick(it)
        }
    }

    private fun onBackClick(view: View) {
        doubleCheckQuit()
    }

    private fun doubleCheckQuit() {
        // Leaving through back discards the edits only after confirmation; Cancel just closes the
        // dialog and keeps the fragment.
        val dialog = NXDialog.createConfirmBuilder(mActivity).apply {
            setMessage(getString(R.string.the_changes_will_not_be_saved_confirm_to_return))
            useConfirmStyle()
            getString(R.string.app_business_cancel).let {
                addButton(DialogButton(it, DialogButtonType.Cancel) {
                    it.dismissAllowingStateLoss()
                })
            }
            getString(R.string.confirm).let {
                addButton(DialogButton(it, DialogButtonType.Confirm) {
                    it.dismissAllowingStateLoss()
                    pop()
                })
            }
        }.build()
        dialog.show()
    }

    // Walks the rows in the order they were added. The first selected input row with an empty
    // price shows a prompt and stops the whole save with nothing delivered.
    private fun onSaveClick(view: View) {
        resultList.clear()
        var insurancePrice: String? = null
        for (i in 0 until valueAddServiceLl.childCount) {
            val itemView = valueAddServiceLl.getChildAt(i)
            val codeTv = itemView.findViewById<TextView>(R.id.avs_codeTv)
            val isInputTv = itemView.findViewById<TextView>(R.id.avs_isInputTv)
            val iconIv = itemView.findViewById<ImageView>(R.id.avs_chooseIv)
            val nameTv = itemView.findViewById<TextView>(R.id.avs_nameTV)
            val priceEt = itemView.findViewById<EditText>(R.id.avs_priceEt)
            // The isInputTv text is the service's isInput value set in createItemView, so "1"
            // marks rows whose price must be typed.
            if (iconIv.tag == 1 && isInputTv.text == "1") {
                if (priceEt.text.isNullOrEmpty()) {
                    ToastFacade.showInfo(
                        this@ChooseValueServiceFragment.getString(R.string.please_input) + nameTv.text + this@ChooseValueServiceFragment.getString(
                            R.string.money
                        )
                    )
                    return
                }
            }

            // The insurance row is found by comparing its displayed name with
            // R.string.tag_insurance. Its price is set aside and the row is left out of resultList
            // in this loop.
            if (iconIv.tag == 1 && isInputTv.text == "1" && nameTv.text == this@ChooseValueServiceFragment.getString(
                    R.string.tag_insurance
                )
            ) {
                insurancePrice = priceEt.text.toString()
                continue
            }
            if (iconIv.tag == 1) {
                resultList.add(
                    ValueAddedServiceType(
                        codeTv.text.toString(),
                        nameTv.text.toString(),
                        "",
                        priceEt.text.toString()
                    )
                )
            }
        }
        // If insurance was selected, delivery waits for the server check; otherwise the collected
        // rows go to the callback right away.
        if (insurancePrice != null) {
            // A null task id is sent as an empty string.
            requestCheckQuotation(taskId ?: "", insurancePrice)
            return
        }
        onResultFun?.invoke(resultList)
        pop()
    }

    // Runs the quotation check on MultiThreadManager under a loading dialog; the result block
    // dismisses the dialog first in every case.
    private fun requestCheckQuotation(taskId: String, price: String) {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(
            CheckQuotationTask.Param(taskId, price), CheckQuotationTask::class.java
        ) {
            dismissLoadingDialog()
            val taskResult = it.extStatus()
            if (taskResult is ApiResult.Success) {
                val result: MotherResultModel<Boolean>? =
                    it.response
                // Only a true data value accepts the result. Otherwise nothing further happens and
                // the user stays on the screen.
                if (result?.data == true) {
                    resultList.clear()
                    // Rebuilds resultList from every selected row, this time including the
                    // insurance row with its price.
                    for (i in 0 until valueAddServiceLl.childCount) {
                        val itemView = valueAddServiceLl.getChildAt(i)
                        val codeTv = itemView.findViewById<TextView>(R.id.avs_codeTv)
                        val iconIv = itemView.findViewById<ImageView>(R.id.avs_chooseIv)
                        val nameTv = itemView.findViewById<TextView>(R.id.avs_nameTV)
                        val priceEt = itemView.findViewById<EditText>(R.id.avs_priceEt)
                        if (iconIv.tag == 1) {
                            resultList.add(
                                ValueAddedServiceType(
                                    codeTv.text.toString(),
                                    nameTv.text.toString(),
                                    "",
                                    priceEt.text.toString()
                                )
                            )
                        }
                    }
                    onResultFun?.invoke(resultList)
                    pop()
                }
            } else if (taskResult is ApiResult.Failure) {
                val result: MotherResultModel<Boolean>? =
                    it.response
                // Shows the server's errmsg if one is present, otherwise the generic network error
                // text.
                ToastFacade.showInfo(
                    result?.errmsg ?: getString(R.string.network_link_error)
                )
            }
        }
    }

    // A tag of 1 marks the item as selected, 0 as not selected
    private fun ImageView.toggleSelection(view: View) {
        // Applied only to non-COD rows, so it always switches between the enabled select and
        // unselect icons.
        if (this.tag == 1) {
            this.setBackgroundResource(R.drawable.icon_box_unselect)
            this.tag = 0
        } else {
            this.setBackgroundResource(R.drawable.icon_box_select)
            this.tag = 1
        }
    }

    companion object {

        private const val KEY_CURRENT_VAS: String = "CURRENT_VAS"
        private const val KEY_CURRENT_VAS_LIST: String = "CURRENT_VAS_LIST"
        private const val KEY_TASK_ID: String = "TASK_ID"

        fun newInstance(
            taskId: String,
            curValueAddedService: ArrayList<String>,
            valueAddedServiceList: ArrayList<ValueAddedServiceType>,
            onResultFun: ((ArrayList<ValueAddedServiceType>) -> Unit)
        ): ChooseValueServiceFragment {
            // The task id and both lists go into the arguments Bundle, while the callback is
            // assigned straight to the field.
            return ChooseValueServiceFragment().apply {
                val args = Bundle()
                args.putStringArrayList(KEY_CURRENT_VAS, curValueAddedService)
                args.putParcelableArrayList(KEY_CURRENT_VAS_LIST, valueAddedServiceList)
                args.putString(KEY_TASK_ID, taskId)
                arguments = args
                this.onResultFun = onResultFun
            }
        }
    }



}
