/*
 * Shows six pages of running tasks in a ViewPager, one per waybill status type, and keeps the
 * pager and a status filter view in step in both directions. It also holds a date range, by
 * default last month to now in the yyyy.MM.dd pattern, which is shown in a text view. Tapping the
 * date area starts a date-select activity. Its result replaces the range and reloads only the page
 * that matches the filter's current type. Lifecycle order matters: onViewCreated registers with
 * EventPoster, builds the pager, and only then sets the range, because updating the date text
 * needs the view.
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
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.home.tasklist.WayBillListType
import com.evrario.extmse.driver.usercenter.history.HistoryDateSelectActivity
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.extmse.driver.util.formatLastMonth
import com.evrario.extmse.driver.util.formatNow
import com.evrario.extmse.driver.util.StatLogger
import org.greenrobot.eventbus.Subscribe
import java.text.SimpleDateFormat
import java.util.Date

class RunningTaskFragment : BaseFragment() {
    companion object {
        fun create(): RunningTaskFragment {
            return RunningTaskFragment()
        }
    }

    /**
     * The six page fields are assigned only on the first initView run; refreshCurrentFragment
     * reads them, so it must not run before initView.
     */
    private lateinit var allFragment: RunningTaskListFragment
    private lateinit var unStartFragment: RunningTaskListFragment
    private lateinit var startedFragment: RunningTaskListFragment
    private lateinit var partlyFinishedFragment: RunningTaskListFragment
    private lateinit var waitLoadFragment: RunningTaskListFragment
    private lateinit var waitUnLoadFragment: RunningTaskListFragment
    /**
     * List order defines pager positions 0 to 5, which both the page-change listener and the
     * filter listener hard-code. The list lives on the fragment instance, so it outlasts view
     * recreation.
     */
    val fragments = ArrayList<RunningTaskListFragment>()


    private val requestCode = 1
    private val dateFormatPattern = "yyyy.MM.dd"

    /**
     * Stays empty until restoreDateRange or a date-select result fills it; the public getters
     * expose these values read-only.
     */
    private var _startDate: String = ""
    val startDate: String
        get() = _startDate
    private var _endDate: String = ""
    val endDate: String
        get() = _endDate

    @SuppressLint("SimpleDateFormat")
    private fun restoreDateRange() {
        _startDate = formatLastMonth(dateFormatPattern)
        _endDate = formatNow(dateFormatPattern)
        updateTimeView()
    }

    private fun initView() {
        // When the view is rebuilt, the same page fragments are reused instead of being created
        // and appended again.
        if (fragments.isEmpty()) {
            allFragment = RunningTaskListFragment.create(WayBillListType.All.type)
            unStartFragment = RunningTaskListFragment.create(WayBillListType.UnStart.type)
            startedFragment = RunningTaskListFragment.create(WayBillListType.Started.type)
            partlyFinishedFragment = RunningTaskListFragment.create(WayBillListType.PartlyFinished.type)
            waitLoadFragment = RunningTaskListFragment.create(WayBillListType.WaitLoad.type)
            waitUnLoadFragment = RunningTaskListFragment.create(WayBillListType.WaitUnLoad.type)
            fragments.addAll(
                listOf(
                    allFragment,
                    unStartFragment,
                    startedFragment,
                    partlyFinishedFragment,
                    waitLoadFragment,
                    waitUnLoadFragment
                )
            )
        }
        requireView().findViewById<ViewPager>(ViewIds.rtVp).apply {
            adapter = object : FragmentPagerAdapter(childFragmentManager) {
                override fun getCount(): Int = fragments.size

                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }
            }
            // Keeps one neighbouring page on each side alive, so swiping next door does not
            // recreate that list.
            offscreenPageLimit = 1

            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // Maps a page position back to a filter tab, for example position 4 selects
                // WaitLoad. Positions outside 0 to 5 return without touching the filter.
                override fun onPageSelected(position: Int) {
                    val type = when (position) {
                        0 -> WayBillListType.All
                        1 -> WayBillListType.UnStart
                        2 -> WayBillListType.Started
                        3 -> WayBillListType.PartlyFinished
                        4 -> WayBillListType.WaitLoad
                        5 -> WayBillListType.WaitUnLoad
                        else -> return
                    }
                    requireView().findViewById<TaskStatusFilterView>(ViewIds.deliverStatusFilter).selectTabByType(type)
                }
            })
        }

        // This is the reverse mapping, where All or any unlisted type goes to page 0. Picking
        // WaitLoad scrolls to page 4, and that fires onPageSelected(4), which selects WaitLoad
        // again.
        requireView().findViewById<TaskStatusFilterView>(ViewIds.deliverStatusFilter).onStatusChosenListener = {
            val index = when (it) {
                WayBillListType.UnStart -> 1
                WayBillListType.Started -> 2
                WayBillListType.PartlyFinished -> 3
                WayBillListType.WaitLoad -> 4
                WayBillListType.WaitUnLoad -> 5
                else -> 0
            }
            requireView().findViewById<ViewPager>(ViewIds.rtVp).setCurrentItem(index, true)
        }

        requireView().findViewById<LinearLayout>(ViewIds.dateLl).setOnClickListener { view -> openDateSelect(this, view) }
    }

    /**
     * Passes the current range and the pattern so the activity opens with them. The chosen range
     * returns through onActivityResult under the same requestCode.
     */
    private fun openDateSelect(fragment: RunningTaskFragment, view: View) {
        HistoryDateSelectActivity.startFromFragment(
            fragment,
            fragment.requestCode,
            fragment.dateFormatPattern,
            fragment.startDate,
            fragment.endDate
        )
    }

    @SuppressLint("SetTextI18n")
    private fun updateTimeView() {
        // Keeps only the text before the first space, so a value with a time part shows just the
        // day. Equal days show once; otherwise the text reads "start ~ end".
        val startDay = startDate?.split(" ")?.firstOrNull() ?: ""
        val endDay = endDate?.split(" ")?.firstOrNull() ?: ""
        if (startDay == endDay) {
            requireView().findViewById<TextView>(ViewIds.dateTv).text = startDay
        } else {
            requireView().findViewById<TextView>(ViewIds.dateTv).text = "$startDay ~ $endDay"
        }
    }

    /**
     * Asks only the page matching the filter's chosen type to reload, passing true to loadTasks.
     */
    fun refreshCurrentFragment() {
        val type = requireView().findViewById<TaskStatusFilterView>(ViewIds.deliverStatusFilter).currentChosenType
        val currentFragment = when (type) {
            WayBillListType.UnStart -> unStartFragment
            WayBillListType.Started -> startedFragment
            WayBillListType.PartlyFinished -> partlyFinishedFragment
            WayBillListType.WaitLoad -> waitLoadFragment
            WayBillListType.WaitUnLoad -> waitUnLoadFragment
            else -> allFragment
        }
        currentFragment.loadTasks(true)
    }

    @SuppressLint("SimpleDateFormat")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Handles only this fragment's request code together with result code 20000. The
        // START_DATE and END_DATE extras are cast to Date and formatted with the same pattern used
        // for display.
        if (requestCode == this.requestCode && resultCode == 20000) {
            _startDate = SimpleDateFormat(dateFormatPattern).format(intent?.getSerializableExtra("START_DATE") as Date)
            _endDate = SimpleDateFormat(dateFormatPattern).format(intent.getSerializableExtra("END_DATE") as Date)
            updateTimeView()
            refreshCurrentFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_running_task, container, false)
    }

    /**
     * Unregisters from EventPoster when the fragment itself is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventPoster.unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe
    fun onReceiveMessage(eventMessage: EventBean) {
        eventMessage.type
    }

    /**
     * Each time the page becomes visible, an exposure stat is logged and the status bar is made
     * translucent.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        StatLogger.logStat(mActivity, "tasklistpg show 进行中任务列表曝光")
        DeviceHelper.setTranslucentStatus(mActivity)
    }

    /**
     * The range is reset to the default every time the view is created, so a range picked earlier
     * is not kept across view recreation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventPoster.register(this)
        initView()
        restoreDateRange()
    }

}
