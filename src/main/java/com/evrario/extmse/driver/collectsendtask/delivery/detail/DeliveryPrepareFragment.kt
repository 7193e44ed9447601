/*
 * Fills a delivery-preparation screen from a CollectTaskDetailModel that is pushed in through
 * updateModel. That call stores the model and runs bindAll, which binds order numbers, customer
 * data, waybills and boxes, costs, the contact card and the remark in turn. Every binder reaches
 * its views through requireView, so the model can only be pushed while the view exists. initView
 * wires the click listeners once per view. The recipient and sender tabs change showType and
 * redraw the contact card, and the call button reads the same field to pick its number; listeners
 * read the model at click time, so later updates reach them without rewiring.
 */
package com.evrario.extmse.driver.collectsendtask.delivery.detail

import app.extensions.gone
import app.extensions.height
import app.extensions.isVisible
import app.extensions.marginBottom
import app.extensions.marginEnd
import app.extensions.marginStart
import app.extensions.sf
import app.extensions.textStyle
import app.extensions.updateDrawables
import app.extensions.visible
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.extensions.State
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.collectsendtask.view.DeliveryPrepareWayBillItemView
import com.evrario.extmse.driver.collectsendtask.view.WaybillDialogHelper
import com.evrario.extmse.driver.home.view.PhoneCallDialog
import com.evrario.extmse.driver.model.deliveryandcollect.Box
import com.evrario.extmse.driver.model.deliveryandcollect.CollectTaskDetailModel
import com.evrario.extmse.driver.model.deliveryandcollect.ProductInfo
import com.evrario.extmse.driver.model.deliveryandcollect.SfOrder
import com.evrario.extmse.driver.model.deliveryandcollect.WayBillNoType
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.util.formatPhone
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class DeliveryPrepareFragment : BaseFragment() {

    companion object {

        /**
         * Takes no arguments and puts nothing in the arguments bundle; all data arrives afterwards
         * through updateModel.
         */
        fun newInstance(): DeliveryPrepareFragment {
            return DeliveryPrepareFragment()
        }
    }

    /**
     * Latest pushed model, null until updateModel runs; every binder reads it through safe calls,
     * so a null model or null field binds as absent.
     */
    private var model: CollectTaskDetailModel? = null

    /**
     * Which party the contact card shows; starts at RECIPIENT and only the two tab listeners
     * change it, so a later updateModel keeps the chosen tab.
     */
    private var showType = CustomShowType.RECIPIENT

    enum class CustomShowType {
        RECIPIENT,
        SEND
    }

    /**
     * Precondition: the fragment's view must exist, since requireView throws IllegalStateException
     * before onCreateView returns or after the view is destroyed.
     */
    fun updateModel(model: CollectTaskDetailModel?) {
        this.model = model
        bindAll()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_delivery_prepare, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached here, not in updateModel, so re-binding never stacks duplicate
        // listeners on these views.
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initView() {

        requireView().findViewById<LinearLayout>(ViewIds.orderNumLl).setOnClickListener {
            val waybills = model?.sfWaybills ?: arrayListOf()
            // Only more than one waybill opens the list dialog; with zero or one the click is just
            // tracked, matching bindOrderInfo, which shows the arrow icon only when there is more
            // than one.
            if (waybills.size > 1) {
                WaybillDialogHelper.showWaybillDialog(waybills, context)
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }


        requireView().findViewById<LinearLayout>(ViewIds.customOrderLl).setOnClickListener {
            val orderCodes = model?.customerInfo?.customerOrderCode ?: arrayListOf()
            // Same rule as the waybill row: the order-code dialog opens only for more than one
            // code, which is when bindCustomerInfo shows the arrow.
            if (orderCodes.size > 1) {
                WaybillDialogHelper.showOrderIdDialog(orderCodes, context)
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }


        requireView().findViewById<TextView>(ViewIds.deliveryRecipientTv).setOnClickListener {
            showType = CustomShowType.RECIPIENT
            updateContactUi()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        requireView().findViewById<TextView>(ViewIds.deliverySendTv).setOnClickListener {
            showType = CustomShowType.SEND
            updateContactUi()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        requireView().findViewById<LinearLayout>(ViewIds.callLl).setOnClickListener {
            StatLogger.logStat(
                context!!,
                "dlvtaskdtlpg.prep.callbt click \u5f85\u6d3e\u4ef6\u8be6\u60c5\u9875-\u51c6\u5907\u6d3e\u4ef6-\u6536\u5bc4\u7535\u8bdd\u6309\u94ae\u70b9\u51fb\uff08\u5305\u542b\u7b7e\u56de\u5355\uff09"
            )
            // The number follows the current tab: endStation for RECIPIENT, startStation for SEND;
            // a missing phone falls back to an empty string passed to the dialog.
            val phone = when (showType) {
                CustomShowType.RECIPIENT -> {
                    model?.customerInfo?.endStation?.contactPhone ?: ""
                }
                CustomShowType.SEND -> {
                    model?.customerInfo?.startStation?.contactPhone ?: ""
                }
            }
            PhoneCallDialog(
              mActivity,
              phoneNumber = phone
            ).showDialog()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * Each binder reads the model on its own, so the order is free; the early returns inside
     * bindWaybillInfo end only that method and the later binders still run.
     */
    private fun bindAll() {
        bindOrderInfo()
        bindCustomerInfo()
        bindWaybillInfo()
        bindCostInfo()
        updateContactUi()
        bindRemark()
    }

    private fun bindRemark() {
        requireView().findViewById<TextView>(ViewIds.remarkTv)?.text = model?.customerInfo?.remark
    }

    private fun bindCostInfo() {
        requireView().findViewById<TextView>(ViewIds.payMethodValueTv).text = model?.productInfo?.payMethod
        // Both flags default to false on missing data, which selects the not-started branch below.
        val isSign = model?.costDetail?.isAlreadySettlement ?: false
        val isCost = model?.costDetail?.isCostEffective ?: false

        // 运费
        val asterisk = ""
        val costValueTv = requireView().findViewById<TextView>(ViewIds.costValueTv)
        val costValueSuffixTv = requireView().findViewById<TextView>(ViewIds.costValueSuffixTv)
        val costNoStartValuationTv = requireView().findViewById<TextView>(ViewIds.costNoStartValuationTv)

        // Three outcomes: cost effective shows the amount in red with its suffix; otherwise
        // unsettled shows the no_start_valuation text and settled shows the valuation_ing text,
        // both with the amount view hidden. For example, isCostEffective false and
        // isAlreadySettlement true gives the valuation_ing message.
        if (isCost) {
            costValueTv?.setTextColor(getColor2(R.color.color_f57076))
            costValueTv?.visibility = View.VISIBLE
            costValueSuffixTv?.visibility = View.VISIBLE
            costNoStartValuationTv?.visibility = View.GONE
            val costMoney = model?.costDetail?.totalMoney
            costValueTv?.text = if (costMoney.isNullOrEmpty()) asterisk else costMoney
        } else {
            if (!isSign) {
                costValueTv?.visibility = View.GONE
                costValueSuffixTv?.visibility = View.GONE
                costNoStartValuationTv?.visibility = View.VISIBLE
                costNoStartValuationTv?.text = getString(R.string.collect_delivery_no_start_valuation)
            } else {
                costValueTv?.setTextColor(getColor2(R.color.color_bbbbbb))
                costValueTv?.visibility = View.GONE
                costValueSuffixTv?.visibility = View.GONE
                costNoStartValuationTv?.visibility = View.VISIBLE
                costNoStartValuationTv?.text = getString(R.string.collect_delivery_valuation_ing)
            }
        }


        // 代收货款
        val codCl = requireView().findViewById<ConstraintLayout>(ViewIds.codCl)
        // The row shows only when hasCodService is true and codMoney parses to a positive number;
        // "12.5" shows, while "0", "abc" or null count as 0.0 and hide it. The text shown is the
        // raw string, not the parsed value.
        if (model?.hasCodService == true) {
            val codValue = model?.costDetail?.codMoney?.toDoubleOrNull() ?: 0.0
            if (codValue > 0) {
                codCl.sf().visible()
                requireView().findViewById<TextView>(ViewIds.codValueTv).text =
                    if (model?.costDetail?.codMoney.isNullOrEmpty()) asterisk else model?.costDetail?.codMoney
            } else {
                codCl.sf().gone()
            }
        } else {
            codCl.sf().gone()
        }

        // 运输费用

        val cnyValueTv = requireView().findViewById<TextView>(ViewIds.cnyValueTv)
        // Sign-back waybills always show an amount, "0 " plus the currency string when it is
        // missing; other waybills show no_start_valuation before settlement, then valuation_ing
        // until transportAmount is present. For example, not sign-back, settled, transportAmount
        // "35" gives "35 " plus the currency string in 666666.
        if (model?.isSignBackWaybill == true) {
            cnyValueTv?.setTextColor(getColor2(R.color.color_666666))
           val transportAmount =  model?.costDetail?.transportAmount
            cnyValueTv?.text =
                (if (transportAmount.isNullOrEmpty()) "0 " else "$transportAmount ") + getString(R.string.rmb)
        } else {
            if (!isSign) { // 开工前
                cnyValueTv?.text = getString(R.string.collect_delivery_no_start_valuation)
                cnyValueTv?.setTextColor(getColor2(R.color.color_bbbbbb))
            } else { // 开工后
                if (model?.costDetail?.transportAmount.isNullOrEmpty()) {
                    cnyValueTv?.setTextColor(getColor2(R.color.color_bbbbbb))
                    cnyValueTv?.text = getString(R.string.collect_delivery_valuation_ing)
                } else {
                    cnyValueTv?.setTextColor(getColor2(R.color.color_666666))
                    cnyValueTv?.text = "${model?.costDetail?.transportAmount} " + getString(R.string.rmb)
                }
            }
        }

        // 增值服务
        requireView().findViewById<LinearLayout>(ViewIds.addServiceLeftLl)?.removeAllViews()
        // Both columns are cleared first so that calling updateModel again does not duplicate the
        // service rows.
        requireView().findViewById<LinearLayout>(ViewIds.addServiceRightLl)?.removeAllViews()

        // Keeps only services whose amount parses to more than zero; amounts "5", "0" and null
        // leave just the "5" row.
        val list = model?.productInfo?.currentValueServices()?.filter {
            (it.amount?.toDoubleOrNull() ?: 0.0) > 0.0
        }

        val addServiceCl = requireView().findViewById<ConstraintLayout>(ViewIds.addServiceLl)
        // Hidden only when the list exists and is empty; if productInfo or currentValueServices is
        // null, the list is null and the section stays visible with no rows.
        addServiceCl.visibility = if (list != null && list.isEmpty()) View.GONE else View.VISIBLE


        list?.forEachIndexed { index, addServiceItemModel ->
            val view =
                View.inflate(context, R.layout.delivery_privew_add_service_item, null).apply {
                    layoutParams = ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            view.findViewById<TextView>(ViewIds.servicePrefixTv).apply {
                text = addServiceItemModel.message
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                setTextColor(getColor2(R.color.color_999999))
                sf().textStyle(State.Success)
            }
            view.findViewById<TextView>(ViewIds.serviceValueTv).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                sf().textStyle(State.Success)
                setTextColor(getColor2(R.color.color_333333))
                // Before settlement every row shows the no_start_valuation text whatever its
                // amount; after settlement it shows the amount followed by the currency string.
                if (!isSign) {
                    text = getString(R.string.collect_delivery_no_start_valuation)
                } else {
                    if (!addServiceItemModel.amount.isNullOrEmpty()) {
                        text = (addServiceItemModel.amount ?: "0") + " " + getString(R.string.rmb)
                    }  else {
                        text = getString(R.string.collect_delivery_valuation_ing)
                    }
                }
            }
            // Items alternate between columns, filling row by row: indexes 0, 2, 4 go left and 1,
            // 3 go right.
            if (index % 2 == 0) {
                requireView().findViewById<LinearLayout>(ViewIds.addServiceLeftLl)?.addView(view)
            } else {
                requireView().findViewById<LinearLayout>(ViewIds.addServiceRightLl)?.addView(view)
            }
        }


        // The divider copies the section's visibility, so it must run after that visibility is set
        // above.
        requireView().findViewById<View>(ViewIds.addServiceLineView)?.also {
            it.visibility = requireView().findViewById<ConstraintLayout>(ViewIds.addServiceLl).visibility
        }
    }

    /**
     * The selected tab is drawn in 1f80e7 and the other in 666666, then the card reloads from
     * endStation or startStation to match.
     */
    private fun updateContactUi() {
        val recipientTv = requireView().findViewById<TextView>(ViewIds.deliveryRecipientTv)
        val sendTv = requireView().findViewById<TextView>(ViewIds.deliverySendTv)
        when (showType) {
            CustomShowType.RECIPIENT -> {
                recipientTv?.setTextColor(getColor2(R.color.color_1f80e7))
                sendTv?.setTextColor(getColor2(R.color.color_666666))
            }
            CustomShowType.SEND -> {
                sendTv?.setTextColor(getColor2(R.color.color_1f80e7))
                recipientTv?.setTextColor(getColor2(R.color.color_666666))
            }
        }

        val userInfo = model?.customerInfo
        val addressVo = when (showType) {
            CustomShowType.RECIPIENT -> userInfo?.endStation
            CustomShowType.SEND -> userInfo?.startStation
        }
        requireView().findViewById<TextView>(ViewIds.customNameTv)?.text =
            addressVo?.contactName
        requireView().findViewById<TextView>(ViewIds.customPhoneTv)?.text =
            formatPhone(addressVo?.contactPhone ?: "")
        // The address field differs by side: completeUserAddress for the recipient, stationAddress
        // for the sender.
        requireView().findViewById<TextView>(ViewIds.customAddressTv)?.text =
            when (showType) {
                CustomShowType.RECIPIENT -> addressVo?.completeUserAddress
                CustomShowType.SEND -> addressVo?.stationAddress
            }
        // The company line always receives stationName, but it is visible only when the matching
        // isEndCompanyEnable or isStartCompanyEnable flag is true.
        requireView().findViewById<TextView>(ViewIds.customCompanyTv)?.apply {
            text = addressVo?.stationName ?: ""
            visibility = when (showType) {
                CustomShowType.RECIPIENT -> if (userInfo?.isEndCompanyEnable == true) View.VISIBLE else View.GONE
                CustomShowType.SEND -> if (userInfo?.isStartCompanyEnable == true) View.VISIBLE else View.GONE
            }
        }
    }

    private fun bindCustomerInfo() {
        requireView().findViewById<TextView>(ViewIds.customValueTv)?.text = model?.customerInfo?.customerName

        requireView().findViewById<TextView>(ViewIds.monthCardValueTv)?.text = model?.customerInfo?.custId

        // No codes leaves the text empty, one shows it, and more show the first code with the
        // count plus an arrow icon; ["A1","A2","A3"] gives "A1(3)".
        val orderCodes = model?.customerInfo?.customerOrderCode
        val size = orderCodes?.size ?: 0
        val first = orderCodes?.firstOrNull() ?: ""

        when (size) {
            0 -> {
                requireView().findViewById<TextView>(ViewIds.customOrderTv)?.text = ""
                requireView().findViewById<ImageView>(ViewIds.customOrderIv)?.visibility = View.GONE
            }
            1 -> {
                requireView().findViewById<TextView>(ViewIds.customOrderTv)?.text = first
                requireView().findViewById<ImageView>(ViewIds.customOrderIv)?.visibility = View.GONE
            }
            else -> {
                requireView().findViewById<TextView>(ViewIds.customOrderTv)?.text = "$first($size)"
                requireView().findViewById<ImageView>(ViewIds.customOrderIv)?.visibility =
                    View.VISIBLE
            }
        }
    }

    private fun bindOrderInfo() {
        val waybills = model?.sfWaybills
        val size = waybills?.size ?: 0
        // Same display rule as the customer order codes; waybills "SF1" and "SF2" give "SF1(2)"
        // with the icon visible, which is also when a click opens the dialog.
        val first = waybills?.firstOrNull()?.sfWaybillNo ?: ""
        when (size) {
            0 -> {
                requireView().findViewById<TextView>(ViewIds.orderNumTv)?.text = ""
                requireView().findViewById<ImageView>(ViewIds.orderNumIv)?.visibility = View.GONE
            }
            1 -> {
                requireView().findViewById<TextView>(ViewIds.orderNumTv)?.text = first
                requireView().findViewById<ImageView>(ViewIds.orderNumIv)?.visibility = View.GONE
            }
            else -> {
                requireView().findViewById<TextView>(ViewIds.orderNumTv)?.text = "$first($size)"
                requireView().findViewById<ImageView>(ViewIds.orderNumIv)?.visibility = View.VISIBLE

            }
        }
    }

    private fun bindWaybillInfo() {
        // Builds the summary from the commodities totals, such as "3件/1.2m³/40kg"; null
        // commodities give an empty string.
        requireView().findViewById<TextView>(ViewIds.waybillInfoTv).text =
            model?.commodities?.run {
                "${totalNum}件/${totalVolume}m³/${totalWeight}kg"
            } ?: ""

        val sfOrders = model?.sfWaybills
        // With no waybills the method returns before clearing childWaybillLl or touching the
        // expand controls, so those keep whatever an earlier bind left.
        if (sfOrders.isNullOrEmpty()) return
        val boxList = model?.commodities?.boxList ?: arrayListOf()

        // Cleared before rebuilding so that repeated binds do not append the same child rows
        // again.
        requireView().findViewById<LinearLayout>(ViewIds.childWaybillLl).removeAllViews()

        // 处理母运单的情况
        var isMother = false
        // Each box is matched to a waybill by sfWaybillNo. Only the first box whose waybill is
        // Mother fills parentWaybillInfoView; every other box, including later Mother boxes or
        // boxes with no match, becomes a child row after a 1-unit divider. Boxes [M, C1, C2] give
        // parent M and children C1 and C2.
        for (box in boxList) {
            val isInfoMain =
                sfOrders.find { it.sfWaybillNo == box.sfWaybillNo }?.type == WayBillNoType.Mother
            if (isInfoMain && !isMother) {
                requireView().findViewById<DeliveryPrepareWayBillItemView>(ViewIds.parentWaybillInfoView)
                    .apply {
                        uiModel = buildWayBillItem(sfOrders, box)
                    }
                isMother = true
            } else {
                requireView().findViewById<LinearLayout>(ViewIds.childWaybillLl).apply {
                    View(requireContext()).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        setBackgroundResource(R.color.color_e6e6e6)
                        sf().height(1f)
                        sf().marginBottom(15f)
                    }.also {
                        addView(it)
                    }
                    DeliveryPrepareWayBillItemView(requireContext()).apply {
                        uiModel = buildWayBillItem(sfOrders, box)
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        sf().marginBottom(15f)
                        sf().marginStart(1f)
                        sf().marginEnd(1f)
                    }.also {
                        addView(it)
                    }
                }
            }
        }

        // 多箱且产品类型已知时：指定产品展示运单信息展开入口，其余产品不做处理
        if (boxList.size > 1) {
            val productCode = model?.productInfo?.productCode
            if (productCode != null) {
                when (productCode) {
                    ProductInfo.ProductCodeEnum.JingWenDingDa, ProductInfo.ProductCodeEnum.JingWenDingHang, ProductInfo.ProductCodeEnum.JingWenZhengChe,
                    ProductInfo.ProductCodeEnum.AnXinDi -> {
                        val expandCl = requireView().findViewById<ConstraintLayout>(ViewIds.expandCl)
                        expandCl.sf().visible()
                        val childLl = requireView().findViewById<LinearLayout>(ViewIds.childWaybillLl)
                        childLl.sf().gone()

                        val expandTv = requireView().findViewById<TextView>(ViewIds.expandTv)
                        expandTv.text = "展开"
                        expandTv.sf().updateDrawables(right = resources.getDrawable(R.drawable.icon_arrow_down_small))
                        // Each bind replaces the listener, and it reads childLl's current
                        // visibility, so the label and arrow stay in step with the list.
                        expandCl.setOnClickListener {
                            if (childLl.sf().isVisible()) {
                                childLl.sf().gone()
                                expandTv.text = "展开"
                                expandTv.sf().updateDrawables(right = resources.getDrawable(R.drawable.icon_arrow_down_small))
                            } else {
                                childLl.sf().visible()
                                expandTv.text = "收起"
                                expandTv.sf().updateDrawables(right = resources.getDrawable(R.drawable.icon_arrow_up_small))
                            }
                            UatuViewTrackingManager.trackViewOnClick(it)
                        }
                    }
                    else -> {
                    }
                }
                return
            }
        }

        // 其他情况 默认展示子运单 且无展开收起
        requireView().findViewById<LinearLayout>(ViewIds.childWaybillLl).sf().visible()
        requireView().findViewById<ConstraintLayout>(ViewIds.expandCl).sf().gone()

    }

    private fun buildWayBillItem(
        orderList: List<SfOrder>,
        box: Box
    ): DeliveryPrepareWayBillItemView.UIModel {
        // The waybill lookup may fail, in which case the title falls back to the literal default
        // and the number to "-".
        val order = orderList.find { it.sfWaybillNo == box.sfWaybillNo }
        // The name comes from the first cargo entry only; 10 or more characters keep the first 10
        // plus "...", so a 12-character name becomes 10 characters and "...", and exactly 10 also
        // gets the ellipsis.
        val cargoInfo = box.cargoInfo?.getOrNull(0)
        val cargoName = cargoInfo?.name?.run {
            if (length >= 10) {
                substring(0, 10) + "..."
            } else {
                this
            }

        }
        // Totals cover every cargo entry, and unparsable values count as zero: nums "2", "x", "3"
        // sum to 5. A null cargoInfo makes all three sums null and shows "-".
        val num = box.cargoInfo?.sumOf {
            it.num?.toIntOrNull() ?: 0
        }
        val volume = box.cargoInfo?.sumOf {
            it.volume?.toDoubleOrNull() ?: 0.0
        }
        val weight = box.cargoInfo?.sumOf {
            it.weight?.toDoubleOrNull() ?: 0.0
        }

        // The click callbacks open box or goods detail through the parent fragment;
        // requireParentFragment throws when there is no parent, and a parent that is not a
        // BaseFragment makes the safe cast null, so nothing opens.
        return DeliveryPrepareWayBillItemView.UIModel(
            waybillTitle = (order?.type?.n ?: "单") + "号：",
            waybillNo = order?.sfWaybillNo ?: "-",
            boxNum = box.customerBoxCode ?: "-",
            isRecycle = box.isRecycleBox,
            temperature = box.equipCode?.joinToString(",") ?: "-",
            goods = "${cargoName ?: "-"} ${num ?: "-"}件/${volume ?: "-"}m³/${weight ?: "-"}kg",
            onBoxClick = {
                (requireParentFragment() as? BaseFragment)?.start(BoxInfoFragment.newInstance(box))
            },
            onGoodsClick = {
                (requireParentFragment() as? BaseFragment)?.start(
                    DeliveryGoodsInfoFragment.newInstance(
                        box
                    )
                )
            }
        )
    }
}
