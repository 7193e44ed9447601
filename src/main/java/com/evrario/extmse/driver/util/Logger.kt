/*
 * Logging entry point; log accepts a tag and message and discards both.
 */
package com.evrario.extmse.driver.util

object Logger {
    fun log(tag: String = "applog", msg: String) {
        // 日志输出已关闭
    }
}
