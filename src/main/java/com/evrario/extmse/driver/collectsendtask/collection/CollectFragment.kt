/*
 * Hosts two child task lists in one container, one for tasks waiting to be collected and one for
 * collected tasks, and switches between them with two tab labels that also show their counts. Each
 * child reports its counts back through a callback given at construction, and these callbacks
 * rewrite the tab labels. A filter kept in the companion object picks the wait tab's label and is
 * changed from a status filter panel, which then refreshes the wait list. The currentSide field
 * remembers the shown tab, so that tapping the wait tab a second time opens the filter panel.
 * Every helper goes through requireView, so it works only once the view exists.
 */
package com.evrario.extmse.driver.collectsendtask.collection

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.collectsendtask.TaskFilterType
import com.evrario.extmse.driver.collectsendtask.gaintask.CollectDeliveryGainTaskFragment
import com.evrario.extmse.driver.collectsendtask.searchtask.CollectSendSearchTaskFragment
import com.evrario.extmse.driver.collectsendtask.view.TaskStatusFiltersView
import com.evrario.extmse.driver.util.StatLogger

class CollectFragment: BaseFragment() {
    /**
     * Wait-list callback: it always rewrites the wait label, but it writes the collected count
     * only while the collected fragment has no refresh pending. This keeps the wait list from
     * overwriting that count.
     */
    private val waitCollectionFragment: WaitCollectionTaskListFragment = WaitCollectionTaskListFragment.FACTORY.create{ waitNum, finishNum  ->
        updateWaitCollectionText(waitNum)
        if (!haveCollectedFragment.refreshPending) updateHasCollectedText(finishNum)
    }
    /**
     * Collected-list callback: it rewrites both labels with no condition.
     */
    private val haveCollectedFragment: HaveCollectedTaskListFragment = HaveCollectedTaskListFragment.newInstance{ waitNum, finishNum  ->
        updateWaitCollectionText(waitNum)
        updateHasCollectedText(finishNum)
    }

    companion object {
        fun newInstance() = CollectFragment()
        /**
         * Because it lives in the companion object, one value is shared by every instance and kept
         * after a fragment is gone. initView reselects it in the panel.
         */
        var currentFilter: TaskFilterType = TaskFilterType.All
    }

    /**
     * The label text depends on the filter, and any other filter type returns early, leaving the
     * text as it was. A null or empty num shows only the label; num "5" shows the label followed
     * by "(5)".
     */
    private fun updateWaitCollectionText(num: String? = null) {
        val toRes = when (currentFilter) {
            TaskFilterType.All -> {
                R.string.wait_collect_cases
            }
            TaskFilterType.Receipt -> {
                R.string.print_waybill_order_receipt
            }
            TaskFilterType.NoReceipt -> {
                R.string.no_receipt_cases
            }
            else -> {
                return
            }
        }
        val tv = requireView().findViewById<TextView>(ViewIds.waitCollectionTv)
        if (num.isNullOrEmpty()) tv.text = getString(toRes)
        else tv.text = getString(toRes) + "(" + num + ")"
    }

    private fun initView() {
        // Shows the plain label before any count has arrived.
        updateWaitCollectionText(null)
        requireView().findViewById<TaskStatusFiltersView>(ViewIds.taskStatusFiltersView).selectFilterType(currentFilter)
        requireView().findViewById<ImageView>(ViewIds.backIv).setOnClickListener { onBackClick(it) }
        requireView().findViewById<TextView>(ViewIds.waitCollectionTv).setOnClickListener { onWaitTabClick(it) }
        requireView().findViewById<TextView>(ViewIds.hasCollectedTv).setOnClickListener { onHasCollectedTabClick(it) }
        requireView().findViewById<ImageView>(R.id.newTaskImgView).setOnClickListener { onNewTaskClick(it) }
        requireView().findViewById<ImageView>(ViewIds.getTaskImgView).setOnClickListener { onGetTaskClick(it) }
        requireView().findViewById<ImageView>(ViewIds.searchTaskImgView).setOnClickListener { onSearchTaskClick(it) }
        // A null choice falls back to All. After logging, the listener closes the panel, refreshes
        // the wait list and resets the label without a count until the list's callback supplies
        // one.
        requireView().findViewById<TaskStatusFiltersView>(ViewIds.taskStatusFiltersView).onStatusChosenListener = {
            currentFilter = it ?: TaskFilterType.All
            when(currentFilter) {
                TaskFilterType.All -> { StatLogger.logStat(requireContext(), "cllcttaskpg.allbt click 收件任务页，全部待收件按钮点击") }
                TaskFilterType.Receipt -> { StatLogger.logStat(requireContext(), "cllctdetailpg.receiptbt click 收件列表页，待收件-签回单按钮点击") }
                TaskFilterType.NoReceipt -> { StatLogger.logStat(requireContext(), "cllctdetailpg.noreceiptbt click 收件列表页，待收件-非签回单按钮点击") }
                else -> {}
            }
            updateFilterVisibility(false)
            waitCollectionFragment.refreshList()
            updateWaitCollectionText()
        }
    }

    /**
     * Unlike the wait label, this one always adds the parentheses around num.
     */
    private fun updateHasCollectedText(num: String?) {
        requireView().findViewById<TextView>(ViewIds.hasCollectedTv).text = getString(R.string.has_collected_cases) + "(" + num + ")"
    }

    private fun onBackClick(view: View) {
        pop()
    }

    private fun onWaitTabClick(view: View) {
        requireView().findViewById<TextView>(ViewIds.waitCollectionTv).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        requireView().findViewById<TextView>(ViewIds.hasCollectedTv).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        requireView().findViewById<View>(ViewIds.hasCollectedLineView).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.waitCollectionLineView).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.waitCollectionTv).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.white
            )
        )
        requireView().findViewById<TextView>(ViewIds.hasCollectedTv).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.color_bbbbbb
            )
        )

        // Shows the first fragment and hides the second.
        showHideFragment(waitCollectionFragment, haveCollectedFragment)

        // Tapping the already selected wait tab toggles the filter panel open
        if (this.currentSide == "left" && requireView().findViewById<TaskStatusFiltersView>(ViewIds.taskStatusFiltersView).visibility == View.GONE) updateFilterVisibility(true)
        else updateFilterVisibility(false)

        // This is set only after the toggle check, so the check sees the tab that was active
        // before the tap. If the wait tab was already shown and the panel was gone, the panel
        // opens; coming from the collected tab, it closes.
        this.currentSide = "left"
    }

    private fun onHasCollectedTabClick(view: View) {
        requireView().findViewById<TextView>(ViewIds.hasCollectedTv).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        requireView().findViewById<TextView>(ViewIds.waitCollectionTv).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        requireView().findViewById<View>(ViewIds.hasCollectedLineView).visibility = View.VISIBLE
        requireView().findViewById<View>(ViewIds.waitCollectionLineView).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.waitCollectionTv).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.color_bbbbbb
            )
        )
        requireView().findViewById<TextView>(ViewIds.hasCollectedTv).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.white
            )
        )

        // The collected tab never shows the filter panel.
        showHideFragment(haveCollectedFragment, waitCollectionFragment)
        updateFilterVisibility(false)

        this.currentSide = "right"
    }

    private fun onNewTaskClick(view: View) {
        start(CollectCreateFragment.newInstance())
    }

    private fun onGetTaskClick(view: View) {
        StatLogger.logStat(requireContext(), "cllcttaskpg.getcllecttaskbt click 收件任务页，获取收件任务页按钮点击（右上角+号）")
        // Opens the task-fetching page for collection and closes the filter panel behind it.
        start(CollectDeliveryGainTaskFragment.newInstance(CollectDeliveryGainTaskFragment.TaskType.COLLECT))
        updateFilterVisibility(false)
    }

    private fun onSearchTaskClick(view: View) {
        // Opens the search page for collection tasks and also closes the panel.
        start(CollectSendSearchTaskFragment.newInstance(CollectSendSearchTaskFragment.SearchTaskType.Collect))
        updateFilterVisibility(false)
    }
    /**
     * "left" means the wait tab and "right" means the collected tab. It starts at "left", which
     * matches index 0 in loadMultipleRootFragment.
     */
    private var currentSide: String = "left"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_collection_cases, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds both children to containerFl and shows index 0, the wait list. This must run before
        // initView.
        loadMultipleRootFragment(R.id.containerFl, 0, waitCollectionFragment, haveCollectedFragment)
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Passes an activity result on only when the top child is the collected list. Otherwise the
     * result is dropped, and super is not called.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val cf = topChildFragment
        if (cf is HaveCollectedTaskListFragment) cf.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        StatLogger.logStat(requireContext(), "cllcttaskpg show 收件任务列表曝光")
    }

    /**
     * Panel visibility and the wait tab's selected state always change together.
     */
    private fun updateFilterVisibility(visiable: Boolean) {
        val vTaskFilter = requireView().findViewById<TaskStatusFiltersView>(ViewIds.taskStatusFiltersView)
        val vWaitCollectionBtn = requireView().findViewById<TextView>(ViewIds.waitCollectionTv)
        if (visiable) vTaskFilter.visibility = View.VISIBLE
        else vTaskFilter.visibility = View.GONE
        vWaitCollectionBtn.isSelected = visiable
    }
}
