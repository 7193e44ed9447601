/*
 * Formats times, distances and durations for display, and gives the current time through now().
 * The get* functions split a millisecond span into whole days, hours, minutes and seconds by
 * repeated integer division. formatDuration joins the non-zero day, hour and minute parts with
 * localized units. formatExpectDate compares calendar dates against now() to choose between a
 * relative label and a month-day label.
 */
package com.evrario.extmse.driver.home

import app.extensions.DecimalPattern
import app.extensions.formatDecimals
import app.extensions.wrapNumber
import app.resources.ResourceUtils
import com.evrario.extmse.driver.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {
    /**
     * Both fields read the clock when the object is first used, and nothing here changes them.
     * now() therefore equals System.currentTimeMillis().
     */
    private var startTime = System.currentTimeMillis()
    private var baseTime = System.currentTimeMillis()

    fun now(): Long {
        return startTime + System.currentTimeMillis() - baseTime
    }

    fun formatMonthDayTime(time: Long): String {
        val formatter = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
        return formatter.format(time)
    }

    fun formatFullDateTime(time: Long): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.getDefault())
        return formatter.format(time)
    }

    /**
     * 根据时间戳（差值）获取天
     */
    fun getDays(timestamp: Long): Long {
        var mTimestamp = timestamp
        // A day is 86,400,000 ms, and integer division truncates. 90,061,000 ms (1 day, 1 hour, 1
        // minute, 1 second) gives 1. A negative span truncates toward zero, so -90,061,000 gives
        // -1.
        val days = mTimestamp / (1000 * 60 * 60 * 24)
        // 剩余的毫秒数
        mTimestamp -= days * (1000 * 60 * 60 * 24)

        val hours = mTimestamp / (1000 * 60 * 60)
        mTimestamp -= hours * (1000 * 60 * 60)
        val minutes = mTimestamp / (1000 * 60)
        mTimestamp -= minutes * (1000 * 60)
        val seconds = mTimestamp / 1000
        mTimestamp -= seconds * 1000
        return days
    }

    /**
     * 2345 becomes 2.345 and is formatted to one decimal place with a km suffix. Zero or a
     * negative distance shows "--".
     */
    fun formatDistance(distance: Long): String {
        return if(distance > 0){
            "${(distance.toDouble() / 1000).wrapNumber().formatDecimals(DecimalPattern.Digits(1))}km"
        } else {
            "--"
        }
    }

    /**
     * 预约时间解析（明天显示“明天”加几点几分；后天显示“后天”加几点几分；其他显示月-日加几点几分）
     * @return "明天 12:00" or "08-09 12:50"
     */
    fun formatExpectDate(expectDate: Long): String {
        val expect = Date(expectDate)
        val current = Date(now())
        val simple = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Formatting and re-parsing with a date-only pattern moves both times to midnight, so only
        // calendar days count. Today 23:50 against tomorrow 00:30 still gives 1. Float division
        // means a day shortened by a clock change gives a fraction such as 0.958, which still
        // falls in a day branch.
        val diffDay = (simple.parse(simple.format(expect)).time - simple.parse(simple.format(current)).time) / (1000 * 60 * 60 * 24).toFloat()

        // 1.0 gives "tomorrow" and 2.0 "the day after tomorrow". 3.0 or more gives month-day, and
        // so do today (0) and past dates (negative).
        return if (diffDay > 2) {
            SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(expect)
        } else if (diffDay > 1) {
            ResourceUtils.getString(R.string.the_day_after_tomorrow) + " " + SimpleDateFormat(
                "HH:mm",
                Locale.getDefault()
            ).format(expect)
        } else if (diffDay > 0) {
            ResourceUtils.getString(R.string.tomorrow) + " " + SimpleDateFormat(
                "HH:mm",
                Locale.getDefault()
            ).format(expect)
        } else {
            SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(expect)
        }
    }

    /**
     * 根据时间戳（差值）获取小时(不包含天)
     */
    fun getHours(timestamp: Long): Long {
        var mTimestamp = timestamp
        // Whole days are removed first, so the result stays within 0–23. 90,061,000 gives 1.
        mTimestamp -= timestamp / (1000 * 60 * 60 * 24) * (1000 * 60 * 60 * 24)
        val hours = mTimestamp / (1000 * 60 * 60)
        mTimestamp -= hours * (1000 * 60 * 60)
        val minutes = mTimestamp / (1000 * 60)
        mTimestamp -= minutes * (1000 * 60)
        val seconds = mTimestamp / 1000
        mTimestamp -= seconds * 1000
        return hours
    }

    /**
     * 根据时间戳（差值）获取分（不包含天、小时）
     */
    fun getMinutes(timestamp: Long): Long {
        var mTimestamp = timestamp
        mTimestamp -= timestamp / (1000 * 60 * 60 * 24) * (1000 * 60 * 60 * 24)
        // After days and hours are removed, the remainder is under 3,600,000 ms, so the minutes
        // stay within 0–59.
        mTimestamp -= mTimestamp / (1000 * 60 * 60) * (1000 * 60 * 60)
        val minutes = mTimestamp / (1000 * 60)
        mTimestamp -= minutes * (1000 * 60)
        val seconds = mTimestamp / 1000
        mTimestamp -= seconds * 1000
        return minutes
    }

    /**
     * 根据时间戳（差值）获取秒（不包含天、小时、分）
     */
    fun getSeconds(timestamp: Long): Long {
        var mTimestamp = timestamp
        // 计算剩余的毫秒数
        mTimestamp -= timestamp / (1000 * 60 * 60 * 24) * (1000 * 60 * 60 * 24)
        // 剩余的毫秒数
        mTimestamp -= mTimestamp / (1000 * 60 * 60) * (1000 * 60 * 60)
        // 剩余的毫秒
        mTimestamp -= mTimestamp / (1000 * 60) * (1000 * 60)
        // Leftover milliseconds are dropped. 90,061,000 gives 1.
        val seconds = mTimestamp / 1000
        return seconds
    }

    fun formatDuration(duration: Long): String {
        val durationText = StringBuilder()

        // Seconds are never shown, so 59,999 ms yields "--". Zero parts are skipped: 86,460,000 ms
        // (one day and one minute) prints the days and minutes with no hours. A negative duration
        // has no positive part and also yields "--".
        val days = TimeUtil.getDays(duration)
        val restHours = TimeUtil.getHours(duration)
        val restMinutes = TimeUtil.getMinutes(duration)

        if (days > 0) {
            durationText.append(days.toString() + ResourceUtils.getString(R.string.tian) )
        }

        if (restHours > 0) {
            durationText.append(restHours.toString() + ResourceUtils.getString(R.string.hours))
        }

        if (restMinutes > 0) {
            durationText.append(restMinutes.toString() + ResourceUtils.getString(R.string.minutes))
        }

        if (durationText.isEmpty()) {
            durationText.append("--")
        }

        return durationText.toString()
    }

    /**
     * Returns true when time is now or later.
     */
    fun isDue(time: Long): Boolean = time >= now()
}
