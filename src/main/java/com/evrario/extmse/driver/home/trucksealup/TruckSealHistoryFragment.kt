/*
 * Shows the driver's truck seal log for a chosen date range, which defaults to the first of the
 * current month through today. After the view is created, the list is set up and a seal history
 * request is sent off the main thread, with the range held as two yyyyMMdd strings. A successful
 * reply replaces the shared sealLogs list and refreshes the list view, whose delegate reads that
 * same list for count and rows. Picking a new range in the date screen updates both strings and
 * the header text, then requests the data again.
 */
package com.evrario.extmse.driver.home.trucksealup

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.widget2.PlaceHolderView
import com.evrario.extmse.driver.home.OperateType
import com.evrario.extmse.driver.home.TimeUtil
import com.evrario.extmse.driver.home.TruckLoadSealHistoryTask
import com.evrario.extmse.driver.model.TruckLoadSealLogModel
import com.evrario.extmse.driver.usercenter.history.HistoryDateSelectActivity
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.util.formatNow
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import app.toast.ToastFacade
import java.text.SimpleDateFormat
import java.util.Date

class TruckSealHistoryFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, so it is ready before initView configures it in onViewCreated.
     */
    lateinit var titleView:TitleView
    /**
     * The literal 01 in the pattern fixes the day, so the default range starts on the first day of
     * the current month.
     */
    private var startDate:String = formatNow("yyyyMM01")
    private var endDate:String = formatNow("yyyyMMdd")
    /**
     * Filled only by requestHistoryData and read by the list delegate; both run on the callback
     * and UI paths that share this instance.
     */
    private val sealLogs = arrayListOf<TruckLoadSealLogModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_truck_load_history, container, false).apply {
            titleView = findViewById(R.id.view_title)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initView runs first because it reads requireView and sets the list delegate before any
        // reply can call notifyDataSetChanged.
        initView()
        requestHistoryData()
        initAction()
    }

    /**
     * Opens the date picker with request code 4 and the current range, so onActivityResult can
     * match the reply by that code.
     */
    private fun initAction(){
        requireView().findViewById<LinearLayout>(ViewIds.datePickerLl).setOnClickListener {
            HistoryDateSelectActivity.startForResult(mActivity, 4, "yyyyMMdd",startDate, endDate)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initView(){
        updateDateText()

        titleView.setLeftClickListener {
            pop()
        }
        titleView.getmMidView().setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f)
        titleView.setTitleTextColor(getColor2(R.color.color_333333))
        titleView.setTitleText(getString(R.string.truck_seal_log))


        // Refresh and load-more are off, so the whole range arrives in one request and no paging
        // is wired up.
        requireView().findViewById<NXRecyclerView>(ViewIds.historyRv).canRefresh = false
        requireView().findViewById<NXRecyclerView>(ViewIds.historyRv).canLoadMore = false
        // The placeholder fills the whole list area and carries the empty-log text for a range
        // with no records.
        requireView().findViewById<NXRecyclerView>(ViewIds.historyRv).let { recyclerView ->
            recyclerView.emptyView = (
                    PlaceHolderView(recyclerView.context).also {
                        it.layoutParams = RecyclerView.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT
                        )
                        it.getPlaceHolderTextView().text = getString(R.string.home_truck_seal_empty_text)
                    }
            )
        }

        requireView().findViewById<NXRecyclerView>(ViewIds.historyRv).setDelegate(object :
                RecyclerItemSource<View> {
            override fun itemViewType(position: Int) = RecyclerItemSource.ItemSourceDefaults.defaultItemViewType(this, position)
            override fun itemSpanSize(newSpanCount: Int, position: Int) = RecyclerItemSource.ItemSourceDefaults.defaultSpanSize(this, newSpanCount, position)
            override fun itemClicked(position: Int) {}

            // Counts the shared list at call time, so it matches the data only after
            // notifyDataSetChanged follows a change to sealLogs.
            override fun itemCount(): Int = sealLogs.size

            override fun itemView(position: Int, parent: ViewGroup): View {
                return LayoutInflater.from(parent.context).inflate(R.layout.item_truck_seal_log,parent,false)
            }

            override fun update(itemView: View, position: Int) {
                val completeTV = itemView.findViewById<TextView>(R.id.completeTimeTv)
                val licensePlateCodeTV = itemView.findViewById<TextView>(R.id.licensePlateCodeTv)
                val truckNumTV = itemView.findViewById<TextView>(R.id.truckNumTv)
                val sealCodeLl = itemView.findViewById<LinearLayout>(R.id.sealCodeLl)

                // completeTime is in seconds
                completeTV.text = getString(R.string.complete_time_colon) + TimeUtil.formatFullDateTime((sealLogs[position].completeTime?.toLong()
                        ?: 0L) * 1000)
                licensePlateCodeTV.text = sealLogs[position].plateNumber
                truckNumTV.text = sealLogs[position].sfVehicleNo
                // Item views are reused, so seal codes added for an earlier row must be cleared
                // before this row's codes are added.
                sealCodeLl.removeAllViews()
                // Adds one 14dp TextView per seal code, each with a 5dp bottom margin, stacked in
                // the row's container; a null list leaves it empty.
                sealLogs[position].sealVehicleNo?.forEach {
                    val textView = TextView(context)
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
                    textView.text = it
                    textView.setTextColor(resources.getColor(R.color.color_666666))
                    val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                    layoutParams.setMargins(0,0,0, DensityUtils.dp2px(5f))

                    sealCodeLl.addView(textView,layoutParams)
                }
            }
        })
    }

    private fun requestHistoryData(){
        // The dialog is closed as the first step of the callback, so it closes on both success and
        // failure.
        showLoadingDialog()

        // The SEAL operate type with the current start and end strings, both in yyyyMMdd form.
        val parameters = TruckLoadSealHistoryTask.Parameters(
                OperateType.SEAL.value,
                startDate,
                endDate
        )

        MultiThreadManager.with(this)
                .execute(parameters, TruckLoadSealHistoryTask::class.java){
                    dismissLoadingDialog()
                    val result = it.extStatus()
                    when (result) {
                        is ApiResult.Success -> {
                            val data = it.response?.data
                            // Clearing before addAll makes each reply replace the rows instead of
                            // adding to them; null data gives an empty list.
                            sealLogs.clear()
                            sealLogs.addAll(data ?: arrayListOf())
                            requireView().findViewById<NXRecyclerView>(ViewIds.historyRv).notifyDataSetChanged()
                        }

                        is ApiResult.Failure -> {
                            // On failure only a toast is shown, and the rows from the last
                            // successful request stay on screen.
                            ToastFacade.showInfo(getString(R.string.request_failed)+": "+result.errMsg)
                        }
                    }
                }


    }

    @SuppressLint("SetTextI18n")
    private fun updateDateText() {
        // Needs both strings to be at least eight characters in yyyyMMdd form, because it slices
        // fixed positions 0 to 4, 4 to 6 and 6 to 8.
        requireView().findViewById<TextView>(ViewIds.logDateTv).let { textView ->
            textView.text = StringBuilder()
                .apply {
                    // A one-day range shows a single yyyy-MM-dd date; otherwise both ends are
                    // shown joined by a tilde.
                    if (startDate == endDate) {
                        append(startDate.subSequence(0, 4))
                        append('-')
                        append(startDate.subSequence(4, 6))
                        append('-')
                        append(startDate.subSequence(6, 8))
                    } else {
                        append(startDate.subSequence(0, 4))
                        append('-')
                        append(startDate.subSequence(4, 6))
                        append('-')
                        append(startDate.subSequence(6, 8))
                        append(" ~ ")
                        append(endDate.subSequence(0, 4))
                        append('-')
                        append(endDate.subSequence(4, 6))
                        append('-')
                        append(endDate.subSequence(6, 8))
                    }
                }.toString()
        }
    }

    /**
     * Logs a page-view statistic each time the fragment becomes visible, not only when it is first
     * created.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        StatLogger.logStat(requireContext(), "sealrecordpg show 封车记录页面曝光")
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
    /**
     * Returning true after pop marks the back press as handled here.
     */
    override fun getOnBackPressSupport(): Boolean {
        pop()
        return true
    }

    @Deprecated("Deprecated in Java")
    @SuppressLint("SimpleDateFormat")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Date range picked in HistoryDateSelectActivity, started with request code 4
        if (requestCode == 4 && resultCode == 20000) {
            // The picker returns Date extras, which are turned back into yyyyMMdd so
            // updateDateText and the request parameters get the format they expect.
            startDate = SimpleDateFormat("yyyyMMdd").format(data?.getSerializableExtra("START_DATE") as Date)
            endDate = SimpleDateFormat("yyyyMMdd").format(data.getSerializableExtra("END_DATE") as Date)
            updateDateText()
            // Reloads with the new range, and the reply replaces sealLogs in full.
            requestHistoryData()
        }
    }

    companion object {
        /**
         * Takes no arguments, since the range always starts from the current-month default.
         */
        fun newInstance() = TruckSealHistoryFragment()
    }
}
