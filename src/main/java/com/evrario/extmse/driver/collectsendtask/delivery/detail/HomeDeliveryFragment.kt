/*
 * Drives the home-delivery section of a delivery task screen: pay-method chips, the fee and COD
 * state, the photo count and the customer card number, and it decides what the host's next button
 * does. The host pushes data in through updateTaskDetail, which seeds local state from the first
 * non-null detail and then recomputes the selection, the confirm state and every UI block. While
 * the fee is not yet computed, a main-thread runnable asks for it every 5 seconds and stops once a
 * response marks it complete. The host reads getNextTypeText for the button label and calls
 * onNextClick, which either allows it to proceed or starts payment, confirmation or a warning;
 * photo and pay-state changes go back through the two callbacks.
 */
package com.evrario.extmse.driver.collectsendtask.delivery.detail

import com.evrario.extmse.driver.util.dp2pxApp
import app.extensions.gone
import app.extensions.marginTop
import app.extensions.sf
import app.extensions.updateTextColor
import app.extensions.visible
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.flexbox.FlexboxLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.DeliveryModifyPayMethodTask
import com.evrario.extmse.driver.collectsendtask.GetDeliveryCostTask
import com.evrario.extmse.driver.collectsendtask.GetPayResult
import com.evrario.extmse.driver.collectsendtask.GetPayResultType
import com.evrario.extmse.driver.collectsendtask.PayResult
import com.evrario.extmse.driver.collectsendtask.VerifyCustIdTask
import com.evrario.extmse.driver.collectsendtask.collection.detail.assist.TakePhotoFragment
import com.evrario.extmse.driver.collectsendtask.common.PayMethodFragment
import com.evrario.extmse.driver.model.deliveryandcollect.CollectTaskDetailModel
import com.evrario.extmse.driver.model.deliveryandcollect.CustIdProjectModel
import com.evrario.extmse.driver.model.deliveryandcollect.PayMethodType
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonInputWrapper
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade
import app.resources.ResourceUtils

class HomeDeliveryFragment : BaseFragment() {
    companion object {

        /**
         * The callbacks are stored in plain fields rather than in the arguments bundle, so they
         * exist only on the instance built here.
         */
        fun newInstance(photoCallBack: (photoUrlList: ArrayList<String>) -> Unit, payStateCallBack: () -> Unit): HomeDeliveryFragment {
            return HomeDeliveryFragment().apply {
                this.photoCallBack = photoCallBack
                this.payStateCallBack = payStateCallBack
            }
        }
    }

    /**
     * Each label is resolved through ResourceUtils once, when the enum is first used, and the host
     * shows it through getNextTypeText.
     */
    enum class NextType(val type: String) {
        NEXT(ResourceUtils.getString(R.string.next_step)),
        PAYMENT(ResourceUtils.getString(R.string.receive_payment)),
        CONFIRM(ResourceUtils.getString(R.string.delivery_confirm_pay_method));
    }

    /**
     * Holds the latest detail from updateTaskDetail. It can be null, so every read goes through
     * safe calls.
     */
    private var taskDetail: CollectTaskDetailModel? = null
    private var photoCallBack: ((ArrayList<String>) -> Unit)? = null
    private var payStateCallBack: (() -> Unit)? = null
    /**
     * The entry in payMethodList whose code equals selectedPayCode, or null when none matches.
     * Codes "5" and "7" make the card-number row appear.
     */
    private var payMethod: PayMethodType? = null
    /**
     * Seeded from customerInfo.custId on the first detail and replaced only after verifyCustCard
     * succeeds.
     */
    private var custCardNum: String? = null
    private var custCardCompanyNum: String? = null
    /**
     * Set only by updateConfirmState. It gates chip clicks and card input, and it switches the
     * button between CONFIRM and NEXT.
     */
    private var inputEnabled = false
    /**
     * False means the fee is not computed yet. setCostEffective keeps the 5-second refresh loop in
     * step with this flag.
     */
    private var costEffective = false
    /**
     * Ensures that only the first non-null detail seeds curPayMethod, the list, totalMoney and the
     * card number; later details leave them as they are.
     */
    private var initialized = false
    /**
     * Blocks overlapping fee requests while one is in flight. The request callback clears it on
     * both success and failure.
     */
    private var costRequested = false
    private var paySuccess = false
    private var photoUrls: ArrayList<String> = ArrayList()
    /**
     * The server-side pay method code from the first detail, with "0" when it is missing. Code "2"
     * together with two or more options is what allows the driver to choose.
     */
    private var curPayMethod: String = "0"
    private var payMethodList = ArrayList<PayMethodType>()
    /**
     * "0" means no method has been confirmed in this fragment. submitPayMethod sets it after the
     * server accepts, which also turns input off.
     */
    private var confirmedPayCode = "0"
    private var selectedPayCode = "0"
    /**
     * Kept as the server string and compared literally with "0" in updatePayPriceUi, so a value
     * such as "0.00" does not count as zero there.
     */
    private var totalMoney = "0"
    /**
     * Scoped to the activity, so other fragments of the same activity see the emit made after a
     * successful COD payment.
     */
    private val signalViewModel by lazy { ViewModelProvider(requireActivity()).get(SignalViewModel::class.java) }
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Requests the fee and then reposts itself. setCostEffective cancels the chain when the fee
     * becomes effective.
     */
    private val refreshRunnable = Runnable {
        requestDeliveryCost()
        scheduleRefresh()
    }
    fun getNextTypeText() = nextType().type
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delivery_home, container, false)
    }

    /**
     * Stops the loop so that no pending tick reaches requireView after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cancelRefresh()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        cancelRefresh()
    }

    /**
     * Cancels before posting so that at most one tick is queued. The loop restarts on every show
     * whatever the fee state is; requestDeliveryCost itself returns early once the fee is
     * effective.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        cancelRefresh()
        scheduleRefresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Safe to call repeatedly. The seeding block runs once, and everything after it reruns on each
     * call so the UI follows the newest detail.
     */
    fun updateTaskDetail(detail: CollectTaskDetailModel?) {
        taskDetail = detail
        if (!initialized && detail != null) {
            initialized = true
            curPayMethod = detail.productInfo?.curPayMethod ?: "0"
            payMethodList = taskDetail?.productInfo?.payMethodList ?: arrayListOf()
            selectedPayCode = curPayMethod
            totalMoney = detail.costDetail?.totalMoney ?: "0"
            setCostEffective(detail.costDetail?.isCostEffective ?: false)
            custCardNum = detail.customerInfo?.custId ?: ""
        }
        // Runs after seeding because inputEnabled reads curPayMethod, payMethodList and
        // confirmedPayCode. It also notifies the host through payStateCallBack.
        updateConfirmState()
        // Picks the highlighted code. A confirmed code wins; otherwise, with two or more options,
        // the first code other than "2" is taken. For example, codes [2,5,7] select "5", while a
        // single [2] falls back to curPayMethod. If two or more options are all "2", the result is
        // "" and payMethod becomes null.
        selectedPayCode = if (confirmedPayCode != "0") confirmedPayCode else if (payMethodList.size >= 2) payMethodList.firstOrNull { it.code != "2" }?.code ?: "" else curPayMethod
        payMethod = payMethodList.firstOrNull { it.code == selectedPayCode }

        refreshPayMethodUi()
        // Fires an immediate fee request instead of waiting for the first 5-second tick. Sign-back
        // waybills never need a fee.
        if (!costEffective) {
            if (taskDetail != null && !isSignBackWaybill()) {
                requestDeliveryCost()
            }
        }
        // Code "6" needs a payment status check. fetchPayResult returns at once while the fee is
        // not effective, so early calls do nothing.
        if (!isSignBackWaybill() && isSixPayMethod()) {
            fetchPayResult()
        }
    }

    private fun isSixPayMethod(): Boolean {
        return curPayMethod == "6" || confirmedPayCode == "6"
    }

    /**
     * Codes "5" and "7" require a card number; every other code passes.
     */
    private fun isCustCardValid(): Boolean {
        if (payMethod?.code == "5" || payMethod?.code == "7") {
            return !custCardNum.isNullOrEmpty()
        }
        return true
    }

    /**
     * Rebuilds the chip row from scratch. A single option is drawn selected and has no click
     * handler. With several options, code "2" is left out, and a tap only takes effect while
     * inputEnabled is true; the click is tracked either way.
     */
    private fun refreshPayMethodUi() {
        if (taskDetail?.isPhoto == "1") {
            requireView().findViewById<TextView>(ViewIds.needPhotoSignTv).sf().visible()
        } else {
            requireView().findViewById<TextView>(ViewIds.needPhotoSignTv).sf().gone()
        }

        requireView().findViewById<FlexboxLayout>(ViewIds.deliverPayMethodLl).removeAllViews()
        when(payMethodList.size) {
            0 -> { }
            1 -> payMethodList.forEach {
                requireView().findViewById<FlexboxLayout>(ViewIds.deliverPayMethodLl).addView(createPayMethodView(it, true))
            }
            else -> payMethodList.forEach {
                if (it.code != "2") {
                    // The elvis operator binds tighter than ==, so a null payMethod compares
                    // against "" and no chip is selected.
                    val view = createPayMethodView(it, it.code == payMethod?.code ?: "")
                    view.tag = it.code
                    view.setOnClickListener { v ->
                        if (inputEnabled && it.code != "2") {
                            // The two calls that follow redraw the card row and the price text,
                            // which both depend on the newly tapped code.
                            StatLogger.logStat(context!!, "delivertaskpg.paymentbt click 派件任务点击其他付款方式")
                            payMethod = it
                            selectedPayCode = payMethod?.code ?: ""
                            refreshPayMethodSelection()
                            updateCardNumUi()
                            updatePayPriceUi()
                        }
                        UatuViewTrackingManager.trackViewOnClick(v)
                    }
                    requireView().findViewById<FlexboxLayout>(ViewIds.deliverPayMethodLl).addView(view)
                }
            }
        }
        updateCodUi()
        // Shows the plain prompt when there are no photos, otherwise the added-photos label
        // followed by the count, such as "(3)".
        requireView().findViewById<TextView>(ViewIds.phoneNumTv).text = if (photoUrls.isEmpty()) getString(R.string.delivery_home_photo_num) else "${getString(R.string.delivery_home_added_photo)}(${photoUrls.size})"
        updatePayPriceUi()
        updateCardNumUi()
    }

    /**
     * Builds a 72x32 dp chip with 9 dp top and 12 dp right margins. The tag holds the pay code
     * that refreshPayMethodSelection compares against.
     */
    private fun createPayMethodView(type: PayMethodType, selected: Boolean): TextView {
        return TextView(context).apply {
            val lp = LinearLayout.LayoutParams(dp2pxApp(72F), dp2pxApp(32F))
            lp.setMargins(0, dp2pxApp(9F), dp2pxApp(12F), 0)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
            setPayMethodSelected(selected, this)
            tag = type.code
            maxLines = 1
            text = type.message ?: ""
            gravity = Gravity.CENTER
            layoutParams = lp
        }
    }

    /**
     * Always cancels first, so a change from false to false does not queue a second tick. The loop
     * restarts only while the fee is not effective.
     */
    private fun setCostEffective(effective: Boolean) {
        costEffective = effective
        cancelRefresh()
        if (!costEffective) {
            scheduleRefresh()
        }
        updatePayPriceUi()
    }

    /**
     * Restyles the existing chips by tag instead of rebuilding them. Every child of the row must
     * be a TextView, or the cast throws.
     */
    private fun refreshPayMethodSelection() {
        repeat(requireView().findViewById<FlexboxLayout>(ViewIds.deliverPayMethodLl).childCount) {
            val textView = requireView().findViewById<FlexboxLayout>(ViewIds.deliverPayMethodLl).getChildAt(it) as TextView
            setPayMethodSelected(textView.tag.toString() == selectedPayCode, textView)
        }
    }

    /**
     * Worked cases. When curPayMethod is "6", the waybill is not sign-back and paySuccess is
     * false, the result is PAYMENT. Otherwise an unpaid COD with an amount above 0 gives PAYMENT,
     * then inputEnabled gives CONFIRM, and anything else gives NEXT.
     */
    private fun nextType(): NextType {
        return if (isSignBackWaybill() || !isSixPayMethod() || paySuccess) {
            if (taskDetail?.hasCodService == true && taskDetail?.isCodPaid == false && (taskDetail?.costDetail?.codMoney?.toDoubleOrNull() ?: 0.0) > 0.0) {
                NextType.PAYMENT
            } else if (!inputEnabled) {
                NextType.NEXT
            } else {
                NextType.CONFIRM
            }
        } else {
            NextType.PAYMENT
        }
    }

    /**
     * Selected chips are white on the blue background, and unselected chips are grey on the haze
     * background.
     */
    private fun setPayMethodSelected(selected: Boolean, selectedView: View?) {
        selectedView?.let {
            if (selected) {
                (it as? TextView)?.setTextColor(resources.getColor(R.color.white))
                it.background = ContextCompat.getDrawable(it.context, R.drawable.bg_blue_pay_method)
            } else {
                (it as? TextView)?.setTextColor(resources.getColor(R.color.color_bbbbbb))
                it.background = ContextCompat.getDrawable(it.context, R.drawable.bg_haze_pay_method)
            }
        }
    }

    /**
     * notice 更新COD的UI
     */
    private fun updateCodUi() {
        // Hidden when COD is explicitly off or the amount does not parse to a number above 0, so a
        // missing or non-numeric amount hides the block too.
        if (taskDetail?.hasCodService == false || (taskDetail?.costDetail?.codMoney?.toDoubleOrNull() ?: 0.0) <= 0.0) {
            requireView().findViewById<ConstraintLayout>(ViewIds.codCl).sf().gone()
        } else {
            requireView().findViewById<ConstraintLayout>(ViewIds.codCl).sf().visible()
            // When COD is paid, only the remind text changes; the amount view keeps its existing
            // text.
            if (taskDetail?.isCodPaid == true) {
                requireView().findViewById<TextView>(ViewIds.codPayRemindTv).text = getString(R.string.delivery_has_paid)
                requireView().findViewById<TextView>(ViewIds.codPayRemindTv).sf().updateTextColor(R.color.color_999999)
            } else {
                requireView().findViewById<TextView>(ViewIds.codPayRemindTv).text = getString(R.string.delivery_need_pay_money)
                requireView().findViewById<TextView>(ViewIds.codPayRemindTv).sf().updateTextColor(R.color.color_FF7379)
                if (taskDetail?.costDetail?.codMoney.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(ViewIds.codInputPriceTv).text = "-"
                } else {
                    requireView().findViewById<TextView>(ViewIds.codInputPriceTv).text = taskDetail?.costDetail?.codMoney
                }
            }
        }
    }

    /**
     * There are three branches: already paid, sign-back waybill (no fee due), or the normal case,
     * where the price shows only while the fee is effective.
     */
    private fun updatePayPriceUi() {
        if (taskDetail?.hasPaid == true) {
            requireView().findViewById<TextView>(ViewIds.payPriceTv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.payPriceSuffixTv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.payPriceTv).text = totalMoney
            requireView().findViewById<TextView>(ViewIds.payPriceTv).setTextColor(getColor2(R.color.color_333333))
            requireView().findViewById<TextView>(ViewIds.payRemindTv).setTextColor(Color.parseColor("#999999"))
            requireView().findViewById<TextView>(ViewIds.payRemindTv).text = getString(R.string.delivery_has_paid)
        } else {
            if (isSignBackWaybill()) {
                requireView().findViewById<TextView>(ViewIds.payPriceTv).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.payPriceSuffixTv).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.payPriceTv).text = totalMoney
                requireView().findViewById<TextView>(ViewIds.payPriceTv).setTextColor(getColor2(R.color.color_333333))
                requireView().findViewById<TextView>(ViewIds.payRemindTv).setTextColor(Color.parseColor("#666666"))
                requireView().findViewById<TextView>(ViewIds.payRemindTv).text = getString(R.string.delivery_no_need_pay_money)
            } else {
                // While the fee is not effective, the price is hidden and the suffix view shows
                // the not-computed message instead of the currency.
                if (costEffective) {
                    requireView().findViewById<TextView>(ViewIds.payPriceTv).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(ViewIds.payPriceTv).text = totalMoney
                    requireView().findViewById<TextView>(ViewIds.payPriceSuffixTv).text = getString(R.string.rmb)
                } else {
                    requireView().findViewById<TextView>(ViewIds.payPriceTv).visibility = View.GONE
                    requireView().findViewById<TextView>(ViewIds.payPriceSuffixTv).text = getString(R.string.delivery_cost_un_effective)
                }
                // && binds tighter than ||. So "no need to pay" shows for a computed zero fee, or
                // for any code other than "2" and "6". For example, code "5" gives the grey text,
                // while code "2" with totalMoney "12.5" shows the red need-to-pay state.
                if (costEffective && totalMoney == "0" || selectedPayCode != "2" && selectedPayCode != "6") {
                    requireView().findViewById<TextView>(ViewIds.payRemindTv).setTextColor(Color.parseColor("#666666"))
                    requireView().findViewById<TextView>(ViewIds.payPriceTv).setTextColor(getColor2(R.color.color_333333))
                    requireView().findViewById<TextView>(ViewIds.payRemindTv).text = getString(R.string.delivery_no_need_pay_money)
                } else {
                    requireView().findViewById<TextView>(ViewIds.payRemindTv).setTextColor(Color.parseColor("#ff7379"))
                    requireView().findViewById<TextView>(ViewIds.payPriceTv).setTextColor(getColor2(R.color.color_FF7379))
                    requireView().findViewById<TextView>(ViewIds.payRemindTv).text = getString(R.string.delivery_need_pay_money)
                }
            }
        }
    }

    /**
     * The card row appears only for codes "5" and "7", and the company line appears only when a
     * project name is known. The top margin is removed when the row is hidden so that it takes no
     * space.
     */
    private fun updateCardNumUi() {
        if (isCustIdPayMethod()) {
            requireView().findViewById<TextView>(ViewIds.deliverPayCardNumTv).sf().marginTop(9f)
            requireView().findViewById<TextView>(ViewIds.deliverPayCardNumTv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.deliverPayCardNumTv).text = custCardNum
            if (!custCardCompanyNum.isNullOrEmpty()) {
                requireView().findViewById<TextView>(ViewIds.deliverPayCardCompanyNumTv).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.deliverPayCardCompanyNumTv).text = custCardCompanyNum
            } else {
                requireView().findViewById<TextView>(ViewIds.deliverPayCardCompanyNumTv).visibility = View.GONE
            }
        } else {
            requireView().findViewById<TextView>(ViewIds.deliverPayCardNumTv).sf().marginTop(0f)
            requireView().findViewById<TextView>(ViewIds.deliverPayCardNumTv).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.deliverPayCardCompanyNumTv).visibility = View.GONE
        }
        // The background shows the driver whether tapping the card number opens the input dialog.
        requireView().findViewById<TextView>(ViewIds.deliverPayCardNumTv).setBackgroundResource(if (inputEnabled) R.drawable.bg_type_allow_input else R.drawable.bg_type_disable_input)
    }

    /**
     * Wires the photo and card-number clicks once per view.
     */
    private fun initView() {
        requireView().findViewById<ConstraintLayout>(ViewIds.takePhotoCl).setOnClickListener {
            StatLogger.logStat(context!!, "dlvtaskdtlpg.dlv.photobt click 待派件详情页-上门派件-拍照按钮点击（包含签回单）")
            (parentFragment as? BaseFragment)?.start(TakePhotoFragment.newInstance(photoUrls) {
                photoUrls.clear()
                photoUrls.addAll(it)
                refreshPayMethodUi()
                photoCallBack?.invoke(photoUrls)
            })
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        requireView().findViewById<TextView>(ViewIds.deliverPayCardNumTv).setOnClickListener {
            // The dialog opens only while inputEnabled is true. An empty entry shows a toast and
            // keeps the dialog open, while a non-empty one starts verification and closes it.
            if (inputEnabled) {
                val inputDialog = DialogHelper.createLoading(context as FragmentActivity).apply {
                    setTitle(getString(R.string.delivery_input_cust_card_title))
                    setHint(getString(R.string.delivery_input_cust_card_title))
                    addButton(ButtonInputWrapper(getString(R.string.cancel), ButtonStatus.Black) { dialog, _ ->
                        dialog.dismissAllowingStateLoss()
                    })
                    addButton(ButtonInputWrapper(getString(R.string.confirm), ButtonStatus.Default) { dialog, s ->
                        if (s.isNullOrEmpty()) {
                            ToastFacade.showInfo(getString(R.string.input_cannot_be_empty))
                        } else {
                            verifyCustCard(s)
                            dialog.dismissAllowingStateLoss()
                        }
                    })
                }.build()
                inputDialog.showDialogSafely()
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * Verifies the card on the server against the task id. Only the first returned project is
     * used.
     */
    private fun verifyCustCard(cardNum: String?) {
        if (cardNum.isNullOrEmpty()) {
            showCustCardError(null)
        } else {
            showLoadingDialog()
            MultiThreadManager.with(this@HomeDeliveryFragment).execute(VerifyCustIdTask.Param(cardNum, taskDetail?.taskId ?: ""), VerifyCustIdTask::class.java) { task ->
                dismissLoadingDialog()
                when (task.toExtStatus()) {
                    is ApiResult.Success -> {
                        val model: CustIdProjectModel? = task.response?.data?.firstOrNull()
                        if (model == null) {
                            showCustCardError(null)
                        } else {
                            // The card number changes only after the server returns a project, so
                            // a rejected number leaves the previous value on screen.
                            custCardNum = cardNum
                            // Falls back to customerInfo.projectName when the returned project has
                            // no name.
                            custCardCompanyNum = if (model.projectName.isNullOrEmpty()) taskDetail?.customerInfo?.projectName
                                    ?: "" else model.projectName
                            updateCardNumUi()
                        }
                    }
                    is ApiResult.Failure -> {
                        // Uses the server's error text when there is one, otherwise the generic
                        // invalid-card message.
                        val errMsg = task.response?.errmsg
                        ToastFacade.showWarning(errMsg ?: getString(R.string.delivery_invalid_cust_card_num))
                    }
                }
            }
        }
    }

    /**
     * A null or empty message falls back to the generic invalid-card text.
     */
    private fun showCustCardError(message: String?) {
        if (message.isNullOrEmpty()) {
            ToastFacade.showWarning(getString(R.string.delivery_invalid_cust_card_num))
        } else {
            ToastFacade.showWarning(message)
        }
    }

    private fun isCustIdPayMethod(): Boolean {
        return payMethod?.code == "5" || payMethod?.code == "7"
    }

    private fun isSignBackWaybill(): Boolean = taskDetail?.isSignBackWaybill ?: false

    /**
     * Returns true only when the host may go on to the next step. Every branch that opens a
     * dialog, starts payment or warns returns false.
     */
    fun onNextClick(): Boolean {
        when (nextType()) {
            NextType.NEXT -> {
                // A photo is required whenever isPhoto is "1", and this check runs before any fee
                // rule.
                if (taskDetail?.isPhoto == "1" && photoUrls.isEmpty()) {
                    ToastFacade.showWarning(getString(R.string.delivery_no_picture_tip))
                    return false
                }
                // Blocks the step only when none of these hold: paid, fee computed, or sign-back.
                // In that state code "6" and code "2" are refused.
                if (!paySuccess && !costEffective && !isSignBackWaybill()) { // 当签回单或者支付成功或者费用计算成功才能放行
                    if (!paySuccess && isSixPayMethod()) {
                        ToastFacade.showWarning(getString(R.string.bill_calculate_failed_tip))
                        return false
                    }
                    if (selectedPayCode == "2") {
                        ToastFacade.showWarning(getString(R.string.delivery_disable_delivery))
                        return false
                    }
                }

                return true
            }
            // Always returns false. Confirmation goes on asynchronously through the dialog and
            // submitPayMethod.
            NextType.CONFIRM -> {
                if (isCustCardValid()) {
                    showPayMethodRemindDialog()
                } else {
                    showCustCardError(getString(R.string.cust_card_can_not_empty))
                }
                return false
            }
            NextType.PAYMENT -> {
                if (taskDetail?.isPhoto == "1" && photoUrls.isEmpty()) {
                    ToastFacade.showWarning(getString(R.string.delivery_no_picture_tip))
                    return false
                }
                StatLogger.logStat(context!!, "dlvtaskdtlpg.paybt click 待派件详情页-收款按钮点击")
                // notice 有COD则弹收款确认弹框
                taskDetail?.let {
                    // An unpaid COD is collected first, with isCodPay set. A successful result
                    // also emits on the shared signal model.
                    if (it.hasCodService && !it.isCodPaid) {
                        (parentFragment as? BaseFragment)?.start(PayMethodFragment.newInstance(taskDetail?.taskId ?: "", { isSuccess ->
                            paySuccess = isSuccess ?: false
                            invokePayStateCallBack()
                            if (paySuccess) {
                                signalViewModel.emit()
                            }
                        }, fromPage = 2, payMethod = taskDetail?.productInfo?.curPayMethod ?: "", isCodPay = true))
                        return false
                    }
                }
                // Without COD, a paid or sign-back task may proceed. A task with no computed fee
                // gets a warning, and otherwise the pay screen starts and its result sets
                // paySuccess.
                if (paySuccess || isSignBackWaybill()) {
                    return true
                } else if (!costEffective) {
                    ToastFacade.showWarning(getString(R.string.bill_calculate_failed_tip))
                } else {
                    (parentFragment as? BaseFragment)?.start(PayMethodFragment.newInstance(taskDetail?.taskId ?: "", { isSuccess ->
                        paySuccess = isSuccess ?: false
                        invokePayStateCallBack()
                    }, fromPage = 2, payMethod = taskDetail?.productInfo?.curPayMethod ?: ""))
                }
                return false
            }
        }
    }

    private fun invokePayStateCallBack() {
        payStateCallBack?.invoke()
    }

    /**
     * Sends the selected code and, for codes "5" and "7" only, the card number. The guard repeats
     * the check that onNextClick made before the dialog.
     */
    private fun submitPayMethod() {
        if (!isCustCardValid()) {
            showCustCardError(null)
            return
        }
        val id = taskDetail?.taskId ?: ""
        val code = selectedPayCode
        val custId = if (isCustIdPayMethod()) custCardNum else ""
        showLoadingDialog()
        MultiThreadManager.with(this@HomeDeliveryFragment).execute(DeliveryModifyPayMethodTask.Param(id, code, custId), DeliveryModifyPayMethodTask::class.java) { task ->
            dismissLoadingDialog()
            when (task.toExtStatus()) {
                is ApiResult.Success -> {
                    // When the server accepts, the code is confirmed, which turns input off.
                    // setCostEffective(false) then restarts fee polling so the fee is recomputed
                    // under the new method.
                    if (task.response?.data == true) {
                        confirmedPayCode = code
                        updateConfirmState()
                        setCostEffective(false)
                    } else {
                        // A false result is reported only for card-based methods; other codes fail
                        // silently.
                        if (isCustIdPayMethod()) {
                            showCustCardError(null)
                        }
                    }
                }
                is ApiResult.Failure -> showCustCardError(task.response?.errmsg)
            }
        }
    }

    /**
     * Input is enabled only when the task is not a merged bill, not sign-back, has server code
     * "2", offers two or more options and has nothing confirmed yet. For example, code "2" with
     * options [2,5] before confirmation gives true, and after submitPayMethod succeeds it gives
     * false.
     */
    private fun updateConfirmState() {
        inputEnabled = taskDetail?.isMergeBill != true && !isSignBackWaybill() && curPayMethod == "2" && payMethodList.size >= 2 && confirmedPayCode == "0"
        invokePayStateCallBack()
    }

    private fun cancelRefresh() {
        handler.removeCallbacks(refreshRunnable)
    }

    /**
     * Posts one tick 5000 ms later; the runnable reposts itself after each run.
     */
    private fun scheduleRefresh() {
        handler.postDelayed(refreshRunnable, 5000)
    }

    /**
     * Does a single status query with no polling. A failure is ignored and leaves paySuccess
     * unchanged, and the host is notified after each success.
     */
    private fun fetchPayResult() {
        if (!costEffective) {
            return
        }
        showLoadingDialog()
        MultiThreadManager.with(this@HomeDeliveryFragment).execute(GetPayResult.Param(taskDetail?.taskId
                ?: "", GetPayResultType.NoPolling.value), GetPayResult::class.java) { task ->
            dismissLoadingDialog()
            when (task.toExtStatus()) {
                is ApiResult.Success -> {
                    paySuccess = task.response?.data?.payResult == PayResult.Success.value
                    invokePayStateCallBack()
                }
                is ApiResult.Failure -> {
                }
            }
        }
    }

    /**
     * Only a transportAmountComputeComplete value of "1" makes the fee effective, which stops the
     * loop. Any other response leaves the fee not computed, and the next tick asks again.
     */
    private fun requestDeliveryCost() {
        if (costRequested || costEffective || isSignBackWaybill()) {
            return
        }
        costRequested = true
        MultiThreadManager.with(this@HomeDeliveryFragment).execute(GetDeliveryCostTask.Param(taskDetail?.taskId ?: ""), GetDeliveryCostTask::class.java) { task ->
            when (task.toExtStatus()) {
                is ApiResult.Success -> {
                    if (task.response?.data?.transportAmountComputeComplete == "1") {
                        // A missing amount becomes "" rather than "0", so the zero-fee case in
                        // updatePayPriceUi does not match.
                        totalMoney = task.response?.data?.waybillMoney ?: ""
                        setCostEffective(true)
                    }
                }
                is ApiResult.Failure -> {
                }
            }
            // Cleared after both outcomes so that the next tick can send a new request.
            costRequested = false
        }
    }

    /**
     * Confirm calls submitPayMethod first, which shows its own loading dialog, and then dismisses
     * this dialog.
     */
    private fun showPayMethodRemindDialog() {
        val remindDialog = DialogHelper.createBuilder(mActivity).apply {
            setMessage(getString(R.string.delivery_confirm_pay_method_remind))
            enableCenterContent()
            addButton(ButtonMessageWrapper(getString(R.string.cancel), ButtonStatus.Black) { dialog ->
                dialog.dismissAllowingStateLoss()
            })
            addButton(ButtonMessageWrapper(getString(R.string.confirm), ButtonStatus.Default) { dialog ->
                submitPayMethod()
                dialog.dismissAllowingStateLoss()
            })
        }.build()
        remindDialog.showDialog()
    }
}
