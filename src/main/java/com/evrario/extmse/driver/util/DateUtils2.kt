/*
 * Date and distance helpers: they parse date strings to epoch milliseconds, format the current
 * time, last month or the first day of the month, count calendar days between second-based
 * timestamps, and turn metre strings into a short label. Most helpers build a fresh
 * SimpleDateFormat on each call, in the device's default locale and time zone. Only
 * parseDefaultTime reuses the shared defaultFormat. formatDateLabel relies on
 * formatCurrentDateTime with the same pattern to recognise today's date.
 */
package com.evrario.extmse.driver.util

import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.SfApplication
import app.resources.ResourceUtils
import java.math.BigDecimal
import java.text.DateFormat
import java.text.ParseException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Shared parser for the "yyyy-MM-dd HH:mm:ss" pattern, used only by parseDefaultTime.
 */
private var defaultFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

/**
 * Both arguments are epoch seconds as strings, and null stands for now. The result is positive
 * when the end is later. A non-numeric string makes toLong throw.
 */
fun daysBetween(startDate: String?, endDate: String?): Int {
    val timeStart = (startDate?.toLong() ?: System.currentTimeMillis() / 1000) * 1000

    val timeEnd = (endDate?.toLong() ?: System.currentTimeMillis() / 1000) * 1000

    val startCal = Calendar.getInstance()
    val endCal = Calendar.getInstance()
    startCal.time = Date(timeStart)
    endCal.time = Date(timeEnd)
    // 判断是否同年
    return if (startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR)) {
        // Only calendar days are compared, so the time of day is ignored: 23:00 to 01:00 the next
        // day counts as 1.
        endCal.get(Calendar.DAY_OF_YEAR) - startCal.get(Calendar.DAY_OF_YEAR)
    } else {
        // Across years the length of each year from the start's up to the end's is added, or
        // taken away when the end is in an earlier year. For example, day 364 of a 365-day year
        // to Jan 2 gives 2 - 364 + 365 = 3, and the other way round -3.
        var days = endCal.get(Calendar.DAY_OF_YEAR) - startCal.get(Calendar.DAY_OF_YEAR)
        while (startCal.get(Calendar.YEAR) < endCal.get(Calendar.YEAR)) {
            days += startCal.getActualMaximum(Calendar.DAY_OF_YEAR)
            startCal.add(Calendar.YEAR, 1)
        }
        while (startCal.get(Calendar.YEAR) > endCal.get(Calendar.YEAR)) {
            startCal.add(Calendar.YEAR, -1)
            days -= startCal.getActualMaximum(Calendar.DAY_OF_YEAR)
        }
        days
    }
}

/**
 * Returns null when parse yields null, and -1 when it throws ParseException, so callers must tell
 * -1 apart from a real time.
 */
fun parseToMillis(time: String, format: DateFormat): Long? {
    return try {
        format.parse(time)?.time
    } catch (e: ParseException) {
        e.printStackTrace()
        -1L
    }
}

fun formatFirstDayOfMonth(pattern: String): String {
    val format = SimpleDateFormat(pattern, Locale.getDefault())
    val calendar = Calendar.getInstance()
    // Keeps the current year, month and time of day, and moves only the day to the 1st.
    calendar[Calendar.DAY_OF_MONTH] = 1
    return format.format(calendar.time)
}

fun formatMillis(pattern: String = "yyyy-MM-dd HH:mm:ss", time: Long): String {
    return SimpleDateFormat(pattern, Locale.getDefault()).format(time)
}

/**
 * The input is in metres. Values of 1000 and above become kilometres rounded half-up to one
 * decimal, so "1250" gives "1.3km". Smaller values keep the caller's own text, so "850.5" gives
 * "850.5m". Unparseable text and zero both give "0m".
 */
fun formatDistance(distance: String, kmUnitString: String = "km", mUnitString: String = "m"): String {
    val distanceFloat = distance.toFloatOrNull()
    distanceFloat ?: return "0$mUnitString"
    return when (distanceFloat) {
        in 1000f..Float.POSITIVE_INFINITY -> {
            "${BigDecimal((distanceFloat / 1000f).toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$kmUnitString"
        }
        else -> {
            if (distanceFloat == 0f) {
                "0$mUnitString"
            } else {
                "$distance$mUnitString"
            }
        }
    }
}

/**
 * Calendar.add clamps the day to the target month's length, so March 31 minus one month gives the
 * last day of February.
 */
fun addMonths(months: Int): Date {
    val calendar = Calendar.getInstance()
    calendar.add(Calendar.MONTH, months)
    return calendar.time
}

fun parseDefaultTime(time: String): Long? {
    return parseToMillis(time, defaultFormat)
}

/**
 * @aim 得到一个像素大小
 */
fun getPixelSize(px: Int): Int {
    // Passes the value as a float to DensityUtils.dpToPx, using the application instance as the
    // context.
    return DensityUtils.dpToPx(SfApplication.instance, px.toFloat())
}

/**
 * @aim 时间字符串转毫秒（一天23时59分59秒）
 * @param pattern  pattern  eg:yyyy-MM-dd HH:mm:ss
 * @param date 2012-02-29 11:11:56
 * @return 一天23时59分59秒的毫秒数
 */
fun parseEndOfDayMillis(pattern: String, date: String): Long {
    // An empty string short-circuits to 0 before any parsing.
    if (date.isEmpty()) {
        return 0
    }
    var parsedDate: Date = SimpleDateFormat(pattern).parse(date, ParsePosition(0))
    //一天23时59分59秒的毫秒数
    val calendar = Calendar.getInstance()
    calendar.time = parsedDate
    // Moves the parsed moment to 23:59:59.000 of the same day in the default time zone, so
    // "2012-02-29 11:11:56" ends at 2012-02-29 23:59:59.000.
    calendar[Calendar.HOUR_OF_DAY] = 23
    calendar[Calendar.MINUTE] = 59
    calendar[Calendar.SECOND] = 59
    calendar[Calendar.MILLISECOND] = 0
    return calendar.timeInMillis
}

fun formatDateLabel(needFormatDate: String):String{
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    try {
        val date = sdf.parse(needFormatDate)
        // The year, month and day suffixes come from string resources, so the label follows the
        // app's language.
        val labelPattern = "yyyy${ResourceUtils.getString(R.string.format_year)}M${ResourceUtils.getString(R.string.format_month_to_day)}d${ResourceUtils.getString(R.string.format_day)}"
        val dateFormat = SimpleDateFormat(labelPattern).format(date)
        // "today" is shown when the label matches today's date in the same pattern.
        // Otherwise the formatted date is returned.
        return if(formatCurrentDateTime(labelPattern) == dateFormat){
            ResourceUtils.getString(R.string.today)
        }else dateFormat
    } catch (e: Exception) {
    }
    // Any failure, a parse error included, gives back the input unchanged.
    return needFormatDate
}

/**
 * @aim 时间字符串转毫秒
 * @param date 2012-02-29 11:11:56
 * @return 毫秒数
 */
fun parseMillis(pattern: String, date: String): Long {
    // An empty string gives 0 instead of a parsed time.
    if (date.isEmpty()) {
        return 0
    }
    var parsedDate: Date = SimpleDateFormat(pattern).parse(date, ParsePosition(0))
    return parsedDate.time
}

fun formatLastMonth(formats: String): String {
    val date = addMonths(-1)
    val tempFormat = when {
        // An empty pattern falls back to "yyyy-MM-dd HH:mm:ss", the same rule that formatNow and
        // formatCurrentDateTime follow.
        formats.isEmpty() -> "yyyy-MM-dd HH:mm:ss"
        else -> formats
    }
    val formatter = SimpleDateFormat(tempFormat)
    return formatter.format(date)
}

/**
 * Gives the same output as formatCurrentDateTime for the same pattern.
 */
fun formatNow(formats: String): String {
    val date = Date()
    val tempFormat = when {
        formats.isEmpty() -> "yyyy-MM-dd HH:mm:ss"
        else -> formats
    }
    val formatter = SimpleDateFormat(tempFormat)
    return formatter.format(date)
}

/***
 * @aim
 *  获取当前时间的时间字符串，如当前为2010-05-05,格式为month:yyyy-MM;day:yyyy-MM-dd，默认返回yyyy-MM-dd HH:mm:ss
 */
fun formatCurrentDateTime(formats: String): String {
    val date = Date()
    val tempFormat = when {
        formats.isEmpty() -> "yyyy-MM-dd HH:mm:ss"
        else -> formats
    }
    val formatter = SimpleDateFormat(tempFormat)
    return formatter.format(date)
}
