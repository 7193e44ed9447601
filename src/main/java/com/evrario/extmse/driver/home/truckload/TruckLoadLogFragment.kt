/*
 * Shows the truck loading records for a chosen date range. When the view is created it sets up the
 * title bar, date label and list, fetches records for the current range, and then wires up the
 * date picker. The picker's result comes back through onActivityResult, which stores both dates,
 * refreshes the label and fetches again. The fetched records are kept in logs, which the list
 * delegate reads for its count and for binding rows, so logs must be filled before the list is
 * notified.
 */
package com.evrario.extmse.driver.home.truckload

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
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.home.OperateType
import com.evrario.extmse.driver.home.TimeUtil
import com.evrario.extmse.driver.home.TruckLoadSealHistoryTask
import com.evrario.extmse.driver.model.TruckLoadSealLogModel
import com.evrario.extmse.driver.usercenter.history.HistoryDateSelectActivity
import com.evrario.extmse.driver.util.formatNow
import com.evrario.extmse.driver.util.getPixelSize
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.widget2.PlaceHolderView
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade
import java.text.SimpleDateFormat
import java.util.Date

class TruckLoadLogFragment : BaseFragment() {
    /**
     * Both range bounds are yyyyMMdd strings. The start pattern keeps the day as a literal 01, so
     * by default the range runs from the first day of the current month to today.
     */
    private var startTimestamp: String = formatNow("yyyyMM01")
    private var endTimestamp: String = formatNow("yyyyMMdd")
    /**
     * Backs the list delegate. loadHistory replaces its whole content on each successful fetch.
     */
    val logs = arrayListOf<TruckLoadSealLogModel>()
    lateinit var titleView: TitleView
    companion object {
        fun create(): TruckLoadLogFragment {
            return TruckLoadLogFragment()
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mView = inflater.inflate(R.layout.fragment_truck_load_history, container, false)
        return mView.apply {
            titleView = findViewById(R.id.view_title)
        }
    }
    /**
     * initView installs the date label and the list delegate before the first fetch, so the fetch
     * callback finds a configured list to notify.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        loadHistory()
        initAction()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        StatLogger.logStat(context!!, "entruckrecordpg show 装车记录页面曝光")
    }
    /**
     * Requests loading (OperateType.LOAD) records between the two bounds. The loading dialog
     * closes before the result is checked, so it closes on any outcome. On failure, the previous
     * logs stay on screen and only a toast with the error number is shown.
     */
    private fun loadHistory() {
        showLoadingDialog()
        val parameters = TruckLoadSealHistoryTask.Parameters(OperateType.LOAD.value, startTimestamp, endTimestamp)
        MultiThreadManager.with(this).execute(parameters, TruckLoadSealHistoryTask::class.java) { task ->
            dismissLoadingDialog()
            val result = task.toExtStatus()
            if (result is ApiResult.Success) {
                logs.clear()
                // A missing response or missing data becomes an empty list, which leaves the list
                // empty and lets its empty view show.
                logs.addAll(task.response?.data ?: arrayListOf())
                view!!.findViewById<NXRecyclerView>(ViewIds.historyRv).notifyDataSetChanged()
            } else if (result is ApiResult.Failure) {
                ToastFacade.showInfo(getString(R.string.request_failed) + ": " + result.errno)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateDateLabel() {
        // Slices each bound at 0-4, 4-6 and 6-8 into year-month-day. A single-day range shows one
        // date, and any other range shows "start ~ end". Each bound must have at least eight
        // characters, or subSequence throws.
        view!!.findViewById<TextView>(ViewIds.logDateTv).text =
            if (startTimestamp == endTimestamp) {
                "${startTimestamp.subSequence(0, 4)}-${startTimestamp.subSequence(4, 6)}-${endTimestamp.subSequence(6, 8)}"
            } else {
                "${startTimestamp.subSequence(0, 4)}-${startTimestamp.subSequence(4, 6)}-${startTimestamp.subSequence(6, 8)} ~ " +
                "${endTimestamp.subSequence(0, 4)}-${endTimestamp.subSequence(4, 6)}-${endTimestamp.subSequence(6, 8)}"
            }
    }
    private fun initAction() {
        view!!.findViewById<LinearLayout>(ViewIds.datePickerLl).setOnClickListener {
            // Request code 3 pairs with the check in onActivityResult. The current bounds and
            // their yyyyMMdd pattern are passed along to the picker.
            HistoryDateSelectActivity.start(mActivity, 3,"yyyyMMdd",startTimestamp,endTimestamp)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }
    private fun initView() {
        updateDateLabel()
        titleView.apply {
            setLeftClickListener {
                this@TruckLoadLogFragment.pop()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            getmMidView().setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f)
            setTitleTextColor(resources.getColor(R.color.color_333333))
            setTitle(getString(R.string.truck_loading_log))
        }
        // Refresh and load-more are off because each fetch returns the whole range at once. The
        // placeholder is set as the list's empty view.
        view!!.findViewById<NXRecyclerView>(ViewIds.historyRv).let { rv ->
            rv.canRefresh = false
            rv.canLoadMore = false
            val placeHolder = PlaceHolderView(rv.context).apply {
                // The placeholder fills the whole list area.
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
                getPlaceHolderTextView().text = getString(R.string.home_truck_load_empty_text)
            }
            rv.emptyView = placeHolder
            rv.setDelegate(object : RecyclerItemSource<View> {
                override fun itemViewType(position: Int) = RecyclerItemSource.ItemSourceDefaults.defaultItemViewType(this, position)
                override fun itemSpanSize(newSpanCount: Int, position: Int) = RecyclerItemSource.ItemSourceDefaults.defaultSpanSize(this, newSpanCount, position)
                override fun itemCount(): Int {
                    return logs.size
                }

                override fun itemView(index: Int, parent: ViewGroup): View {
                    return LayoutInflater.from(parent.context).inflate(R.layout.item_truck_load_log, parent, false)
                }

                override fun update(itemView: View, index: Int) {
                    val completeTimeTv = itemView.findViewById<TextView>(R.id.completeTimeTv)
                    val roadLineCodeTv = itemView.findViewById<TextView>(R.id.roadLineCodeTv)
                    val truckNumTv = itemView.findViewById<TextView>(R.id.truckNumTv)
                    val sfOrderNumLl = itemView.findViewById<LinearLayout>(R.id.sfOrderNumLl)
                    // completeTime is read as seconds and multiplied by 1000 to get milliseconds.
                    // A missing value becomes 0 and is formatted as that instant.
                    completeTimeTv.text = getString(R.string.complete_time_colon) + TimeUtil.formatFullDateTime((logs.get(index).completeTime?.toLong()?:0L)*1000L)
                    roadLineCodeTv.text = logs.get(index).sfLineNo
                    truckNumTv.text = logs.get(index).sfVehicleNo
                    // Row views can be reused for other records, so the waybill lines from the
                    // previous binding are cleared first. Otherwise they would pile up.
                    sfOrderNumLl.removeAllViews()
                    logs.get(index).sfWaybillId?.forEach {
                        var textView = TextView(context)
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
                        textView.text= it
                        textView.setTextColor(resources.getColor(R.color.color_666666))

                        var mLinearLayoutLp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                        // A 5dp bottom margin separates stacked waybill numbers.
                        mLinearLayoutLp.setMargins(0, 0, 0, DensityUtils.dp2pxApp(5f))
                        sfOrderNumLl.addView(textView,mLinearLayoutLp)
                    }
                }

                override fun itemClicked(index: Int) {

                }
            })
        }
    }

    /**
     * Pops this fragment and returns true to mark the back press as handled.
     */
    override fun getOnBackPressSupport(): Boolean {
        this@TruckLoadLogFragment.pop()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on request 3 with result code 20000. Both extras are cast to Date and
        // formatted back to yyyyMMdd, so updateDateLabel's fixed slicing still holds. The label is
        // then refreshed and the fetch is run again for the new range.
        if (requestCode == 3 && resultCode == 20000) {
            val format = SimpleDateFormat("yyyyMMdd")
            val startDate = data?.getSerializableExtra("START_DATE") as Date
            startTimestamp = format.format(startDate)
            val format2 = SimpleDateFormat("yyyyMMdd")
            val endDate = data?.getSerializableExtra("END_DATE") as Date
            endTimestamp = format2.format(endDate)
            updateDateLabel()
            loadHistory()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
