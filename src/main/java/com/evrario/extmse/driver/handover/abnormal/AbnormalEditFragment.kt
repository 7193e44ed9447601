/*
 * Lets the user build a list of abnormal entries as AbnormalEditItemView children of one
 * LinearLayout, then posts them as JSON. newInstance stores the order list and prior abnormal list
 * as JSON arguments, and onViewCreated parses them back and registers for events. It then loads
 * the exception config using the first order's waybill ID, and only on success does initView wire
 * the submit button and add the item views. Relation edits open AbnormalScanFragment, while
 * onReceiveMessage updates the item whose view id matches the event. Submit validates every item,
 * posts the collected list as an event and pops the fragment.
 */
package com.evrario.extmse.driver.handover.abnormal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.toast.ToastFacade
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.home.ExceptionConfigModel
import com.evrario.extmse.driver.home.QueryConfigTask
import com.evrario.extmse.driver.home.TaskConfigModel
import com.evrario.extmse.driver.model.AbnormalItemModel
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.OrderInfoModel
import com.evrario.extmse.driver.model.VerifyBoxOrderCodeItemModel
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import org.greenrobot.eventbus.Subscribe

/**
 * 登记异常主界面
 */
class AbnormalEditFragment : BaseTitleFragment() {
    /**
     * Set only after the config load succeeds; while null, both validations skip the picture
     * check, because null?.picRequired never equals "1".
     */
    private var exceptionConfig: ExceptionConfigModel? = null
    /**
     * Prior entries parsed from the arguments; initView uses them once to prefill one item view
     * each.
     */
    private var abnormalList: ArrayList<AbnormalItemModel> = arrayListOf()
    companion object {
        // Both lists travel as JSON strings under fixed keys that onViewCreated reads back, so the
        // keys must match in both places.
        fun newInstance(orderInfoList: ArrayList<OrderInfoModel>, abnormalList: ArrayList<AbnormalItemModel>): AbnormalEditFragment {
            return AbnormalEditFragment().apply {
                val bundle = Bundle()
                val orderInfoListJson = Gson().toJson(orderInfoList)
                bundle.putString("current_task_same_option_orderlist_json", orderInfoListJson)
                bundle.putString("current_abnormal_list_json", Gson().toJson(abnormalList))
                arguments = bundle
            }
        }
    }

    /**
     * These TypeToken subclasses capture the full generic list type, so Gson rebuilds typed
     * ArrayLists rather than lists of generic maps.
     */
    class VerifyBoxOrderListType : TypeToken<ArrayList<VerifyBoxOrderCodeItemModel>>()

    class OrderInfoListType : TypeToken<ArrayList<OrderInfoModel>>()
    class AbnormalItemListType : TypeToken<ArrayList<AbnormalItemModel>>()
    /**
     * Orders passed in by newInstance; the first waybillID selects the config, and the whole list
     * is handed to the scan screen.
     */
    private var orderInfoList : ArrayList<OrderInfoModel> = arrayListOf()

    /**
     * The image picker gets the first chance to handle back; otherwise the fragment pops itself,
     * and both paths return true, so back is always consumed here.
     */
    override fun getOnBackPressSupport(): Boolean {
        if (ImagePicker.handleBackPress(activity as AppCompatActivity)) return true
        pop()
        return true
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Paired with unregister in onDestroyView, so events arrive only while the view exists,
        // which the requireView calls in the handlers rely on.
        EventPoster.register(this)
        // Malformed argument JSON falls back to an empty list instead of throwing.
        orderInfoList =  try {
            Gson().fromJson<ArrayList<OrderInfoModel>>(arguments?.getString("current_task_same_option_orderlist_json"), OrderInfoListType().type)
        } catch (ex: Exception) {
            arrayListOf()
        }
        abnormalList =  try {
            Gson().fromJson<ArrayList<AbnormalItemModel>>(arguments?.getString("current_abnormal_list_json"), AbnormalItemListType().type)
        } catch (ex: Exception) {
            arrayListOf()
        }
        // Runs after orderInfoList is parsed, because it reads the first order's waybill ID.
        loadExceptionConfig()
    }

    override fun onDestroyView() {
        EventPoster.unregister(this)
        super.onDestroyView()
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_abnormal_edit, container, false)
    }

    @Subscribe
    fun onReceiveMessage(event: EventBean) {
        // Only type 801 is handled: the message holds the target item's view id as decimal text,
        // and the data holds the related codes as JSON. Unparsable JSON becomes an empty list,
        // which still replaces that item's relations.
        if (event.type == 801) {
            val itemId = event.message.toInt()
            val json = event.data as String
            val relateList: ArrayList<VerifyBoxOrderCodeItemModel> = try {
                Gson().fromJson<ArrayList<VerifyBoxOrderCodeItemModel>>(json,
                    VerifyBoxOrderListType().type)
            } catch (ex: Exception) {
                arrayListOf()
            }
            updateItemRelateList(itemId, relateList)
        }
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        titleView.setTitle(getString(R.string.report_the_abnormal_situation))
        titleView.setRightText(getString(R.string.add))
        // With no argument, addItemView validates the existing items before appending a blank one.
        titleView.setRightClickListener {
            addItemView()
        }
        titleView.setLeftClickListener { 
            hideSoftInput()
            pop()
        }
    }

    /**
     * Locates the child whose view id equals targetId, then recomputes the delete buttons so that
     * a single remaining item cannot be deleted.
     */
    private fun onItemDelete(targetId: Int) {
        val container = requireView().findViewById<LinearLayout>(ViewIds.abnormalContainerLin)
        val view = (0 until container.childCount).map {
            container.getChildAt(it)
        }.find {
            (it as AbnormalEditItemView).id == targetId
        }
        container.removeView(view)
        updateDeleteButtons()
    }

    /**
     * Uses the same id lookup as onItemDelete; if no child matches, the safe call leaves
     * everything unchanged.
     */
    private fun updateItemRelateList(itemId: Int, relateList: ArrayList<VerifyBoxOrderCodeItemModel>) {
        val container = requireView().findViewById<LinearLayout>(ViewIds.abnormalContainerLin)
        val view = (0 until container.childCount).map {
            container.getChildAt(it)
        }.find {
            (it as AbnormalEditItemView).id == itemId
        }
        val itemView = view as AbnormalEditItemView?
        itemView?.renderRelationList(relateList)
    }

    /**
     * A null abID means a user-requested add. Every existing item is checked in order (type,
     * associated orders, description, then pictures when the config says "1"), and the first
     * failure shows a toast and aborts. A non-null abID skips the checks and prefills the new
     * view.
     */
    private fun addItemView(abID: AbnormalItemModel? = null) {
        if (abID == null) {
            val container = requireView().findViewById<LinearLayout>(ViewIds.abnormalContainerLin)
            container.run {
                for (index in 0 until childCount) {
                    val view = getChildAt(index)
                    val vm = (view as AbnormalEditItemView).collectAbnormalItem()
                    // An item whose collectAbnormalItem returns null is skipped by validation.
                    if (vm != null) {
                        if (vm.exception_type.isNullOrEmpty()) {
                            ToastFacade.showInfo("${getString(R.string.please_complete_the_abnormal_cause)}再添加新的异常")
                            return
                        }
                        if (vm.order_list.isNullOrEmpty()) {
                            ToastFacade.showInfo("请${getString(R.string.associated_box_code_or_order)}再添加新的异常")
                            return
                        }
                        if (vm.exception_desc.isNullOrEmpty()) {
                            ToastFacade.showInfo("${getString(R.string.please_complete_the_abnormal_cause_des)}再添加新的异常")
                            return
                        }
                        if (exceptionConfig?.picRequired == "1") {
                            if (vm.exception_img_list.isNullOrEmpty()) {
                                ToastFacade.showInfo("${getString(R.string.please_upload_error_pic)}再添加新的异常")
                                return
                            }
                        }
                    }
                }
            }
        }
        val view = requireView().findViewById<LinearLayout>(ViewIds.abnormalContainerLin)
        // The first item gets no top margin, and each later one gets a 10dp gap above it.
        val isFirstItem = view.childCount == 0
        val itemView = AbnormalEditItemView(activity!!).apply {
            // The callbacks let each item request its own removal or relation editing, identified
            // by its view id.
            onDelete = ::onItemDelete
            onRelateClick = ::onItemRelateClick
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                if (isFirstItem) {
                    setMargins(0, 0, 0, 0)
                } else {
                    setMargins(0, dp2pxApp(10f), 0, 0)
                }
            }
            this.activity = this@AbnormalEditFragment.activity as AppCompatActivity
            abID?.let { setAbnormalItem(it) }
        }
        requireView().findViewById<LinearLayout>(ViewIds.abnormalContainerLin).addView(itemView)
        updateDeleteButtons()
    }

    private fun onItemRelateClick(relateList: ArrayList<VerifyBoxOrderCodeItemModel>, itemId: Int) {
        // Passes itemId along so that a later relation update can be matched to this item by its
        // view id.
        val fragment = AbnormalScanFragment.newInstance(orderInfoList, relateList, itemId)
        this.start(fragment)
    }

    /**
     * deleteEnable is true only when more than one item exists. For example, with two items both
     * are deletable; after one is deleted, the remaining item becomes non-deletable.
     */
    private fun updateDeleteButtons() {
        val container = requireView().findViewById<LinearLayout>(ViewIds.abnormalContainerLin)
        (0 until container.childCount).forEach {
            val item = container.getChildAt(it) as AbnormalEditItemView
            val count = view?.findViewById<LinearLayout>(ViewIds.abnormalContainerLin)?.childCount ?: 0
            item.deleteEnable = count > 1
        }
    }

    private fun loadExceptionConfig() {
        // An empty waybill ID is sent when no orders were parsed.
        val wayBillId = orderInfoList.firstOrNull()?.waybillID ?: ""
        val task = QueryConfigTask.Params(wayBillId)
        // The dialog is shown before the request and dismissed first in the callback, whatever the
        // result.
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(task, QueryConfigTask::class.java) {
                dismissLoadingDialog()
                val response = it.response as MotherResultModel<TaskConfigModel>?
                when(it.toExtStatus()) {
                    is ApiResult.Success -> {
                        // On failure initView never runs, so the screen keeps no items and no
                        // submit handler, and only the warning appears.
                        exceptionConfig = response?.data?.exceptionConfig
                        initView()
                    }
                    else -> {
                        // The server's errmsg is preferred; otherwise a fixed network-error text
                        // is shown.
                        val errorMsg = response?.errmsg ?: "网络错误"
                        ToastFacade.showWarning(errorMsg)
                    }
                }
            }
    }

    private fun initView() {
        // Submit applies the same checks as addItemView, with toasts lacking the add-new suffix.
        // It stops at the first failing item without posting anything, and otherwise collects
        // every non-null item.
        requireView().findViewById<TextView>(ViewIds.commitTv).apply {
            setOnClickListener {
                StatLogger.logStat(this@AbnormalEditFragment.context!!, "currenttaskpg.sbmitabnormitybt click 提交异常按钮点击")
                val finalList = arrayListOf<AbnormalItemModel>()
                val container = requireView().findViewById<LinearLayout>(ViewIds.abnormalContainerLin)
                container.run {
                    for (index in 0 until childCount) {
                        val view = getChildAt(index)
                        val vm = (view as AbnormalEditItemView).collectAbnormalItem()
                        if (vm != null) {
                            if (vm.exception_type.isNullOrEmpty()) {
                                ToastFacade.showInfo(getString(R.string.please_complete_the_abnormal_cause))
                                return@setOnClickListener
                            }
                            if (vm.order_list.isNullOrEmpty()) {
                                ToastFacade.showInfo("请${getString(R.string.associated_box_code_or_order)}")
                                return@setOnClickListener
                            }
                            if (vm.exception_desc.isNullOrEmpty()) {
                                ToastFacade.showInfo(getString(R.string.please_complete_the_abnormal_cause_des))
                                return@setOnClickListener
                            }
                            if (exceptionConfig?.picRequired == "1") {
                                if (vm.exception_img_list.isNullOrEmpty()) {
                                    ToastFacade.showInfo(getString(R.string.please_upload_error_pic))
                                    return@setOnClickListener
                                }
                                // An item reaches finalList only after passing every check that
                                // applies to it.
                                finalList.add(vm)
                            } else {
                                finalList.add(vm)
                            }
                        }
                    }
                }
                val jsonResults = Gson().toJson(finalList)
                // Posted as event type 800 with an empty message and the JSON list as data, before
                // the fragment closes; if no item yields a model, "[]" is posted.
                EventPoster.postData(800, "", jsonResults)
                pop()
            }
        }
        // At least one item view is always shown: a blank one when there are no prior entries,
        // otherwise one prefilled view per entry in list order.
        if (abnormalList.isEmpty()) {
            addItemView()
        } else {
            abnormalList.forEach {
                addItemView(it)
            }
        }
    }

}
