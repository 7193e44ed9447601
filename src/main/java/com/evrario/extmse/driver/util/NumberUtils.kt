/*
 * Sums doubles through BigDecimal built from each value's string form, so 0.1 + 0.2 gives 0.3;
 * format2Show drops a zero fraction and caps decimals at four.
 */
package com.evrario.extmse.driver.util

import java.math.BigDecimal
import java.text.NumberFormat

fun addDoubles(double1: Double, double2: Double): Double {
    val decimal1 = BigDecimal(double1.toString())
    val decimal2 = BigDecimal(double2.toString())
    return decimal1.add(decimal2).toDouble()
}

inline fun <T> Iterable<T>.sumByDoubleBigDecimal(selector: (T) -> Double): Double {
    var sum = 0.0
    for (element in this) {
        sum = addDoubles(sum, selector(element))
    }
    return sum
}

fun Double.format2Show(): String {
    // A whole value such as 3.0 prints as "3"; 3.14159 prints as "3.1416".
    if (this.compareTo(this.toInt()) == 0) {
        return this.toInt().toString()
    }
    val nf = NumberFormat.getInstance()
    nf.isGroupingUsed = false
    nf.maximumFractionDigits = 4
    return nf.format(this)
}
