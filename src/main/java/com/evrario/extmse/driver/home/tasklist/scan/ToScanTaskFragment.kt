/*
 * Shows two pages of scan task lists, wait-load and in-transit, with a header of tab labels, task
 * counts and an all-stations or chosen-stations filter kept in step with the pager. onViewCreated
 * registers with EventPoster and then builds the pager and click handlers; onDestroyView
 * unregisters. Events 412 and 7002 update the counts and filter state. Filter and tab changes call
 * loadTasks on the list behind the selected tab. The filter choice lives in the companion's
 * chosenType, so it is shared by every instance and outlives any one view.
 */
package com.evrario.extmse.driver.home.tasklist.scan

import app.extensions.visible
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.home.tasklist.StationChosenType
import com.evrario.extmse.driver.home.tasklist.WaitScanTaskType
import com.evrario.extmse.driver.pass.DriverSession
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_to_scan_task.*
import org.greenrobot.eventbus.Subscribe

class ToScanTaskFragment : BaseFragment() {
    /**
     * Backs the pager adapter by position, 0 wait-load and 1 in-transit; instantiateItem
     * overwrites entries with the instances the pager really shows.
     */
    val fragments = ArrayList<ToScanTaskListFragment>()
    /**
     * Set in initView and replaced in instantiateItem; calling refresh before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var waitLoadFragment: ToScanTaskListFragment
    private lateinit var inTransitFragment: ToScanTaskListFragment

    companion object FragmentFactory {
        /**
         * Starts as unable; initView sets totally for non-operators, and the filter clicks and
         * event 7002 change it afterwards.
         */
        var chosenType = StationChosenType.unable

        fun newFragment() = ToScanTaskFragment()

    }

    /**
     * The filter icons follow the count only while no filter has been chosen: 3 stations selects
     * the part icon, 0 selects the all icon. After a choice the icons are left alone. Tab labels
     * get the count appended, such as "(5)".
     */
    private fun updateCounts(chosenStationNum: Int, waitLoadCount: Int, inTransitCount: Int) {
        storeNumTv.text = "$chosenStationNum"
        if (chosenType == StationChosenType.unable) {
            if (chosenStationNum > 0) {
                partSelectIv.isSelected = true
                allSelectIv.isSelected = false
            } else {
                allSelectIv.isSelected = true
                partSelectIv.isSelected = false
            }
        }

        waitLoadTabTv.text = getString(R.string.wait_load) + "($waitLoadCount)"
        inTransitTabTv.text = getString(R.string.in_transit) + "($inTransitCount)"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_to_scan_task, container, false)
    }

    override fun onDestroyView() {
        // Unregistering before super stops events from reaching handlers after the synthetic view
        // references are gone.
        EventPoster.unregister(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered before initView builds the views that the handlers update.
        EventPoster.register(this)
        initView()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        StatLogger.logStat(
            mActivity,
            "toloadpg show \u5f85\u626b\u7801\u4efb\u52a1\u5217\u8868\u9875\u9762\u66dd\u5149"
        )
        DeviceHelper.setTranslucentStatus(mActivity)
    }

    private fun initView() {
        // Non-operators get no filter bar and a fixed totally choice, so the unable branch in
        // updateCounts never runs for them.
        if (DriverSession.getDriverType() == "operator") {
            filterCl.visibility = View.VISIBLE
        } else {
            filterCl.visibility = View.GONE
            chosenType =
                StationChosenType.totally
        }
        // Highlights the first tab up front, since the pager opens on page 0 without calling
        // onPageSelected.
        selectTab("waitLoad")
        waitLoadFragment =
            ToScanTaskListFragment.newInstance(
                WaitScanTaskType.WaitLoad.value
            )
        inTransitFragment =
            ToScanTaskListFragment.newInstance(
                WaitScanTaskType.InTransit.value
            )
        // Clearing first keeps exactly two entries when the view is rebuilt, so getItem positions
        // stay 0 and 1.
        fragments.clear()
        fragments.addAll(arrayListOf(waitLoadFragment, inTransitFragment))
        tSTVp.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            // After recreation FragmentPagerAdapter may reuse a fragment already held by
            // childFragmentManager instead of calling getItem; storing the returned instance makes
            // refreshCurrentFragment reach the list on screen.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position) as ToScanTaskListFragment
                fragments[position] = fragment
                if (position == 0) waitLoadFragment = fragment else inTransitFragment = fragment
                return fragment
            }
        }
        // With only two pages a limit of 1 keeps both lists alive.
        tSTVp.setOffscreenPageLimit(1)
        tSTVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Swiping keeps the tab highlight in step with the page; other positions are
                // ignored.
                when (position) {
                    0 -> {
                        selectTab("waitLoad")
                    }
                    1 -> {
                        selectTab("inTransit")
                    }
                }
            }
        })
        waitLoadTabTv.setOnClickListener {
            StatLogger.logStat(
                mActivity,
                "toloadpg.toloadbt click \u4efb\u52a1\u5217\u8868\u5f85\u626b\u7801\u4efb\u52a1\u9875\u9762\uff0c\u5f85\u88c5\u8d27\u6309\u94ae\u70b9\u51fb"
            )
            selectTab("waitLoad")
            // Setting currentItem also fires onPageSelected, which calls selectTab again with the
            // same tab.
            tSTVp.currentItem = 0
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        inTransitTabTv.setOnClickListener {
            StatLogger.logStat(
                mActivity,
                "toloadpg.onwaybt click \u4efb\u52a1\u5217\u8868\u5f85\u626b\u7801\u4efb\u52a1\u9875\u9762\uff0c\u5728\u9014\u4e2d\u6309\u94ae\u70b9\u51fb"
            )
            selectTab("inTransit")
            tSTVp.currentItem = 1
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        editTv.setOnClickListener {
            StatLogger.logStat(
                mActivity,
                "toloadpg.editbt click \u5f85\u626b\u7801\u4efb\u52a1\u5217\u8868\uff0c\u7f16\u8f91\u6309\u94ae\u70b9\u51fb"
            )
            // Posts event 900 with an empty string as data; this class does not handle it.
            EventPoster.postMessage(
                900, ""
            )
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        allSelectIv.setOnClickListener {
            // A tap on the already selected option neither logs nor reloads, but the view tracking
            // still runs on every tap.
            if (!allSelectIv.isSelected) {
                StatLogger.logStat(
                    mActivity,
                    "toloadpg.allstorebt click \u5f85\u626b\u7801\u4efb\u52a1\u5217\u8868\uff0c\u5168\u90e8\u6309\u94ae\u70b9\u51fb"
                )
                allSelectIv.isSelected = true
                partSelectIv.isSelected = false
                chosenType =
                    StationChosenType.totally
                refreshCurrentFragment(true)
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        partSelectIv.setOnClickListener {
            if (!partSelectIv.isSelected) {
                StatLogger.logStat(
                    mActivity,
                    "toloadpg.selectstorebt click \u5f85\u626b\u7801\u4efb\u52a1\u5217\u8868\uff0c\u53ea\u770b\u9009\u4e2d\u95e8\u5e97\u6309\u94ae\u70b9\u51fb"
                )
                allSelectIv.isSelected = false
                partSelectIv.isSelected = true
                chosenType =
                    StationChosenType.customize
                refreshCurrentFragment(true)
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * Picks the list by the selected state of the wait-load label, not by pager index; a null
     * forceRefresh counts as false.
     */
    private fun refreshCurrentFragment(forceRefresh: Boolean?) {
        if (waitLoadTabTv.isSelected) {
            waitLoadFragment.loadTasks(forceRefresh ?: false)
        } else {
            inTransitFragment.loadTasks(forceRefresh ?: false)
        }
    }

    /**
     * Any value other than "waitLoad" selects the in-transit tab; the selected tab gets the blue
     * rectangle as its bottom drawable and the other gets none.
     */
    private fun selectTab(tab: String) {
        if (tab == "waitLoad") {
            waitLoadTabTv.isSelected = true
            waitLoadTabTv.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                resources.getDrawable(R.drawable.shape_blue_rectangle_to_san)
            )
            inTransitTabTv.isSelected = false
            inTransitTabTv.setCompoundDrawablesWithIntrinsicBounds(
                null, null, null, null
            )
        } else {
            waitLoadTabTv.isSelected = false
            waitLoadTabTv.setCompoundDrawablesWithIntrinsicBounds(
                null, null, null, null
            )
            inTransitTabTv.isSelected = true
            inTransitTabTv.setCompoundDrawablesWithIntrinsicBounds(
                null, null, null, resources.getDrawable(R.drawable.shape_blue_rectangle_to_san)
            )
        }
    }

    @Subscribe
    fun onReceiveMessage(event: EventBean) {
        // Event 412 needs a Bundle as data, or the cast throws; a missing key reads as 0 through
        // getInt.
        when (event.type) {
            // the event data is a bundle with the station and task counts
            412 -> {
                updateCounts(
                    (event.data as Bundle).getInt("chosen_station_num"),
                    (event.data as Bundle).getInt("wait_load_count"),
                    (event.data as Bundle).getInt("in_transit_count")
                )
            }
            // Switches to chosen stations without checking the current state and reloads without
            // forcing, with no stat logging, unlike the part-select click.
            7002 -> {
                allSelectIv.isSelected = false
                partSelectIv.isSelected = true
                chosenType =
                    StationChosenType.customize
                refreshCurrentFragment(false)
            }
        }
    }

    /**
     * Public entry that forces a reload of whichever list is on the selected tab.
     */
    fun refresh() {
        refreshCurrentFragment(true)
    }
}
