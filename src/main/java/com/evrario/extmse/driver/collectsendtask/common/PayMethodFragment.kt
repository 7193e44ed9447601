/*
 * Shows a payment QR code for one task and waits for the payment, either by polling the server for
 * the result or by the courier confirming a cash payment. newInstance puts the task id, source
 * page, payment method and IS_COD_PAY flag into the arguments, and initView reads them before
 * loadPayCode picks one of two URL loaders. A usable URL is encoded into a bitmap and starts
 * polling under id 100011. Each poll tick calls getPayResult, and a success runs onPaySuccess,
 * which stops polling, invokes the callback with true and pops the fragment. The cash and non-cash
 * buttons pause polling while they work, and onDestroy stops it for good.
 */
package com.evrario.extmse.driver.collectsendtask.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.getDrawable2
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.GetPayPicUrl
import com.evrario.extmse.driver.collectsendtask.GetPayResult
import com.evrario.extmse.driver.collectsendtask.GetPayResultType
import com.evrario.extmse.driver.collectsendtask.PayResult
import com.evrario.extmse.driver.collectsendtask.RequestCashPay
import com.evrario.extmse.driver.collectsendtask.RequestCodPayUrlTask
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.scan.encode.QrConfig
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import com.solrodor.polling.PollingHelper
import com.solrodor.polling.PollingListener
import kotlinx.android.synthetic.main.fragment_pay_method.*
import app.base.BaseApplication
import app.toast.ToastFacade

class PayMethodFragment : BaseFragment() {

    /**
     * Every request method first copies this field into a local value and returns when it is null,
     * so nothing loads or polls without a task id.
     */
    private var taskId: String? = null
    /**
     * Set only by newInstance and kept on the instance rather than in the arguments Bundle. It
     * receives true after a payment success or a cash confirmation, and false when the user picks
     * "do not pay" in showBackTipsDialog.
     */
    private var callback: ((Boolean) -> Unit)? = null
    private var payMethod: String? = null
    /**
     * Only ever compared with 1, to choose which set of stat strings is logged; any other value,
     * including null, takes the first set.
     */
    private var fromPage: Int? = null

    //标记网络是否正在请求，避免重复请求
    private var isRequesting: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pay_method, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first so that taskId and payMethod are set before loadPayCode sends a
        // request; initAction only wires click listeners.
        initView()
        initAction()
    }

    //获取支付结果
    private fun getPayResult(type: GetPayResultType, onResult: ((Boolean) -> Unit)? = null) {
        // A local copy lets the mutable property be smart-cast to a non-null String after the
        // check.
        val taskId = taskId
        if (taskId.isNullOrEmpty()) return
        // While one request is outstanding, any further call returns without invoking onResult.
        // Overlapping 5-second polling ticks are dropped this way, and so is a non-cash button
        // press that lands mid-poll.
        if (isRequesting) return
        isRequesting = true
        MultiThreadManager.with(this).execute(GetPayResult.Param(taskId, type.value), GetPayResult::class.java) {
            // Cleared before branching, so both the success and the failure path allow the next
            // request.
            isRequesting = false
            when (it.toExtStatus()) {
                is ApiResult.Success -> {
                    // A missing response, data or payResult compares unequal, so it counts as not
                    // paid.
                    val isPaySuccess = it.response?.data?.payResult == PayResult.Success.value
                    // Polling passes no handler, so only a success acts and "not paid" waits for
                    // the next tick. The non-cash button passes a handler that decides both
                    // outcomes.
                    if (onResult == null) {
                        if (isPaySuccess) {
                            onPaySuccess()
                        }
                    } else {
                        onResult.invoke(isPaySuccess)
                    }
                }
                is ApiResult.Failure -> {
                    // On failure polling does nothing, while an explicit handler gets false, which
                    // makes the non-cash button show showBackTipsDialog.
                    onResult?.invoke(false)
                }
            }
        }
    }

    //服务端请求现金支付
    private fun requestCashPay(payResult: (Boolean) -> Unit) {
        val taskId = taskId
        if (taskId.isNullOrEmpty()) return
        // Dismissed in the callback before branching, so both outcomes close the loading dialog.
        showLoadingDialog()
        MultiThreadManager.with(this)
                .execute(RequestCashPay.Param(taskId), RequestCashPay::class.java) {
                    dismissLoadingDialog()
                    when (it.toExtStatus()) {
                        is ApiResult.Success -> {
                            // A success response whose data is false or missing shows a warning
                            // and leaves the dialog open, because payResult is only ever called
                            // with true.
                            val isSuccess = it.response?.data ?: false
                            if (isSuccess) {
                                payResult(true)
                            } else {
                                ToastFacade.showWarning(it.response?.errmsg ?: getString(R.string.network_link_error))
                            }
                        }
                        is ApiResult.Failure -> {
                            val errMsg = it.response?.errmsg ?: getString(R.string.network_link_error)
                            ToastFacade.showWarning(errMsg)
                        }
                    }
                }
    }

    /**
     * Read from the arguments on every access; a missing Bundle or key gives false, which selects
     * loadPayPicUrl.
     */
    private val isCodPay: Boolean
        get() = arguments?.getBoolean("IS_COD_PAY") ?: false

    private fun initView() {
        taskId = arguments?.getString("TASK_ID")
        fromPage = arguments?.getInt("FROM_PAGE")
        payMethod = arguments?.getString("PAY_METHOD")
        loadPayCode()
    }

    private fun initAction() {
        cashPayTv.setOnClickListener {
            if (fromPage != 1) {
                StatLogger.logStat(context!!,
                    "dlvtaskdtlpg.cashbt click 待派件收款详情页，现金支付按钮点击")
                StatLogger.logStat(context!!,
                        "dlvtaskdtlpg.cashbt.dbckmd show 待派件收款详情页，现金支付二次确认弹窗曝光")
            } else {
                StatLogger.logStat(context!!,
                    "ctpaydetailpg.cashbt click 待收件收款详情页，现金支付按钮点击")
                StatLogger.logStat(context!!,
                    "ctpaydetailpg.cashbt.dbckmd show 待收件收款详情页，现金支付二次确认弹窗曝光")
            }
            // Polling stays stopped while the confirmation dialog is open. Only the cancel button
            // restarts it, so after a failed cash request the dialog stays up with polling paused.
            stopPolling()
            val dialog = DialogHelper.createBuilder(mActivity)
            dialog.setTitle(getString(R.string.delivery_sign_back_tips_title))
            dialog.setMessage(getString(R.string.cash_pay_message))
            dialog.enableCenterContent()
            dialog.addButton(ButtonMessageWrapper(getString(R.string.app_business_cancel), ButtonStatus.Black) {
                this@PayMethodFragment.startPolling()
                it.dismissAllowingStateLoss()
            })
            dialog.addButton(ButtonMessageWrapper(getString(R.string.have_pay), ButtonStatus.Default) {
                // `it` is the dialog passed by the button wrapper. On success, polling stops
                // before the callback and pop, so no tick runs against a popped fragment.
                requestCashPay { isSuccess ->
                    if (isSuccess) {
                        this@PayMethodFragment.stopPolling()
                        it.dismissAllowingStateLoss()
                        callback?.invoke(true)
                        pop()
                        ToastFacade.showError(getString(R.string.complete_charging))
                    }
                }
            })
            dialog.build().showDialog()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        nonCashResultTv.setOnClickListener {
            if (fromPage != 1) {
                StatLogger.logStat(context!!,
                    "dlvtaskdtlpg.nocashbt click 待派件付款详情页，非现金支付结果按钮点击")
            } else {
                StatLogger.logStat(context!!,
                    "ctpaydetailpg.nocashbt click 待收件付款详情页，非现金支付结果按钮点击")
            }
            stopPolling()
            // One NoPolling check: paid leads to onPaySuccess, while not paid or a failed request
            // opens showBackTipsDialog.
            getPayResult(GetPayResultType.NoPolling) {
                if (it) {
                    onPaySuccess()
                } else {
                    showBackTipsDialog()
                }
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        bigQrCodeLl.setOnClickListener {
            // Hides the enlarged code overlay that a tap on payCodeIv opens after a successful
            // load.
            bigQrCodeLl.visibility = View.GONE
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        receivePaymentExceptionLl.setOnClickListener {
            // Polling is stopped before reloading; a successful load starts it again and a failed
            // one leaves it stopped.
            stopPolling()
            loadPayCode()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    private fun startPolling() {
        // Both this and stopPolling use the same id 100011. The first tick fires after 0 ms and
        // then every 5000 ms, so an unpaid code is checked about twelve times a minute.
        PollingHelper.startPollingWithDelay(100011, "PayResultAction", object : PollingListener {
            override fun onPolling(code: Int, msg: String) {
                getPayResult(GetPayResultType.Polling)
            }
        }, 0L, 5000L)
    }

    private fun stopPolling() {
        PollingHelper.stopPolling(100011)
    }

    /**
     * Reached only when the non-cash check reports not paid or fails. "Do not pay" ends the flow
     * with false, and "keep waiting" resumes polling.
     */
    private fun showBackTipsDialog() {
        val dialog = DialogHelper.createBuilder(mActivity)
        dialog.setTitle(getString(R.string.delivery_sign_back_tips_title))
        dialog.setMessage(getString(R.string.check_pay_result_message))
        dialog.enableCenterContent()
        dialog.addButton(ButtonMessageWrapper(getString(R.string.do_not_pay), ButtonStatus.Black) {
            it.dismissAllowingStateLoss()
            callback?.invoke(false)
            pop()
        })
        dialog.addButton(ButtonMessageWrapper(getString(R.string.keep_waiting), ButtonStatus.Default) {
            this@PayMethodFragment.startPolling()
            it.dismissAllowingStateLoss()
        })
        dialog.build().showDialog()
        if (fromPage != 1) {
            StatLogger.logStat(context!!,
                "dlvtaskdtlpg.nocashbt.failmd show 待派件付款详情页，非现金支付失败弹窗曝光")
        } else {
            StatLogger.logStat(context!!,
                "ctpaydetailpg.nocashbt.failmd show 待收件付款详情页，非现金支付失败弹窗曝光")
        }
    }

    /**
     * Called from polling or from the non-cash check. Stopping polling first keeps a later tick
     * from calling the callback a second time after pop.
     */
    private fun onPaySuccess() {
        stopPolling()
        callback?.invoke(true)
        pop()
        ToastFacade.showError(getString(R.string.complete_charging))
        if (fromPage != 1) {
            StatLogger.logStat(context!!,
                "dlvtaskdtlpg.sucst show 待派件收款详情页，收款成功toast曝光")
        } else {
            StatLogger.logStat(context!!,
                "ctpaydetailpg.sucst show 待收件收款详情页，收款成功toast曝光")
        }
    }

    /**
     * Loader for the non-IS_COD_PAY path; loadCodPayUrl mirrors it with a different request and
     * fee label.
     */
    private fun loadPayPicUrl() {
        val taskId = taskId
        if (taskId.isNullOrEmpty()) return
        MultiThreadManager.with(this)
                .execute(GetPayPicUrl.Param(taskId), GetPayPicUrl::class.java) {
                    when (it.toExtStatus()) {
                        is ApiResult.Success -> {
                            val data = it.response?.data
                            // A success without a URL is handled like a failure: polling stops,
                            // the failed image shows, and payCodeIv becomes a retry button.
                            if (data?.url.isNullOrEmpty()) {
                                stopPolling()
                                // The retry listener starts a reload and then replaces itself with
                                // a tracking-only listener, so further taps start no extra loads
                                // until the response installs a new listener.
                                payCodeIv.setOnClickListener {
                                    loadPayPicUrl()
                                    payCodeIv.setOnClickListener { view -> UatuViewTrackingManager.trackViewOnClick(view) }
                                    UatuViewTrackingManager.trackViewOnClick(it)
                                }
                                payCodeIv.setImageDrawable(getDrawable2(R.drawable.image_pay_failed))
                            } else {
                                // The URL is encoded once and the same bitmap fills both the small
                                // and the enlarged image.
                                val qrCodeBitmap = QrConfig.Builder(context)
                                        .apply { setContent(data?.url ?: "") }
                                        .build()
                                        .encode()
                                // Polling starts only once a code is on screen, so no result is
                                // asked for before the customer can scan.
                                startPolling()
                                bigQrCodeIv.setImageBitmap(qrCodeBitmap)
                                payCodeIv.setImageBitmap(qrCodeBitmap)
                                payCodeIv.setOnClickListener {
                                    bigQrCodeLl.visibility = View.VISIBLE
                                    UatuViewTrackingManager.trackViewOnClick(it)
                                }
                            }
                            // Runs whether or not a URL came back. For example, payMethod "6" with
                            // money 12.5 shows the first prefix, then 12.5, then the rmb string;
                            // any other payMethod gets the second prefix.
                            methodAndFeeTv.text = "${if (payMethod == "6") "到付运费：" else "寄付运费："}${data?.money}${getString(R.string.rmb)}"
                        }
                        is ApiResult.Failure -> {
                            stopPolling()
                            payCodeIv.setOnClickListener {
                                loadPayPicUrl()
                                payCodeIv.setOnClickListener { view -> UatuViewTrackingManager.trackViewOnClick(view) }
                                UatuViewTrackingManager.trackViewOnClick(it)
                            }
                            payCodeIv.setImageDrawable(getDrawable2(R.drawable.image_pay_failed))
                            val errMsg = it.response?.errmsg ?: getString(R.string.network_link_error)
                            ToastFacade.showWarning(errMsg)
                        }
                    }
                }
    }

    private fun loadPayCode() {
        // IS_COD_PAY true sends the request through RequestCodPayUrlTask instead of GetPayPicUrl;
        // both install the same image and retry behaviour.
        if (!isCodPay) {
            loadPayPicUrl()
        } else {
            loadCodPayUrl()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Ends the shared polling id before the fragment goes away, so no tick calls getPayResult
        // afterwards.
        stopPolling()
        super.onDestroy()
    }

    fun loadCodPayUrl() {
        val taskId = taskId
        if (taskId == null) return
        // Same flow as loadPayPicUrl: a URL starts polling and shows the code, while an empty URL
        // or a failure shows the failed image with a one-shot retry.
        MultiThreadManager.with(this).execute(RequestCodPayUrlTask.Param(taskId), RequestCodPayUrlTask::class.java) {
            when (it.toExtStatus()) {
                is ApiResult.Success -> {
                    val model = it.response?.data
                    if (model?.url.isNullOrEmpty()) {
                        stopPolling()
                        payCodeIv.setOnClickListener {
                            loadCodPayUrl()
                            payCodeIv.setOnClickListener { view -> UatuViewTrackingManager.trackViewOnClick(view) }
                            UatuViewTrackingManager.trackViewOnClick(it)
                        }
                        payCodeIv.setImageDrawable(getDrawable2(R.drawable.image_pay_failed))
                    } else {
                        val qrCodeBitmap = QrConfig.Builder(context)
                                .apply { setContent(model?.url ?: "") }
                                .build()
                                .encode()
                        startPolling()
                        bigQrCodeIv.setImageBitmap(qrCodeBitmap)
                        payCodeIv.setImageBitmap(qrCodeBitmap)
                        payCodeIv.setOnClickListener {
                            bigQrCodeLl.visibility = View.VISIBLE
                            UatuViewTrackingManager.trackViewOnClick(it)
                        }
                    }
                    // The label does not depend on payMethod; it shows a fixed prefix followed by
                    // the returned money.
                    methodAndFeeTv.text = "代收货款金额：${model?.money}元"
                }
                is ApiResult.Failure -> {
                    stopPolling()
                    payCodeIv.setOnClickListener {
                        loadCodPayUrl()
                        payCodeIv.setOnClickListener { view -> UatuViewTrackingManager.trackViewOnClick(view) }
                        UatuViewTrackingManager.trackViewOnClick(it)
                    }
                    payCodeIv.setImageDrawable(getDrawable2(R.drawable.image_pay_failed))
                    val errMsg = it.response?.errmsg ?: getString(R.string.network_link_error)
                    ToastFacade.showWarning(errMsg)
                }
            }
        }
    }

    companion object PaymentTaskFactory {
        /**
         * Writes the four argument keys that initView and isCodPay read back; isCodPay defaults to
         * false, which selects loadPayPicUrl.
         */
        fun newInstance(taskId: String,
                        payResult: (Boolean) -> Unit,
                        fromPage: Int,
                        payMethod: String,
                        isCodPay: Boolean = false): PayMethodFragment {
            val fragment = PayMethodFragment()
            fragment.arguments = Bundle().apply {
                putString("TASK_ID", taskId)
                putInt("FROM_PAGE", fromPage)
                putString("PAY_METHOD", payMethod)
                putBoolean("IS_COD_PAY", isCodPay)
            }
            // The callback is stored on this instance only, alongside the arguments Bundle rather
            // than inside it.
            fragment.callback = payResult
            return fragment
        }
    }
}
