/*
 * Formats a wrapped number with a DecimalPattern through one shared DecimalFormat. The lock keeps
 * applyPattern and format together across threads.
 */
package app.extensions

import java.text.DecimalFormat

/**
 * @Desc : 数值类的拓展函数
 */

private val decimalFormat = DecimalFormat()

private val lock = Object()

fun Number.wrapNumber(): TextViewHolder<Number> = TextViewHolder(this)

fun TextViewHolder<out Number>.formatDecimals(pattern: DecimalPattern): String = synchronized(lock) {
    decimalFormat.applyPattern(pattern.pattern)
    decimalFormat.format(origin)
}
