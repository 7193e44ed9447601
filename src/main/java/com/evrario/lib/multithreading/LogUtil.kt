/*
 * Takes a logging tag and message; the body ignores both.
 */
package com.evrario.lib.multithreading

object LogUtil {
    fun log(tag: String, message: String) {
    }
}
