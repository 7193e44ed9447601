package com.evrario.lib.common.wrapper

@Suppress("unused")
sealed class NumberFormatPattern(val pattern: String) {
    /**
     * Zero decimals gives "#"; otherwise "0." is followed by one "0" per element folded from
     * rangeOf(decimal - 1).
     */
    class Decimal(decimal: Int): NumberFormatPattern(if(decimal == 0) "#" else "0.${rangeOf(decimal - 1).foldEach("") { value, _ -> value + "0" }}")
}
