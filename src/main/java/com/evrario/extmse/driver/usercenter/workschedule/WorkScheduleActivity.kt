/*
 * Shows the driver's work-schedule calendar. On a fresh start it inflates the layout and styles
 * the title bar. It then hands the calendar view to a presenter, which binds the month data and
 * fetches per-day counts. When the activity is recreated from saved state, it sends the user home
 * and finishes instead of rebuilding. It also closes itself when an event of type 401 reaches its
 * event-bus subscriber.
 */
package com.evrario.extmse.driver.usercenter.workschedule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.View
import com.solrodor.calendar.listcalendar.view.ListCalendarView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.base.goHomeActivity
import com.evrario.extmse.driver.event.EventBean
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.activity_work_schedule.*
import org.greenrobot.eventbus.Subscribe

class WorkScheduleActivity : BaseActivity(), ListCalendarHost {

    private lateinit var presenter: WorkSchedulePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance is abandoned. The return skips the layout and presenter setup, so
        // the lateinit presenter is never assigned on this path.
        if (savedInstanceState != null) {
            goHomeActivity()
            finish()
            return
        }

        setContentView(R.layout.activity_work_schedule)
        presenter = WorkSchedulePresenter(this, this)

        initView()


        // Binding comes before loading, so the calendar first shows zero counts. The load callback
        // rebinds once counts arrive.
        presenter.bindCalendarView(getCalendarView())
        presenter.loadWorkSchedule()


    }

    @Subscribe
    fun onReceiveMessage(event: EventBean) {
        // Only type 401 closes the screen. Other event types are ignored.
        if(event.type == 401){
            finish()
        }
    }


    private fun initView() {
        setTranslucentStatus()
    }


    private fun setTranslucentStatus() {
        // The back control finishes the activity and then reports the click for view tracking.
        view_title.setLeftClickListener(View.OnClickListener { v ->
            finish()
            UatuViewTrackingManager.trackViewOnClick(v)
        })

        view_title.getmMidView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        view_title.setTitleTextColor(resources.getColor(R.color.color_333333))
        view_title.setTitle(Html.fromHtml(getString(R.string.my_schedule)))
        view_title.setLeftTextBg(R.drawable.navbar_icon_back_white_xxhdpi)
        view_title.setTitleTextColor(resources.getColor(R.color.white))
        view_title.setBackgroundColor(resources.getColor(R.color.color_bg_18212D))
    }



    /**
     * This is how the presenter reaches the calendar, both at first bind and again after counts
     * load.
     */
    override fun getCalendarView(): ListCalendarView {
        return calendar_view
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, WorkScheduleActivity::class.java))
        }


    }
}
