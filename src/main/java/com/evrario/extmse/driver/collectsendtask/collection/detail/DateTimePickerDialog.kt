/*
 * Shows a bottom dialog with six scrolling wheels for year, month, day, hour, minute and second,
 * starts them from a "yyyy-MM-dd HH:mm:ss" style argument, and hands back the chosen value in that
 * same format through a callback. The year, hour, minute and second lists are built once at
 * construction. The day list is rebuilt by refreshDays whenever the year or month wheel changes,
 * so its length always matches the selected month. onViewCreated wires the wheels, then positions
 * the day wheel last, because refreshDays reads the year and month wheels' positions. Confirming
 * is refused unless the chosen moment is earlier than the current time.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.resources.ResourceUtils
import app.toast.ToastFacade
import com.solrodor.libwheelview.WheelView
import com.solrodor.libwheelview.OnWheelChangedListener
import com.solrodor.libwheelview.OnWheelScrollListener
import com.solrodor.libwheelview.adapter.AbstractWheelTextAdapter
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.util.RomUtils
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.dialog_time_choose.*
import java.text.SimpleDateFormat
import java.util.Calendar

class DateTimePickerDialog : DialogFragment() {
    /**
     * Called with the formatted string only when confirm passes the past-time check. This is a
     * plain field, not an argument, so only an instance built through newInstance carries it.
     */
    var onDateChosen: ((date: String) -> Unit)? = null
    /**
     * Filled in init with 21 bare year numbers, with the current year at index 10. It has no
     * suffix, so the year text from the argument can match it directly.
     */
    private val yearDataList = arrayListOf<String>()
    /**
     * The labels carry a suffix and have no leading zero. An argument month such as "05" becomes
     * "05月" and must pass through stripLeadingZero to become "5月" before indexOf can find it.
     */
    private val monthDataList = listOf("1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月")
    /**
     * This is a var because refreshDays swaps in a new list. The listeners and confirm read the
     * field when an event happens, so they always see the current month's days.
     */
    private var dayDataList = arrayListOf<String>()
    private val hourDataList = arrayListOf<String>()
    private val minuteDataList = arrayListOf<String>()
    private val secondDataList = arrayListOf<String>()
    /**
     * All six adapters are assigned in onViewCreated. refreshDays replaces the day adapter every
     * time it runs.
     */
    private lateinit var yearWheelViewAdapter: WheelAdvancedTextAdapter
    private lateinit var monthWheelViewAdapter: WheelAdvancedTextAdapter
    private lateinit var dayWheelViewAdapter: WheelAdvancedTextAdapter
    private lateinit var hourWheelViewAdapter: WheelAdvancedTextAdapter
    private lateinit var minuteWheelViewAdapter: WheelAdvancedTextAdapter
    private lateinit var secondWheelViewAdapter: WheelAdvancedTextAdapter

    init {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        // The range is inclusive at both ends, so it gives 21 years: ten before the current year,
        // the current year, and ten after.
        for (year in -10..10) {
            yearDataList.add((currentYear + year).toString())
        }

        for (hour in 0..23) {
            // Hour labels are unpadded, running "0时" to "23时". Minutes and seconds follow the same
            // pattern, so padded argument values must be stripped before they can be matched.
            hourDataList.add(hour.toString() + "时")
        }
        for (minute in 0..59) {
            minuteDataList.add(minute.toString() + "分")
        }
        for (second in 0..59) {
            secondDataList.add(second.toString() + "秒")
        }

    }

    companion object Factory {
        /**
         * Stores the date under "arg_origin_date", where onViewCreated reads it back. The callback
         * is put straight on the field.
         */
        fun newInstance(date: String, callback: (String) -> Unit): DateTimePickerDialog {
            val bundle = Bundle()
            val fragment = DateTimePickerDialog()
            bundle.putString("arg_origin_date", date)
            fragment.arguments = bundle
            fragment.onDateChosen = callback
            return fragment
        }
    }

    /**
     * Restyles each view the adapter returns by comparing its text with selected. The match gets
     * 18dip and the darker color, and all others get 14dip and the lighter color. Matching by text
     * lets the scroll-end listeners pass the text from getItemText.
     */
    private fun highlightSelected(index: Int, selected: String, adapter: WheelAdvancedTextAdapter) {
        adapter.getItemViews()?.forEach { view ->
            with(view as TextView) {
                if (selected == view.text.toString()) {
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
                    setTextColor(ResourceUtils.getColor(R.color.color_333333))
                } else {
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                    setTextColor(ResourceUtils.getColor(R.color.color_999999))
                }
                paint.isFakeBoldText = true
            }
        }
    }

    /**
     * Counts the days in the selected year and month. For example, year "2000" with month index 1
     * ("2月") gives Calendar month 1 and maxDay 29, so the list runs "1日" to "29日". Labels that are
     * not numbers fall back to 0.
     */
    private fun refreshDays(with: String? = null, month: Int = 0) {
        val calendar: Calendar = Calendar.getInstance()
        val year = yearWheelView.currentItem
        val selectedYear = yearDataList[year].toIntOrNull() ?: 0
        val selectedMonth = monthDataList[month].removeSuffix("月").toIntOrNull() ?: 0
        // Calendar months are zero-based, hence the minus one. The day is set to 1 so that the
        // real current day, such as 31, cannot roll the calendar into the next month before
        // getActualMaximum runs.
        calendar.set(selectedYear, selectedMonth - 1, 1)
        val maxDay: Int = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        dayDataList = arrayListOf<String>().apply {
            for (day in 1..maxDay) {
                add("$day" + "日")
            }
        }
        // Without a given day, keep the current position if the new month still has it
        val dayIndex = with?.run {
            // A given label that is missing from the new list gives indexOf -1, which becomes 0.
            // For example, "31日" in a 30-day month moves to "1日".
            dayDataList.indexOf(this).coerceAtLeast(0)
        } ?: run {
            // For example, if the wheel sits at index 30 ("31日") and the month changes to one with
            // 30 days, then 30 > 29 and the wheel resets to the first day.
            if (dayWheelView.currentItem > dayDataList.size - 1) {
                0
            } else {
                dayWheelView.currentItem
            }
        }
        // The new adapter takes dayIndex as its selected index, so the chosen row is drawn
        // highlighted when the wheel first renders it.
        dayWheelViewAdapter = WheelAdvancedTextAdapter(requireContext(), dayDataList, dayIndex, 100, 1)
        dayWheelView.setViewAdapter(dayWheelViewAdapter)
        dayWheelView.setCurrentItem(dayIndex)
    }

    /**
     * Turns "5" into "05". Strings of two or more characters come back unchanged, which gives the
     * MM, dd, HH, mm and ss fields of the confirm string.
     */
    private fun String.padTwoDigits(): String = if (length == 1) "0$this" else this
    private fun String?.parseToMillis(): Long {
        // The pattern matches the string assembled in confirm. It is parsed in the default time
        // zone, which is the frame currentTimeMillis is compared against.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(this ?: "").time
    }

    // Drops the first character of zero-prefixed values, e.g. "05月" -> "5月"
    private fun String.stripLeadingZero(): String {
        // The length check keeps two-character labels such as "0时" intact, because only the first
        // character is removed. Strings that start with "0" and are longer than two characters
        // lose that one character.
        return if (startsWith("0") && length > 2) removeRange(0, 1) else this
    }

    private fun advanceOneDay() {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
    }


    /**
     * True only when both RomUtils checks named here are false.
     */
    private val shouldApplyStatusBar
        get() = !RomUtils.isMiui() && !RomUtils.isEmui()

    /**
     * When either of the first two RomUtils checks is true, the status bar is only made
     * translucent. Otherwise, from Lollipop on, the layout extends under the status bar and the
     * window paints the bar itself. From M on, when shouldApplyStatusBar holds, the color is
     * forced to transparent; in every other case the passed color is used.
     */
    fun applyStatusBar(window: Window, statusBarColor: Int) {
        if (RomUtils.isFlyme() || RomUtils.isOppo()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        } else {
            var newStatusBarColor = statusBarColor
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldApplyStatusBar) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    newStatusBarColor = Color.TRANSPARENT
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                }
                window.statusBarColor = newStatusBarColor
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the BottomDialog theme, which must be set in onCreate before the dialog is
        // created.
        setStyle(STYLE_NORMAL, R.style.BottomDialog)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = inflater.inflate(R.layout.dialog_time_choose, container, false)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        // Sizing runs on each resume, so the window fills the screen with bottom gravity before it
        // is shown.
        dialog?.window?.apply {
            val params = this.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.BOTTOM
            this.attributes = params
            applyStatusBar(this, 0x40000000)
        }
        // Tapping outside the content or pressing back dismisses the dialog the same way closeTv
        // does, without invoking the callback.
        dialog?.apply {
            this.setCancelable(true)
            this.setCanceledOnTouchOutside(true)
        }
        super.onResume()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dismisses without calling onDateChosen. dismissAllowingStateLoss does not throw if the
        // state has already been saved.
        closeTv.setOnClickListener {
            this@DateTimePickerDialog.dismissAllowingStateLoss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        confirmTv.setOnClickListener {
            // Year labels have no suffix, so this replace leaves the text unchanged. Years always
            // have four digits and need no padding.
            val year = yearDataList[yearWheelView.currentItem].replace("年", "")
            val month = monthDataList[monthWheelView.currentItem].replace("月", "").padTwoDigits()
            val day = dayDataList[dayWheelView.currentItem].replace("日", "").padTwoDigits()
            val hour = hourDataList[hourWheelView.currentItem].replace("时", "").padTwoDigits()
            val minute = minuteDataList[minuteWheelView.currentItem].replace("分", "").padTwoDigits()
            val second = secondDataList[secondWheelView.currentItem].replace("秒", "").padTwoDigits()
            // For example, month index 2, day index 4 and hour index 8 give "-03-05 08:" in the
            // middle of the string, which matches the parse pattern.
            val constructDate = "$year-$month-$day $hour:$minute:$second"
            // A moment equal to or later than the current time only shows a warning, and the
            // dialog stays open. An earlier moment invokes the callback and then dismisses.
            if (constructDate.parseToMillis() >= System.currentTimeMillis()) {
                ToastFacade.showWarning("提货时间必须早于当前时间")
            } else {
                onDateChosen?.invoke(constructDate)
                this@DateTimePickerDialog.dismissAllowingStateLoss()
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        advanceOneDay()
        // Turning colons and spaces into dashes makes a "yyyy-MM-dd HH:mm:ss" value split into six
        // parts, in order. A missing argument gives an empty list.
        val originDate = arguments?.getString("arg_origin_date")?.replace(":", "-")?.replace(" ", "-")?.split("-") ?: emptyList()
        // A missing year, month or day falls back to today's value.
        val initYear = (if (originDate.isEmpty()) Calendar.getInstance().get(Calendar.YEAR).toString() else originDate[0])
            .stripLeadingZero()
        val initMonth = (if (originDate.size <= 1) (Calendar.getInstance().get(Calendar.MONTH) + 1).toString() + "月" else originDate[1] + "月")
            .stripLeadingZero()
        val initDay = (if (originDate.size <= 2) Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString() + "日" else originDate[2] + "日").stripLeadingZero()
        // A missing time part becomes "", which matches no label, so that wheel starts at index 0.
        // "08" becomes "08时" and then "8时", which matches hourDataList.
        val initHour = (if (originDate.size > 3) originDate[3] + "时" else "").stripLeadingZero()
        val initMinute = (if (originDate.size > 4) originDate[4] + "分" else "").stripLeadingZero()
        val initSecond = (if (originDate.size > 5) originDate[5] + "秒" else "").stripLeadingZero()


        // A year outside the ±10 window gives indexOf -1, which becomes 0, the earliest year. The
        // same index goes to both the adapter and setCurrentItem so that the highlight and the
        // position agree.
        yearWheelViewAdapter = WheelAdvancedTextAdapter(requireContext(), yearDataList, yearDataList.indexOf(initYear).coerceAtLeast(0), 100, 1)
        yearWheelView.setViewAdapter(yearWheelViewAdapter)
        yearWheelView.setCurrentItem(yearDataList.indexOf(initYear).coerceAtLeast(0))
        // A year change can change February's length, so the day list is rebuilt using the month
        // wheel's current position.
        yearWheelView.addChangingListener(object : OnWheelChangedListener {
            override fun onChanged(v: WheelView?, oldValue: Int, newValue: Int) {
                refreshDays(null, monthWheelView.currentItem)
                highlightSelected(newValue, yearDataList[newValue], yearWheelViewAdapter)
            }
        })
        yearWheelView.addScrollingListener(object : OnWheelScrollListener {
            override fun onScrollingStarted(wheel: WheelView) = Unit

            override fun onScrollingFinished(wheel: WheelView) {
                // After scrolling stops, the text at the resting position is looked up and all
                // visible rows are restyled to match it. An item that is not a String gives "",
                // which highlights nothing.
                highlightSelected(wheel.currentItem, (yearWheelViewAdapter.getItemText(wheel.currentItem, null) as? String) ?: "", yearWheelViewAdapter)
            }
        })

        hourWheelViewAdapter = WheelAdvancedTextAdapter(requireContext(), hourDataList, hourDataList.indexOf(initHour).coerceAtLeast(0), 100, 1)
        hourWheelView.setViewAdapter(hourWheelViewAdapter)
        hourWheelView.setCurrentItem(hourDataList.indexOf(initHour).coerceAtLeast(0))
        hourWheelView.addChangingListener(object : OnWheelChangedListener {
            override fun onChanged(v: WheelView?, oldValue: Int, newValue: Int) {
                highlightSelected(newValue, hourDataList[newValue], hourWheelViewAdapter)
            }
        })
        hourWheelView.addScrollingListener(object : OnWheelScrollListener {
            override fun onScrollingStarted(wheel: WheelView) = Unit

            override fun onScrollingFinished(wheel: WheelView) {
                highlightSelected(wheel.currentItem, (hourWheelViewAdapter.getItemText(wheel.currentItem, null) as? String) ?: "", hourWheelViewAdapter)
            }
        })

        minuteWheelViewAdapter = WheelAdvancedTextAdapter(requireContext(), minuteDataList, minuteDataList.indexOf(initMinute).coerceAtLeast(0), 100, 1)
        minuteWheelView.setViewAdapter(minuteWheelViewAdapter)
        minuteWheelView.setCurrentItem(minuteDataList.indexOf(initMinute).coerceAtLeast(0))
        minuteWheelView.addChangingListener(object : OnWheelChangedListener {
            override fun onChanged(v: WheelView?, oldValue: Int, newValue: Int) {
                highlightSelected(newValue, minuteDataList[newValue], minuteWheelViewAdapter)
            }
        })
        minuteWheelView.addScrollingListener(object : OnWheelScrollListener {
            override fun onScrollingStarted(wheel: WheelView) = Unit

            override fun onScrollingFinished(wheel: WheelView) {
                highlightSelected(wheel.currentItem, (minuteWheelViewAdapter.getItemText(wheel.currentItem, null) as? String) ?: "", minuteWheelViewAdapter)
            }
        })

        secondWheelViewAdapter = WheelAdvancedTextAdapter(requireContext(), secondDataList, secondDataList.indexOf(initSecond).coerceAtLeast(0), 100, 1)
        secondWheelView.setViewAdapter(secondWheelViewAdapter)
        secondWheelView.setCurrentItem(secondDataList.indexOf(initSecond).coerceAtLeast(0))
        secondWheelView.addChangingListener(object : OnWheelChangedListener {
            override fun onChanged(v: WheelView?, oldValue: Int, newValue: Int) {
                highlightSelected(newValue, secondDataList[newValue], secondWheelViewAdapter)
            }
        })
        secondWheelView.addScrollingListener(object : OnWheelScrollListener {
            override fun onScrollingStarted(wheel: WheelView) = Unit

            override fun onScrollingFinished(wheel: WheelView) {
                highlightSelected(wheel.currentItem, (secondWheelViewAdapter.getItemText(wheel.currentItem, null) as? String) ?: "", secondWheelViewAdapter)
            }
        })

        // This listener is attached after setCurrentItem, so the initial positioning does not
        // trigger refreshDays before the year wheel is set.
        monthWheelViewAdapter = WheelAdvancedTextAdapter(requireContext(), monthDataList, monthDataList.indexOf(initMonth).coerceAtLeast(0), 100, 1)
        monthWheelView.setViewAdapter(monthWheelViewAdapter)
        monthWheelView.setCurrentItem(monthDataList.indexOf(initMonth).coerceAtLeast(0))
        monthWheelView.addChangingListener(object : OnWheelChangedListener {
            override fun onChanged(v: WheelView?, oldValue: Int, newValue: Int) {
                refreshDays(null, newValue)
                highlightSelected(newValue, monthDataList[newValue], monthWheelViewAdapter)
            }
        })
        monthWheelView.addScrollingListener(object : OnWheelScrollListener {
            override fun onScrollingStarted(wheel: WheelView) = Unit

            override fun onScrollingFinished(wheel: WheelView) {
                highlightSelected(wheel.currentItem, (monthWheelViewAdapter.getItemText(wheel.currentItem, null) as? String) ?: "", monthWheelViewAdapter)
            }
        })
        // Runs only after the year and month wheels are positioned, so the day count comes from
        // the initial date. An initDay the month lacks falls back to the first day.
        refreshDays(initDay, monthWheelView.currentItem)
        // The listeners stay on dayWheelView across the adapter swaps in refreshDays. They look up
        // the field dayWheelViewAdapter each time, so they always use the latest adapter.
        dayWheelView.addChangingListener(object : OnWheelChangedListener {
            override fun onChanged(v: WheelView?, oldValue: Int, newValue: Int) {
                highlightSelected(newValue, dayDataList[newValue], dayWheelViewAdapter)
            }
        })
        dayWheelView.addScrollingListener(object : OnWheelScrollListener {
            override fun onScrollingStarted(wheel: WheelView) = Unit

            override fun onScrollingFinished(wheel: WheelView) {
                highlightSelected(wheel.currentItem, (dayWheelViewAdapter.getItemText(wheel.currentItem, null) as? String) ?: "", dayWheelViewAdapter)
            }
        })
    }


    /**
     * Binds a list of labels to a wheel using the item layout with text view tempValue.
     * selectedIndex is fixed when the adapter is built, so getItem only highlights the starting
     * row, and later moves rely on highlightSelected.
     */
    inner class WheelAdvancedTextAdapter(
        context: Context,
        private val list: List<String>,
        private val selectedIndex: Int,
        maxSize: Int,
        minSize: Int
    ) : AbstractWheelTextAdapter(context, R.layout.view_item_date_choose, 0, selectedIndex, maxSize, minSize) {

        init {
            setItemTextResource(R.id.tempValue)
        }

        override fun getItemsCount(): Int {
            return list.size
        }

        /**
         * Rows are reused as the wheel scrolls, so every branch sets size, color and bold
         * explicitly, which keeps a reused view from carrying the previous row's styling.
         */
        override fun getItem(index: Int, cachedView: View?, parent: ViewGroup?): View {
            val view = super.getItem(index, cachedView, parent)
            view.findViewById<TextView>(R.id.tempValue).apply {
                if (index == selectedIndex) {
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
                    setTextColor(ResourceUtils.getColor(R.color.color_333333))
                    paint.isFakeBoldText = true
                } else {
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                    setTextColor(ResourceUtils.getColor(R.color.color_999999))
                    paint.isFakeBoldText = false
                }
            }
            return view
        }

        override fun getItemText(index: Int, v: TextView?): CharSequence {
            // Returns a String, which is what the scroll listeners' as? String casts expect.
            return "" + list[index]
        }
    }


}
