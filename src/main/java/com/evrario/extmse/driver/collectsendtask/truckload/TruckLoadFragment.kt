/*
 * Hosts two child list fragments in one container and switches between them with two tab labels: a
 * will-load list and a loaded list. Each child reports its waiting and loaded counts through a
 * callback that rewrites both tab titles. A filter panel narrows the will-load list. The chosen
 * filter is stored in the companion's filterType, so it outlives any single instance. The children
 * are attached in onViewCreated before initView wires the click and filter listeners.
 */
package com.evrario.extmse.driver.collectsendtask.truckload

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.collectsendtask.TaskFilterType
import com.evrario.extmse.driver.home.truckload.TruckLoadActivity
import com.evrario.extmse.driver.util.StatLogger
import kotlinx.android.synthetic.main.fragment_truckload_cases.*

class TruckLoadFragment : BaseFragment() {
    // The loaded tab title is rewritten from this callback only while
    // haveLoadedFragment.pendingRefresh is false, so the loaded list's own callback then keeps
    // control of that title.
    private val willLoadFragment = WillLoadListFragment.newInstance { waitingCount, alreadyCount ->
        updateWillLoadTitle(waitingCount)
        if (!haveLoadedFragment.pendingRefresh) {
            hasLoadedTv.text = getString(R.string.have_truck_loaded) + "(" + alreadyCount + ")"
        }
    }

    // Unlike the will-load callback, this one always rewrites both titles.
    private val haveLoadedFragment = HaveLoadedListFragment.newInstance { waitingCount, alreadyCount ->
        updateWillLoadTitle(waitingCount)
        hasLoadedTv.text = getString(R.string.have_truck_loaded) + "(" + alreadyCount + ")"
    }

    // "left" while the will-load tab is shown, "right" for the loaded tab
    private var currentTab : String = "left"

    private fun onBackClick(view: View){
        pop()
    }

    private fun onWillLoadTabClick( view: View ){
        willLoadTv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        hasLoadedTv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        hasCollectedLineView.visibility = View.GONE
        waitCollectionLineView.visibility = View.VISIBLE
        willLoadTv.setTextColor(ContextCompat.getColor(context!!, R.color.white))
        hasLoadedTv.setTextColor(ContextCompat.getColor(context!!, R.color.color_bbbbbb))
        showHideFragment(willLoadFragment, haveLoadedFragment)
        // A second tap on the will-load tab while already on it toggles the filter panel: it opens
        // when hidden and closes when shown. Arriving from the right tab always closes it.
        if(currentTab == "left" && taskStatusFiltersView.visibility == View.GONE){
            updateFilterPanel(true)
        }else{
            updateFilterPanel(false)
        }
        // The tab is assigned after the check, so the check above sees the tab that was active
        // before the tap.
        currentTab = "left"
    }

    private fun onHasLoadedTabClick( view: View ){
        hasLoadedTv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        willLoadTv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        hasCollectedLineView.visibility = View.VISIBLE
        waitCollectionLineView.visibility = View.GONE
        willLoadTv.setTextColor(ContextCompat.getColor(context!!, R.color.color_bbbbbb))
        hasLoadedTv.setTextColor(ContextCompat.getColor(context!!, R.color.white))
        showHideFragment(haveLoadedFragment, willLoadFragment)
        updateFilterPanel(false)
        currentTab = "right"
    }

    private fun onScanClick(view: View) {
        // Request code 1 is passed. Any result comes back through onActivityResult below.
        TruckLoadActivity.start(mActivity, 1)
        updateFilterPanel(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_truckload_cases, container, false)
    }

    private fun updateFilterPanel(show: Boolean) {

        if (show) {
            taskStatusFiltersView.visibility = View.VISIBLE
            // The will-load label's selected state mirrors whether the panel is open.
            willLoadTv.isSelected = true
        } else {
            taskStatusFiltersView.visibility = View.GONE
            willLoadTv.isSelected = false
        }
    }

    // With filter All and count "3", the label reads the will_truck_load text followed by "(3)". A
    // null or empty count gives the bare title. Filter values not listed leave the text unchanged.
    private fun updateWillLoadTitle( count: String? = null ) {
        val titleResId = when (filterType) {
            TaskFilterType.All -> R.string.will_truck_load
            TaskFilterType.Receipt -> R.string.print_waybill_order_receipt
            TaskFilterType.NoReceipt -> R.string.no_receipt_cases
            else -> return
        }
        if (count.isNullOrEmpty()) {
            willLoadTv.text = getString(titleResId)
        } else {
            willLoadTv.text = getString(titleResId) + "($count)"
        }
    }

    private fun initView() {
        updateWillLoadTitle()
        // The panel is preselected with the stored filter, which may carry over from an earlier
        // instance.
        taskStatusFiltersView.selectFilterType(filterType)
        backIv.setOnClickListener(::onBackClick)
        willLoadTv.setOnClickListener( ::onWillLoadTabClick )
        hasLoadedTv.setOnClickListener( ::onHasLoadedTabClick )
        scanTruckLoadTv.setOnClickListener(::onScanClick)
        // A null choice falls back to All. The title is reset without a count until the reloaded
        // list reports one through its callback.
        taskStatusFiltersView.onStatusChosenListener = { filterType ->
            TruckLoadFragment.filterType = filterType ?: TaskFilterType.All
            updateFilterPanel(false)
            willLoadFragment.reloadData()
            updateWillLoadTitle()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results reach the child only when the top child is HaveLoadedListFragment; otherwise
        // they are dropped, and super is never called.
        when(val currentFragment = topChildFragment ){
            is HaveLoadedListFragment -> {
                currentFragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Index 0 makes willLoadFragment the one shown first, matching the initial currentTab of
        // "left".
        loadMultipleRootFragment(R.id.containerFl, 0, willLoadFragment, haveLoadedFragment)
        initView()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // A stat event is logged each time this fragment becomes visible.
        StatLogger.logStat(context!!, "quickloadpg show 医药一键装车页面曝光")
    }

    companion object {
        fun newInstance() = TruckLoadFragment()

        /**
         * Because this lives in the companion object, one value is shared by every instance and
         * persists for the process.
         */
        var filterType : TaskFilterType = TaskFilterType.All
    }
}
