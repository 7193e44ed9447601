/*
 * Formats the current moment as a yyyy-MM-dd date or HH:mm:ss time, building a new formatter on
 * each call.
 */
package com.evrario.uatu2.helper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Uatu2TimeUtil {

    fun getCurrentDate(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd" , Locale.CHINA)
        return sdf.format(Date())
    }

    fun getCurrentTime(): String {
        val sdf = SimpleDateFormat("HH:mm:ss" , Locale.CHINA)
        return sdf.format(Date())
    }
}
