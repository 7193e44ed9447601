/*
 * Shows a vertical RecyclerView of months inside a FrameLayout. Each bindData call installs a new
 * adapter that makes one MonthView per (year, month) pair. Every bound MonthView gets the same day
 * click listener and mark provider.
 */
package com.solrodor.calendar.listcalendar.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import java.util.Calendar

/** A vertical list of months, one MonthView each, whose days show their marks and report taps. */
class ListCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val recyclerView = RecyclerView(context).apply {
        // The id lets the RecyclerView save and restore its scroll state with the view hierarchy.
        id = R.id.recycler_view_calendar
        layoutManager = LinearLayoutManager(context)
    }

    init {
        // The list fills this frame.
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Shows the months given as (year, month 1..12) pairs. */
    fun bindData(months: Array<Array<Int>>, onDayClickListener: MonthView.OnDayClickListener?, dayMarkProvider: ((Calendar) -> Int?)?) {
        // A new adapter replaces the old one, so each call starts the list again from its data.
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = months.size

            // MonthView is the only view type; each holder wraps one MonthView.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(MonthView(parent.context).apply {
                    // Full width, with the height set by the month's own content.
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as MonthView).apply {
                    // Index 0 of a pair is the year and index 1 the month, so {y, m} becomes
                    // setDate(m, y, ...).
                    setDate(months[position][1], months[position][0], dayMarkProvider = dayMarkProvider)
                    // Set again on every bind because holders are reused for other months.
                    setOnDayClickListener(onDayClickListener)
                }
            }
        }
    }
}
