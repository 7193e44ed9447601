/*
 * Turns a request object's instance fields into string maps by reflection. getAllParams walks from
 * the concrete subclass up to, but not including, AbsRequestParams, listing superclass fields
 * before subclass fields. formatToMap reads each field, drops fields that fail the null or
 * empty-string checks when isFieldNeedVerify holds, and turns the rest into strings or Gson JSON.
 * getFormParams uses every field, while getUrlParams keeps only fields annotated with UrlParam.
 * AbsJsonRequestParams returns empty maps for both and exposes a json string instead.
 */
package com.evrario.network.params

import com.google.gson.Gson
import com.evrario.lib.support.websdk.network.anno.AllowNull
import com.evrario.lib.support.websdk.network.anno.UrlParam
import com.evrario.lib.support.websdk.network.anno.isFieldNeedVerify
import java.lang.reflect.Field
import java.lang.reflect.Modifier

sealed class SealedRequestParams : RequestParams {

    abstract class AbsRequestParams : SealedRequestParams() {
        /**
         * A field passes if it is annotated AllowNull or currently holds a non-null value; a
         * failing field is left out of the map.
         */
        private fun doNullVerify(field: Field): Boolean = (field.isAnnotationPresent(AllowNull::class.java) || field[this] != null)

        private fun doEmptyVerify(field: Field): Boolean {
            val value = field[this]
            // Only an empty String fails; values of any other type, null included, pass.
            return !(value is String && value.toString().isEmpty())
        }

        private fun formatToMap(onlyUrlParams: Boolean = false): Map<String, String> {
            val result = hashMapOf<String, String>()
            getAllParams(this::class.java)?.forEach { field ->
                field.isAccessible = true
                if (onlyUrlParams && !field.isAnnotationPresent(UrlParam::class.java)) {
                    return@forEach
                }
                if (field.isFieldNeedVerify()) {
                    if (!doNullVerify(field)) {
                        return@forEach
                    }
                }
                // Keys are plain field names, so a subclass field named like a superclass field
                // overwrites the earlier entry, since superclass fields come first.
                val name = field.name
                val javaType = field.type
                when (val value = field[this]) {
                    // Double, Float, Short, Byte and Long here are the companion objects, not type checks
                    is Int,
                    Double,
                    Float,
                    Short,
                    Byte,
                    Long,
                    is Boolean,
                    is Char -> result[name] = value.toString()
                    is String -> {
                        if (field.isFieldNeedVerify()) {
                            if (doEmptyVerify(field)) {
                                result[name] = value
                            }
                        } else {
                            result[name] = value
                        }
                    }
                    else -> {
                        // Uses the declared field type for serialization, so nested objects end up
                        // as JSON strings; a new Gson is built for each such field.
                        val data = Gson().toJson(value, javaType)
                        result[name] = data
                    }
                }
            }
            return result
        }

        private fun getAllParams(clazz: Class<*>): List<Field>? {
            // Ends the recursion, so fields of AbsRequestParams and its ancestors are never
            // included.
            if (clazz == AbsRequestParams::class.java) {
                return null
            }
            val fieldList = ArrayList<Field>()
            val superClass = clazz.superclass
            val superFieldList = getAllParams(superClass)
            if (superFieldList != null) {
                fieldList.addAll(superFieldList)
            }
            val fields = clazz.declaredFields
            // Skips static fields, such as companion constants, and synthetic fields, which are
            // not request parameters.
            fieldList.addAll(fields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic })
            return fieldList
        }

        override fun getFormParams(): Map<String, String> = formatToMap()

        override fun getUrlParams(): Map<String, String> = formatToMap(true)
    }

    abstract class AbsJsonRequestParams : SealedRequestParams() {
        override fun getUrlParams(): Map<String, String> = emptyMap()
        override fun getFormParams(): Map<String, String> = emptyMap()
        abstract val json: String
    }
}
