/*
 * Shows truck loading log records for a chosen date range. On view creation it sets up the title
 * bar and a recycler list whose delegate reads the shared records list. It then requests history
 * for the current range and wires up the date picker. The picker activity returns a new range
 * through onActivityResult, which rewrites startDate and endDate, refreshes the label and requests
 * again. Each successful response replaces records and refreshes the list, and both dates stay
 * yyyyMMdd strings shared by the label, the picker and the request.
 */
package com.evrario.extmse.driver.home.truckload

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
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.widget2.PlaceHolderView
import com.evrario.extmse.driver.home.OperateType
import com.evrario.extmse.driver.home.TimeUtil
import com.evrario.extmse.driver.home.TruckLoadSealHistoryTask
import com.evrario.extmse.driver.model.TruckLoadSealLogModel
import com.evrario.extmse.driver.usercenter.history.HistoryDateSelectActivity
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.util.formatNow
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource

import app.toast.ToastFacade

import java.text.SimpleDateFormat
import java.util.Date

class TruckLoadHistoryFragment : BaseFragment() {

    /**
     * The pattern fixes the day to 01, so the default range runs from the first day of the current
     * month to today (next line).
     */
    private var startDate: String = formatNow("yyyyMM01")
    private var endDate: String = formatNow("yyyyMMdd")
    lateinit var titleView: TitleView
    /**
     * Backing store for the list delegate: itemCount and update read it directly, so it must be
     * fully replaced before the list is notified.
     */
    val records: ArrayList<TruckLoadSealLogModel> = ArrayList()

    companion object {
        fun create(): TruckLoadHistoryFragment {
            return TruckLoadHistoryFragment()
        }
    }

    private fun initAction() {
        requireView().findViewById<LinearLayout>(R.id.datePickerLl).setOnClickListener {
            // Request code 3 must match the branch in onActivityResult, and the current range is
            // passed so the picker opens on it.
            HistoryDateSelectActivity.startForResult(mActivity, 3, "yyyyMMdd", startDate, endDate)
        }
    }

    private fun initView() {
        updateDateLabel()
        titleView.setLeftClickListener { pop() }
        titleView.getmMidView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        titleView.setTitleTextColor(getColor2(R.color.color_333333))
        titleView.setTitleText(getString(R.string.truck_loading_log))
        // Pull-to-refresh and paging are turned off here and on the next line, because one request
        // returns the whole range.
        requireView().findViewById<NXRecyclerView>(R.id.historyRv).canRefresh = false
        requireView().findViewById<NXRecyclerView>(R.id.historyRv).canLoadMore = false
        val emptyView = PlaceHolderView(requireView().findViewById<NXRecyclerView>(R.id.historyRv).context)
        emptyView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
        emptyView.getPlaceHolderTextView().text = getString(R.string.home_truck_load_empty_text)
        requireView().findViewById<NXRecyclerView>(R.id.historyRv).emptyView = emptyView
        requireView().findViewById<NXRecyclerView>(R.id.historyRv).setDelegate(object : RecyclerItemSource<View> {
            override fun itemViewType(position: Int) = RecyclerItemSource.ItemSourceDefaults.defaultItemViewType(this, position)
            override fun itemSpanSize(newSpanCount: Int, position: Int) = RecyclerItemSource.ItemSourceDefaults.defaultSpanSize(this, newSpanCount, position)
            override fun itemCount(): Int {
                return records.size
            }

            override fun itemView(position: Int, parent: ViewGroup): View {
                return LayoutInflater.from(parent.context).inflate(R.layout.item_truck_load_log, parent, false)
            }

            override fun update(itemView: View, position: Int) {
                val completeTimeTv = itemView.findViewById<TextView>(R.id.completeTimeTv)
                val roadLineCode = itemView.findViewById<TextView>(R.id.roadLineCodeTv)
                val truckNumber = itemView.findViewById<TextView>(R.id.truckNumTv)
                val orderNum = itemView.findViewById<LinearLayout>(R.id.sfOrderNumLl)
                // completeTime is read as seconds and multiplied by 1000 to get milliseconds; a
                // null value becomes 0 and formats time zero.
                completeTimeTv.text = getString(R.string.complete_time_colon) + TimeUtil.formatFullDateTime(
                        (records[position].completeTime?.toLong() ?: 0L) * 1000)
                roadLineCode.text  = records[position].sfLineNo
                truckNumber.text = records[position].sfVehicleNo
                // Item views are reused, so waybill rows from an earlier record are removed first;
                // without this they would pile up.
                orderNum.removeAllViews()
                records[position].sfWaybillId?.forEach {
                    val tv = TextView(context)
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                    tv.text = it
                    tv.setTextColor(resources.getColor(R.color.color_666666))
                    val rowParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
                    // Every waybill line after the first sits below a 5dp gap, since the margin is
                    // applied to the bottom of each row.
                    rowParams.setMargins(0,0,0,DensityUtils.dpToPx(5f))
                    orderNum.addView(tv,rowParams)
                }
            }

            override fun itemClicked(position: Int) {
            }

        })

    }

    /**
     * Calls pop() and then returns true, so the back press closes this fragment and is reported as
     * handled.
     */
    override fun getOnBackPressSupport() = true.also {
        pop()
    }

    /**
     * Order matters: initView needs titleView from onCreateView and sets up the list before
     * requestHistoryData can refresh it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        requestHistoryData()
        initAction()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // context!! throws if the fragment is not attached when it becomes visible.
        StatLogger.logStat(context!!, "entruckrecordpg show 装车记录页面曝光")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_truck_load_history, container, false).apply {
            // Assigns the lateinit titleView, which initView later uses; any access before this
            // would throw.
            titleView = findViewById(R.id.view_title)
        }
    }

    private fun requestHistoryData() {
        // The dialog is dismissed at the start of the callback, on both success and failure.
        showLoadingDialog()
        // Sends the LOAD operate type value together with the current startDate and endDate.
        val params = TruckLoadSealHistoryTask.Parameters(OperateType.LOAD.value, startDate, endDate)
        MultiThreadManager.with(this).execute(params, TruckLoadSealHistoryTask::class.java){
            dismissLoadingDialog()
            // A Success replaces the records and refreshes the list. A Failure only shows an error
            // toast with the message and leaves the old records in place.
            when(val result = it.extStatus()){
                is ApiResult.Success -> {
                    records.clear()
                    // Null response data becomes an empty list, so the list is cleared rather than
                    // left stale.
                    records.addAll(it.response?.data ?: ArrayList())
                    requireView().findViewById<NXRecyclerView>(R.id.historyRv).notifyDataSetChanged()
                }
                is ApiResult.Failure -> ToastFacade.showError("${getString(R.string.request_failed)}: ${result.message}")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Slices each yyyyMMdd string at characters 0–4, 4–6 and 6–8 into yyyy-MM-dd, so both strings
     * need at least eight characters. Equal dates show a single day; otherwise both dates are
     * joined with " ~ ".
     */
    private fun updateDateLabel() {
        if(startDate == endDate){
            requireView().findViewById<TextView>(R.id.logDateTv).text = "${startDate.subSequence(0, 4)}-${startDate.subSequence(4, 6)}-${startDate.subSequence(6, 8)}"
        }else{
            requireView().findViewById<TextView>(R.id.logDateTv).text = "${startDate.subSequence(0, 4)}-${startDate.subSequence(4, 6)}-${startDate.subSequence(6, 8)} ~ ${endDate.subSequence(0, 4)}-${endDate.subSequence(4, 6)}-${endDate.subSequence(6, 8)}"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            3 -> {
                // Only result code 20000 applies a new range; any other result leaves the dates
                // and the list unchanged.
                if (resultCode == 20000) {
                    // Uses the same yyyyMMdd pattern as formatNow, so the label slicing and the
                    // request parameters keep the same format.
                    val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
                    // Both extras are cast to Date, and the new values drive the label refresh and
                    // the new request that follow.
                    startDate = simpleDateFormat.format(data?.getSerializableExtra("START_DATE") as Date)
                    endDate = simpleDateFormat.format(data?.getSerializableExtra("END_DATE") as Date)
                    updateDateLabel()
                    requestHistoryData()
                }
            }
        }
    }

}
