package com.evrario.lib.common.wrapper

import app.extensions.fold
import app.extensions.toRange

@Suppress("unused")
sealed class NumberFormatPattern(val pattern: String) {
    /**
     * Zero decimals gives "#"; otherwise "0." is followed by one "0" per element folded from
     * (decimal - 1).toRange().
     */
    class Decimal(decimal: Int): NumberFormatPattern(if(decimal == 0) "#" else "0.${(decimal - 1).toRange().fold("") { value, _ -> value + "0" }}")
}
