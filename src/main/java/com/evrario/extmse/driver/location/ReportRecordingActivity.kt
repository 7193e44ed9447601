/*
 * Shows the report records for one waybill as a vertical timeline list. Launcher.start passes the
 * waybill id as an intent extra. onCreate attaches a RecordingAdapter over the activity's
 * recordings list and then fetches the data on a background task, whose success replaces the list
 * contents. The adapter and view holder are inner classes that read that shared list, and
 * updateRecordings is the only code that changes it. When the activity is recreated with saved
 * state, it goes home and finishes instead of rebuilding.
 */
package com.evrario.extmse.driver.location

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseTitleActivity
import com.evrario.extmse.driver.base.goHomeActivity
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.home.ReportRecordingTask
import com.evrario.extmse.driver.model.requesetparams.ReportRecordingModel
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.extmse.driver.base.setStatusBarTextColor
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.activity_report_recording.*
import java.text.SimpleDateFormat
import java.util.Date

class ReportRecordingActivity : BaseTitleActivity() {

    companion object Launcher {
        /**
         * waybillId may be null and is passed to the request unchanged.
         */
        fun start(activity: AppCompatActivity, waybillId: String?) {
            val intent = Intent(activity, ReportRecordingActivity::class.java)
            intent.putExtra("waybillid", waybillId)
            activity.startActivity(intent)
        }
    }

    private val recordings = ArrayList<ReportRecordingModel>()
    private var adapter: RecordingAdapter? = null
    private var waybillId: String? = null

    override fun initTitleView() {
        DeviceHelper.setTranslucentStatus(this)
        setStatusBarTextColor(true)
        super.initTitleView()
        titleView.setTitleText(getString(R.string.report_record))
        // The back arrow closes the screen, then reports the click to view tracking.
        titleView.setLeftClickListener(View.OnClickListener {
            finish()
            UatuViewTrackingManager.trackViewOnClick(it)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any recreation that carries saved state, such as after rotation or process death, sends
        // the user home rather than restoring this page, so nothing is saved or reloaded here.
        if (null != savedInstanceState) {
            goHomeActivity()
            finish()
            return
        }
        setContentLayoutRes(R.layout.activity_report_recording)
        this.waybillId = this.intent.getStringExtra("waybillid")
        this.recordingRv.layoutManager = LinearLayoutManager(this)
        adapter = RecordingAdapter()
        this.recordingRv.adapter = adapter
        this.recordingRv.adapter?.notifyDataSetChanged()
        // Loading starts only after the adapter exists, because the callback updates the list
        // through adapter?.
        loadRecordings()
    }

    private fun loadRecordings() {
        MultiThreadManager.with(this)
                .execute(ReportRecordingTask.Params(waybillId), ReportRecordingTask::class.java) { task ->
                    val result = task.toExtStatus()
                    // On success the list is replaced with the response data; on failure the
                    // server's errmsg is shown, or a generic message if there is none, and the
                    // list keeps what it showed.
                    if (result is ApiResult.Success) {
                        adapter?.updateRecordings(task.response?.data)
                    } else if (result is ApiResult.Failure) {
                        ToastFacade.showWarning(task.response?.errmsg ?: getString(R.string.failed_to_get_data))
                    }
                }
    }

    inner class RecordingAdapter : RecyclerView.Adapter<RecordingAdapter.RecordingViewHolder>() {


        /**
         * Draws the timeline connectors. The last row hides dashView (GONE), and the first row
         * hides topLineView (INVISIBLE, which keeps its space). Both are reset on other rows
         * because holders are recycled. With three items, position 0 hides the top line, position
         * 2 hides the dash view, and position 1 shows both.
         */
        override fun onBindViewHolder(holder: RecordingViewHolder, position: Int) {
            holder.bind(recordings[position])
            if (position == recordings.size - 1) {
                holder.itemView.findViewById<View>(R.id.dashView).visibility = View.GONE
            } else {
                holder.itemView.findViewById<View>(R.id.dashView).visibility = View.VISIBLE
            }
            if (position == 0) {
                holder.itemView.findViewById<View>(R.id.topLineView).visibility = View.INVISIBLE
            } else {
                holder.itemView.findViewById<View>(R.id.topLineView).visibility = View.VISIBLE
            }
        }

        /**
         * A null list empties the display; the elements are copied into recordings, and the
         * caller's list is not kept.
         */
        fun updateRecordings(dataList: ArrayList<ReportRecordingModel>?) {
            recordings.clear()
            if (dataList != null) {
                recordings.addAll(dataList)
            }
            notifyDataSetChanged()
        }

        override fun getItemCount() = recordings.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordingViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_report_recording_list, parent, false)
            return RecordingViewHolder(view)
        }

        inner class RecordingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bind(recordingModel: ReportRecordingModel) {
                itemView.findViewById<TextView>(R.id.poiNameTv).text = recordingModel.name
                itemView.findViewById<TextView>(R.id.addressTv).text = recordingModel.address
                // A new formatter is built on each bind; the pattern has two spaces between date
                // and time and uses the device's default locale and time zone.
                val format = SimpleDateFormat("yyyy-MM-dd  HH:mm")
                // A missing or non-numeric time falls back to epoch 0, which is then formatted
                // like any other value.
                val time = recordingModel.time?.toLongOrNull()
                if (time != null) {
                    // time is given in seconds
                    val date = Date(time * 1000)
                    itemView.findViewById<TextView>(R.id.dataTv).text = format.format(date)
                } else {
                    val date = Date(0L)
                    itemView.findViewById<TextView>(R.id.dataTv).text = format.format(date)
                }

            }
        }

    }
}
