/*
 * Draws one month as a grid with seven columns, a month-name header at the top right and a row of
 * dots under each day, and reports taps on a day as a Calendar. setDate must run first: it fills
 * in the month, year, day count, weekday of the 1st, week start and today's index, then asks for a
 * new layout. onMeasure and onLayout turn the width into square cells, and onDraw uses those cells
 * to place the header and then each day. onTouchEvent uses the same cell geometry to map a touch
 * point back to a day number. The press circle and click delivery both come out of that mapping.
 */
package com.solrodor.calendar.listcalendar.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.util.dimen.dp2px
import app.calendar.ui.common.R
import java.text.NumberFormat
import java.util.Calendar

class MonthView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val columnCount = 7

    // Points at the 1st of the shown month once setDate has run. getRowNum reads its month length,
    // and drawHeader reads its month.
    private val calendar = Calendar.getInstance()

    // Day of the shown month that matches the current date. It stays -1 when the shown month is
    // not the current one.
    private var today = -1
    private var headerHeight: Int = context.dp2px(20f)
    private var headerPadding: Int = context.dp2px(10f)
    private val dayTextPaint = TextPaint()
    private val headerTextPaint = TextPaint()
    private val markPaint = Paint()
    private val todayPaint = Paint()

    init {
        // setDate falls back to this week start when it is given a weekStart outside 1..7.
        calendar.firstDayOfWeek = Calendar.SUNDAY
        val locale = context.resources.configuration.locale
        val dayFormatter: NumberFormat = NumberFormat.getIntegerInstance(locale)
        initPaints(context.resources)
    }

    private var daysInMonth = 0 //当月的天数

    // 月份，从0开始
    private var currentMonth = 0
    private var year = 0

    // First day in the month，对应的dayOfWeek
    private var startWeekday = 0
    // Which day of the week to start on, default is SUNDAY
    private var firstDayOfWeek = 0

    private var contentWidth = 0
    private var contentHeight = 0
    private var cellWidth = 0
    private var rowHeight = 0
    // Day drawn with the press circle. The initial 0 and the later -1 match no day, because days
    // start at 1.
    private var pressedDay = 0
    private var onDayClickListener: OnDayClickListener? = null
    // Returns how many dots to draw under a day. drawMarks treats null as 0.
    private var dayMarkerProvider: ((Calendar) -> Int?)? = null

    /**
     * 获得偏移量
     */
    private val firstDayOffset: Int
        get() {
            // Number of empty leading cells in the first row. For example, a month starting on
            // Tuesday (3) with a Sunday (1) week start gives 2. A month starting on Sunday (1)
            // with a Monday (2) week start gives -1 + 7 = 6.
            val offset = startWeekday - firstDayOfWeek
            return if (startWeekday < firstDayOfWeek) {
                offset + columnCount
            } else offset
        }

    private fun getDayAt(x: Int, y: Int): Int {
        val dayStart = headerHeight //单月第一个day的top
        
        val xPos = x - paddingLeft
        if (xPos < 0 || xPos >= contentWidth) {
            return -1
        }
        val yPos = y - paddingTop
        if (yPos < dayStart || yPos >= contentHeight) {
            return -1
        }
        // Rows are counted below the header. For example, with offset 2, a tap in row 0, column 2
        // gives 1 + 2 + 0 - 2 = day 1, and a tap in row 0, column 1 gives 0, which is rejected.
        val row = (yPos - dayStart) / this.rowHeight
        val column = xPos * columnCount / contentWidth
        val day = 1 + column + row * columnCount - this.firstDayOffset
        return if (!isDayInMonth(day)) {
            -1
        } else day
    }

    private fun drawHeader(canvas: Canvas) {
        val monthStr = getMonthName(context, calendar.get(Calendar.MONTH) + 1)

        // The paint is left-aligned, so the text width is subtracted to end the name headerPadding
        // from the canvas's right edge. The baseline sits at headerHeight, which is also the text
        // size.
        canvas.drawText(monthStr, canvas.width - headerTextPaint.measureText(monthStr) - headerPadding, headerHeight.toFloat(), headerTextPaint)
    }

    /**
     * 初始化画笔
     */
    private fun initPaints(res: Resources) {
        headerTextPaint.isAntiAlias = true
        headerTextPaint.textSize = headerHeight.toFloat()
        headerTextPaint.textAlign = Paint.Align.LEFT
        headerTextPaint.color = resources.getColor(R.color.color_blue_4657)

        dayTextPaint.isAntiAlias = true
        dayTextPaint.color = resources.getColor(R.color.color_white)
        dayTextPaint.textSize = context.dp2px(14f).toFloat()
        dayTextPaint.textAlign = Paint.Align.CENTER

        markPaint.color = resources.getColor(R.color.color_blue_ABFF)
        markPaint.isAntiAlias = true


        todayPaint.color = resources.getColor(R.color.color_94b)
        todayPaint.isAntiAlias = true
    }

    /**
     * 画每一行,
     * 单元格中天数:今天、不可选择的、可选的，他们的文字颜色和marks颜色不一样
     * 给按下的day加上圆形背景
     */
    private fun drawDays(canvas: Canvas) {
        val dayPaint: TextPaint = dayTextPaint
        val marksPaint: Paint = markPaint
        val todayPaint: Paint = todayPaint

        val dayWidthHalf = this.cellWidth / 2
        var day = 1
        var col = firstDayOffset
        var dayCenterX: Int
        // The first row's center sits half a row below the header.
        var dayCenterY = rowHeight / 2 + headerHeight
        // Subtracting half of ascent plus descent from the center gives a baseline that centers
        // the glyphs vertically on dayCenterY.
        val textOffsetY = (dayPaint.ascent() + dayPaint.descent()) / 2
        while (day <= daysInMonth) {
            dayCenterX = cellWidth * col + dayWidthHalf
            var text = ""
            var dayColorId: Int
            var markColor: Int
            if (pressedDay == day) {
                // The circle is drawn before the text so that the day number stays on top of it.
                canvas.drawCircle(dayCenterX.toFloat(), dayCenterY.toFloat(), this.cellWidth.toFloat() / 2f, todayPaint)
            }
            when {
                day == today -> {
                    //今天的文字颜色和mArk颜色
                    text = context.getString(R.string.today)
                    dayColorId = R.color.color_blue_ABFF
                    markColor = R.color.color_blue_ABFF
                }
                // Days before today land here and are dimmed. Only later days are selectable, and
                // today is caught by the branch above.
                !isSelectable(day) -> {
                    text = day.toString()
                    dayColorId = R.color.color_66_white
                    markColor = R.color.color_66_white
                }
                else -> {
                    text = day.toString()
                    dayColorId = R.color.color_white
                    markColor = R.color.color_blue_ABFF
                }
            }

            dayPaint.color = resources.getColor(dayColorId)
            marksPaint.color = resources.getColor(markColor)
            canvas.drawText(text, dayCenterX.toFloat(), dayCenterY - textOffsetY, dayPaint)
            drawMarks(canvas, dayCenterX.toFloat(), dayCenterY - textOffsetY, day, marksPaint)
            // After the last column, the drawing wraps to column 0 of the next row.
            col++
            if (col == columnCount) {
                dayCenterY += rowHeight
                col = 0
            }
            day++
        }
    }

    /**
     * 画标注
     */
    private fun drawMarks(canvas: Canvas, textCenterX: Float, textCenterY: Float, dayOfMonth: Int, paint: Paint) {
        val cdRadius = context.dp2px(10f)
        val radius = context.dp2px(2f).toFloat()
        val padding = context.dp2px(1f).toFloat()

        val c = Calendar.getInstance()
        c.set(year, currentMonth, dayOfMonth)

        // Dots sit 10dp below the text baseline and have a 2dp radius. A value of 1 draws one
        // centered dot. A value of 2 draws two dots whose centers are ±2.5dp from the middle,
        // leaving a 1dp gap. Any other non-zero value, including a negative one, draws three dots
        // 5dp apart.
        when (dayMarkerProvider?.invoke(c) ?: 0) {
            1 -> canvas.drawCircle(textCenterX, textCenterY + cdRadius.toFloat(), radius, paint)
            2 -> {
                canvas.drawCircle(textCenterX + padding / 2 + radius, textCenterY + cdRadius.toFloat(), radius, paint)
                canvas.drawCircle(textCenterX - padding / 2 - radius, textCenterY + cdRadius.toFloat(), radius, paint)
            }
            0 -> {}
            else -> {
                canvas.drawCircle(textCenterX, textCenterY + cdRadius.toFloat(), radius, paint)
                canvas.drawCircle(textCenterX - radius * 2 - padding, textCenterY + cdRadius.toFloat(), radius, paint)
                canvas.drawCircle(textCenterX + radius * 2 + padding, textCenterY + cdRadius.toFloat(), radius, paint)
            }
        }
    }

    /**
     * 今天之后的day是selectable的
     */
    private fun isSelectable(day: Int): Boolean {
        val today = Calendar.getInstance()
        // True only for days after the current date in the shown month.
        return !isSameDay(day, today) && !isAfterToday(day)
    }

    /**
     * 是否是同一天
     */
    private fun isSameDay(day: Int, that: Calendar): Boolean {
        return year == that.get(Calendar.YEAR) && currentMonth == that.get(Calendar.MONTH) && day == that.get(
            Calendar.DAY_OF_MONTH)
    }

    // Month is 0-based. February uses the Gregorian leap rule, so 2024 and 2000 give 29 while 1900
    // gives 28.
    private fun getDaysInMonth(month: Int, year: Int): Int {
        return when (month) {
            Calendar.JANUARY, Calendar.MARCH, Calendar.MAY, Calendar.JULY, Calendar.AUGUST, Calendar.OCTOBER, Calendar.DECEMBER -> 31
            Calendar.APRIL, Calendar.JUNE, Calendar.SEPTEMBER, Calendar.NOVEMBER -> 30
            Calendar.FEBRUARY -> if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) 29 else 28
            else -> throw IllegalArgumentException("Invalid Month")
        }

    }

    /**
     * 小于今天的day返回true(不可选)
     */
    private fun isAfterToday(day: Int): Boolean {
        val today = Calendar.getInstance()
        return if (year == today.get(Calendar.YEAR)) {
            val c = Calendar.getInstance()
            c.set(year, currentMonth, day)
            today.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR) > 0
        } else {
            year < today.get(Calendar.YEAR)
        }
    }

    /**
     * @param day
     * 是否有效天
     */
    private fun isDayInMonth(day: Int): Boolean {
        return day in 1..daysInMonth
    }

    /**
     * @param weekday
     * 是否有效周
     */
    private fun isValidWeekday(weekday: Int): Boolean {
        return weekday in 1..7
    }

    /**
     * @param month
     * 是否有效月份
     */
    private fun isValidMonth(month: Int): Boolean {
        return month in 0..11
    }

    // Returns false for -1 or any number outside the month. A valid day returns true even when no
    // listener is set.
    private fun dispatchDayClick(day: Int): Boolean {
        if (!isDayInMonth(day)) {
            return false
        }
        if (this.onDayClickListener != null) {
            val calendar = Calendar.getInstance()
            // set(year, month, day) leaves the time-of-day fields as they were when getInstance
            // ran.
            calendar.set(year, currentMonth, day)
            this.onDayClickListener!!.onDayClick(this, calendar)
        }
        return true
    }

    private fun getRowNum(): Int {
        // Rows are one partial first row, then the remaining days in rows of seven. For example,
        // 31 days with offset 2 gives a remaining count of 31 - 5 = 26, which is 3 full rows plus
        // a partial one, so 5 rows. 28 days with offset 0 gives a remaining count of 21, which is
        // 3 full rows, so 4 rows.
        val day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        //  每行7个数字
        val remaining = day - (7 - firstDayOffset)
        val row: Int = remaining / 7
        return if (remaining % 7 == 0) {
            row + 1
        } else {
            row + 2
        }
    }

    /**
     * 设置date
     */
    fun setDate(monthIndex: Int,
                year: Int,
                weekStart: Int = Calendar.SUNDAY,
                dayMarkProvider: ((Calendar) -> Int?)? = null) {
        this.dayMarkerProvider = dayMarkProvider
        // Callers pass months 1-12. A month outside that range keeps the previously set month,
        // which stops getDaysInMonth from throwing.
        val month = monthIndex - 1
        if (isValidMonth(month)) {
            this.currentMonth = month
        }

        this.year = year

        // All three fields are set before any get, so DAY_OF_WEEK below is computed for the 1st of
        // the requested month.
        this.calendar.set(Calendar.YEAR, this.year)
        this.calendar.set(Calendar.MONTH, this.currentMonth)
        this.calendar.set(Calendar.DAY_OF_MONTH, 1)
        daysInMonth = getDaysInMonth(this.currentMonth, this.year)
        this.startWeekday = calendar.get(Calendar.DAY_OF_WEEK)


        //默认是从周日开始，不能超过7
        var weekStart = weekStart
        if (!isValidWeekday(weekStart)) {
            weekStart = calendar.firstDayOfWeek
        }
        firstDayOfWeek = weekStart
        this.today = -1

        // Scans every day and marks the one matching the current date. today is reset to -1 just
        // above, so a month other than the current one shows no "today" cell.
        var i = 0
        while (i < daysInMonth) {
            val day: Int = i + 1
            //是否是今天
            val that = Calendar.getInstance()
            if (isSameDay(day, that)) {
                today = day
            }
            ++i
        }
        // A new month can need a different row count, so the height is measured again.
        requestLayout()
    }

    /**
     * @return 返回月份(1-12)
     */
    val month: Int
        get() = this.currentMonth + 1

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //画首行
        drawHeader(canvas)
        //画row
        drawDays(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        val height = bottom - top

        // Content size is the view size minus padding on each side.
        val paddedRight = width - paddingRight
        val paddedBottom = height - paddingBottom

        val contentWidth = paddedRight - paddingLeft
        val contentHeight = paddedBottom - paddingTop

        // Cell size is recomputed only when the content size changes. Rows stay square because
        // rowHeight always equals cellWidth.
        if (contentWidth != this.contentWidth || contentHeight != this.contentHeight) {
            this.contentWidth = contentWidth
            this.contentHeight = contentHeight

            val cellWidth = contentWidth / 7

            this.cellWidth = cellWidth
            this.rowHeight = cellWidth
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is derived from width. For example, 700px of content gives 100px cells, and a
        // 5-row month asks for 500px plus headerHeight plus vertical padding, clamped by
        // resolveSize.
        val widthWithoutPadding = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val cellWidth = widthWithoutPadding / 7

        this.cellWidth = cellWidth
        this.rowHeight = cellWidth

        val hsize =
            this.cellWidth * getRowNum() + this.headerHeight + paddingTop + paddingBottom
        val measuredHeight = resolveSize(hsize, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, measuredHeight)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Adding 0.5 before truncation rounds the touch point to the nearest pixel.
        val x = (event.x + 0.5f).toInt()
        val y = (event.y + 0.5f).toInt()
        when (event.action) {
            // The pressed day is remembered so that drawDays can draw its circle. Points outside
            // the grid store -1.
            MotionEvent.ACTION_DOWN -> pressedDay = getDayAt(x, y)
            MotionEvent.ACTION_CANCEL -> pressedDay = -1
            MotionEvent.ACTION_UP -> {
                val touchedDay = getDayAt(x, y)
                // The press highlight is cleared before the click is delivered. The day is taken
                // from the release point, not the press point.
                pressedDay = -1
                
                //当选择某一天时的处理
                dispatchDayClick(touchedDay)
            }
        }
        invalidate()
        // Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
        return true
    }

    fun setOnDayClickListener(onDayClickListener: OnDayClickListener?) {
        this.onDayClickListener = onDayClickListener
    }

    interface OnDayClickListener {
        fun onDayClick(view: MonthView, day: Calendar)
    }

    companion object {
        /**
         * Expects a 1-based month. Any other value returns the number followed by the
         * R.string.month text.
         */
        fun getMonthName(context: Context, month: Int): String {
            return when (month) {
                Calendar.JANUARY + 1 -> context.getString(R.string.jan)
                Calendar.FEBRUARY + 1 -> context.getString(R.string.feb)
                Calendar.MARCH + 1 -> context.getString(R.string.mar)
                Calendar.APRIL + 1 -> context.getString(R.string.apr)
                Calendar.MAY + 1 -> context.getString(R.string.may)
                Calendar.JUNE + 1 -> context.getString(R.string.jun)
                Calendar.JULY + 1 -> context.getString(R.string.jul)
                Calendar.AUGUST + 1 -> context.getString(R.string.aug)
                Calendar.SEPTEMBER + 1 -> context.getString(R.string.sept)
                Calendar.OCTOBER + 1 -> context.getString(R.string.oct)
                Calendar.NOVEMBER + 1 -> context.getString(R.string.nov)
                Calendar.DECEMBER + 1 -> context.getString(R.string.dec)
                else -> month.toString() + context.getString(R.string.month)
            }
        }
    }

}
