/*
 * Binds one collect task's detail model to a preview card showing the waybill number, sender and
 * receiver, customer, cargo totals, fees, value-added services and a cash-on-delivery block.
 * Assigning viewModel calls bindModel, which rewrites every field from the model. The two click
 * listeners set up in init read whichever viewModel is current when tapped and forward to its
 * callbacks. Most money fields follow one pattern: grey "not started" text when unsettled, grey
 * "in progress" text when settled but empty, otherwise the amount in dark text with the currency
 * string appended.
 */
package com.evrario.extmse.driver.collectsendtask.preview

import app.extensions.gone
import app.extensions.sf
import app.extensions.visible
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.deliveryandcollect.CollectTaskDetailModel
import com.evrario.extmse.driver.util.formatPhone
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.item_express_info.view.*
import app.resources.ResourceUtils

/**
 * JvmOverloads lets the view be built from code or inflated from XML with attributes.
 */
class DeliverItemInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // The layout is inflated into this view itself; the synthetic view properties used below
        // only resolve after this call, so it must come before the listener setup.
        View.inflate(context, R.layout.item_express_info, this)
        receiptPrefixLl.setOnClickListener {
            // The waybill list opens only when there are two or more waybills, which matches when
            // moreOrderNumIv is shown; the click is tracked either way.
            if ((viewModel?.sfWaybillCount ?: 0) > 1) {
                viewModel?.watchWaybillIdCallBack?.invoke()
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        consignmentCl.setOnClickListener {
            // The callback fires only when commodities is non-null; trackViewOnClick still
            // receives the clicked view, since that call sits outside the let.
            viewModel?.taskDetailModel?.commodities?.let {
                viewModel?.watchCargoInfoCallBack?.invoke()
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * Every assignment, including null, rebinds the whole card. Changing the ViewModel's own vars
     * afterwards does not, so assign again to refresh.
     */
    var viewModel: ViewModel? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            // The field is set before bindModel runs because bindModel reads sfWaybillCount and
            // needShowCod from viewModel, not from its argument.
            field = value
            bindModel(field?.taskDetailModel)
        }

    private fun bindModel(model: CollectTaskDetailModel?) {

        waybillIdTV.text = ResourceUtils.getString(
            if (model?.isSignBackWaybill == true) {
                R.string.delivery_sign_back_receipt_prefix
            } else {
                R.string.waybill_id
            }
        )

        // Only the first waybill number is shown; with two or more, the arrow icon marks that more
        // exist.
        orderNumTv.text = model?.sfWaybills?.firstOrNull()?.sfWaybillNo.orEmpty()
        val sfWaybillCount = viewModel?.sfWaybillCount ?: 0
        moreOrderNumIv.isVisible = sfWaybillCount > 1
        // 寄件信息

        sendNameTv.text = "${model?.customerInfo?.startStation?.contactName}："
        sendPhoneTv.text =
            formatPhone(model?.customerInfo?.startStation?.contactPhone.orEmpty())
        sendAddressTv.text = model?.customerInfo?.startStation?.completeUserAddress
        // Visibility and text are set separately, so a hidden company row still holds the station
        // name.
        sendCompanyTv.isVisible = model?.customerInfo?.isStartCompanyEnable == true
        sendCompanyTv.text = model?.customerInfo?.startStation?.stationName.orEmpty()
        // 收件信息
        receiptNameTv.text = "${model?.customerInfo?.endStation?.contactName}："
        receiptPhoneTv.text =
            formatPhone(model?.customerInfo?.endStation?.contactPhone.orEmpty())
        receiptAddressTv.text = model?.customerInfo?.endStation?.completeUserAddress
        receiptCompanyTv.isVisible = model?.customerInfo?.isEndCompanyEnable == true
        receiptCompanyTv.text = model?.customerInfo?.endStation?.stationName.orEmpty()
        // 客户信息
        customValueTv.text = model?.customerInfo?.customerName
        // 月卡
        monthCardValueTv.text = model?.customerInfo?.custId
        // 寄件信息
        val totalNum = model?.commodities?.totalNum.orEmpty() + ResourceUtils.getString(R.string.case_unit)
        val totalWeight = model?.commodities?.totalWeight.orEmpty()
        val totalVolume = model?.commodities?.totalVolume.orEmpty()
        // Example with totalNum "3": weight "12.5" and volume "" gives "3<unit>/12.5kg"; weight ""
        // and volume "0.2" gives "3<unit>/0.2m³". When both are empty, the second branch is taken
        // and the text ends in "/kg".
        consignmentValueTv.text =
            if (totalWeight.isNotEmpty() && totalVolume.isNotEmpty()) {
                "$totalNum/${totalWeight}kg/${totalVolume}m³"
            } else if (totalVolume.isEmpty()) {
                "$totalNum/${totalWeight}kg"
            } else {
                "$totalNum/${totalVolume}m³"
            }
        // 温区
        temperatureZoneValueTv.text = model?.productInfo?.temperatureRequire
        // 货物类型
        productTypeValueTv.text = model?.productInfo?.productType
        // 付款方式
        payMethodValueTv.text = model?.productInfo?.payMethod

        // Both flags are false when costDetail is null, so a missing cost block shows the grey
        // "not started" states.
        val isAlreadySettlement = model?.costDetail?.isAlreadySettlement == true
        val isCostEffective = model?.costDetail?.isCostEffective == true
        // 费用明细
        costValueTv.text = if (!isCostEffective) {
            // When the cost is not effective, the text is always grey: "not started" if unsettled,
            // the valuation-in-progress text if settled.
            if (!isAlreadySettlement) {
                costValueTv.setTextColor(ResourceUtils.getColor(R.color.color_bbbbbb))
                ResourceUtils.getString(R.string.collect_delivery_no_start_valuation)
            } else {
                costValueTv.setTextColor(ResourceUtils.getColor(R.color.color_bbbbbb))
                ResourceUtils.getString(R.string.collect_delivery_valuation_ing)
            }
        } else {
            // When the cost is effective, the text is dark, and an empty or null totalMoney shows
            // nothing instead of an amount.
            costValueTv.setTextColor(ResourceUtils.getColor(R.color.color_333333))
            if (model?.costDetail?.totalMoney.isNullOrEmpty()) {
                ""
            } else {
                (model?.costDetail?.totalMoney.orEmpty().let { if (it.isEmpty()) "0" else it } + " " + ResourceUtils.getString(
                    R.string.rmb
                ))
            }
        }
        // 运费
        cnyValueTv.text = when {
            (model?.isSignBackWaybill == true) -> {
                // Sign-back waybills ignore the settlement state and always show transportAmount
                // in dark text; an empty amount shows as "0 " plus the currency string.
                cnyValueTv.setTextColor(ResourceUtils.getColor(R.color.color_333333))
                val amount = model.costDetail?.transportAmount
                buildString {
                    if (amount.isNullOrEmpty()) {
                        append("0 ")
                    } else {
                        append(amount).append(" ")
                    }
                }.plus(ResourceUtils.getString(R.string.rmb))
            }

            else -> {
                // For other waybills: unsettled gives grey "not started", settled with an empty
                // amount gives grey "in progress", otherwise the amount in dark text.
                if (!isAlreadySettlement) {
                    cnyValueTv.setTextColor(ResourceUtils.getColor(R.color.color_bbbbbb))
                    ResourceUtils.getString(R.string.collect_delivery_no_start_valuation)
                } else {
                    val amount = model?.costDetail?.transportAmount?.takeIf { it.isNotEmpty() }
                    if (amount == null) {
                        cnyValueTv.setTextColor(ResourceUtils.getColor(R.color.color_bbbbbb))
                        ResourceUtils.getString(R.string.collect_delivery_valuation_ing)
                    } else {
                        cnyValueTv.setTextColor(ResourceUtils.getColor(R.color.color_333333))
                        "$amount " + ResourceUtils.getString(R.string.rmb)
                    }
                }
            }
        }

        // Both columns are cleared first so that rebinding does not stack duplicate service rows.
        addServiceLeftLl.removeAllViews()
        addServiceRightLl.removeAllViews()
        model?.productInfo?.currentValueServices()?.forEachIndexed { index, value ->
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.delivery_privew_add_service_item, null).apply {
                    // The row is inflated without a parent, so layout params are set by hand to
                    // fill the width and wrap the height.
                    layoutParams = ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            itemView.findViewById<TextView>(ViewIds.servicePrefixTv).text = value.message
            itemView.findViewById<TextView>(ViewIds.serviceValueTv).apply {
                // Uses the same three-state colouring as freight, but with each service's own
                // amount.
                if (!isAlreadySettlement) {
                    setTextColor(ResourceUtils.getColor(R.color.color_bbbbbb))
                    this.text = ResourceUtils.getString(R.string.collect_delivery_no_start_valuation)
                } else {
                    val amount = value.amount
                    if (amount.isNullOrEmpty()) {
                        setTextColor(ResourceUtils.getColor(R.color.color_bbbbbb))
                        this.text = ResourceUtils.getString(R.string.collect_delivery_valuation_ing)
                    } else {
                        setTextColor(ResourceUtils.getColor(R.color.color_333333))
                        this.text = "$amount " + ResourceUtils.getString(R.string.rmb)
                    }
                }
            }
            // 增值服务保持单双行展示
            (if (index % 2 == 0) {
                // Even indexes go left and odd indexes go right, so five services give three rows
                // on the left (0, 2, 4) and two on the right (1, 3).
                addServiceLeftLl
            } else {
                addServiceRightLl
            }).addView(itemView)
        }
        // cod
        val show = viewModel?.needShowCod ?: false
        // The COD block appears only when the caller asked for it and the task has a COD service;
        // an empty codMoney shows as "0 ".
        if (show && model?.hasCodService == true) {
            codCl.sf().visible()
            codValueTv.text =
                model.costDetail?.codMoney.orEmpty().let { buildString { if (it.isEmpty()) append("0 ") else append(it).append(" ") } } + ResourceUtils.getString(
                    R.string.rmb
                )
        } else {
            codCl.sf().gone()
        }
    }

    data class ViewModel(
        var taskDetailModel: CollectTaskDetailModel?,
        var watchWaybillIdCallBack: (() -> Unit)?,
        var watchCargoInfoCallBack: (() -> Unit)?,
        val needShowCod: Boolean = false,
    ) {
        /**
         * Recomputed on each read from the current taskDetailModel, so it follows replacement of
         * that var; a null model or waybill list counts as 0.
         */
        val sfWaybillCount: Int
            get() = taskDetailModel?.sfWaybills?.size ?: 0
    }

}
