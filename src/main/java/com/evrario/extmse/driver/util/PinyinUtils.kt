/*
 * Converts text to lowercase toneless pinyin with ü written as v, one character at a time;
 * characters in U+4E00 to U+9FA5 become their first reading, others are copied unchanged, and null
 * or empty input gives "".
 */
package com.evrario.extmse.driver.util

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination

fun toPinyin(string: String?): String {
    if (string.isNullOrEmpty()) {
        return ""
    }

    val formatter = HanyuPinyinOutputFormat().also {
        it.caseType = HanyuPinyinCaseType.LOWERCASE
        it.toneType = HanyuPinyinToneType.WITHOUT_TONE
        it.vCharType = HanyuPinyinVCharType.WITH_V
    }

    return StringBuilder().apply {
        try {
            string.toCharArray().forEach {
                val str = it.toString()
                // Readings are joined without separators, so a polyphonic character always takes
                // its first listed reading.
                append(if (str.matches("[\\u4E00-\\u9FA5]+".toRegex())) PinyinHelper.toHanyuPinyinStringArray(it, formatter)[0] else it.toString())
            }
        } catch (e: BadHanyuPinyinOutputFormatCombination) {
            e.printStackTrace()
        }
    }.toString()
}
