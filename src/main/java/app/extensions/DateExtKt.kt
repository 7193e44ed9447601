/*
 * Formats a wrapped Date with a FormatPattern and returns null if the pattern is bad or formatting
 * fails. Other locales get a new SimpleDateFormat on each call. Locale.CHINA reuses one shared
 * formatter instead.
 */
package app.extensions

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * @Desc : 时间日期的拓展函数
 */

private val cachedFormat = SimpleDateFormat("", Locale.CHINA)

private val lock = Object()

fun Date.wrapDate(): TextViewHolder<Date> = TextViewHolder(this)

fun TextViewHolder<out Date>.format(pattern: FormatPattern, locale: Locale): String? {
    return if (locale != Locale.CHINA){
        try {
            SimpleDateFormat(pattern.pattern, locale).format(origin)
        } catch (e: Exception) {
            null
        }
    } else {
        // The shared SimpleDateFormat is mutable, and applyPattern plus format must run as one
        // step, or another thread could swap the pattern between them.
        synchronized(lock) {
            try {
                cachedFormat.applyPattern(pattern.pattern)
                cachedFormat.format(origin)
            } catch (e: Exception) {
                null
            }
        }
    }
}
