package app.extensions

/**
 * @Desc : 时间日期的格式化模式
 */
sealed class FormatPattern private constructor(val pattern: String) {

    /**
     * The pattern string is only checked when a date is formatted; a bad one makes format return
     * null.
     */
    class Custom(pattern: String): FormatPattern(pattern)
}
