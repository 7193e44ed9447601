/*
 * Shows six RunningTaskListFragment pages, one per waybill status, in a ViewPager and keeps the
 * pager and the TaskStatusFilterView tabs in step in both directions. A date range, first set by
 * loadDates, is shown in the date text view. Tapping the date area opens
 * HistoryDateSelectActivity, and its result replaces the range and reloads whichever page the
 * filter has selected. The status-to-index mappings in refreshCurrentFragment, onPageSelected and
 * the filter listener all depend on the order of the fragments list, so the four must be changed
 * together. The fragment registers with EventPoster when its view is created and unregisters in
 * onDestroy.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.home.tasklist.WayBillListType
import com.evrario.extmse.driver.usercenter.history.HistoryDateSelectActivity
import com.evrario.extmse.driver.util.formatLastMonth
import com.evrario.extmse.driver.util.formatNow
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import org.greenrobot.eventbus.Subscribe
import java.text.SimpleDateFormat
import java.util.Date

class DeliveringTaskListFragment : BaseFragment() {

    private lateinit var allFragment: RunningTaskListFragment                   // 全部
    private lateinit var unStartFragment: RunningTaskListFragment               // 待开始
    private lateinit var startedFragment: RunningTaskListFragment               // 已开始
    private lateinit var partlyFinishedFragment: RunningTaskListFragment        // 部分完成
    private lateinit var waitLoadFragment: RunningTaskListFragment              // 待装货
    private lateinit var waitUnLoadFragment: RunningTaskListFragment            // 待卸货

    /**
     * Used both when launching the date picker and when matching its result in onActivityResult.
     */
    private val requestCode = 1                                                 // 时间选择请求码
    private val dateFormat = "yyyy.MM.dd"                                       // 时间选择显示格式
    /**
     * Held as text in dateFormat. They are sent back to the picker as its starting range and split
     * by updateTimeView for display.
     */
    var startDate = ""                                                  // 开始时间
    var endDate = ""                                                    // 结束时间
    /**
     * The list index is the pager position: 0 all, 1 unstarted, 2 started, 3 partly finished, 4
     * wait load, 5 wait unload.
     */
    val fragments = ArrayList<RunningTaskListFragment>()

    /**
     * Picks the page from the filter's chosen type rather than the pager position. All and any
     * type not listed fall back to allFragment. The page is then asked to reload with
     * loadTasks(true).
     */
    fun refreshCurrentFragment() {
        val page = when(requireView().findViewById<TaskStatusFilterView>(ViewIds.deliverStatusFilter).currentChosenType) {
            WayBillListType.UnStart -> unStartFragment
            WayBillListType.Started -> startedFragment
            WayBillListType.PartlyFinished -> partlyFinishedFragment
            WayBillListType.WaitLoad -> waitLoadFragment
            WayBillListType.WaitUnLoad -> waitUnLoadFragment
            else -> allFragment
        }
        page.loadTasks(true)
    }

    companion object {

        fun create(): DeliveringTaskListFragment {
            return DeliveringTaskListFragment()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_running_task, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventPoster.register(this)
        initView()
        loadDates()
    }

    @SuppressLint("SimpleDateFormat")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on the picker's result code 20000 for this fragment's own request code. Other
        // results leave the range unchanged.
        if (requestCode == this.requestCode && resultCode == 20000) {
            // Both extras are read as Date objects and reformatted with dateFormat, so the stored
            // range always uses the dotted year.month.day form.
            startDate = SimpleDateFormat(dateFormat).format(data?.getSerializableExtra("START_DATE") as Date)
            endDate = SimpleDateFormat(dateFormat).format(data.getSerializableExtra("END_DATE") as Date)
            updateTimeView()
            // Reloads the visible status page so that it picks up the new range.
            refreshCurrentFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs on each showing, so the exposure stat is logged and the status bar is reset every time.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        StatLogger.logStat(mActivity, "tasklistpg show 进行中任务列表曝光")
        DeviceHelper.setTranslucentStatus(mActivity)
    }

    // 初始化默认日期范围
    @SuppressLint("SimpleDateFormat")
    private fun loadDates() {
        // Both ends use the same pattern as the picker result, so updateTimeView handles both
        // sources alike.
        startDate = formatLastMonth(dateFormat)
        endDate = formatNow(dateFormat)
        updateTimeView()
    }

    // 更新UI
    @SuppressLint("SetTextI18n")
    private fun updateTimeView() {
        // Only the text before the first space is kept, so a value that carries a time part still
        // shows just its date.
        val startPiece = startDate.split(" ").firstOrNull() ?: ""
        val endPiece = endDate.split(" ").firstOrNull() ?: ""
        val dateTv = requireView().findViewById<TextView>(ViewIds.dateTv)
        // A one-day range shows a single date. Otherwise the view shows "start ~ end".
        if (startPiece == endPiece) {
            dateTv.text = startPiece
        } else {
            dateTv.text = "$startPiece ~ $endPiece"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onViewCreated.
        EventPoster.unregister(this)
    }

    @Subscribe
    fun onReceiveMessage(event: EventBean) {
        when (event.type) {
        }
    }

    private fun initView() {
        // The pages are built only the first time. When the view is recreated, the same instances
        // and lateinit fields are reused, while the adapter and listeners below are attached to
        // the new views.
        if (fragments.isEmpty()) {
            allFragment = RunningTaskListFragment.create(WayBillListType.All.type)
            unStartFragment = RunningTaskListFragment.create(WayBillListType.UnStart.type)
            startedFragment = RunningTaskListFragment.create(WayBillListType.Started.type)
            partlyFinishedFragment = RunningTaskListFragment.create(WayBillListType.PartlyFinished.type)
            waitLoadFragment = RunningTaskListFragment.create(WayBillListType.WaitLoad.type)
            waitUnLoadFragment = RunningTaskListFragment.create(WayBillListType.WaitUnLoad.type)
            fragments.addAll(listOf(allFragment, unStartFragment, startedFragment, partlyFinishedFragment, waitLoadFragment, waitUnLoadFragment))
        }

        val pageTitle = requireView().findViewById<ViewPager>(ViewIds.rtVp)
        // Serves pages straight from fragments by position.
        pageTitle.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        // Keeps one neighbouring page on each side alive beside the current one.
        pageTitle.offscreenPageLimit = 1
        pageTitle.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Maps a swipe position back to a status type. A position outside 0..5 returns
                // without touching the filter.
                val type = when (position) {
                    0 -> WayBillListType.All
                    1 -> WayBillListType.UnStart
                    2 -> WayBillListType.Started
                    3 -> WayBillListType.PartlyFinished
                    4 -> WayBillListType.WaitLoad
                    5 -> WayBillListType.WaitUnLoad
                    else -> return
                }
                // Moves the filter tab to match the page the user swiped to.
                requireView().findViewById<TaskStatusFilterView>(ViewIds.deliverStatusFilter)
                        .selectTabByType(type)
            }
        })

        // Reverse of the page mapping. All and any unlisted type go to page 0, with a smooth
        // scroll.
        requireView().findViewById<TaskStatusFilterView>(ViewIds.deliverStatusFilter).onStatusChosenListener = {
            val index = when(it) {
                WayBillListType.UnStart -> 1
                WayBillListType.Started -> 2
                WayBillListType.PartlyFinished -> 3
                WayBillListType.WaitLoad -> 4
                WayBillListType.WaitUnLoad -> 5
                else -> 0
            }
            pageTitle.setCurrentItem(index, true)
        }
        val dateLl = requireView().findViewById<LinearLayout>(ViewIds.dateLl)
        dateLl.setOnClickListener {
            // Passes the current range and pattern so the picker opens on it. The chosen range
            // returns through onActivityResult.
            HistoryDateSelectActivity.startFromFragment(this, requestCode, dateFormat, startDate, endDate)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

}
