/*
 * Builds a packing screen where the user fills one or more cards, each with a waybill number, a
 * set of temperature gauge codes and a temperature box code, then slides a button to submit them
 * all. All card data lives in the nested StateViewModel's taskData list. Every edit changes a card
 * in that list in place and then assigns the same list back to taskData, which makes the observer
 * in initBindState rebuild every card view and decide again whether the submit slider is enabled.
 * Typed waybill and box codes pass through a main-looper Handler that delays their server checks,
 * while most scanned codes are checked at once.
 */
package com.evrario.extmse.driver.collectsendtask.pack.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.pack.task.CheckWaybillNoTask
import com.evrario.extmse.driver.collectsendtask.pack.task.MaterialCodeCheckModel
import com.evrario.extmse.driver.collectsendtask.pack.task.MaterialCodeCheckTask
import com.evrario.extmse.driver.collectsendtask.pack.task.PackCreateTask
import com.evrario.extmse.driver.collectsendtask.pack.task.TemperatureGaugeModel
import com.evrario.extmse.driver.collectsendtask.pack.task.TemperatureGaugeTask
import com.evrario.extmse.driver.collectsendtask.pack.ui.PackageCardView.PackageCardViewModel
import com.evrario.extmse.driver.collectsendtask.scan.ScanActivityFragment
import com.evrario.extmse.driver.home.view.HorizontalDragSlideRightOperateContainer
import com.evrario.extmse.driver.home.view.ScrollButtonView
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.PackageReqTaskModel
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.lib.multithreading.MultiThreadManager
import app.base.BaseApplication
import app.toast.ToastFacade
import app.resources.ResourceUtils

/**
 * Hosts the card list, wires each card's callbacks to the view model, and opens scan and record
 * screens with start().
 */
class PackageFragment : BaseTitleFragment() {
    companion object {
        fun newInstance(): PackageFragment {
            return PackageFragment()
        }

        /**
         * Delay in milliseconds before a typed waybill or box code is checked. A new input of the
         * same kind inside this window replaces the pending check.
         */
        private const val INTERVAL = 3000L
        /**
         * Used only as Message.what to tell waybill checks apart from box checks. It must differ
         * from SEARCH_BOX_CODE, because removeMessages and hasMessages match on this value.
         */
        private const val SEARCH_WAYBILL_CODE = 200826//搜索接口
        private const val SEARCH_BOX_CODE = 200823//搜索接口
    }


    /**
     * Scoped to this fragment through ViewModelProvider(this), so taskData and the loading flag
     * outlive a rebuilt view. The lazy getter creates the view model on first use.
     */
    private val state by lazy {
        ViewModelProvider(this).get(StateViewModel::class.java)
    }

    /**
     * Pending delayed checks are dropped here so none of them touches state after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }

    //输入停顿后再校验运单号和温控箱编码
    private val mHandler = Handler(Looper.getMainLooper(), Handler.Callback {
        // Waybill flow: an empty or repeated number clears the card's waybill and gauges.
        // Otherwise the number is checked on the server; on success it is stored and the card's
        // gauges are loaded, and on failure the card is cleared.
        if (it.what == SEARCH_WAYBILL_CODE) {
            // The Triple is built in onWaybillInput and onScanSuccess as (card id, first non-empty
            // waybillId of any card or "", new input).
            val value = it.obj as? Triple<*, *, *>
            val id = value?.first as? Int
            val oldWaybillNo = value?.second as? String ?: ""
            val waybillNo = value?.third as? String ?: ""
            // The duplicate check scans every card except the one with this id, so entering
            // the number this card already holds does not count as repeated.
            val repeatedWaybillNo =
                waybillNo.isNotEmpty() && (state.taskData.value?.any { card -> card.id != id && card.waybillId == waybillNo }
                    ?: false)
            // isNullOrEmpty on a non-null String acts as isEmpty here.
            if (waybillNo.isNullOrEmpty() || repeatedWaybillNo) {
                state.taskData.value?.find { card -> card.id == id }?.waybillId = ""
                state.taskData.value?.find { card -> card.id == id }?.temperatureGauge?.clear()
                // Assigning the same list again is what notifies observers, because changing a
                // card's fields does not trigger LiveData by itself.
                state.taskData.value = state.taskData.value
                if (repeatedWaybillNo) ToastFacade.showWarning("该运单号已添加")
                return@Callback false
            }
            state.requestWaybillNo(
                oldWaybillNo,
                waybillNo
            ) { isSuc ->
                if (isSuc) {
                    // The number is stored only after the server accepts it, so a card never holds
                    // an unchecked waybill from this path.
                    state.taskData.value?.find { card -> card.id == id }?.waybillId = waybillNo
                    state.taskData.value = state.taskData.value//加载之前更新
                    // Success replaces the card's gauge list with the server list instead of
                    // appending to it. Failure empties the list, so any gauges entered earlier are
                    // lost either way.
                    state.requestTemperatureGaugeData(waybillNo) { isSuc, list ->
                        if (isSuc) {
                            state.taskData.value?.find { card -> card.id == id }?.temperatureGauge?.clear()
                            state.taskData.value?.find { card -> card.id == id }?.temperatureGauge?.addAll(list ?: emptyList())
                        } else {
                            state.taskData.value?.find { card -> card.id == id }?.temperatureGauge?.clear()
                        }
                        state.taskData.value = state.taskData.value
                    }
                } else {
                    state.taskData.value?.find { card -> card.id == id }?.waybillId = ""
                    state.taskData.value?.find { card -> card.id == id }?.temperatureGauge?.clear()
                    state.taskData.value = state.taskData.value
                }
            }
        }
        // Box flow: an empty code clears the box and its return flag. Otherwise the code is
        // checked through requestMaterialCodeCheckTask, which is the same check used for gauge
        // codes, and the card keeps the code only if the check succeeds.
        if (it.what == SEARCH_BOX_CODE) {
            val pair = it?.obj as? Pair<*, *>
            val id = pair?.first as? Int
            val boxCode = pair?.second as? String
            // boxCode ?: "" already turns a missing code into an empty string, so a null and an
            // empty code take the same clearing branch.
            val isEmpty = (boxCode ?: "").isNullOrEmpty()
            if (isEmpty) {
                state.taskData.value?.find { card -> card.id == id }?.temperatureBox = ""
                state.taskData.value?.find { card -> card.id == id }?.temperatureBoxIsReturn = ""
                state.taskData.value = state.taskData.value
                return@Callback false
            }
            state.requestMaterialCodeCheckTask(boxCode ?: "") { isSuc, isReturn ->
                if (isSuc) {
                    state.taskData.value?.find { card -> card.id == id }?.temperatureBox = boxCode ?: ""
                    // The return flag comes from the check response's isReturnBox. A null value is
                    // stored as "", the same as an unknown or cleared box.
                    state.taskData.value?.find { card -> card.id == id }?.temperatureBoxIsReturn = isReturn ?: ""
                } else {
                    state.taskData.value?.find { card -> card.id == id }?.temperatureBox = ""
                    state.taskData.value?.find { card -> card.id == id }?.temperatureBoxIsReturn = ""
                }
                state.taskData.value = state.taskData.value
            }
        }
        // Returning false lets the message fall through to Handler.handleMessage, which is not
        // overridden here, so it has no further effect.
        false
    })

    /**
     * Holds the card list and the loading flag. It starts with a single blank card built by the
     * no-argument PackageCardViewModel constructor.
     */
    class StateViewModel : ViewModel() {
        val taskData: MutableLiveData<ArrayList<PackageCardViewModel>> =
            MutableLiveData(arrayListOf<PackageCardViewModel>().apply {
                PackageCardViewModel().apply {
                    add(this)
                }
            })
        // A single boolean shared by all four requests, not a counter. If two requests overlap,
        // the first one to finish clears it while the other is still running.
        val isShowLoading =
            MutableLiveData(false)

        /**
         * 打包任务提交接口
         */
        fun packCommit() {
            // Each card becomes one PackageReqTaskModel, with its gauges joined by commas; for
            // example, ["T1","T2"] is sent as "T1,T2".
            isShowLoading.value = true
            MultiThreadManager.with(BaseApplication.contextProvider())
                .execute(
                    PackCreateTask.Param(
                        taskData.value?.map{
                            PackageReqTaskModel(
                                sf_waybill_id = it.waybillId,
                                temperature_gauge = it.temperatureGauge.joinToString(","),
                                temperature_box = it.temperatureBox,
                                is_return_box = it.temperatureBoxIsReturn
                            )
                        }
                    ),

                    PackCreateTask::class.java
                ) execute@{ task ->
                    isShowLoading.value = false
                    // Success alone is not enough: the list is reset only when the response's data
                    // is exactly true. A success with false or null data returns silently and
                    // keeps the cards.
                    when (task.toExtStatus()) {
                        is ApiResult.Success -> {
                            val response =
                                task.response as MotherResultModel<Boolean>?
                            if (response?.data != true) return@execute
                            // Replacing the list, instead of clearing it, gives the observer a new
                            // single blank card to render.
                            taskData.value = arrayListOf(PackageCardViewModel()) //恢复初始化
                            ToastFacade.showSuccess("打包成功")
                        }
                        is ApiResult.Failure -> {
                            // Failures show the server's errmsg, or the generic network error text
                            // when the response or its message is missing.
                            val response =
                                task.response as MotherResultModel<Boolean>?
                            val errMsg =
                                response?.errmsg
                                    ?: ResourceUtils.getString(R.string.network_link_error)
                            ToastFacade.showWarning(errMsg)
                        }
                    }
                }
        }

        // Checks a material code, either a box or a gauge, and reports success with the server's
        // isReturnBox value. On failure it shows a warning and calls back with (false, null).
        fun requestMaterialCodeCheckTask(
            code: String,
            callback: (isSuc: Boolean, isReturn: String?) -> Unit
        ) {
            isShowLoading.value = true
            MultiThreadManager.with(BaseApplication.contextProvider()).execute(
                MaterialCodeCheckTask.Param(code),
                MaterialCodeCheckTask::class.java
            ) { task ->
                isShowLoading.value = false
                when (task.toExtStatus()) {
                    is ApiResult.Success -> {
                        val response =
                            task.response as MotherResultModel<MaterialCodeCheckModel>?
                        callback(true, response?.data?.isReturnBox)
                    }
                    is ApiResult.Failure -> {
                        val response =
                            task.response as MotherResultModel<MaterialCodeCheckModel>?
                        val errMsg =
                            response?.errmsg
                                ?: ResourceUtils.getString(R.string.network_link_error)
                        ToastFacade.showWarning(errMsg)
                        callback(false, null)
                    }
                }
            }
        }

        // Loads the gauges tied to a waybill. A success whose data or list is null is reported as
        // an empty list, so callers receive null only on failure.
        fun requestTemperatureGaugeData(
            waybillNo: String,
            callback: (isSuc: Boolean, list: List<String>?) -> Unit
        ) {
            isShowLoading.value = true
            MultiThreadManager.with(
                BaseApplication.contextProvider()
            ).execute(
                TemperatureGaugeTask.Param(waybillNo),
                TemperatureGaugeTask::class.java
            ) { task ->
                isShowLoading.value = false
                when (task.toExtStatus()) {
                    is ApiResult.Success -> {
                        val response =
                            task.response as MotherResultModel<TemperatureGaugeModel>?
                        callback(
                            true,
                            response?.data?.temperatureGaugeList ?: arrayListOf()
                        )
                    }
                    is ApiResult.Failure -> {
                        val response =
                            task.response as MotherResultModel<TemperatureGaugeModel>?
                        val errMsg =
                            response?.errmsg
                                ?: ResourceUtils.getString(R.string.network_link_error)
                        ToastFacade.showWarning(errMsg)
                        callback(false, null)
                    }
                }
            }
        }

        // Checks a waybill number against the previous one passed as oldNo. Success ignores the
        // response body and reports only true.
        fun requestWaybillNo(
            oldNo: String,
            waybillNo: String,
            callback: (isSuc: Boolean) -> Unit
        ) {
            isShowLoading.value = true
            MultiThreadManager.with(
                BaseApplication.contextProvider()
            ).execute(
                CheckWaybillNoTask.Param(oldNo, waybillNo),
                CheckWaybillNoTask::class.java
            ) { task ->
                isShowLoading.value = false
                when (task.toExtStatus()) {
                    is ApiResult.Success -> {
                        callback(true)
                    }
                    is ApiResult.Failure -> {
                        val response =
                            task.response as MotherResultModel<Any>?
                        val errMsg =
                            response?.errmsg
                                ?: ResourceUtils.getString(R.string.network_link_error)
                        ToastFacade.showWarning(errMsg)
                        callback(false)
                    }
                }
            }
        }
    }

    /**
     * The slider's toggle starts the submit. The add text view appends a blank card whose id is
     * one above the largest current id.
     */
    private fun initAction() {
        requireView().findViewById<ScrollButtonView>(ViewIds.packScrollBtn)?.onScrollBtnToggle = {
            state.packCommit()
        }
        requireView().findViewById<TextView>(ViewIds.addNewTv)?.setOnClickListener {
            state.taskData.value?.apply {
                // maxOf throws on an empty list, which is why size 0 is handled separately. With
                // ids 0 and 2 the new card gets 3; after every card is deleted, the next card gets
                // 0.
                when (size) {
                    0 -> PackageCardViewModel(0).apply {
                        add(this)
                    }
                    else -> PackageCardViewModel(maxOf { it.id } + 1).apply {
                        add(this)
                    }
                }
            }
            // The add text view only adds to the list in place, so the list is assigned back to
            // make the observer render the new card.
            state.taskData.value = state.taskData.value//通知更新
        }
    }

    /**
     * Maps the loading flag to the dialog and, on each taskData change, enables the slider and
     * rebuilds all card views from the current list.
     */
    private fun initBindState() {
        state.isShowLoading.observe(viewLifecycleOwner, Observer {
            if (it == true) showLoadingDialog() else dismissLoadingDialog()
        })
        state.taskData.observe(viewLifecycleOwner, Observer {
            //判断能否显示底部
            if (it.all { pack -> pack.waybillId.isNotEmpty() && pack.temperatureGauge.size>0 && pack.temperatureBox.isNotEmpty() }) {
                requireView().findViewById<ScrollButtonView>(ViewIds.packScrollBtn)
                    ?.setBtnBackGroud(R.drawable.bg_slider_confirm_arrive)
                requireView().findViewById<ScrollButtonView>(ViewIds.packScrollBtn)
                    ?.also { btnView ->
                        btnView.findViewById<HorizontalDragSlideRightOperateContainer>(ViewIds.dragSlideBtn)
                            ?.slidable = true
                    }
            } else {
                requireView().findViewById<ScrollButtonView>(ViewIds.packScrollBtn)
                    ?.setBtnBackGroud(R.drawable.bg_slider_grey)
                requireView().findViewById<ScrollButtonView>(ViewIds.packScrollBtn)
                    ?.also { btnView ->
                        btnView.findViewById<HorizontalDragSlideRightOperateContainer>(ViewIds.dragSlideBtn)
                            ?.slidable = false
                    }
            }
            // All card views are discarded and recreated on each change, so any state that only a
            // view holds is lost. Anything that must persist has to be written into the card
            // models.
            requireView().findViewById<LinearLayout>(ViewIds.taskLl).removeAllViews()
            // Each card view receives callbacks keyed by card id. The callbacks look the card up
            // again in the current list instead of keeping a reference to it.
            it.forEach { task ->
                context?.let { ctx ->
                    requireView().findViewById<LinearLayout>(ViewIds.taskLl)
                        .addView(
                            PackageCardView(ctx).also { view ->
                                view.update(
                                    task,
                                    onWaybillInput = { cardId, input ->
                                        if (mHandler.hasMessages(SEARCH_WAYBILL_CODE))
                                            mHandler.removeMessages(
                                                SEARCH_WAYBILL_CODE
                                            )
                                        mHandler.obtainMessage().apply {
                                            what =
                                                SEARCH_WAYBILL_CODE
                                            // oldNo is the first non-empty waybill among all
                                            // cards, not necessarily this card's own number.
                                            obj = Triple(
                                                cardId,
                                                state.taskData.value?.find { it.waybillId.isNotEmpty() }?.waybillId
                                                    ?: "", input
                                            )
                                            // Typing "A" then "AB" one second apart leaves one
                                            // message, which is handled three seconds after "AB"
                                            // with "AB". The debounce is per message type, so
                                            // typing in another card's waybill field within that
                                            // window replaces this card's pending check.
                                            mHandler.sendMessageDelayed(
                                                this,
                                                INTERVAL
                                            )
                                        }
                                    },
                                    onBoxCodeInput = { cardId, input ->
                                        if (mHandler.hasMessages(SEARCH_BOX_CODE))
                                            mHandler.removeMessages(
                                                SEARCH_BOX_CODE
                                            )
                                        mHandler.obtainMessage().apply {
                                            what =
                                                SEARCH_BOX_CODE
                                            obj = Pair<Int, String>(
                                                cardId,
                                                input
                                            )
                                            // Box codes use the same pattern: only the last box
                                            // input across all cards within INTERVAL is checked.
                                            mHandler.sendMessageDelayed(
                                                this,
                                                INTERVAL
                                            )
                                        }
                                    },
                                    onGaugeInput = { cardId, input ->
                                        val value = input.trim().takeIf { it.isNotEmpty() } ?: return@update
                                        val isRepeat = state.taskData.value?.find { card -> card.id == cardId }?.temperatureGauge?.contains(value) ?: false

                                        if (isRepeat) {
                                            ToastFacade.showWarning("重复添加")
                                            // The list is assigned back even though nothing
                                            // changed, so the cards are rebuilt from state on a
                                            // repeat.
                                            state.taskData.value = state.taskData.value
                                        } else state.requestMaterialCodeCheckTask(value) { isSuc, _ ->
                                            if (isSuc) state.taskData.value?.find { card -> card.id == cardId }?.temperatureGauge?.add(value)
                                            // The list is assigned back after the check whether it
                                            // succeeded or failed; only success adds the code.
                                            state.taskData.value = state.taskData.value
                                        }
                                    },
                                    onDeleteGauge = { cardId, targetCode ->
                                        state.taskData.value?.find { card -> card.id == cardId }?.temperatureGauge?.remove(targetCode)
                                        state.taskData.value = state.taskData.value
                                    },
                                    openWaybillScan = { cardId ->
                                        start(
                                            ScanActivityFragment.newInstance(
                                                "扫描运单号",
                                                "请扫描运单号",
                                                onScanSuccess = { code ->
                                                    if (mHandler.hasMessages(SEARCH_WAYBILL_CODE))
                                                        mHandler.removeMessages(
                                                            SEARCH_WAYBILL_CODE
                                                        )
                                                    mHandler.obtainMessage().apply {
                                                        what =
                                                            SEARCH_WAYBILL_CODE
                                                        obj = Triple(
                                                            cardId,
                                                            state.taskData.value?.find { it.waybillId.isNotEmpty() }?.waybillId
                                                                ?: "", code
                                                        )
                                                        // A scanned waybill skips the 3-second wait with a
                                                        // zero delay, but it still replaces any pending
                                                        // typed waybill check and runs through the same
                                                        // handler flow.
                                                        mHandler.sendMessageDelayed(
                                                            this,
                                                            0
                                                        )
                                                    }
                                                })
                                        )
                                    },
                                    openBoxScan = {
                                        start(
                                            ScanActivityFragment.newInstance(
                                                "扫描温控箱编码",
                                                "扫描温控箱编码",
                                                onScanSuccess = { code ->
                                                    state.requestMaterialCodeCheckTask(code) { isSuc, isReturn ->
                                                        if (isSuc) {
                                                            // Here `it` is the card id passed to openBoxScan,
                                                            // because the inner lambdas name their own
                                                            // parameters. A scanned box code is checked
                                                            // directly, without going through the handler.
                                                            state.taskData.value?.find { card -> card.id == it }?.temperatureBox = code
                                                            state.taskData.value?.find { card -> card.id == it }?.temperatureBoxIsReturn =
                                                                isReturn ?: ""
                                                        } else {
                                                            state.taskData.value?.find { card -> card.id == it }?.temperatureBox = ""
                                                            state.taskData.value?.find { card -> card.id == it }?.temperatureBoxIsReturn =
                                                                ""
                                                        }
                                                        state.taskData.value =
                                                            state.taskData.value
                                                    }
                                                })
                                        )
                                    },
                                    openGaugeScan = {
                                        start(
                                            ScanActivityFragment.newInstance(
                                                "请扫描温度计编码",
                                                "请扫描温度计编码",
                                                onScanSuccess = { code ->
                                                    val isRepeat = code.isNotEmpty() && (state.taskData.value?.find { card -> card.id == it }?.temperatureGauge?.contains(code)
                                                        ?: false)
                                                    if (isRepeat) ToastFacade.showWarning("重复添加")
                                                    else if (code.isNotEmpty()) state.requestMaterialCodeCheckTask(
                                                        code
                                                    ) { isSuc, _ ->
                                                        if (isSuc) state.taskData.value?.find { card -> card.id == it }
                                                            ?.temperatureGauge?.add(
                                                                code
                                                            )
                                                        state.taskData.value =
                                                            state.taskData.value
                                                    }
                                                }
                                            )
                                        )
                                    },
                                    onClickExpend = { cardId, isExpend ->
                                        state.taskData.value?.find { card -> card.id == cardId }?.temperatureGaugeIsExpend = !isExpend
                                        state.taskData.value = state.taskData.value
                                    },
                                    onClickDelete = { cardId ->
                                        val taskData = state.taskData.value?.find { card -> card.id == cardId }
                                        if (taskData != null)
                                            state.taskData.value?.remove(taskData)
                                        state.taskData.value =
                                            state.taskData.value//刷新列表
                                    }
                                )
                            }
                        )
                }
            }
        })
    }

    /**
     * Sets the slider's label and background. The observer in initBindState later switches the
     * slider's drag background and its slidable flag.
     */
    private fun initView() {
        requireView().findViewById<ScrollButtonView>(ViewIds.packScrollBtn)
            ?.setBtnText(
                "右滑完成打包"
            )
        requireView().findViewById<ScrollButtonView>(ViewIds.packScrollBtn)
            ?.setBackGroundColor(R.color.color_f4f4f4)

    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_package, container, false)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * The translucent status bar is reapplied each time this fragment becomes visible, including
     * after returning from a scan or record screen.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        DeviceHelper.setTranslucentStatus(requireActivity())
    }

    /**
     * The right title text opens PackRecordFragment on top of this screen.
     */
    override fun onTitleViewCreated(titleView: TitleView) {
        super.onTitleViewCreated(titleView)
        titleView.setTitle("打包")
        titleView.setRightText("打包记录")
        titleView.setRightTextColor(resources.getColor(R.color.color_1d76df))
        titleView.setRightClickListener {
            start(
                PackRecordFragment.newInstance(),
            )
        }
    }

    /**
     * All three init methods call requireView(), so they must run here, after the view exists.
     * Binding comes last, so the observer runs against views that are already set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAction()
        initBindState()
    }


}
