/*
 * Hosts two task lists, in-progress and to-scan, in one container, and switches which one is shown
 * while restyling the two tab labels and their underlines. Scan settings from ScanEnableManager
 * decide whether the to-scan tab and the scan button appear. They are fetched each time the
 * fragment becomes visible and applied through onChanged. EventBus events refresh the child lists,
 * update the tab counts and set which batch menu items are enabled. The menu's picks come back
 * through handleBatchAction, which opens a batch screen on the parent fragment. The event bus is
 * registered in onCreate and unregistered in onDestroy; the scan listener is added in
 * onViewCreated and removed in onDestroyView.
 */
package com.evrario.extmse.driver.home.tasklist

import app.extensions.getStatusBarHeight
import app.extensions.gone
import app.extensions.height
import app.extensions.isVisible
import app.extensions.sf
import app.extensions.visible
import app.extensions.wrapActivity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.baidu.tts.loopj.AsyncHttpClient
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.cache.ScanEnableManager
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.DeliveringTaskListFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.TaskBatchMenu
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchselect.BatchTaskFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchselect.BatchUploadtrackFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchbind.BatchBindFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.choosedriveinfo.BatchRedistributeFragment
import com.evrario.extmse.driver.home.tasklist.scan.ToScanTaskFragment
import com.evrario.extmse.driver.home.tasklist.view.TaskItemViewFactory
import com.evrario.extmse.driver.model.LoadType
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_task_list.*
import org.greenrobot.eventbus.Subscribe

class TaskListFragment : BaseFragment(), ScanEnableManager.ScanEnableListener {

    /**
     * Both children are built once per TaskListFragment instance, so the event handlers below can
     * reach them even when no view exists.
     */
    private val deliveringTaskFragment: DeliveringTaskListFragment = DeliveringTaskListFragment.create()

    private val toScanTaskFragment: ToScanTaskFragment = ToScanTaskFragment.newFragment()

    /**
     * Null until initAdapter runs in onViewCreated, so a 411 event that arrives earlier is dropped
     * by the safe calls.
     */
    private var deliveringTaskAdapter: TaskBatchMenu? = null

    /**
     * ScanEnableManager calls this when scan settings change, so the tab and the scan button
     * follow the latest scanEnable.
     */
    override fun onChanged() {
        refreshScanButton()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventPoster.register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_task_list, container, false)
    }

    override fun onDestroy() {
        EventPoster.unregister(this)
        super.onDestroy()
        ScanEnableManager.removeListener(this)
        AsyncHttpClient.log.e("TaskListFragment", "onDestroy")
    }

    override fun onDestroyView() {
        ScanEnableManager.removeListener(this)
        super.onDestroyView()
    }

    /**
     * Receives every EventBean posted while this fragment is registered and branches on its type;
     * unlisted types are ignored.
     */
    @Subscribe
    fun onReceiveMessage(event: EventBean) {
        when (event.type) {
            405 -> {
                // Refresh only with a view and once the child's first nested fragment is added.
                if (view != null && deliveringTaskFragment.fragments?.firstOrNull()?.isAdded == true) {
                    deliveringTaskFragment.refreshCurrentFragment()
                }
                // 待扫码标签可见时同时刷新待扫码列表
                if (toScanTaskTv?.sf()?.isVisible() == true) {
                    // The to-scan list gets the same first-child isAdded check as the in-progress
                    // list before it is refreshed.
                    if (toScanTaskFragment.fragments?.firstOrNull()?.isAdded == true) {
                        toScanTaskFragment.refresh()
                    }
                }
            }
            410 -> {
                // showToScanTab reads the tab views directly, so without a view this event does
                // nothing at all.
                if (view != null) {
                    showToScanTab()
                    if (toScanTaskFragment.fragments?.firstOrNull()?.isAdded == true) {
                        toScanTaskFragment.refresh()
                    }
                }
            }
            408 -> {
                // 任务列表统计
                (event.data as? TaskStatisticModel)?.let { model ->
                    runningTaskTv?.let {
                        it.text = "${getString(R.string.task_in_progress)}(${model.runningTaskCount ?: 0})"
                    }
                    toScanTaskTv?.let {
                        it.text = "${getString(R.string.task_to_obtain)}(${model.toScanTaskCount ?: 0})"
                    }
                }
            }
            411 -> {
                // 批量操作菜单的可用项
                val shouldBatchUploadTrack = (event.data as Bundle).getBoolean("should_batch_upload_track")
                val shouldBatchRedistribute = (event.data as Bundle).getBoolean("should_batch_redistribute")
                // A new ViewModel is assigned each time, and its callback passes the picked item's
                // index to handleBatchAction.
                deliveringTaskAdapter?.viewModel = TaskBatchMenu.ViewModel(shouldBatchUploadTrack, shouldBatchRedistribute) {
                    handleBatchAction(it)
                }
            }
        }
    }

    companion object {}

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs on every visibility, so scan settings are fetched again each time and applied later
        // in onChanged.
        mDragLayout.setupDragView()
        ScanEnableManager.fetchScanEnable()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is added here and removed in onDestroyView.
        ScanEnableManager.addListener(this)
        initView()
        initAdapter()
    }

    /**
     * The running underline appears only while the to-scan tab is visible, so a lone running tab
     * shows no underline.
     */
    private fun showRunningTab() {
        runningTaskTv.alpha = 1f
        if (toScanTaskTv.sf().isVisible()) {
            runningTaskLineView.sf().visible()
        }
        toScanTaskTv.alpha = 0.8f
        toScanTaskLineView.sf().gone()
        showHideFragment(deliveringTaskFragment, toScanTaskFragment)
    }

    private fun showToScanTab() {
        toScanTaskTv.alpha = 1f
        toScanTaskLineView.sf().visible()
        runningTaskTv.alpha = 0.8f
        runningTaskLineView.sf().gone()
        showHideFragment(toScanTaskFragment, deliveringTaskFragment)
    }

    /**
     * With isMultiDriver true, a hidden to-scan tab and the running underline are shown. With it
     * false or scanEnable null, the to-scan tab is hidden and the running tab is clicked in code,
     * so the in-progress list is shown and the click is tracked. The scan button is shown if any
     * of the four flags is true; a null scanEnable hides both.
     */
    private fun refreshScanButton() {
        if (ScanEnableManager.scanEnable?.isMultiDriver() == true) {
            toScanTaskTv.let {
                if (!it.sf().isVisible()) {
                    runningTaskLineView.sf().visible()
                    it.sf().visible()
                }
            }
        } else {
            toScanTaskTv.sf().gone()
            runningTaskTv.callOnClick()
        }

        if (ScanEnableManager.scanEnable?.isMultiDriver() == true ||
            ScanEnableManager.scanEnable?.isScanHandoverTab() == true ||
            ScanEnableManager.scanEnable?.isNoTaskLoadClose() == true ||
            ScanEnableManager.scanEnable?.isSearchTask() == true
        ) {
            scanView.sf().visible()
        } else {
            scanView.sf().gone()
        }
    }

    private fun initView() {
        // Index 0 makes deliveringTaskFragment the list shown first, to match the running tab's
        // default look.
        loadMultipleRootFragment(R.id.containerFl, 0, deliveringTaskFragment, toScanTaskFragment)
        // The status view's height is set to the status bar height, so the header starts below it.
        statusView.sf().height(mActivity.wrapActivity().getStatusBarHeight())
        runningTaskTv.setOnClickListener {
            showRunningTab()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        toScanTaskTv.setOnClickListener {
            showToScanTab()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // The dialog's entries follow the same four flags that decide whether this button is
        // shown; a null scanEnable passes false to each one.
        scanView.setOnClickListener {
            StatLogger.logStat(mActivity, "tasklistpg.scanbt click 任务列表右下角扫码按钮点击（进行中任务/待扫码任务)")
            val builder = TaskItemViewFactory.create(mActivity)
            builder.setTitle(getString(R.string.please_select_scan_task))
            builder.addObtainTask(ScanEnableManager.scanEnable?.isMultiDriver() ?: false)
            builder.addTransferTask(ScanEnableManager.scanEnable?.isScanHandoverTab() ?: false)
            builder.addLoadAndSealTasks(ScanEnableManager.scanEnable?.isNoTaskLoadClose() ?: false)
            builder.addSearchTask(ScanEnableManager.scanEnable?.isSearchTask() ?: false)
            builder.setCloseListener { dialog ->
                dialog.dismiss()
            }
            builder.build().showIfNotShowing()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        taskListMoreIv.setOnClickListener {
            // Nothing opens until initAdapter has built the menu; it is shown anchored to the
            // tapped icon.
            deliveringTaskAdapter?.show(it)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * Index 0 opens batch load, 1 batch unload, 2 redistribute, 3 batch track upload and 4 batch
     * bind; null or any other value does nothing. Each screen is started on the parent fragment,
     * so if the parent is not a BaseFragment nothing opens. Only 0, 1 and 3 log a stat.
     */
    private fun handleBatchAction(integer: Int?) {
        when (integer) {
            0 -> {
                StatLogger.logStat(mActivity,
                        "tasklistpg.batchloadbt click 任务列表-批量提货按钮点击")
                (parentFragment as? BaseFragment)?.start(BatchTaskFragment.newInstance(LoadType.load))
            }
            1 -> {
                StatLogger.logStat(mActivity,
                        "tasklistpg.batchuploadbt click 任务列表-批量妥投按钮点击")
                (parentFragment as? BaseFragment)?.start(BatchTaskFragment.newInstance(LoadType.unload))
            }
            2 -> {
                (parentFragment as? BaseFragment)?.start(BatchRedistributeFragment.create())
            }
            3 -> {
                StatLogger.logStat(context!!,
                        "tasklistpg.batchpositionbt click 任务列表-批量上报位置按钮点击")
                (parentFragment as? BaseFragment)?.start(BatchUploadtrackFragment.newInstance())
            }
            4 -> {
                (parentFragment as? BaseFragment)?.start(BatchBindFragment.newInstance())
            }
        }
    }

    /**
     * Called from onViewCreated, so a new menu is built each time the view is recreated.
     */
    private fun initAdapter() {
        deliveringTaskAdapter = TaskBatchMenu(mActivity)
    }

}
