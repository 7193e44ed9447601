/*
 * Turns a request object's fields into a name-to-string map by reflection, keyed by field name.
 * Strings pass through unchanged, matched primitives use toString, and anything else becomes JSON
 * from the shared Gson instance.
 */
package com.evrario.upgrade.network.model

import com.evrario.network2.convert.gsonadapter.GsonProvider

/**
 * 请求对象
 */
open class BaseRequestModel {

    /**
     * 拿到参数Map
     */
    @Throws(IllegalAccessException::class)
    fun formatToMap(): Map<String, String> {
        val paramMap = HashMap<String, String>()
        // declaredFields holds only the runtime class's own fields, not inherited ones, so private
        // fields are opened with isAccessible before reading.
        this.javaClass.declaredFields.forEach { field ->
            field.isAccessible = true
            val key = field.name
            val type = field.type
            val value = field[this]

            // 基本类型伴生对象按相等比较，而非类型判断
            val paramValue = when (value) {
                is Int, Short.Companion, Long.Companion, Float.Companion, Double.Companion, Char.Companion, is Boolean -> {
                    value.toString()
                }
                is String -> {
                    value
                }
                is Char -> {
                    value.toString()
                }
                else -> {
                    // The declared field type guides Gson, so a List field becomes a JSON array
                    // string.
                    GsonProvider.gson.toJson(value, type)
                }
            }

            paramMap[key] = paramValue
        }
        return paramMap
    }
}
