/*
 * Base types for request parameters, with empty host, path and maps as defaults. One variant
 * supplies a raw url, header and body. The other turns its own instance fields into string maps by
 * reflection: getFormParams includes every collected field, and getUrlParams keeps only fields
 * marked UrlParam. Fields are gathered from the concrete class up to, but excluding,
 * AbsRequestParams, parents first. A subclass field with the same name therefore overwrites the
 * parent's entry.
 */
package com.evrario.lib.support.websdk.params

import com.google.gson.Gson
import com.evrario.lib.support.websdk.network.anno.AllowNull
import com.evrario.lib.support.websdk.network.anno.UrlParam
import com.evrario.lib.support.websdk.network.anno.isFieldNeedVerify
import java.lang.reflect.Field
import java.lang.reflect.Modifier

abstract class SealedRequestParams : IRequestParams {
    override fun getHost(): String = ""
    override fun getPath(): String = ""
    override fun getUrlParams(): Map<String, String> = emptyMap()
    override fun getFormParams(): Map<String, String> = emptyMap()

    abstract class AbsCustamizeRequestParams : SealedRequestParams() {
        abstract val type: String
        abstract val url: String
        abstract val header: Map<String, String>
        abstract val body: String?
        abstract val contentType: String?
    }

    abstract class AbsRequestParams : SealedRequestParams() {

        private fun formatToMap(urlParamsOnly: Boolean = false): Map<String, String> {
            val result = HashMap<String, String>()
            val fields = getAllParams(this::class.java) ?: emptyList()
            fields.forEach {
                it.isAccessible = true
                if (urlParamsOnly && !it.isAnnotationPresent(UrlParam::class.java)) {
                    return@forEach
                }
                // A field needing verification is skipped when it is null, unless it carries
                // AllowNull. Fields that need no verification are always written, and a null value
                // falls through to Gson.
                if (!it.isFieldNeedVerify() || doNullVerify(it)) {
                    val fieldName = it.name
                    val fieldType = it.type
                    val fieldValue: Any? = it.get(this)
                    result[fieldName] = when (fieldValue) {
                        is Int -> "$fieldValue"
                        // compared by equality with the companion objects, so such values go through Gson
                        Double -> "$fieldValue"
                        Long -> "$fieldValue"
                        Float -> "$fieldValue"
                        Short -> "$fieldValue"
                        Byte -> "$fieldValue"
                        is Boolean -> "$fieldValue"
                        is String -> {
                            // An empty String on a field needing verification is left out
                            // entirely; return@forEach moves on to the next field.
                            if (!it.isFieldNeedVerify() || doEmptyVerify(it)) {
                                fieldValue
                            } else {
                                return@forEach
                            }
                        }
                        is Char -> "$fieldValue"
                        else -> Gson().toJson(fieldValue, fieldType)
                    }
                }
            }
            return result
        }

        private fun doNullVerify(field: Field): Boolean {
            return field.isAnnotationPresent(AllowNull::class.java) || field.get(this) != null
        }

        private fun doEmptyVerify(field: Field): Boolean {
            val filedValue = field.get(this)
            return if (filedValue is String) {
                filedValue.toString().isNotEmpty()
            } else {
                true
            }
        }

        private fun getAllParams(clazz: Class<*>): List<Field>? {
            if (clazz == AbsRequestParams::class.java) {
                return null
            }
            val allList = ArrayList<Field>()
            // Recursing into the superclass before adding this class's fields puts parent fields
            // first. The walk stops at AbsRequestParams, which the class passed in from
            // formatToMap extends.
            getAllParams(clazz.superclass!!)?.let { allList.addAll(it) }
            // Static and synthetic fields never reach the maps.
            allList.addAll(clazz.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic })
            return allList
        }

        override fun getFormParams(): Map<String, String> = formatToMap()
        override fun getUrlParams(): Map<String, String> = formatToMap(true)
    }
}
