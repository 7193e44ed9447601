/*
 * Hosts the driver home screen: a bottom tab bar whose tabs switch between root fragments, plus
 * handlers for events posted through EventPoster. The optional collect-send tab is decided by the
 * same cached user flag in initTabs and initFragments, so tab position N always shows
 * mFragmentArray[N]. The fragment is subscribed from onCreate to onDestroy, so handlers can run
 * while no view exists. Event codes open filter, box-label and split-waybill screens, recolour the
 * tab bar, switch tabs, or show a notice dialog built from pending pushed messages.
 */
package com.evrario.extmse.driver

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.collectsendtask.CollectSendTaskFragment
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.handover.deliveryinfo.DeliveryInfoFragment
import com.evrario.extmse.driver.home.GetSplitWaybillListTask
import com.evrario.extmse.driver.home.filter.StationFilterFragment
import com.evrario.extmse.driver.home.tasklist.TaskListFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.CurrentTaskFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.UnStartTaskFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask.WaybillSplitDialog
import com.evrario.extmse.driver.model.SortModel
import com.evrario.extmse.driver.model.WaybillStatus
import com.evrario.extmse.driver.print.boxsign.ChooseBoxLabelFragment
import com.evrario.extmse.driver.push.NewMessagePusher
import com.evrario.extmse.driver.push.NewMessageType
import com.evrario.extmse.driver.pass.DriverSession
import com.evrario.extmse.driver.usercenter.UserCenterFragment
import com.evrario.extmse.driver.usercenter.history.detail.HistoryDetailActivity
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesign.dialog.input.MessageDialog
import me.yokeyword.fragmentation.ISupportFragment
import kotlinx.android.synthetic.main.fragment_main.*
import org.greenrobot.eventbus.Subscribe

/**
 * A simple [Fragment] subclass.
 *
 */
class MainFragment : BaseFragment() {
    /**
     * Root fragments in tab order; filled in initFragments, so any code that indexes it must run
     * after onViewCreated.
     */
    private lateinit var mFragmentArray: ArrayList<ISupportFragment>

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Dispatches on the numeric event type alone; a type not listed here is ignored.
     */
    @Subscribe
    fun onReceiveMessage(event: EventBean) {
        when (event.type) {
            900 -> {
                openFilter()
            }
            // Shows the first root fragment without changing which tab is highlighted; type 406
            // does the same through showFragment.
            8888 -> {
                showHideFragment(mFragmentArray[0])
            }
            406 -> {
                showFragment(0)
            }
            3001 -> {
                val splitWaybillData = event.message
                showSplitWaybills(splitWaybillData)
            }
            // The task list tab sits at index 1 when the collect-send tab is present and at index
            // 0 otherwise, matching the order built in initTabs.
            410 -> {
                val collectSendCondition = CacheManager.userInfo?.needCollectSendTab ?: false
                if (collectSendCondition) {
                    selectTab(1)
                } else {
                    selectTab(0)
                }
            }
            // tab_layout is accessed null-safely because the subscription outlives the view
            // between onDestroyView and onDestroy.
            101 -> {
                tab_layout?.setBackgroundColor(resources.getColor(R.color.white))
            }
            100 -> {
                tab_layout?.setBackgroundColor(resources.getColor(R.color.theme_background))
            }
            102 -> {
                tab_layout?.setBackgroundColor(resources.getColor(R.color.theme_background))
            }
            // The casts assume the poster put a SortModel (404) or a String (409) in event.data;
            // any other type throws ClassCastException here.
            404 -> {
                val data = event.data as SortModel
                openBoxLabel(data)
            }
            409 -> {
                val data = event.data as String
                openLineBoxLabel(data)
            }
            407 -> {
                showChangeNotice()
            }
        }
    }

    /**
     * Last notice dialog built by showChangeNotice; set back to null when its confirm button is
     * pressed.
     */
    private var noticeDialog: MessageDialog? = null
    /**
     * Shows at most one notice at a time for the pending pushed messages that concern the waybill
     * on the top screen, and picks a follow-up navigation when it is confirmed.
     */
    private fun showChangeNotice() {
        // The notice dialog is still on screen
        val dialog = noticeDialog
        // A previous dialog counts as showing only while a fragment tagged with its class name is
        // attached and it still shows as a dialog; in that case this call returns before the
        // pending queue is touched.
        if (dialog != null && mActivity.supportFragmentManager.findFragmentByTag(dialog.javaClass.name) != null && dialog.showsDialog) {
            return
        }
        val top = topFragment
        val waybillId: String
        val action: () -> Unit
        // Only the two task screens and the delivery info screen get a notice; on any other top
        // screen nothing is shown and the pending messages stay queued. action is the refresh used
        // when no message needs navigation.
        when (top) {
            is UnStartTaskFragment -> {
                waybillId = top.waybillId
                action = { top.loadTaskData() }
            }
            is CurrentTaskFragment -> {
                waybillId = top.getWaybillId()
                action = { top.requestCurTask() }
            }
            is DeliveryInfoFragment -> {
                // From delivery info, the notice targets the CurrentTaskFragment in the stack; if
                // findFragment throws, no notice is shown.
                val currentTask = try {
                    findFragment(CurrentTaskFragment::class.java)
                } catch (ex: Exception) {
                    return
                }
                waybillId = currentTask.getWaybillId()
                action = { currentTask.requestCurTask() }
            }
            else -> {
                return
            }
        }
        // An empty waybill id takes every pending message; otherwise only messages whose extra
        // carries the same waybill id.
        val dataList = if (waybillId.isEmpty()) {
            NewMessagePusher.getPendingMessages()
        } else {
            NewMessagePusher.getPendingMessages().filter {
                it.ext?.extra?.waybillId == waybillId
            }
        }
        if (dataList.isEmpty()) {
            return
        }
        // A fresh dialog is built for each notice, so its text and button refer to the message
        // list captured here.
        kotlin.run {
            val builder = DialogHelper.createPicker(mActivity)
            // One message shows its own content; two or more show a generic change text.
            val text = if (dataList.size == 1) {
                dataList[0].content
            } else {
                getString(R.string.current_waybill_information_changes)
            }
            builder.setMessage(text)
            builder.enableCenterContent()
            builder.addButton(
                ButtonMessageWrapper(
                    getString(R.string.confirm_sure),
                    ButtonStatus.Default,
                    onclick@{
                        it.dismissAllowingStateLoss()
                        noticeDialog = null
                        // Checks run in a fixed priority: reassign or handover, then finish or
                        // deprecate, then station or info change, else the refresh action. For
                        // example, a list holding an INFO_CHANGE and a FINISH message takes the
                        // FINISH branch, which pops one screen and opens the history detail.
                        val dealFailType = dataList.firstOrNull {
                            (it.ext?.type == NewMessageType.REASSIGN.typeCode) or (it.ext?.type == NewMessageType.HANDOVER.typeCode)
                        }
                        if (dealFailType != null) {
                            // Returns to this fragment and posts event 405 so other subscribers
                            // can react to the lost waybill.
                            popTo(MainFragment::class.java, false)
                            EventPoster.postEvent(405)
                            return@onclick
                        }
                        val completeType = dataList.firstOrNull {
                            (it.ext?.type == NewMessageType.FINISH.typeCode) or (it.ext?.type == NewMessageType.DEPRECATE.typeCode)
                        }
                        if (completeType != null) {
                            pop()
                            val waybillId2 = completeType.ext?.extra?.waybillId ?: ""
                            HistoryDetailActivity.start(mActivity, waybillId2)
                            return@onclick
                        }
                        val homeReAssign = dataList.firstOrNull {
                            (it.ext?.type == NewMessageType.STATION_CHANGE.typeCode) or (it.ext?.type == NewMessageType.INFO_CHANGE.typeCode)
                        }
                        if (homeReAssign != null) {
                            popTo(MainFragment::class.java, false)
                            // After returning home, the waybill status chooses the screen:
                            // unstarted opens the unstarted task page, allFinished opens history,
                            // any other status opens the current task page.
                            when (homeReAssign.ext?.extra?.waybillStatus) {
                                WaybillStatus.unstarted -> {
                                    start(
                                        UnStartTaskFragment.FACTORY.newInstance(
                                            homeReAssign.ext?.extra?.waybillId ?: ""
                                        )
                                    )
                                    return@onclick
                                }
                                WaybillStatus.allFinished -> {
                                    HistoryDetailActivity.start(
                                        mActivity,
                                        homeReAssign.ext?.extra?.waybillId ?: ""
                                    )
                                    return@onclick
                                }
                                else -> {
                                    start(
                                        CurrentTaskFragment.FACTORY.create(
                                            homeReAssign.ext?.extra?.waybillId ?: ""
                                        )
                                    )
                                    return@onclick
                                }
                            }
                        } else {
                            action()
                        }
                    })
            )
            noticeDialog = builder.build()
        }
        // The whole pending queue is emptied once the dialog is built, including messages for
        // other waybills that the filter left out.
        NewMessagePusher.getPendingMessages().clear()
        noticeDialog?.showDialog()
    }

    /**
     * Fetches the split list for a waybill off the main thread and shows it in a dialog.
     */
    private fun showSplitWaybills(waybillid: String) {
        val top = topFragment
        // Proceeds only when home is on top, or a task screen for this same waybill; a task screen
        // for another waybill ignores the event.
        if (!(top is MainFragment || top is CurrentTaskFragment || top is UnStartTaskFragment)) {
            return
        }
        if (top is CurrentTaskFragment) {
            if (top.getWaybillId() != waybillid) {
                return
            }
        }
        if (top is UnStartTaskFragment) {
            if (top.waybillId != waybillid) {
                return
            }
        }
        MultiThreadManager.with(SfApplication.instance).execute(
            GetSplitWaybillListTask.Params(waybillid),
            GetSplitWaybillListTask::class.java
        ) { task ->
            val splitWaybillModel =
                task.response
            // No dialog is shown when the response, its data or its list is null.
            splitWaybillModel?.data?.list.let {
                val splitWaybillList = it
                if (splitWaybillList != null) {
                    val waybillSplitDialog =
                        WaybillSplitDialog(mActivity, waybillid, splitWaybillList)
                    // Closing the split dialog always returns the stack to this fragment.
                    waybillSplitDialog.setOnDismissListener {
                        popTo(MainFragment::class.java, false)
                    }
                    waybillSplitDialog.show()
                }

            }

        }
    }


    private fun openFilter() {
        start(StationFilterFragment.createInstance())
    }

    /**
     * Does nothing when the model has no waybill id.
     */
    private fun openBoxLabel(model: SortModel) {
        model.wayBillId?.let {
            start(
                ChooseBoxLabelFragment.newInstance(
                    it, ChooseBoxLabelFragment.Dimension.Waybill
                )
            )
        }
    }

    private fun openLineBoxLabel(lineId: String) {
        start(
            ChooseBoxLabelFragment.newInstance(
                lineId, ChooseBoxLabelFragment.Dimension.Line
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventPoster.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventPoster.unregister(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    /**
     * Tabs are built before fragments; both read the same cached flag, so their counts agree.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initTabs()
        initFragments()

        // When logged in, the first tab is already selected by addTab, so select() fires no
        // onTabSelected; the fragment and tab highlight are therefore set explicitly here.
        if (DriverSession.isLoggedIn()) {
            showHideFragment(mFragmentArray[0])
            tab_layout.getTabAt(0)?.select()
            updateTabStates(tab_layout, tab_layout.getTabAt(0))
        }
    }

    /**
     * Inflates with no parent since TabLayout attaches the custom view; a null icon leaves the
     * layout's default image.
     */
    private fun createTabView(name: CharSequence, icon: Int?): View {
        val view = layoutInflater.inflate(R.layout.home_tab_item, null)
        view.findViewById<TextView>(R.id.home_tab_text).text = name
        icon?.let {
            view.findViewById<ImageView>(R.id.home_tab_icon).setImageResource(it)
        }
        return view
    }

    /**
     * Returns early when the view is gone. Shows the fragment before selecting the tab, and
     * updates the tab highlight directly, because selecting the current tab only triggers
     * onTabReselected, which does nothing.
     */
    private fun selectTab(index: Int) {
        val tabLayout = tab_layout ?: return
        val tab = tabLayout.getTabAt(index)
        showFragment(index)
        tabLayout.getTabAt(index)?.select()
        updateTabStates(tabLayout, tab)
    }

    /**
     * Sets the selected state on every tab's text and icon so their selectors switch; a null tab
     * clears all of them.
     */
    private fun updateTabStates(tabLayout: TabLayout, tab: TabLayout.Tab?) {
        for (index in 0 until tabLayout.tabCount) {
            val item = tabLayout.getTabAt(index)
            val view = item?.customView
            val titleView = view?.findViewById<TextView>(R.id.home_tab_text)
            val imageView = view?.findViewById<ImageView>(R.id.home_tab_icon)
            val isSelected = tab != null && index == tab.position
            imageView?.isSelected = isSelected
            titleView?.isSelected = isSelected
        }
    }

    /**
     * Tab order is collect-send (only if the user flag is set), task list, then personal center.
     */
    private fun initTabs() {
        val collectSendCondition = CacheManager.userInfo?.needCollectSendTab ?: false
        if (collectSendCondition) {
            tab_layout.apply {
                val tab = newTab()
                tab.customView = createTabView(
                    getString(R.string.collect_distribute_task),
                    R.drawable.sel_home_tab_delivery
                )
                addTab(tab)
            }
        }
        tab_layout.apply {
            val tab = newTab()
            tab.customView = createTabView(getString(R.string.task_list), R.drawable.sel_home_tab_mission)
            addTab(tab)
        }
        tab_layout.apply {
            val tab = newTab()
            tab.customView = createTabView(
                getString(R.string.personal_center),
                R.drawable.sel_home_tab_usercenter
            )
            addTab(tab)
        }

        // The listener is added after all tabs, so the automatic selection of the first added tab
        // does not call showFragment before mFragmentArray exists.
        tab_layout.apply {
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // A null tab falls back to position 0.
                    showFragment(tab?.position ?: 0)
                    updateTabStates(tab_layout, tab)
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

            })
        }
    }

    /**
     * Builds two or three root fragments to match initTabs and loads them all into containerFl,
     * showing index 0.
     */
    private fun initFragments() {
        val collectSendCondition = CacheManager.userInfo?.needCollectSendTab ?: false
        if (collectSendCondition) {
            mFragmentArray = arrayListOf(
                CollectSendTaskFragment(),
                TaskListFragment(),
                UserCenterFragment.create(),
            )
            loadMultipleRootFragment(
                R.id.containerFl, 0, mFragmentArray[0], mFragmentArray[1], mFragmentArray[2]
            )
        } else {
            mFragmentArray = arrayListOf(
                TaskListFragment(),
                UserCenterFragment.create(),
            )
            loadMultipleRootFragment(
                R.id.containerFl, 0, mFragmentArray[0], mFragmentArray[1]
            )
        }
    }

    /**
     * Positions outside 0 to 2 are ignored.
     */
    private fun showFragment(position: Int) {
        when (position) {
            0 -> {
                showHideFragment(mFragmentArray[0])
            }
            1 -> {
                showHideFragment(mFragmentArray[1])
            }
            2 -> {
                showHideFragment(mFragmentArray[2])
            }
        }
    }
}
