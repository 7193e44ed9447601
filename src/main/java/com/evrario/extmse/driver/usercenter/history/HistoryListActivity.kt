/*
 * Shows past tasks for a date range as a paged list with date group headers, split into All,
 * Finished and Abolished tabs. onCreate sets the range from the start of the current month to now
 * and requests the first page. loadPage, the PageLoader hook, runs HistoryListTask through
 * MultiThreadManager. Each response's date groups are flattened into single items stamped with
 * their group's date label, and passed to the paging callback with the active tab's total. On
 * success the response also updates the tab counts and taskItems, which getLabel serves to
 * GroupHeaderDecoration. Choosing a new range or tab changes startDate, endDate or taskType and
 * requests the list again.
 */
package com.evrario.extmse.driver.usercenter.history

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseTitleActivity
import com.evrario.extmse.driver.base.goHomeActivity
import com.evrario.extmse.driver.base.setStatusBarTextColor
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.home.HistoryListTask
import com.evrario.extmse.driver.model.HistoryTaskListModel
import com.evrario.extmse.driver.paging.PageLoader
import com.evrario.extmse.driver.paging.requestPage
import com.evrario.extmse.driver.usercenter.history.detail.HistoryDetailActivity
import com.evrario.extmse.driver.util.formatDateLabel
import com.evrario.extmse.driver.util.parseMillis
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.activity_history_list_new.*
import org.greenrobot.eventbus.Subscribe
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class HistoryListActivity : BaseTitleActivity(), IntLabelResolver, PageLoader<com.evrario.extmse.driver.model.HistoryTaskItemModel> {

    companion object {
        /**
         * Takes no extras; the date range and tab are always initialised inside the activity.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, HistoryListActivity::class.java))
        }
    }

    /**
     * Stored by removeAt and compared with pageItems.size after each successful load to decide
     * whether more pages can be loaded.
     */
    var totalCount: Int = 0

    private var pageIndex: Int = 0
    /**
     * Items the recycler delegate draws; itemCount and update read this list directly.
     */
    private val pageItems: MutableList<com.evrario.extmse.driver.model.HistoryTaskItemModel> = mutableListOf()
    override fun getItems(): MutableList<com.evrario.extmse.driver.model.HistoryTaskItemModel> = pageItems
    override fun getCurrentPage(): Int = pageIndex
    override fun getPageSize(): Int = PageLoader.Defaults.defaultPageSize(this)

    /**
     * Kept apart from pageItems and rebuilt from grouped responses only for header labels, so its
     * positions line up with the list only while both hold the same items.
     */
    private val taskItems = arrayListOf<com.evrario.extmse.driver.model.HistoryTaskItemModel>()
    /**
     * Out-of-range positions, negative ones included, give an empty label, as does an item without
     * a date; with three items, position 3 or -1 returns "".
     */
    override fun getLabel(position: Int): String {
        return if (taskItems.size > position && position > -1) taskItems[position].date ?: "" else ""
    }

    override fun loadPage(index: Int, callback: (status: Boolean, items: List<com.evrario.extmse.driver.model.HistoryTaskItemModel>?, total: Int) -> Unit) {
        loadTasks(index, callback)
    }

    /**
     * Stores the given value as totalCount, whatever the parameter name suggests.
     */
    override fun removeAt(size: Int) {
        totalCount = size
    }

    /**
     * Stores the given value as pageIndex, which getCurrentPage reports back.
     */
    override fun refreshAt(size: Int) {
        pageIndex = size
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the one openDateSelect passes to HistoryDateSelectActivity; only
        // results with code 20000 carry the new range.
        if (requestCode == 1 && resultCode == 20000) {
            val sdf = SimpleDateFormat(dateStringPattern)
            startDate = formatDate(sdf, data?.getSerializableExtra("START_DATE") as Date)
            val sdf2 = SimpleDateFormat(dateStringPattern)
            // Both dates are written back in dateStringPattern, the same form initDateRange
            // produces and loadTasks parses.
            endDate = formatDate(sdf2, data.getSerializableExtra("END_DATE") as Date)
            // When both strings are empty the label and list stay as they were.
            if (startDate.isEmpty() && endDate.isEmpty()) return
            updateDateText()
            // Requests a page with the same arguments as the first load in onCreate, so the list
            // restarts under the new range.
            requestPage(true, true)
        }
    }

    private fun initView() {
        initTitleView()
        // Both pull gestures route into requestPage: load-more with false and pull-to-refresh with
        // true.
        historyRv.canLoadMore = true
        historyRv.canRefresh = true
        historyRv.refreshListener = object : RefreshListener {
            override fun onLoadMore(recyclerView: NXRecyclerView) {
                this@HistoryListActivity.requestPage(false)
            }

            override fun onRefresh(recyclerView: NXRecyclerView) {
                this@HistoryListActivity.requestPage(true)
            }
        }
        historyRv.emptyLayoutId = R.layout.view_empty_history_list
        // The decoration takes this activity as its label source, so its headers come from
        // getLabel.
        historyRv.addItemDecoration2(GroupHeaderDecoration(this))
        historyRv.setDelegate(object : RecyclerItemSource<HistoryTaskCardView> {
            override fun itemCount(): Int {
                return pageItems.size
            }

            override fun itemView(position: Int, parent: ViewGroup): HistoryTaskCardView {
                return HistoryTaskCardView(this@HistoryListActivity).apply {
                    layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                }
            }

            override fun update(itemView: HistoryTaskCardView, position: Int) {
                // The second argument is true only for the last item, letting the card style the
                // list's end.
                itemView.bind(pageItems[position], position == pageItems.size - 1)
                itemView.setOnClickListener {
                    // The lambda captures the position at bind time, and the click opens that
                    // item's detail by waybill id.
                    HistoryDetailActivity.start(this@HistoryListActivity, pageItems[position].waybillId ?: "")
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
            }
        })
    }

    private var startDate = ""
    private var endDate = ""
    /**
     * Shared by initDateRange, onActivityResult, openDateSelect and loadTasks, so stored dates,
     * the picker and the request all use one format.
     */
    private val dateStringPattern: String = "yyyy-MM-dd HH:mm:ss"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance is not rebuilt: it opens the home screen and closes itself, so
        // nothing below runs with empty dates or an unset type.
        if (savedInstanceState != null) {
            goHomeActivity()
            finish()
            return
        }
        setContentLayoutRes(R.layout.activity_history_list_new)
        setTitle(getString(R.string.accomplished_task))
        setStatusBarTextColor(true)
        initView()
        bindClickListeners()
        // Must run before requestPage, because loadTasks parses startDate and endDate into the
        // request.
        initDateRange()
        requestPage(true, true)
    }

    private fun initDateRange() {
        val sdf = SimpleDateFormat(dateStringPattern)
        val startCal = Calendar.getInstance()
        // Adding zero months leaves the date as it is; the sets below then move it to the 1st at
        // 00:00:00.000. For example, mid-month at 14:30 the range runs from the 1st at midnight to
        // 14:30 today.
        startCal.add(Calendar.MONTH, 0)
        startCal.set(Calendar.DAY_OF_MONTH, 1)
        startCal.set(Calendar.HOUR_OF_DAY, 0)
        startCal.set(Calendar.MINUTE, 0)
        startCal.set(Calendar.SECOND, 0)
        startCal.set(Calendar.MILLISECOND, 0)
        startDate = sdf.format(startCal.time)

        val endCal = Calendar.getInstance()
        // Adding zero days keeps the end at the current moment, seconds included.
        endCal.add(Calendar.DAY_OF_YEAR, 0)
        endDate = sdf.format(endCal.time)
        updateDateText()
    }

    private fun bindClickListeners() {
        dateLl.setOnClickListener {
            openDateSelect()
            StatLogger.logStat(
                this@HistoryListActivity,
                "historictaskpg.timebt click 历史任务时间筛选项点击"
            )
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        allTitleTv.setOnClickListener {
            switchTaskType(HistoryTaskType.All)
            StatLogger.logStat(
                this@HistoryListActivity,
                "historictaskpg.allbt click 历史任务全部tab点击"
            )
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        finishedTitleTv.setOnClickListener {
            switchTaskType(HistoryTaskType.Finished)
            StatLogger.logStat(
                this@HistoryListActivity,
                "historictaskpg.completebt click 历史任务已完成tab点击"
            )
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        abolishedTitleTv.setOnClickListener {
            switchTaskType(HistoryTaskType.Abolished)
            StatLogger.logStat(
                this@HistoryListActivity,
                "historictaskpg.invalidbt click 历史任务已作废tab点击"
            )
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    private fun openDateSelect() {
        HistoryDateSelectActivity.start(this, 1, dateStringPattern, startDate, endDate)
    }

    /**
     * pageItems is emptied before the request, so the old tab's rows are not shown under the new
     * tab's style.
     */
    private fun switchTaskType(type: HistoryTaskType) {
        taskType = type
        pageItems.clear()
        updateTabStyles()
        requestPage(true, true)
    }

    /**
     * The active tab gets the highlight color and a visible underline; the other two are greyed
     * and their lines removed (GONE, not INVISIBLE).
     */
    private fun updateTabStyles() {
        allTitleTv.setTextColor(
            ContextCompat.getColor(
                this, if (taskType == HistoryTaskType.All) {
                    R.color.color_4c9aec
                } else {
                    R.color.color_9ba3b5
                }
            )
        )
        allTitleLineView.visibility = if (taskType == HistoryTaskType.All) View.VISIBLE else View.GONE

        finishedTitleTv.setTextColor(
            ContextCompat.getColor(
                this, if (taskType == HistoryTaskType.Finished) {
                    R.color.color_4c9aec
                } else {
                    R.color.color_9ba3b5
                }
            )
        )
        finishedTitleLineView.visibility = if (taskType == HistoryTaskType.Finished) View.VISIBLE else View.GONE

        abolishedTitleTv.setTextColor(
            ContextCompat.getColor(
                this, if (taskType == HistoryTaskType.Abolished) {
                    R.color.color_4c9aec
                } else {
                    R.color.color_9ba3b5
                }
            )
        )
        abolishedTitleLineView.visibility = if (taskType == HistoryTaskType.Abolished) View.VISIBLE else View.GONE
    }

    private fun updateDateText() {
        // Only the text before the first space is shown, the time part is dropped; when both fall
        // on the same day the label is that single date, otherwise "start ~ end".
        val startDateOnly = (startDate.split(" ").firstOrNull() ?: "")
        val endDateOnly = (endDate.split(" ").firstOrNull() ?: "")
        dateTv.text = if (startDateOnly == endDateOnly) {
            startDateOnly
        } else "$startDateOnly ~ $endDateOnly"
    }

    private fun updateStatistics(statistics: com.evrario.extmse.driver.model.HistoryStatisticCountModel?) {
        // A tab shows its count in brackets only when the count is above zero, e.g. an allCount of
        // 12 gives the All label followed by "(12)"; a missing statistics object leaves the bare
        // labels.
        allTitleTv.text = if ((statistics?.allCount?.toInt() ?: 0) > 0) {
            "${getString(R.string.all)}(${statistics?.allCount})"
        } else {
            getString(R.string.all)
        }
        finishedTitleTv.text = if ((statistics?.completeCount?.toInt() ?: 0) > 0) {
            "${getString(R.string.have_finish)}(${statistics?.completeCount})"
        } else {
            getString(R.string.have_finish)
        }
        abolishedTitleTv.text = if ((statistics?.cancelCount?.toInt() ?: 0) > 0) {
            "${getString(R.string.have_destroy)}(${statistics?.cancelCount})"
        } else {
            getString(R.string.have_destroy)
        }
    }

    private fun updateCargoInfo(cargoInfo: com.evrario.extmse.driver.model.HistoryTotalCargoInfoModel?) {
    }

    private fun formatDate(sdf: SimpleDateFormat, date: Date): String {
        return sdf.format(date)
    }

    // Labels every item with its group's date and appends it to the list used for the group headers
    private fun appendTaskList(list: List<HistoryTaskListModel>?) {
        if (list == null) return
        for (model in list) {
            val date = model.date ?: ""
            model.list?.forEach {
                it.date = formatDateLabel(date)
            }
            taskItems.addAll(model.list ?: arrayListOf())
        }
    }

    private var taskType = HistoryTaskType.All
    /**
     * All sends a null type code; the others send their fixed codes in HistoryListTask.Params.
     */
    enum class HistoryTaskType(val typeCode: Int?) {
        All(null), Finished(9000), Abolished(10000)
    }

    private fun loadTasks(page: Int, callback: (status: Boolean, items: List<com.evrario.extmse.driver.model.HistoryTaskItemModel>?, allSize: Int) -> Unit) {
        MultiThreadManager.with(this).execute(
            HistoryListTask.Params(
                (parseMillis(dateStringPattern, startDate) * 0.001).toLong(),
                (parseMillis(dateStringPattern, endDate) * 0.001).toLong(), taskType.typeCode, page
            ),
            HistoryListTask::class.java,
            { task: HistoryListTask ->
                val taskResult = task.toExtStatus() is ApiResult.Success
                val response = task.response
                val taskList = response?.data?.taskList?.onEach { model ->
                    model.list?.forEach {
                        it.date = formatDateLabel(model.date ?: "")
                    }
                }
                // Flattens the date groups in order into one list; a null taskList yields an empty
                // list, not null.
                val list = taskList?.fold(ArrayList<com.evrario.extmse.driver.model.HistoryTaskItemModel>()) { acc, model -> acc.addAll(model.list ?: emptyList()); acc } ?: emptyList()
                val statisticCount = response?.data?.statisticCount
                // Reads taskType when the response arrives, not the value sent in the request; a
                // missing or non-numeric count gives 0.
                val currentTotal = when(taskType) {
                    HistoryTaskType.All -> statisticCount?.allCount?.toIntOrNull() ?: 0
                    HistoryTaskType.Finished -> statisticCount?.completeCount?.toIntOrNull() ?: 0
                    HistoryTaskType.Abolished -> statisticCount?.cancelCount?.toIntOrNull() ?: 0
                }
                callback(taskResult, list, currentTotal)
                if (taskResult) {
                    val data = response?.data
                    updateStatistics(data?.statisticCount)
                    updateCargoInfo(data?.totalCargoInfo)
                    historyRv.finishRefresh()
                    // Runs after the callback, so it compares whatever the callback left in
                    // pageItems and totalCount.
                    historyRv.canLoadMore = pageItems.size < totalCount
                    historyRv.notifyDataSetChanged()
                    // taskItems is cleared only when the page number equals the page size;
                    // otherwise new groups are appended to the existing labels.
                    if (page == pageSize) {
                        taskItems.clear()
                    }
                    appendTaskList(data?.taskList)
                }
                // Called on failure as well, so the refresh indicator always stops.
                historyRv.finishRefresh()
            }
        )
    }

    @Subscribe
    fun onReceiveMessage(event: EventBean) {
        val type = event.type
        // An event of type 401, when delivered, closes this screen.
        if (type == 401) {
            finish()
        }
    }

}
