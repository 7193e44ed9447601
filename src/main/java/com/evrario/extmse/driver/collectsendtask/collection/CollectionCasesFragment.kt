/*
 * Runs a two-tab screen of collection tasks, with a pending list and a done list loaded as child
 * fragments into one container. The pending tab also carries a filter panel. Each child reports
 * counts through a callback that rewrites the tab titles, and the pending child writes the done
 * count only until the done child has loaded its own data. The chosen filter lives in the
 * companion object, so it outlasts any one instance and drives both the pending title and the
 * pending list refresh. Tab taps swap styles and the visible child, and record a side string that
 * decides whether the filter panel toggles or closes.
 */
package com.evrario.extmse.driver.collectsendtask.collection

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.collectsendtask.TaskFilterType
import com.evrario.extmse.driver.collectsendtask.TaskFilterType.All
import com.evrario.extmse.driver.collectsendtask.TaskFilterType.NoReceipt
import com.evrario.extmse.driver.collectsendtask.TaskFilterType.Receipt
import com.evrario.extmse.driver.collectsendtask.gaintask.CollectDeliveryGainTaskFragment
import com.evrario.extmse.driver.collectsendtask.searchtask.CollectSendSearchTaskFragment
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_collection_cases.*

class CollectionCasesFragment : BaseFragment() {
    override fun onSupportVisible() {
        super.onSupportVisible()
        StatLogger.logStat(context!!,"cllcttaskpg show 收件任务列表曝光")
    }
    // Created together with the fragment, before any view exists, yet its callback writes to
    // view-bound text views, so it must only fire while this fragment's view is alive.
    private val allFragment: WaitCollectionTaskFragment = WaitCollectionTaskFragment.create { totalCount, hasDoneCount ->
        updateWaitCollectionText(totalCount)
        // Once the done child has loaded its own data, its callback owns the done count, so this
        // one stops overwriting it with a possibly stale value.
        if (!hasCollectedFragment.isDataLoaded()) updateHasCollectedText(hasDoneCount)
    }

    // Keeps the panel's visibility and the pending tab's selected state in step, so every caller
    // changes both together.
    private fun updateFilterVisibility(visible: Boolean) {
        if (visible) {
            taskStatusFiltersView.visibility = View.VISIBLE
            waitCollectionTv.isSelected = true
        } else {
            taskStatusFiltersView.visibility = View.GONE
            waitCollectionTv.isSelected = false
        }
    }
    // Unlike the pending callback, this one always writes both titles.
    private val hasCollectedFragment: HaveDoneTaskFragment = HaveDoneTaskFragment.createInstance { totalCount, hasDoneCount ->
        updateWaitCollectionText(totalCount)
        updateHasCollectedText(hasDoneCount)
    }
    // "left" means the pending tab and "right" the done tab. It starts as "left" to match the
    // child shown first.
    private var selectedSide = "left"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Index 0 makes allFragment the visible child at start and hides hasCollectedFragment,
        // which agrees with selectedSide starting as "left".
        loadMultipleRootFragment(R.id.containerFl, 0, allFragment, hasCollectedFragment)
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_collection_cases, container, false)
    }

    // Results are forwarded only when the top child is the done list. Other children receive
    // nothing, and super is not called.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val topFragment = topChildFragment as Fragment
        when(topFragment) {
            is HaveDoneTaskFragment -> topFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun updateWaitCollectionText(totalCount: String? = null) {
        // For a filter value outside these three, the method returns without touching the text.
        @StringRes val originTextId = when(currentFilter) {
            All -> R.string.wait_collect_cases
            Receipt -> R.string.print_waybill_order_receipt
            NoReceipt -> R.string.no_receipt_cases
            else -> return
        }
        // With All and totalCount "5", the title becomes the pending text plus "(5)". A null or
        // empty count gives the bare text, which is how initView and the filter listener clear an
        // old count.
        if (totalCount.isNullOrEmpty()) {
            waitCollectionTv.text = getString(originTextId)
        } else {
            waitCollectionTv.text = "${getString(originTextId)}($totalCount)"
        }
    }

    private fun updateHasCollectedText(itemCount: String?) {
        // For example, "3" shows the done text followed by "(3)".
        hasCollectedTv.text = "${getString(R.string.has_collected_cases)}($itemCount)"
    }

    private fun initView() {
        // Starts with the bare title and syncs the filter view to the filter kept from earlier
        // visits.
        updateWaitCollectionText()
        taskStatusFiltersView.selectFilterType(currentFilter)

        backIv.setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        waitCollectionTv.setOnClickListener {
            waitCollectionTv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            hasCollectedTv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            hasCollectedLineView.visibility = View.GONE
            waitCollectionLineView.visibility = View.VISIBLE
            waitCollectionTv.setTextColor(ContextCompat.getColor(context!!, R.color.white))
            hasCollectedTv.setTextColor(ContextCompat.getColor(context!!, R.color.color_bbbbbb))
            showHideFragment(allFragment, hasCollectedFragment)
            // A second tap on the already selected tab toggles the filter panel
            if (selectedSide == "left") {
                // Only a repeat tap while already on the left side flips the panel. Arriving from
                // the right side always closes it in the else branch below.
                if (taskStatusFiltersView.visibility == View.GONE) {
                    updateFilterVisibility(true)
                } else {
                    updateFilterVisibility(false)
                }
            } else {
                updateFilterVisibility(false)
            }
            selectedSide = "left"
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        hasCollectedTv.setOnClickListener {
            hasCollectedTv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            waitCollectionTv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            hasCollectedLineView.visibility = View.VISIBLE
            waitCollectionLineView.visibility = View.GONE
            waitCollectionTv.setTextColor(ContextCompat.getColor(context!!, R.color.color_bbbbbb))
            hasCollectedTv.setTextColor(ContextCompat.getColor(context!!, R.color.white))
            showHideFragment(hasCollectedFragment, allFragment)
            // The filter panel belongs to the pending tab, so switching to the done tab always
            // closes it.
            updateFilterVisibility(false)
            selectedSide = "right"
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        getTaskImgView.setOnClickListener {
            StatLogger.logStat(context!!,"cllcttaskpg.getcllecttaskbt click 收件任务页，获取收件任务页按钮点击（右上角+号）")
            start(CollectDeliveryGainTaskFragment.newInstance(CollectDeliveryGainTaskFragment.TaskType.COLLECT))
            // Closing the panel before leaving means it is not left open on return.
            updateFilterVisibility(false)
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        newTaskImgView.setOnClickListener {
            start(CollectCreateFragment.newInstance())
            updateFilterVisibility(false)
        }

        searchTaskImgView.setOnClickListener {
            start(CollectSendSearchTaskFragment.newInstance(CollectSendSearchTaskFragment.SearchTaskType.Collect))
            updateFilterVisibility(false)
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // A null choice falls back to All. After logging, the panel closes, the pending list
        // refreshes under the new filter, and the title resets to bare text until that list
        // reports a new count.
        taskStatusFiltersView.onStatusChosenListener = {
            currentFilter = it ?: All
            when(currentFilter) {
                All -> StatLogger.logStat(context!!,"cllcttaskpg.allbt click 收件任务页，全部待收件按钮点击")
                NoReceipt ->  StatLogger.logStat(context!!,"cllctdetailpg.noreceiptbt click 收件列表页，待收件-非签回单按钮点击")
                Receipt ->  StatLogger.logStat(context!!,"cllctdetailpg.receiptbt click 收件列表页，待收件-签回单按钮点击")
            }
            updateFilterVisibility(false)
            allFragment.refreshList()
            updateWaitCollectionText()
        }
    }

    companion object {
        /**
         * Being in the companion object, this value is shared by every instance and survives a new
         * fragment instance while the process lives.
         */
        var currentFilter: TaskFilterType = All
        fun newInstance(): CollectionCasesFragment {
            return CollectionCasesFragment()
        }
    }
}
