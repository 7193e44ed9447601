/*
 * Hosts a two-tab screen for truck-load cases that switches between a pending-load list and an
 * already-loaded list inside one container. Both child fragments report counts through callbacks,
 * which rewrite the two tab labels. The pending tab also toggles a status filter panel. The chosen
 * filter sits in the companion object, so it is restored into the panel when the view is rebuilt.
 * It also drives both the pending tab's label and the reload of the pending list.
 */
package com.evrario.extmse.driver.collectsendtask.enumswitch

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.collectsendtask.TaskFilterType
import com.evrario.extmse.driver.home.truckload.TruckLoadActivity
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_truckload_cases.*

class TruckLoadCasesFragment : BaseFragment() {

    // Holds "left" or "right" for the last tab tapped; the pending tab's click handler reads it to
    // tell a repeat tap from a switch.
    private var selectedTab: String = "left"
    // The pending list also reports the loaded count, but it writes the loaded label only while
    // the loaded fragment's dataLoaded is false. Once that fragment has its own data, its count
    // wins.
    private val willLoadFragment = WillTruckLoadListFragment.createFragment { waitingCount, alreadyCount ->
        updateWillLoadText(waitingCount)
        if (!hasLoadedFragment.dataLoaded) {
            hasLoadedTv.text =
                    "${getString(R.string.have_truck_loaded)}($alreadyCount)"
        }
    }

    private val hasLoadedFragment = HaveDoneTaskFragment.newInstance { waitingCount, alreadyCount ->
        updateWillLoadText(waitingCount)
        hasLoadedTv.text =
                "${getString(R.string.have_truck_loaded)}($alreadyCount)"
    }

    // Picks the label from currentFilter, and any other filter value leaves the text unchanged.
    // Example: Receipt with "5" gives the receipt label plus "(5)"; null or "" gives the bare
    // label.
    private fun updateWillLoadText(collectedCount: String? = null) {
        val textResId = when (currentFilter) {
            TaskFilterType.All -> {
                R.string.will_truck_load
            }
            TaskFilterType.Receipt -> {
                R.string.print_waybill_order_receipt
            }
            TaskFilterType.NoReceipt -> {
                R.string.no_receipt_cases
            }
            else -> return
        }
        willLoadTv.text = if (collectedCount.isNullOrEmpty()) {
            "${getString(textResId)}"
        } else {
            "${getString(textResId)}($collectedCount)"
        }
    }

    // Keeps the pending tab's selected state matched to whether the filter panel is showing.
    private fun applyFilterPanelVisibility(shouldShow: Boolean) {
        if (shouldShow) {
            taskStatusFiltersView.visibility = View.VISIBLE
            willLoadTv.isSelected = true
        } else {
            taskStatusFiltersView.visibility = View.GONE
            willLoadTv.isSelected = false
        }
    }

    companion object {
        /**
         * Shared by every instance and kept across view rebuilds, so a new view starts with the
         * last chosen filter.
         */
        var currentFilter = TaskFilterType.All
        fun newInstance() = TruckLoadCasesFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_truckload_cases, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds both children to containerFl with index 0, which is willLoadFragment.
        loadMultipleRootFragment(R.id.containerFl, 0, willLoadFragment, hasLoadedFragment)
        initView()
    }

    private fun initView() {
        // Called with no count, so the label first appears without a number until a child callback
        // supplies one.
        updateWillLoadText()
        taskStatusFiltersView.selectFilterType(currentFilter)
        backIv.setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        willLoadTv.setOnClickListener {
            willLoadTv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            hasLoadedTv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

            hasCollectedLineView.visibility = View.GONE
            waitCollectionLineView.visibility = View.VISIBLE

            willLoadTv.setTextColor(ContextCompat.getColor(context!!, R.color.white))
            hasLoadedTv.setTextColor(ContextCompat.getColor(context!!, R.color.color_bbbbbb))

            showHideFragment(willLoadFragment, hasLoadedFragment)
            // 第二次点击待装车tab时，显示/隐藏筛选项
            if (selectedTab == "left") {
                // On a repeat tap of the pending tab the panel flips: a hidden panel is shown and
                // a visible one is hidden. Coming from the loaded tab, the panel is always closed.
                val filterIsShow = taskStatusFiltersView.visibility == View.GONE
                applyFilterPanelVisibility(filterIsShow)
            } else {
                applyFilterPanelVisibility(false)
            }
            selectedTab = "left"
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        hasLoadedTv.setOnClickListener {
            hasLoadedTv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            willLoadTv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

            hasCollectedLineView.visibility = View.VISIBLE
            waitCollectionLineView.visibility = View.GONE

            willLoadTv.setTextColor(ContextCompat.getColor(context!!, R.color.color_bbbbbb))
            hasLoadedTv.setTextColor(ContextCompat.getColor(context!!, R.color.white))

            showHideFragment(hasLoadedFragment, willLoadFragment)
            // The filter panel only applies to the pending list, so it is closed here.
            applyFilterPanelVisibility(false)
            selectedTab = "right"
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        scanTruckLoadTv.setOnClickListener {
            TruckLoadActivity.start(mActivity, 1)
            applyFilterPanelVisibility(false)
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // A null choice falls back to All. The pending list is reloaded, and its label is reset
        // without a count until the list's callback reports one.
        taskStatusFiltersView.onStatusChosenListener = {
            currentFilter = it ?: TaskFilterType.All
            applyFilterPanelVisibility(false)
            willLoadFragment.reloadTaskList()
            updateWillLoadText()
        }
    }

    // Forwards results only when the top child is a HaveDoneTaskFragment; other results are
    // dropped and super is not called.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        (topChildFragment as Fragment).apply {
            when (this) {
                is HaveDoneTaskFragment -> {
                    this.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Logs a stat each time this fragment becomes visible.
        StatLogger.logStat(context!!, "quickloadpg show 医药一键装车页面曝光")
    }
}
