/*
 * Builds DecimalFormat patterns. Digits(n) gives n fixed decimals, so Digits(2) gives "0.00", and
 * Digits(0) gives "#".
 */
package app.extensions

/**
 * @Desc : 数值的格式化模式
 */
sealed class DecimalPattern private constructor(val pattern: String) {

    class Digits(digits: Int): DecimalPattern(
        if(digits == 0) "#"
        else "0." + (digits-1).toRange().fold("") { value, _ ->
            value + "0"
        }
    )
}
