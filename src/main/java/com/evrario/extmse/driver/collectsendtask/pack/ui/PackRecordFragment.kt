/*
 * Shows a paged, date-filtered list of pack records. On view creation it wires the
 * NXRecyclerView's refresh and load-more callbacks and its item delegate, requests page 1 for the
 * current range, and shows that range. requestRecords sends the range as epoch seconds, with page
 * size 20 and currentPage. Each successful reply goes through bindData, which advances currentPage
 * and then appends to or replaces packRecords, the list the delegate reads. Picking a new range in
 * HistoryDateSelectActivity returns through onActivityResult, which stores the dates and reloads
 * from page 1.
 */
package com.evrario.extmse.driver.collectsendtask.pack.ui

import app.extensions.marginBottom
import app.extensions.sf
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.collectsendtask.pack.task.PackRecordInfoModel
import com.evrario.extmse.driver.collectsendtask.pack.task.PackRecordModel
import com.evrario.extmse.driver.collectsendtask.pack.task.PackRecordTask
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.usercenter.history.HistoryDateSelectActivity
import com.evrario.extmse.driver.util.formatCurrentDateTime
import com.evrario.extmse.driver.util.formatFirstDayOfMonth
import com.evrario.extmse.driver.util.formatMillis
import com.evrario.extmse.driver.util.parseEndOfDayMillis
import com.evrario.extmse.driver.util.parseMillis
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade
import java.util.Date

class PackRecordFragment : BaseTitleFragment() {

    companion object {
        private const val DATE_SELECT_REQUEST_CODE = 0x0001
        private const val dateFormatPattern = "yyyy.MM.dd"

        fun newInstance() = PackRecordFragment()
    }
    /**
     * Backing list for the recycler delegate; only bindData changes it, and it notifies the view
     * afterwards.
     */
    private var packRecords = ArrayList<PackRecordInfoModel>()
    private var total: Int? = 0
    /**
     * Next page to request; it is 1 after a refresh and is incremented after every successful
     * load.
     */
    private var currentPage = 1
    /**
     * Range strings in dateFormatPattern, defaulting to the first day of this month through today.
     */
    private var startDate = formatFirstDayOfMonth(dateFormatPattern)
    private var endDate = formatCurrentDateTime(dateFormatPattern)

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_pack_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        updateTimeView()
    }

    private fun bindData(isRefresh: Boolean, list: List<PackRecordInfoModel>) {
        // The page advances before the rows are stored so the next load-more asks for the
        // following page: a refresh loads page 1 and leaves 2.
        currentPage++
        val pageSize = 20
        if (isRefresh) {
            packRecords.clear()
        }
        this.packRecords.addAll(list.filterNotNull())
        requireView().findViewById<NXRecyclerView>(ViewIds.packRecordRlv).notifyDataSetChanged()
        // A short page signals the end: 20 rows keep load-more on, while 7 rows turn it off.
        requireView().findViewById<NXRecyclerView>(ViewIds.packRecordRlv).canLoadMore = (list.size >= pageSize)
    }

    private fun initData(){
        requestRecords()
        requireView().findViewById<LinearLayout>(ViewIds.packRecordDateLl).setOnClickListener { view ->
            HistoryDateSelectActivity.startFromFragment(this@PackRecordFragment, DATE_SELECT_REQUEST_CODE, dateFormatPattern, startDate, endDate)
            UatuViewTrackingManager.trackViewOnClick(view)
        }
    }
    private fun initView() {
        requireView().findViewById<NXRecyclerView>(ViewIds.packRecordRlv).canRefresh = true
        requireView().findViewById<NXRecyclerView>(ViewIds.packRecordRlv).canLoadMore = true
        requireView().findViewById<NXRecyclerView>(ViewIds.packRecordRlv).refreshListener = object : RefreshListener {
            override fun onLoadMore(recyclerView: NXRecyclerView) {
                requestRecords(false)
            }

            override fun onRefresh(recyclerView: NXRecyclerView) {
                currentPage = 1
                requestRecords(true)
            }
        }
        requireView().findViewById<NXRecyclerView>(ViewIds.packRecordRlv).setDelegate(object : RecyclerItemSource<PackRecordCardView> {
            override fun itemView(position: Int, parent: ViewGroup): PackRecordCardView {
                return PackRecordCardView(requireContext()).apply {
                    layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                    sf().marginBottom(15f)
                }
            }

            // The count follows packRecords, so notifyDataSetChanged after bindData updates the
            // row count.
            override fun itemCount(): Int {
                return packRecords.size
            }

            override fun update(itemView: PackRecordCardView, position: Int) {
                // Cards are reused, so each bind passes the record at this position to update.
                itemView.update(packRecords[position])
            }
        })
    }

    private fun requestRecords(isRefresh: Boolean = true){
        // A refresh restarts paging, while load-more keeps the page that bindData advanced to.
        if (isRefresh) {
            currentPage = 1
        }
        // Both ends are converted to epoch seconds, and the end uses end-of-day so records from
        // the whole last day fall in range.
        MultiThreadManager.with(this).execute(PackRecordTask.Param((parseMillis(dateFormatPattern, startDate)/1000).toString(), (parseEndOfDayMillis(dateFormatPattern, endDate)/1000).toString(), 20, currentPage), PackRecordTask::class.java) {
            // The refresh indicator is stopped on both success and failure.
            requireView().findViewById<NXRecyclerView>(ViewIds.packRecordRlv).finishRefresh()
                when (it.toExtStatus()) {
                    is ApiResult.Success -> {
                        // A missing list counts as empty, which clears the records on refresh and
                        // turns off load-more.
                        bindData(isRefresh, it.response?.data?.list ?: emptyList())
                    }

                    is ApiResult.Failure -> {
                        // Shows the server message, or a generic network error text when it is
                        // absent; the page and the list stay unchanged.
                        ToastFacade.showWarning(it.response?.errmsg ?: getString(R.string.network_link_error))
                    }
                }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateTimeView() {
        requireView().findViewById<TextView>(ViewIds.packRecordDateTv).text = "$startDate~$endDate"
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        super.onTitleViewCreated(titleView)
        titleView.setTitle("打包记录")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the date picker with result code 20000 change the range; the new dates
        // are re-formatted to dateFormatPattern and the list reloads from page 1.
        if (requestCode == DATE_SELECT_REQUEST_CODE && resultCode == 20000) {
            startDate = formatMillis("yyyy.MM.dd", (data?.getSerializableExtra("START_DATE") as Date).time)
            endDate = formatMillis("yyyy.MM.dd", (data.getSerializableExtra("END_DATE") as Date).time)
            updateTimeView()
            requestRecords()
        }
    }
}
