/*
 * Runs a three-step delivery flow (prepare, home delivery, signature) for one task whose id comes
 * from the fragment arguments. The task detail is fetched in the background, and 500 ms later the
 * prepare step is shown. All three child fragments sit in one container and showStep swaps between
 * them, relabels the two bottom buttons and highlights the matching tab. Photo paths reported by
 * the home fragment and the signature URL from the signature fragment are serialised together into
 * a DeliverTask request. An activity-scoped view model signal can jump straight to the signature
 * step.
 */
package com.evrario.extmse.driver.collectsendtask.delivery.detail

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.DeliverTask
import com.evrario.extmse.driver.collectsendtask.GetCollectTaskDetailTask
import com.evrario.extmse.driver.location.ReportLocationActivity
import com.evrario.extmse.driver.model.deliveryandcollect.CollectTaskDetailModel
import com.evrario.extmse.driver.model.deliveryandcollect.DeliveryExceptionModel
import com.evrario.extmse.driver.model.deliveryandcollect.DeliverySignInImgsModel
import com.evrario.extmse.driver.model.deliveryandcollect.ProductInfo.ProductCodeEnum
import com.evrario.extmse.driver.bear.BearPluginFragment
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import kotlinx.android.synthetic.main.fragment_delivery_detail.*
import app.toast.ToastFacade

/**
 * The parent is notified through resultCallback only after a successful sign-back delivery, with
 * the return task id.
 */
class DeliveryTaskDetailControlFragment : BaseFragment() {
    companion object {
        /**
         * The callback is stored on the instance, not in the arguments bundle, so a fragment
         * recreated by the system loses it and resultCallback stays null.
         */
        fun newInstance(
            taskId: String,
            callback: ((Boolean, String) -> Unit)?
        ) = DeliveryTaskDetailControlFragment().also {
            it.arguments = Bundle().also { bundle ->
                bundle.putString(TASK_ID_ARGS_KEY, taskId)
            }
            it.resultCallback = callback
        }

        private const val TASK_ID_ARGS_KEY = "arg_task_id_key"
    }

    /**
     * The child fragments are built when this fragment is constructed, so each instance owns its
     * own set; onViewCreated attaches them to the container.
     */
    private val prepareFragment = DeliveryPrepareFragment.newInstance()

    /**
     * Holds the latest photo list from the home step; it is replaced whole, never appended to,
     * each time the home fragment reports.
     */
    private val photoPaths: ArrayList<String> = arrayListOf()

    /**
     * Rebuilt by validateSignature just before each submit and holds at most one entry, the
     * uploaded signature URL.
     */
    private val signaturePaths: ArrayList<String> = arrayListOf()

    /**
     * The first lambda receives the full photo list and replaces photoPaths with it; the trailing
     * lambda lets the home fragment ask for the main button text to be refreshed.
     */
    private val homeFragment = HomeDeliveryFragment.newInstance({
        photoPaths.clear()
        photoPaths.addAll(it)
    }) {
        refreshDeliverButton()
    }

    private val signatureFragment = SignatureFragment.newInstance()

    /**
     * The only record of which step is on screen; each button handler branches on it, so it must
     * be set before every showStep call.
     */
    private var currentStep = Step.PREPARE

    /**
     * Stays null until the detail request succeeds with data; handlers that need it return early
     * or do nothing while it is null.
     */
    private var collectTask: CollectTaskDetailModel? = null

    private var resultCallback: ((Boolean, String) -> Unit)? = null

    // 共享viewModel
    private val viewModel by lazy { ViewModelProvider(requireActivity()).get(SignalViewModel::class.java) }

    /**
     * Declaration order matches the tab order: prepare, home, signature.
     */
    private enum class Step {
        PREPARE,
        HOME,
        SIGNATURE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_delivery_detail, container, false)
    }

    /**
     * The observer is registered in onCreate with the fragment as lifecycle owner, so it works
     * before the view exists and stops when the fragment is destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any value posted on the shared signal forces the signature step, whatever step is
        // current; the value itself is ignored.
        viewModel.signal.observe(this) {
            currentStep = Step.SIGNATURE

            showStep(currentStep)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Index 0 makes prepareFragment visible first, and the other two are added hidden, so
        // later showHideFragment calls only toggle visibility.
        loadMultipleRootFragment(
            R.id.containerFl,
            0,
            prepareFragment,
            homeFragment,
            signatureFragment
        )
        initView()
        loadTaskDetail()
    }

    /**
     * Wires the back icon, the tabs and the two bottom buttons. The signature tab has no listener;
     * that step is reached only through the main button or the shared signal.
     */
    private fun initView() {
        backIv.setOnClickListener {
            showLeaveDialog()
        }
        prepareDeliveryTv.setOnClickListener {
            currentStep = Step.PREPARE
            showStep(currentStep)
        }
        homeDeliveryTv.setOnClickListener {
            // The home tab cannot be reached directly from the prepare step; the main button must
            // be used first.
            if (currentStep != Step.PREPARE) {
                currentStep = Step.HOME
                showStep(currentStep)
            }
        }
        // The secondary button means different things per step: mark exception in prepare, plain
        // delivery without printing in signature for the four JingWen product codes. It does
        // nothing in the home step, where it is hidden.
        exceptionTv.setOnClickListener {
            when (currentStep) {
                Step.PREPARE -> {
                    StatLogger.logStat(context!!, "dlvtaskdtlpg.abnmbt click 待派件详情-标记异常按钮点击（包含签回单）")
                    val taskId = collectTask?.taskId
                    // The exception list opens only once the task detail has loaded with a
                    // non-empty id; the chosen exception is submitted from its callback.
                    if (!taskId.isNullOrEmpty()) {
                        val fragment = DeliveryExceptionListFragment.newInstance {
                            submitException(it)
                        }
                        start(fragment)
                    }
                }
                Step.SIGNATURE -> {
                    // A missing product code also ends the click here, so nothing is submitted.
                    val productCode = collectTask?.productInfo?.productCode ?: return@setOnClickListener
                    val isUnloadBtn =
                        (productCode != ProductCodeEnum.JingWenZhuanDi &&
                                productCode != ProductCodeEnum.JingWenTeKuai &&
                                productCode != ProductCodeEnum.JingWenDingHang &&
                                productCode != ProductCodeEnum.JingWenZhengChe)
                    // For non-JingWen products this button is hidden in this step, and the guard
                    // stops any click from submitting.
                    if (isUnloadBtn) return@setOnClickListener
                    StatLogger.logStat(context!!, "dlvtaskdtlpg.sign.dlvbt click 待派件详情页-妥投签名-妥投按钮点击（包含签回单）")
                    val canSend = validateSignature()
                    if (!canSend) return@setOnClickListener
                    // Tasks with a sign-back waybill first ask whether to deliver directly or sign
                    // back now.
                    if (collectTask?.isHasSignBackWaybill == true) {
                        showSignBackDialog()
                    } else {
                        submitSignature(false, false, false)
                    }
                }
                else -> {}
            }
        }
        deliveryTv.setOnClickListener {
            // Before the detail has loaded, the main button does nothing in every step.
            val model = collectTask ?: return@setOnClickListener
            when (currentStep) {
                Step.PREPARE -> {
                    currentStep = Step.HOME
                    showStep(currentStep)
                }
                Step.HOME -> {
                    // The home fragment validates its own input; on false the step stays at HOME
                    // and its own UI is left to report the problem.
                    val validated = homeFragment.onNextClick()
                    if (!validated) return@setOnClickListener
                    currentStep = Step.SIGNATURE
                    showStep(currentStep)
                }
                Step.SIGNATURE -> {
                    StatLogger.logStat(context!!, "dlvtaskdtlpg.sign.dlvbt click 待派件详情页-妥投签名-妥投按钮点击（包含签回单）")
                    val canSend = validateSignature()
                    if (!canSend) return@setOnClickListener
                    // Non-JingWen products follow the same submit path as the signature-step
                    // secondary button. JingWen products submit with printing enabled, and the
                    // report is skipped when the task is a sign-back waybill.
                    val productCode = model.productInfo?.productCode
                    if (productCode != ProductCodeEnum.JingWenZhuanDi &&
                        productCode != ProductCodeEnum.JingWenTeKuai &&
                        productCode != ProductCodeEnum.JingWenDingHang &&
                        productCode != ProductCodeEnum.JingWenZhengChe) {
                        if (collectTask?.isHasSignBackWaybill == true) {
                            showSignBackDialog()
                        } else {
                            submitSignature(false, false, false)
                        }
                    } else {
                        // Example: a JingWenTeKuai task with isSignBackWaybill true passes
                        // isBackDelivery true, so the success toast gets the extra line and
                        // openReport is not called.
                        submitSignature(false, collectTask?.isSignBackWaybill == true, true)
                    }
                }
            }
        }
        uploadPositionTv.setOnClickListener {
            // An absent waybill id is passed as an empty string.
            ReportLocationActivity.startWithPermission(context!!, collectTask?.waybillId ?: "")
        }
    }

    /**
     * The loading dialog is dismissed in the result callback on both outcomes.
     */
    private fun loadTaskDetail() {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(
            GetCollectTaskDetailTask.Param(getTaskId()),
            GetCollectTaskDetailTask::class.java
        ) {
            dismissLoadingDialog()
            when (it.toExtStatus()) {
                is ApiResult.Success -> {
                    // Success can still carry null data; then collectTask stays null and the
                    // delayed step refresh below is skipped.
                    collectTask = it.response?.data
                    // The 500 ms delay runs after the request returns, so it re-checks isAdded and
                    // view to avoid touching views once the fragment has left the screen.
                    containerFl.postDelayed({
                        if (collectTask != null && isAdded && view != null) {
                            currentStep = Step.PREPARE
                            showStep(currentStep)
                        }
                    }, 500)
                }
                is ApiResult.Failure -> {
                    // The server error message is preferred, with the generic network error string
                    // as fallback.
                    val message = it.response?.errmsg ?: getString(R.string.network_link_error)
                    ToastFacade.showInfo(message)
                }
            }
        }
    }

    private fun getTaskId(): String {
        // Returns an empty string when the argument is missing, and that empty id is still sent in
        // each request.
        return arguments?.getString(TASK_ID_ARGS_KEY) ?: ""
    }

    /**
     * Tab styling is applied first, then the child is swapped and the bottom buttons are
     * relabelled; the child gets the current collectTask every time, so it may receive null.
     */
    private fun showStep(step: Step) {
        menuTabShift(step)
        when (step) {
            Step.PREPARE -> {
                showHideFragment(prepareFragment)
                exceptionTv.visibility = View.VISIBLE
                // isUploadRecord is a string; only "1" shows the upload-position button.
                uploadPositionTv.visibility = if (collectTask?.isUploadRecord == "1") View.VISIBLE else View.GONE
                exceptionTv.text = getString(R.string.delivery_exception_btn)
                deliveryTv.text = getString(R.string.delivery_unload_btn)
                // Re-pushes the model on each visit to the prepare step, not just once.
                prepareFragment.updateModel(collectTask)
            }
            Step.HOME -> {
                showHideFragment(homeFragment)
                exceptionTv.visibility = View.GONE
                uploadPositionTv.visibility = View.GONE
                deliveryTv.text = getString(R.string.next_step)
                // In this step the main button text can later be overridden by
                // refreshDeliverButton.
                homeFragment.updateTaskDetail(collectTask)
            }
            Step.SIGNATURE -> {
                showHideFragment(signatureFragment)
                val productCode = collectTask?.productInfo?.productCode
                // JingWen products deliver with printing; plain delivery moves to the secondary button
                val isUnloadBtn =
                    (productCode != ProductCodeEnum.JingWenZhuanDi &&
                            productCode != ProductCodeEnum.JingWenTeKuai &&
                            productCode != ProductCodeEnum.JingWenDingHang &&
                            productCode != ProductCodeEnum.JingWenZhengChe)
                if (!isUnloadBtn) {
                    exceptionTv.visibility = View.VISIBLE
                    exceptionTv.text = getString(R.string.delivery_unload_btn)
                } else {
                    exceptionTv.visibility = View.GONE
                }
                // Example: a JingWenZhengChe task shows the secondary button as plain delivery and
                // the main button as deliver-and-print; any other product shows only the main
                // button as plain delivery.
                deliveryTv.text = if (isUnloadBtn) {
                    getString(R.string.delivery_unload_btn)
                } else {
                    getString(R.string.delivery_and_print)
                }
                uploadPositionTv.visibility = View.GONE
                // The signature fragment gets the model through a property assignment rather than
                // an update call.
                signatureFragment.taskDetailModel = collectTask
            }
        }
    }

    /**
     * The label comes from the home fragment, replacing the next-step text set by showStep.
     */
    private fun refreshDeliverButton() {
        val text = homeFragment.getNextTypeText()
        deliveryTv.text = text
    }

    /**
     * isSignBack only decides whether resultCallback fires, isBackDelivery suppresses the report
     * and adds a toast line, and isGenPrintData asks for the report; none of them enters the
     * request.
     */
    private fun submitSignature(
        isSignBack: Boolean,
        isBackDelivery: Boolean,
        isGenPrintData: Boolean
    ) {
        showLoadingDialog()
        // Signature and photo lists go into one JSON string as the second request field; the code
        // and last fields are empty here.
        val paramStr = DeliverySignInImgsModel(signaturePaths, photoPaths)
        MultiThreadManager.with(this).execute(
            DeliverTask.Param(getTaskId(), Gson().toJson(paramStr), "", ""),
            DeliverTask::class.java
        ) {
            dismissLoadingDialog()
            when (it.toExtStatus()) {
                is ApiResult.Success -> {
                    // isBackDelivery adds a second toast line.
                    val message = getString(R.string.delivery_success_message) + if (isBackDelivery) "\n签回单无法打印温度报告" else ""
                    ToastFacade.showInfo(message)
                    // The fragment is popped first, then the parent is notified and the report
                    // opened.
                    pop()
                    if (isSignBack) {
                        // A missing return task id is passed as an empty string with success true.
                        val collectTaskId = collectTask?.returnReceivedTaskId ?: ""
                        resultCallback?.invoke(true, collectTaskId)
                    }
                    // The report opens only when printing was requested and the task is not a
                    // sign-back delivery.
                    if (isGenPrintData && !isBackDelivery) {
                        openReport(collectTask?.taskId ?: "")
                    }
                }
                is ApiResult.Failure -> {
                    val message = it.response?.errmsg ?: getString(R.string.network_link_error)
                    ToastFacade.showInfo(message)
                }
            }
        }
    }

    private fun openReport(taskId: String) {
        // Opens the report page with the task id from the loaded detail, or an empty string if it
        // is absent.
        start(BearPluginFragment.newInstance("reportGeneration", taskId))
    }

    /**
     * Shares DeliverTask with submitSignature but sends an empty image JSON and the exception
     * code, which defaults to "0" when null.
     */
    private fun submitException(model: DeliveryExceptionModel) {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(
            DeliverTask.Param(getTaskId(), "", model.code ?: "0", ""),
            DeliverTask::class.java
        ) {
            dismissLoadingDialog()
            when (it.toExtStatus()) {
                is ApiResult.Success -> {
                    // On success the confirmation toast is shown and the fragment is popped;
                    // resultCallback is not called.
                    onExceptionMarked()
                    pop()
                }
                is ApiResult.Failure -> {
                    val errMsg = it.response?.errmsg ?: getString(R.string.network_link_error)
                    ToastFacade.showInfo(errMsg)
                }
            }
        }
    }

    private fun onExceptionMarked() {
        ToastFacade.showInfo(getString(R.string.delivery_exception_success))
        StatLogger.logStat(context!!, "abnmlitypg.confirm.suc show 派件异常标记页-标记异常成功toast")
    }

    /**
     * Cancel only closes the dialog; confirm closes it and pops this fragment, discarding the
     * entered data.
     */
    private fun showLeaveDialog() {
        DialogHelper.createBuilder(mActivity).apply {
            setMessage(getString(R.string.the_changes_will_not_be_saved_confirm_to_return))
            enableCenterContent()
            addButton(ButtonMessageWrapper(getString(R.string.app_business_cancel), ButtonStatus.Black) {
                it.dismissAllowingStateLoss()
            })
            addButton(ButtonMessageWrapper(getString(R.string.confirm), ButtonStatus.Default) {
                it.dismissAllowingStateLoss()
                pop()
            })
        }.build().showDialog()
    }

    /**
     * Both choices deliver without printing; only the sign-back choice triggers resultCallback
     * with the return task id.
     */
    private fun showSignBackDialog() {
        DialogHelper.createBuilder(mActivity).apply {
            setTitle(getString(R.string.delivery_sign_back_tips_title))
            setMessage(getString(R.string.delivery_sign_back_tips_message))
            enableCenterContent()
            addButton(ButtonMessageWrapper(getString(R.string.delivery_sign_back_direct_delivery), ButtonStatus.Black) {
                it.dismissAllowingStateLoss()
                submitSignature(false, false, false)
            })
            addButton(ButtonMessageWrapper(getString(R.string.delivery_sign_back_now_sign_back), ButtonStatus.Default) {
                it.dismissAllowingStateLoss()
                submitSignature(true, false, false)
            })
        }.build().showDialog()
    }

    /**
     * Returns false while the signature is still uploading or its upload failed. Otherwise
     * signaturePaths is rebuilt, and an empty or missing URL still returns true with an empty
     * list.
     */
    private fun validateSignature(): Boolean {
        if (signatureFragment.isSignUploading || signatureFragment.isSignFailed) {
            ToastFacade.showInfo(getString(R.string.pictures_have_not_been_uploaded))
            return false
        }
        signaturePaths.clear()
        val signPath = signatureFragment.signUrl
        if (!signPath.isNullOrEmpty()) {
            signaturePaths.add(signPath)
        }
        return true
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        StatLogger.logStat(context!!, "dlvtaskdtlpg show 待派件详情页曝光（包含签回单）")
    }

    /**
     * Returning true marks the back press as handled, so leaving always goes through the confirm
     * dialog.
     */
    override fun getOnBackPressSupport(): Boolean {
        showLeaveDialog()
        return true
    }

    /**
     * Exactly one tab is highlighted at a time, and the other two are reset.
     */
    private fun menuTabShift(step: Step) {
        when (step) {
            Step.PREPARE -> {
                showOrHideShift(prepareDeliveryTv, prepareDeliveryLineView)
                cancelShift(homeDeliveryTv, homeDeliveryLineView)
                cancelShift(deliverySignatureTv, deliverySignatureLineView)
            }
            Step.HOME -> {
                cancelShift(prepareDeliveryTv, prepareDeliveryLineView)
                showOrHideShift(homeDeliveryTv, homeDeliveryLineView)
                cancelShift(deliverySignatureTv, deliverySignatureLineView)
            }
            Step.SIGNATURE -> {
                cancelShift(prepareDeliveryTv, prepareDeliveryLineView)
                cancelShift(homeDeliveryTv, homeDeliveryLineView)
                showOrHideShift(deliverySignatureTv, deliverySignatureLineView)
            }
        }
    }

    /**
     * Resets a tab to normal weight and grey text and hides its underline.
     */
    private fun cancelShift(tv: TextView, view: View) {
        tv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        tv.setTextColor(getColor2(R.color.color_bbbbbb))
        view.visibility = View.GONE
    }

    /**
     * Highlights a tab with bold white text and a visible underline.
     */
    private fun showOrHideShift(tv: TextView, view: View) {
        tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        tv.setTextColor(getColor2(R.color.white))
        view.visibility = View.VISIBLE
    }
}
