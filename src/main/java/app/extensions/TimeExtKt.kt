/*
 * Treats a wrapped Long as epoch milliseconds, sets it on a new Date and formats it through the
 * Date helper. The default Locale.CHINA sends it down the shared cached-formatter path.
 */
package app.extensions

import java.util.Date
import java.util.Locale

fun Long.wrapLong(): TextViewHolder<Long> = TextViewHolder(this)

fun TextViewHolder<Long>.formatTime(pattern: FormatPattern, locale: Locale = Locale.CHINA) =
    Date().also { date ->
        date.time = origin
    }.wrapDate().format(pattern, locale)
