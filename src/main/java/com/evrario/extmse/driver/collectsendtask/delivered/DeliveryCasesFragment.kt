/*
 * Shows a driver's delivery task screen with three switchable child lists (waiting, delivered,
 * exception), and keeps each tab's label in step with the counts the children report. The three
 * children are built when the fragment is, and are loaded into one container in onViewCreated.
 * Their callbacks rewrite the tab labels. Tab clicks restyle the tabs, show one child, record
 * currentTag and currentTab, and open or close a filter panel. The chosen filter lives in the
 * companion object, so it outlives any one instance. It drives the waiting tab's label and reloads
 * the waiting list.
 */
package com.evrario.extmse.driver.collectsendtask.delivered

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.collectsendtask.TaskFilterType
import com.evrario.extmse.driver.collectsendtask.batchupload.BatchUploadPositionFragment
import com.evrario.extmse.driver.collectsendtask.gaintask.CollectDeliveryGainTaskFragment
import com.evrario.extmse.driver.collectsendtask.searchtask.CollectSendSearchTaskFragment
import com.evrario.extmse.driver.collectsendtask.view.RightMenuPopup
import com.evrario.extmse.driver.collectsendtask.view.TaskStatusFiltersView
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.uatu2.tracking.UatuViewTrackingManager

/**
 * Besides loading its children, the fragment forwards activity results to whichever delivered or
 * exception child currentTag names.
 */
class DeliveryCasesFragment : BaseFragment() {
    companion object {
        fun newInstance(): DeliveryCasesFragment {
            return DeliveryCasesFragment()
        }

        /**
         * Lives in the companion object, so every instance shares it and a new instance starts
         * with the last filter chosen. initView preselects it in the filter panel, and
         * updateWaitText picks the waiting label from it.
         */
        var filterType = TaskFilterType.All
    }

    /**
     * Assigned in initRightMenuPopup, which runs after initView has set the click listener that
     * uses it. That listener reads it only when tapped, so it is initialised by then.
     */
    private lateinit var rightMenuPopupWindow: RightMenuPopup

    /**
     * The callback gets the waiting list's counts object, which may be null. A null count shows as
     * "0", or, for the waiting label, as the bare label. requireView throws if the view is gone,
     * so these callbacks must only fire while the view exists.
     */
    private val waitDeliveryFragment = DeliveryWaitTaskListFragment.create {
        updateWaitText(it?.waitingTask)

        // Only while haveDeliveryFragment.isReloadPending is false do the waiting list's counts
        // overwrite the delivered label. Otherwise the label keeps its text until the delivered
        // list's own callback sets it.
        if (!haveDeliveryFragment.isReloadPending) {
            requireView().findViewById<TextView>(ViewIds.deliveryFinishTv).text =
                    "${getString(R.string.delivery_finish)}(${it?.alreadyTask ?: "0"})"
        }

        // Same rule for the exception label: it is updated from these counts only while
        // exceptionDeliveryFragment.shouldRefresh is false.
        if (!exceptionDeliveryFragment.shouldRefresh) {
            requireView().findViewById<TextView>(ViewIds.deliveryExceptionTv).text =
                    "${getString(R.string.delivery_exception)}(${it?.errorTask ?: "0"})"
        }
    }

    /**
     * Updates the waiting and delivered labels from this list's own counts, whatever its reload
     * state.
     */
    private val haveDeliveryFragment = DeliveredTaskListFragment.create {
        updateWaitText(it?.waitingTask)
        requireView().findViewById<TextView>(ViewIds.deliveryFinishTv).text =
                "${getString(R.string.delivery_finish)}(${it?.alreadyTask ?: "0"})"
    }

    /**
     * Updates the waiting and exception labels from this list's own counts.
     */
    private val exceptionDeliveryFragment = DeliveryExceptionListFragment.create {
        updateWaitText(it?.waitingTask)
        requireView().findViewById<TextView>(ViewIds.deliveryExceptionTv).text =
                "${getString(R.string.delivery_exception)}(${it?.errorTask ?: "0"})"
    }

    // 当前显示的子页面，用于转发 onActivityResult
    private var currentTag = "waitDeliveryFragment"
    // 当前选中的标签：left / mid / right
    private var currentTab = "left"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delivery_cases, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds the three children to containerFl in this order, passing 0. currentTag and
        // currentTab default to the waiting list and the left tab, so they assume the waiting list
        // is shown first.
        loadMultipleRootFragment(
            R.id.containerFl,
            0,
            waitDeliveryFragment, haveDeliveryFragment, exceptionDeliveryFragment
        )
        initView()
        initRightMenuPopup()
    }

    /**
     * Only calls super. The view-bound listeners set up in initView are not cleared here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Logs a view statistic each time this fragment becomes visible. context!! throws if the
        // fragment is detached.
        StatLogger.logStat(context!!, "dlvtaskpg show \u6d3e\u4ef6\u4efb\u52a1\u5217\u8868\u66dd\u5149")
    }

    /**
     * Styles a tab as not selected: normal weight, grey text, underline removed from layout.
     */
    private fun setTabInactive(textView: TextView, lineView: View) {
        textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        textView.setTextColor(getColor2(R.color.color_bbbbbb))
        lineView.visibility = View.GONE
    }

    private fun setTabActive(textView: TextView, lineView: View) {
        textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        textView.setTextColor(getColor2(R.color.white))
        lineView.visibility = View.VISIBLE
    }

    /**
     * Picks the label from filterType and appends the count in brackets when there is one. For
     * example, Receipt with "5" gives the receipt label followed by "(5)". A null or empty count
     * gives the label alone.
     */
    private fun updateWaitText(statCount: String? = null) {
        val stringId = when (filterType) {
            TaskFilterType.All -> R.string.wait_distribute_cases
            TaskFilterType.Receipt -> R.string.print_waybill_order_receipt
            TaskFilterType.NoReceipt -> R.string.no_receipt_cases
            else -> {
                // Any other filter value leaves the label as it is.
                return
            }
        }
        val tv = requireView().findViewById<TextView>(ViewIds.deliveryWaitTv)
        if (statCount.isNullOrEmpty()) {
            tv.text = getString(stringId)
        } else {
            tv.text = "${getString(stringId)}($statCount)"
        }
    }

    private fun toggleFilterPanel(show: Boolean) {
        requireView().findViewById<TaskStatusFiltersView>(ViewIds.taskStatusFiltersView).visibility =
                if (show) View.VISIBLE else View.GONE
        // The waiting tab's selected state mirrors the panel, so it reads as selected exactly
        // while the panel is open.
        requireView().findViewById<TextView>(ViewIds.deliveryWaitTv).isSelected = show
    }

    private fun initRightMenuPopup() {
        rightMenuPopupWindow = RightMenuPopup(context!!)
        // The first callback opens the delivery task-gaining screen. The second opens batch
        // upload. Both log the same statistic key, and both dismiss the popup.
        rightMenuPopupWindow.callbacks = (RightMenuPopup.ViewModel(
                {
                    StatLogger.logStat(
                        context!!,
                        "dlvtaskpg.getdlvtaskbt click \u6d3e\u4ef6\u4efb\u52a1\u9875\uff0c\u83b7\u53d6\u6d3e\u4ef6\u4efb\u52a1\u9875\u6309\u94ae\u70b9\u51fb\uff08\u53f3\u4e0a\u89d2+\u53f7\uff09"
                    )

                    val fragment = CollectDeliveryGainTaskFragment.newInstance(CollectDeliveryGainTaskFragment.TaskType.DELIVERY)
                    start(fragment)
                    toggleFilterPanel(false)
                    it.dismiss()
                },
                {
                    it.dismiss()
                    StatLogger.logStat(
                        context!!,
                        "dlvtaskpg.getdlvtaskbt click \u6d3e\u4ef6\u4efb\u52a1\u9875\uff0c\u83b7\u53d6\u6d3e\u4ef6\u4efb\u52a1\u9875\u6309\u94ae\u70b9\u51fb\uff08\u53f3\u4e0a\u89d2+\u53f7\uff09"
                    )
                    val fragment = BatchUploadPositionFragment.newInstance()
                    start(fragment)
                    toggleFilterPanel(false)
                }
            )
        )
    }

    private fun initView() {
        // Called with no count, so the waiting label starts without a number until a child's
        // callback supplies one.
        updateWaitText()
        requireView().findViewById<TaskStatusFiltersView>(ViewIds.taskStatusFiltersView)
            .selectFilterType(filterType)
        requireView().findViewById<ImageView>(ViewIds.backIv)
            .setOnClickListener {
                pop()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        requireView().findViewById<TextView>(ViewIds.deliveryWaitTv)
            .setOnClickListener {
                setTabActive(requireView().findViewById(ViewIds.deliveryWaitTv), requireView().findViewById(ViewIds.deliveryWaitLineView))
                setTabInactive(requireView().findViewById(ViewIds.deliveryFinishTv), requireView().findViewById(ViewIds.deliveryFinishLineView))
                setTabInactive(
                    requireView().findViewById(ViewIds.deliveryExceptionTv),
                    requireView().findViewById(ViewIds.deliveryExceptionLineView)
                )
                showHideFragment(waitDeliveryFragment)
                currentTag = "waitDeliveryFragment"

                // 已在当前标签时再次点击，切换 筛选 3选1 面板
                toggleFilterPanel(currentTab == "left" && requireView().findViewById<TaskStatusFiltersView>(ViewIds.taskStatusFiltersView).visibility == View.GONE)
                // Must come after the toggleFilterPanel call, which compares against the previous
                // tab. Coming from "mid", a first tap only switches and hides the panel. A second
                // tap opens it, and a third tap closes it.
                currentTab = "left"
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        requireView().findViewById<TextView>(ViewIds.deliveryFinishTv)
            .setOnClickListener {
                setTabInactive(requireView().findViewById(ViewIds.deliveryWaitTv), requireView().findViewById(ViewIds.deliveryWaitLineView))
                setTabActive(requireView().findViewById(ViewIds.deliveryFinishTv), requireView().findViewById(ViewIds.deliveryFinishLineView))
                setTabInactive(
                    requireView().findViewById(ViewIds.deliveryExceptionTv),
                    requireView().findViewById(ViewIds.deliveryExceptionLineView)
                )
                showHideFragment(haveDeliveryFragment)
                // These strings must match the branches in onActivityResult exactly, or results
                // are not forwarded.
                currentTag = "haveDeliveryFragment"

                // 收起筛选面板
                toggleFilterPanel(false)
                currentTab = "mid"
                context?.let { ctx ->
                    StatLogger.logStat(
                        ctx,
                        "dlvtaskpg.alrdlvbt click \u6d3e\u4ef6\u9875\u9762\uff0c\u5df2\u6d3e\u4ef6\u6309\u94ae\u70b9\u51fb"
                    )
                }
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        requireView().findViewById<TextView>(ViewIds.deliveryExceptionTv)
            .setOnClickListener {
                setTabInactive(requireView().findViewById(ViewIds.deliveryWaitTv), requireView().findViewById(ViewIds.deliveryWaitLineView))
                setTabInactive(requireView().findViewById(ViewIds.deliveryFinishTv), requireView().findViewById(ViewIds.deliveryFinishLineView))
                setTabActive(requireView().findViewById(ViewIds.deliveryExceptionTv), requireView().findViewById(ViewIds.deliveryExceptionLineView))
                showHideFragment(exceptionDeliveryFragment)
                currentTag = "exceptionDeliveryFragment"

                // 收起筛选面板
                toggleFilterPanel(false)
                currentTab = "right"
                context?.let { ctx ->
                    StatLogger.logStat(
                        ctx,
                        "dlvtaskpg.dlvexpbt click \u6d3e\u4ef6\u9875\u9762\uff0c\u6d3e\u4ef6\u5f02\u5e38\u6309\u94ae\u70b9\u51fb"
                    )
                }
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        requireView().findViewById<ImageView>(ViewIds.getTaskImgView)
            .setOnClickListener {
                // Shows the popup under the tapped icon.
                rightMenuPopupWindow.showAsDropDown(it)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        requireView().findViewById<ImageView>(ViewIds.searchTaskImgView)
            .setOnClickListener {
                // Leaving for search also closes the filter panel, so it is not left open on
                // return.
                start(CollectSendSearchTaskFragment.newInstance(CollectSendSearchTaskFragment.SearchTaskType.Send))
                toggleFilterPanel(false)
                UatuViewTrackingManager.trackViewOnClick(it)
            }

        // A null choice falls back to All. After logging a statistic for each known filter, the
        // listener closes the panel, reloads the waiting list and resets the waiting label to the
        // bare text for the new filter. The count comes back when the waiting list's callback next
        // fires.
        requireView().findViewById<TaskStatusFiltersView>(ViewIds.taskStatusFiltersView)
            .onStatusChosenListener = {
                filterType = it ?: TaskFilterType.All
                when (filterType) {
                    TaskFilterType.All -> {
                        StatLogger.logStat(
                            context!!,
                            "dlvtaskpg.allbt click \u6d3e\u4ef6\u4efb\u52a1\u9875\uff0c\u5168\u90e8\u5f85\u6d3e\u4ef6\u6309\u94ae\u70b9\u51fb"
                        )
                    }
                    TaskFilterType.Receipt -> {
                        StatLogger.logStat(
                            context!!,
                            "dlvtaskpg.receiptbt click \u6d3e\u4ef6\u5217\u8868\u9875\uff0c\u5f85\u6d3e\u4ef6-\u7b7e\u56de\u5355\u6309\u94ae\u70b9\u51fb"
                        )
                    }
                    TaskFilterType.NoReceipt -> {
                        StatLogger.logStat(
                            context!!,
                            "dlvtaskpg.noreceiptbt click \u6d3e\u4ef6\u5217\u8868\u9875\uff0c\u5f85\u6d3e\u4ef6-\u975e\u7b7e\u56de\u5355\u6309\u94ae\u70b9\u51fb"
                        )
                    }
                    else -> {
                    }
                }

                toggleFilterPanel(false)
                waitDeliveryFragment.reloadList()
                updateWaitText()
            }

    }

    /**
     * Forwards only when the delivered or exception child is current. While the waiting list is
     * shown, results go to no child here, and super is not called.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (currentTag){
            "haveDeliveryFragment" -> haveDeliveryFragment.onActivityResult(requestCode, resultCode, data)
            "exceptionDeliveryFragment" -> exceptionDeliveryFragment.onActivityResult(requestCode, resultCode, data)
        }
    }
}
