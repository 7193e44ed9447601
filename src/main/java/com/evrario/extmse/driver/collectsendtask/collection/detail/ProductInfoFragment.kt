/*
 * Shows and edits the product section of a collection task: pay methods, account number, product
 * type, value-added services, photo and plate-number entries. The user's choices are kept in
 * public fields for the host to read. bindTaskDetail must run once the view exists, because every
 * step goes through requireView(). It fills the pay-method chips through createPayMethodView, then
 * either makes them selectable with setPayMethodsEnabled(true) or leaves them tracking-only. Child
 * screens for photos, plate number and services start on the parent fragment, and their callbacks
 * write results back into takenPhotos, curTime/curNumber, deliveryVasList and
 * selectedServiceCodes.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.flexbox.FlexboxLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.assist.TakePhotoFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.assist.ValueAddedServiceFragment
import com.evrario.extmse.driver.model.TemperaturePickerModel
import com.evrario.extmse.driver.model.deliveryandcollect.CollectTaskDetailModel
import com.evrario.extmse.driver.model.deliveryandcollect.DeliveryVAS
import com.evrario.extmse.driver.model.deliveryandcollect.PayMethodType
import com.evrario.extmse.driver.model.deliveryandcollect.ValueAddedServiceType
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class ProductInfoFragment : BaseFragment() {

    /**
     * Set only in bindTaskDetail from the task's product info, falling back to an empty string
     * when the task or value is null.
     */
    var curTemperature: String? = null
        private set

    /**
     * Code of the selected pay method; it matches the tag of one chip in the pay-method layout and
     * is replaced on each chip click while selection is enabled.
     */
    var payMethod: String? = null
    /**
     * Source for the chips and for the monthly or third-party check in updateBankNumVisibility;
     * null until bindTaskDetail runs.
     */
    private var payMethodList: ArrayList<PayMethodType>? = null
    /**
     * Built from the product info in bindTaskDetail.
     */
    private var temperaturePickerList: ArrayList<TemperaturePickerModel>? = null

    /**
     * Photo paths returned by TakePhotoFragment; the list is passed to it on each open and
     * replaced only when the callback returns a non-empty list.
     */
    val takenPhotos = arrayListOf<String>()
    /**
     * curTime and curNumber hold the binding time and plate number from
     * BindLicensePlateNumberFragment; both start empty and are passed back in when that screen
     * reopens.
     */
    var curTime = ""
    var curNumber = ""
    /**
     * Code and amount pairs for the chosen value-added services, seeded in bindTaskDetail and
     * rebuilt from scratch by the service editor callback.
     */
    val deliveryVasList = arrayListOf<DeliveryVAS>()
    /**
     * Taken from the task model in bindTaskDetail; this same list object is handed to
     * ValueAddedServiceFragment, then cleared and refilled in its callback.
     */
    private var selectedServiceCodes = arrayListOf<String>()
    /**
     * Full service catalog; an entry's amount is overwritten when the editor returns a new amount
     * for the same code.
     */
    private var valueAddedServices = arrayListOf<ValueAddedServiceType>()

    /**
     * Builds one 72x32 dp chip. The chip whose code equals currentPayMethodCode gets the blue
     * background and white text, and every other chip is gray. The code is stored in tag, which
     * the click handler reads back as the new payMethod.
     */
    private fun createPayMethodView(payMethod: PayMethodType, currentPayMethodCode: String): TextView {
        return TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(dp2pxApp(72f), dp2pxApp(32f)).apply {
                setMargins(dp2pxApp(0f), 0, dp2pxApp(12f), dp2pxApp(9f))
            }
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            if (payMethod.code == currentPayMethodCode) {
                setTextColor(resources.getColor(R.color.white))
                background = ContextCompat.getDrawable(context, R.drawable.bg_blue_pay_method)
            } else {
                setTextColor(resources.getColor(R.color.color_bbbbbb))
                background = ContextCompat.getDrawable(context, R.drawable.bg_haze_pay_method)
            }
            tag = payMethod.code
            maxLines = 1
            text = payMethod.message ?: ""
            gravity = Gravity.CENTER
        }
    }

    /**
     * Must run after the chips are added, because only the layout's current children get handlers.
     * With isEnabled each chip becomes a selector; without it, chips only report the click for
     * tracking, so the choice from bindTaskDetail stays fixed.
     */
    private fun setPayMethodsEnabled(isEnabled: Boolean) {
        if (isEnabled) {
            val llPayMethods =
                requireView().findViewById<FlexboxLayout>(ViewIds.cargoInfo_payMethodLl)
            (0 until llPayMethods.childCount).forEach { index ->
                val button = llPayMethods.getChildAt(index) as TextView
                button.setOnClickListener {
                    StatLogger.logStat(context!!, "collecttaskpg.paymentbt click 收件任务点击其他付款方式（非签回单）")
                    // The tag set in createPayMethodView carries the code, so a chip tagged "A"
                    // sets payMethod to "A".
                    payMethod = button.tag.toString()
                    (0 until llPayMethods.childCount).forEach { otherIndex ->
                        if (index == otherIndex) {
                            // Every chip is restyled on each click: the pressed index turns blue
                            // and all others turn gray, so exactly one chip looks selected.
                            button.background =
                                context?.let {
                                    ContextCompat.getDrawable(
                                        it,
                                        R.drawable.bg_blue_pay_method
                                    )
                                }
                            button.setTextColor(resources.getColor(R.color.white))
                        } else {
                            (llPayMethods.getChildAt(otherIndex) as TextView).apply {
                                background =
                                    this@ProductInfoFragment.context?.let {
                                        ContextCompat.getDrawable(
                                            it,
                                            R.drawable.bg_haze_pay_method
                                        )
                                    }
                                setTextColor(this@ProductInfoFragment.resources.getColor(R.color.color_bbbbbb))
                            }
                        }
                    }
                    // A new pay method can change whether the account number row should show.
                    updateBankNumVisibility()
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
            }
        } else {
            val llPayMethods =
                requireView().findViewById<FlexboxLayout>(ViewIds.cargoInfo_payMethodLl)
            (0 until llPayMethods.childCount).forEach { index ->
                llPayMethods.getChildAt(index).setOnClickListener {
                    UatuViewTrackingManager.trackViewOnClick(
                        it
                    )
                }
            }
        }
    }

    // The customer account number is only shown for monthly or third-party payment methods.
    private fun updateBankNumVisibility() {
        // Collects the codes of methods flagged as receiver or sender monthly or third-party pay,
        // with a null code stored as an empty string, then checks payMethod against them. Example:
        // if payMethod "A" is flagged sender-monthly and the account text is "123", the row is
        // VISIBLE; with empty account text it is GONE. While payMethodList is null the set is
        // empty and the row is hidden.
        val chooseMonthlyPay = arrayListOf<String>()
        chooseMonthlyPay.clear()
        payMethodList?.forEach {
            if (it.isReceiverMonthlyPay || it.isReceiverToThirdPay || it.isSenderMonthlyPay || it.isSenderToThirdPay) {
                chooseMonthlyPay.add(it.code ?: "")
            }
        }
        if (chooseMonthlyPay.contains(payMethod)
            && requireView().findViewById<TextView>(ViewIds.productInfo_bankNumTv).text?.isNotEmpty() == true
        ) {
            requireView().findViewById<TextView>(ViewIds.productInfo_bankNumTv).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<TextView>(ViewIds.productInfo_bankNumTv).visibility =
                View.GONE
        }
    }

    /**
     * Fills the section from a task and wires all click handlers. A null task leaves every text
     * empty and adds no chips.
     */
    @SuppressLint("SetTextI18n")
    fun bindTaskDetail(taskDetail: CollectTaskDetailModel?) {
        selectedServiceCodes =
            taskDetail?.productInfo?.curValueAddedService ?: arrayListOf()
        valueAddedServices =
            taskDetail?.productInfo?.valueAddedServiceList ?: arrayListOf()

        curTemperature = taskDetail?.productInfo?.curTemperature ?: ""

        // Pairs each current service code with the catalog entry of the same code, so
        // deliveryVasList starts with that entry's amount; a code missing from the catalog adds
        // nothing.
        taskDetail?.productInfo?.curValueAddedService?.forEach { serviceCode ->
            taskDetail?.productInfo?.valueAddedServiceList?.forEach {
                if (it.code == serviceCode) deliveryVasList.add(
                    DeliveryVAS(
                        it.code,
                        it.amount
                    )
                )
            }
        }
        payMethod = taskDetail?.productInfo?.curPayMethod ?: ""
        payMethodList = taskDetail?.productInfo?.payMethodList ?: arrayListOf()
        // The account number is set before the chips and updateBankNumVisibility, because the
        // visibility check reads this text.
        requireView().findViewById<TextView>(ViewIds.productInfo_bankNumTv).text =
            taskDetail?.customerInfo?.custId ?: ""

        payMethodList?.forEach { type ->
            requireView().findViewById<FlexboxLayout>(ViewIds.cargoInfo_payMethodLl).addView(
                createPayMethodView(
                    type, payMethod ?: ""
                )
            )
        }
        updateBankNumVisibility()

        requireView().findViewById<TextView>(ViewIds.productInfo_productTypeTv).text =
            taskDetail?.productInfo?.productType ?: ""

        requireView().findViewById<TextView>(ViewIds.productInfo_valueAddedServicesTv).text =
            taskDetail?.productInfo?.getCurrentValueAddedServices()
        temperaturePickerList = taskDetail?.productInfo?.createTemperaturePickerList()
        // These flags are true only for the exact string "1"; any other value or a null task
        // counts as false.
        val isMustBindThermometer = taskDetail?.productInfo?.mustBindThermometer == "1"
        val isMustBindTemperatureBox = taskDetail?.productInfo?.mustBindTemperatureBox == "1"

        // Shown only when the task explicitly asks for collection photos; null counts as no.
        requireView().findViewById<TextView>(ViewIds.photoRequireTv).visibility =
            if (taskDetail?.isCollectTaskPhoto == true) View.VISIBLE
            else View.GONE

        requireView().findViewById<LinearLayout>(ViewIds.productInfo_pictureCollectLl)
            .setOnClickListener {
                StatLogger.logStat(context!!, "cllctdetailpg.prod.photobt click 收件详情-产品信息-图片采集点击（非签回单）")
                (parentFragment as? BaseFragment)?.let { nf ->
                    nf.start(
                        TakePhotoFragment.newInstance(
                            takenPhotos
                        ) {
                            // An empty result leaves both the label and the earlier photos
                            // untouched. Otherwise the label shows the count: three paths give the
                            // have-taken text followed by "(3)".
                            if (it.isNotEmpty()) {
                                requireView().findViewById<TextView>(ViewIds.cargoInfo_takePhotoTv).text =
                                    "${getString(R.string.have_take_photo)}(${it.size})"
                                takenPhotos.clear()
                                takenPhotos.addAll(it)
                            }
                        })
                }
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        // Null counts as required, so the required marker shows unless the task says otherwise.
        val isNotRequirePlateNumber = taskDetail?.notRequirePlateNumber ?: false
        requireView().findViewById<TextView>(ViewIds.licensePlateNumberRequireTv).visibility =
            if (isNotRequirePlateNumber) View.GONE else View.VISIBLE
        // Opens the plate binder with the last stored time and number; its callback stores both
        // values and marks the row as bound.
        requireView().findViewById<LinearLayout>(ViewIds.licensePlateNumberLl).setOnClickListener {
            (parentFragment as? BaseFragment)?.let { fragment ->
                fragment.start(
                    BindLicensePlateNumberFragment.newInstance(
                        taskId = taskDetail?.taskId ?: "",
                        requireLicensePlateNumber = !isNotRequirePlateNumber,
                        time = curTime,
                        number = curNumber
                    ) { time, number ->
                        curTime = time
                        curNumber = number

                        requireView().findViewById<TextView>(ViewIds.licensePlateNumberStatusTv).text = getString(R.string.have_bind)
                    }
                )
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // Merged bills and sign-back waybills lock the section: grayed service text, no edit icon,
        // tracking-only clicks and fixed pay chips. In every other case the service row opens the
        // editor and the chips become selectable.
        if (taskDetail?.isMergeBill == true || taskDetail?.isSignBackWaybill == true) {
            requireView().findViewById<TextView>(ViewIds.productInfo_valueAddedServicesTv)
                .setTextColor(ContextCompat.getColor(context!!, R.color.color_bbbbbb))
            requireView().findViewById<ImageView>(ViewIds.productInfo_VASEditIv).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.productInfo_valueServiceLl)
                .setOnClickListener {
                    UatuViewTrackingManager.trackViewOnClick(
                        it
                    )
                }
            setPayMethodsEnabled(false)
        } else {
            requireView().findViewById<TextView>(ViewIds.productInfo_valueAddedServicesTv)
                .setTextColor(ContextCompat.getColor(context!!, R.color.color_333333))
            requireView().findViewById<ImageView>(ViewIds.productInfo_VASEditIv).visibility =
                View.VISIBLE
            setPayMethodsEnabled(true)
            requireView().findViewById<LinearLayout>(ViewIds.productInfo_valueServiceLl)
                .setOnClickListener {
                    StatLogger.logStat(context!!, "cllctdetailpg.prod.servbt click 收件详情-产品信息-改增值服务点击（非签回单）")
                    (parentFragment as? BaseFragment)?.let { fragment ->
                        fragment.start(
                            ValueAddedServiceFragment.newInstance(
                                taskId = taskDetail?.taskId ?: "",
                                curValueAddedService = selectedServiceCodes,
                                valueAddedServiceList = valueAddedServices
                            ) { valueAddedServiceList ->
                                deliveryVasList.clear()
                                // The same list object passed to the editor is cleared and
                                // refilled, so the next open receives the codes just chosen.
                                selectedServiceCodes.clear()
                                // Messages are gathered first, with null stored as empty, and
                                // joined after the loop with a full-width comma. The limit of 99
                                // with an empty truncation marker drops any names past the 99th.
                                // Example: services named A and B give "A，B".
                                valueAddedServiceList.map { selected ->
                                    selected.message ?: ""
                                }.toMutableList().let { valueAddedServiceMessage ->
                                    valueAddedServiceList.forEach {
                                        deliveryVasList.add(DeliveryVAS(it.code, it.amount))
                                        it.code?.let { code -> selectedServiceCodes.add(code) }
                                        // Copies the returned amount onto the catalog entry with
                                        // the same code, so the catalog passed on the next open
                                        // carries the edited amount.
                                        valueAddedServices.forEach { serviceItem ->
                                            if (serviceItem.code == it.code) {
                                                serviceItem.amount = it.amount
                                            }
                                        }
                                    }
                                    requireView().findViewById<TextView>(ViewIds.productInfo_valueAddedServicesTv).text =
                                        valueAddedServiceMessage.joinToString("，", "", "", 99, "",
                                            transform = {
                                                it
                                            }
                                        )

                                }
                            }
                        )
                    }
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
        }
    }

    companion object {
        /**
         * Takes no arguments; all data arrives later through bindTaskDetail.
         */
        fun newInstance() = ProductInfoFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_product_info, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
