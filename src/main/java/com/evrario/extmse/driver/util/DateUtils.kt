/*
 * Date helpers: a same-day check against the device clock and default time zone, and formatting of
 * an epoch-seconds string with a caller-given pattern.
 */
package com.evrario.extmse.driver.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtils {
    /**
     * 判断日期是否为今天
     */
    fun isToday(date: Date): Boolean {
        val nowDate = Calendar.getInstance()
        val disDate = Calendar.getInstance()
        disDate.time = date
        if (disDate.get(Calendar.YEAR) != nowDate.get(Calendar.YEAR)) {
            return false
        }
        val offsetDayOfYear = disDate.get(Calendar.DAY_OF_YEAR) - nowDate.get(Calendar.DAY_OF_YEAR)
        return offsetDayOfYear == 0
    }

    fun formatTimestamp(timestamp: String?, pattern: String): String {
        val format = SimpleDateFormat(pattern)
        // A null or non-integer string, or one beyond Int range, yields ""; seconds are widened to
        // Long before the multiply so milliseconds cannot overflow.
        val second = timestamp?.toIntOrNull() ?: return ""
        return format.format(Date(second * 1000L))
    }
}
