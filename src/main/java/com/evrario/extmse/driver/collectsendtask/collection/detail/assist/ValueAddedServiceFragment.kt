/*
 * Shows a task's value-added services as rows with a checkbox and an optional price field, and
 * hands the checked services back through a callback supplied by the caller. newInstance puts the
 * current codes, the service list and the task id into the arguments and stores the callback on
 * the instance. onViewCreated reads the arguments back, builds one row per service and wires the
 * buttons. Each row holds its own state in its views: the checkbox tag holds 1 or 0, and hidden
 * text views carry the code and the input flag. Saving checks the rows for missing prices, then
 * either returns the selection at once or, when the insurance row is checked with a price, first
 * has the server check that quote.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.assist

import app.extensions.sf
import app.extensions.updateTextColor
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.CheckQuotationTask
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.ValueAddedServiceType
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_value_service.*

class ValueAddedServiceFragment : BaseFragment() {
    // Codes already chosen for the task; rows whose code is in this list start checked. When it is
    // null, every row starts unchecked.
    private var currentVasCodes: ArrayList<String>? = null
    // Services to show, one row each and in this order; when it is null, no rows are built.
    private var valueAddedServiceList: ArrayList<ValueAddedServiceType>? = null
    // Sent with the quotation check; a missing id is sent as an empty string.
    private var taskId: String? = null

    companion object {
        /**
         * The callback goes on the instance and not into the bundle. If the fragment is recreated
         * from its arguments alone, onResultFun is null, and save still pops the screen but
         * delivers nothing.
         */
        fun newInstance(
            taskId: String,
            curValueAddedService: ArrayList<String>,
            valueAddedServiceList: ArrayList<ValueAddedServiceType>,
            onResultFun: ((ArrayList<ValueAddedServiceType>) -> Unit)
        ): ValueAddedServiceFragment {
            val valueAddedServiceFragment = ValueAddedServiceFragment()
            val bundle = Bundle()
            bundle.putStringArrayList("CURRENT_VAS",curValueAddedService)
            bundle.putParcelableArrayList("CURRENT_VAS_LIST",valueAddedServiceList)
            bundle.putString("TASK_ID",taskId)
            valueAddedServiceFragment.arguments = bundle
            valueAddedServiceFragment.onResultFun = onResultFun
            return valueAddedServiceFragment
        }
    }

    // Rebuilt from the rows on each save and again after a successful quote check. The same list
    // object is passed to the callback every time.
    private val selectedServices = ArrayList<ValueAddedServiceType>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_value_service, container, false)

    // Set only by newInstance and invoked only on a successful save.
    private var onResultFun: ((ArrayList<ValueAddedServiceType>) -> Unit)? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before initView, which reads valueAddedServiceList and currentVasCodes.
        currentVasCodes = arguments?.getStringArrayList("CURRENT_VAS")
        valueAddedServiceList = arguments?.getParcelableArrayList("CURRENT_VAS_LIST")
        taskId = arguments?.getString("TASK_ID")
        initView()
        initAction()
    }

    @SuppressLint("SetTextI18n")
    private fun createItemView(type: ValueAddedServiceType): View {
        // Inflated with no parent, so the row's width and height params are set explicitly below.
        val layoutView = LayoutInflater.from(context).inflate(R.layout.item_value_service, null)
        layoutView.layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        val chooseIv = layoutView.findViewById<ImageView>(R.id.avs_chooseIv)
        val valueServiceTv = layoutView.findViewById<TextView>(R.id.avs_nameTV)
        val valuePriceServiceEt = layoutView.findViewById<EditText>(R.id.avs_priceEt)
        // The input flag and the code are stored in text views so that the save handler can read
        // them back from the row itself instead of from the model list.
        val isInputTv = layoutView.findViewById<TextView>(R.id.avs_isInputTv)
        val codeTv = layoutView.findViewById<TextView>(R.id.avs_codeTv)
        val unitTv = layoutView.findViewById<TextView>(R.id.avs_unitTv)
        codeTv.text = type.code
        isInputTv.text = type.isInput
        valueServiceTv.text = type.message
        // Shows any existing amount; a null or empty amount leaves the field blank.
        valuePriceServiceEt.setText(if (type.amount != null && type.amount!!.isNotEmpty()) "${type.amount}" else "")
        if (type.isInputFlag()){
            valuePriceServiceEt.visibility = View.VISIBLE
            unitTv.visibility = View.VISIBLE
        }else{
            valuePriceServiceEt.visibility = View.GONE
            unitTv.visibility = View.GONE
        }
        // 设置增值服务是否可用
        if (type.isCod) {
            valueServiceTv.sf().updateTextColor(R.color.color_CCCCCC)
            unitTv.sf().updateTextColor(R.color.color_CCCCCC)
            if (currentVasCodes != null) {
                if (currentVasCodes!!.contains(type.code ?: "")) {
                    chooseIv.setBackgroundResource(R.drawable.icon_box_select_disabled)
                    // Tag 1 means checked and 0 unchecked. The save handler and checkQuotation
                    // compare against these Int values.
                    chooseIv.tag = 1
                } else {
                    chooseIv.setBackgroundResource(R.drawable.icon_box_unselect_disabled)
                    chooseIv.tag = 0
                }
            } else {
                chooseIv.setBackgroundResource(R.drawable.icon_box_unselect_disabled)
                chooseIv.tag = 0
            }
            valuePriceServiceEt.isEnabled = false
            chooseIv.setOnClickListener(null)
        } else {
            valueServiceTv.sf().updateTextColor(R.color.color_666666)
            unitTv.sf().updateTextColor(R.color.color_333333)
            if (currentVasCodes != null) {
                if (currentVasCodes!!.contains(type.code ?: "")) {
                    chooseIv.setBackgroundResource(R.drawable.icon_box_select)
                    chooseIv.tag = 1
                } else {
                    chooseIv.setBackgroundResource(R.drawable.icon_box_unselect)
                    chooseIv.tag = 0
                }
            } else {
                chooseIv.setBackgroundResource(R.drawable.icon_box_unselect)
                chooseIv.tag = 0
            }
            valuePriceServiceEt.isEnabled = true
            // Flips both the tag and the image between checked and unchecked on each tap.
            chooseIv.setOnClickListener {
                if (chooseIv.tag == 1) {
                    chooseIv.setBackgroundResource(R.drawable.icon_box_unselect)
                    chooseIv.tag = 0
                } else {
                    chooseIv.setBackgroundResource(R.drawable.icon_box_select)
                    chooseIv.tag = 1
                }
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }
        valuePriceServiceEt.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // Strips a leading zero unless a decimal point follows it: "05" becomes "5" and
                // "0.5" stays. setText runs this watcher again, so "007" loses one zero per pass
                // until it is "7".
                if ((s?.length ?: 0) > 1) {
                    if (s!![0] == '0' && s[1] != '.') {
                        valuePriceServiceEt.setText(s.subSequence(1, s.length).toString())
                    } else {
                        valuePriceServiceEt.setSelection(s.length)
                    }
                } else {
                    valuePriceServiceEt.setSelection(s?.length ?: 0)
                }

                // Keeps at most four digits after the point. For "1.23456", 7 - 1 - 1 = 5 is more
                // than 4, so the text is cut to the first 1 + 4 + 1 = 6 characters, "1.2345".
                if (s.toString().contains(".")) {
                    if ((s?.length ?: 0) - 1 - s.toString().indexOf(".") > 4) {
                        val truncated = s.toString()
                            .subSequence(0, s.toString().indexOf(".") + 4 + 1).toString()
                        valuePriceServiceEt.setText(truncated)
                        valuePriceServiceEt.setSelection(truncated.length)
                    }
                }
                // substring(0) returns the whole trimmed string, so this matches only text that is
                // exactly "." and turns it into "0.".
                if (s.toString().trim().substring(0) == ".") {
                    valuePriceServiceEt.setText("0$s")
                    valuePriceServiceEt.setSelection("0$s".length)
                }
            }

            // Moves the cursor to the end before each edit, so typing always appends.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                valuePriceServiceEt.setSelection(s?.length ?: 0)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        return layoutView
    }

    private fun initView() {
        // Rows are added in list order. The save loop treats every child of valueAddServiceLl as
        // an item_value_service row.
        valueAddedServiceList?.forEach {
            valueAddServiceLl.addView(createItemView(it))
        }
    }

    private fun initAction() {
        // Back does not leave at once; it asks first, because unsaved changes are dropped.
        backIv.setOnClickListener {
            showExitConfirmDialog()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        vas_save.setOnClickListener {
            // Cleared first so that repeated taps do not add the same rows again.
            selectedServices.clear()
            var insuranceQuote: String? = null

            // The first checked row that needs a price but has none stops the whole save with a
            // warning. Earlier rows are already in selectedServices and are cleared on the next
            // tap.
            for (i in 0 until valueAddServiceLl.childCount) {
                val childAt = valueAddServiceLl.getChildAt(i)
                val codeTv = childAt.findViewById<TextView>(R.id.avs_codeTv)
                val isInputTv = childAt.findViewById<TextView>(R.id.avs_isInputTv)
                val chooseIv = childAt.findViewById<ImageView>(R.id.avs_chooseIv)
                val valueServiceTv = childAt.findViewById<TextView>(R.id.avs_nameTV)
                val valueServicePriceEt = childAt.findViewById<EditText>(R.id.avs_priceEt)

                if (chooseIv.tag == 1) {
                    // A row needs a price only when its hidden input-flag text is "1".
                    if (isInputTv.text == "1") {
                        if (valueServicePriceEt.text.isNullOrEmpty()) {
                            ToastFacade.showWarning("${getString(R.string.please_input)}${valueServiceTv.text}${getString(R.string.money)}")
                            UatuViewTrackingManager.trackViewOnClick(it)
                            return@setOnClickListener
                        }
                    }
                }

                if (chooseIv.tag == 1) {
                    if (isInputTv.text == "1") {
                        // The insurance row is found by its displayed name matching the string
                        // resource. If several rows match, the last one's price becomes the quote.
                        if (valueServiceTv.text == getString(R.string.tag_insurance)) {
                            insuranceQuote = valueServicePriceEt.text.toString()
                        }
                    }
                }

                if (chooseIv.tag == 1) {
                    // The third field is always empty here. The price comes from the edit text,
                    // which is blank for rows without input.
                    selectedServices.add(
                        ValueAddedServiceType(
                            codeTv.text.toString(),
                            valueServiceTv.text.toString(),
                            "",
                            valueServicePriceEt.text.toString()
                        )
                    )
                }
            }
            // With an insurance quote, the result is held back until the server accepts the quote
            // in checkQuotation.
            if (insuranceQuote != null) {
                checkQuotation(taskId ?: "", insuranceQuote)
                UatuViewTrackingManager.trackViewOnClick(it)
                return@setOnClickListener
            }
            onResultFun?.invoke(selectedServices)
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * 校验报价接口
     */
    private fun checkQuotation(taskId: String, quote: String) {
        // The loading dialog is dismissed in the callback before the result is checked.
        showLoadingDialog()
        MultiThreadManager.with(this@ValueAddedServiceFragment)
            .execute(
                CheckQuotationTask.Param(
                    taskId,
                    quote
                ), CheckQuotationTask::class.java
            ) { task ->
                dismissLoadingDialog()
                // On Success with data other than true, nothing happens: no result, no pop and no
                // message, and the screen stays open.
                when (task.toExtStatus()) {
                    is ApiResult.Success -> {
                        if (task.response?.data == true) {
                            // Builds the list again from the rows as they stand when the response
                            // arrives, so edits made while waiting are included and the
                            // missing-price check is not run again.
                            selectedServices.clear()
                            for (i in 0 until valueAddServiceLl.childCount) {
                                val childAt = valueAddServiceLl.getChildAt(i)
                                val codeTv = childAt.findViewById<TextView>(R.id.avs_codeTv)
                                val chooseIv = childAt.findViewById<ImageView>(R.id.avs_chooseIv)
                                val valueServiceTv = childAt.findViewById<TextView>(R.id.avs_nameTV)
                                val valueServicePriceEt =
                                    childAt.findViewById<EditText>(R.id.avs_priceEt)
                                if (chooseIv.tag == 1) {
                                    selectedServices.add(
                                        ValueAddedServiceType(
                                            codeTv.text.toString(),
                                            valueServiceTv.text.toString(),
                                            "",
                                            valueServicePriceEt.text.toString()
                                        )
                                    )
                                }
                            }
                            onResultFun?.invoke(selectedServices)
                            pop()
                        }
                    }
                    is ApiResult.Failure -> {
                        // Shows the server's error message when there is one, or a generic network
                        // message otherwise.
                        ToastFacade.showWarning(
                            task.response?.errmsg ?: getString(
                                R.string.network_link_error
                            )
                        )
                    }
                }
            }
    }

    // Cancel only closes the dialog. Confirm closes it and pops the screen without calling the
    // callback, so the caller's selection does not change.
    private fun showExitConfirmDialog(){
        val builder = DialogHelper.createBuilder(mActivity)
        builder.setMessage(getString(R.string.the_changes_will_not_be_saved_confirm_to_return))
        builder.enableCenterContent()
        builder.addButton(ButtonMessageWrapper(getString(R.string.app_business_cancel), ButtonStatus.Black, {
            it.dismissAllowingStateLoss()
        }))
        builder.addButton(ButtonMessageWrapper(getString(R.string.confirm), ButtonStatus.Default, {
            it.dismissAllowingStateLoss()
            pop()
        }))
        builder.build().showDialog()
    }

}
