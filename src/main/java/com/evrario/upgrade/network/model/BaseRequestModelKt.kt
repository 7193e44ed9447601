/*
 * Builds a name=value string joined by '&' from the fields whose PassParam annotation has the
 * requested paramType. With isEncode, each name and value is URL-encoded first. For example, FORM
 * fields a="x y" and b="1" encode to "a=x+y&b=1".
 */
@file:JvmName("BaseRequestModelKt")

package com.evrario.upgrade.network.model

import android.util.Log
import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.annotation.PassParam
import java.lang.reflect.Field
import java.net.URLEncoder

/**
 * @param isEncode 参数是否需要encode
 * @return 拿到请求参数字符串
 */
fun BaseRequestModel.toRequestParamString(paramType: EnumParamType,isEncode:Boolean = false): String {
    val paramsBuilder = StringBuilder()
    val clazz: Class<*> = this.javaClass
    val fields: Array<Field> = clazz.declaredFields
    for (field in fields) {
        field.isAccessible = true
        val anno: PassParam? = field.getAnnotation(PassParam::class.java)
        // Enum constants are singletons, so the identity check works, and fields without the
        // annotation are skipped.
        if(anno != null  &&  anno!!.paramType === paramType      ) {
            var fv = field?.get(this)
            var fn = field?.name

            if(isEncode){
               fn = URLEncoder.encode(field?.name)
            }
            paramsBuilder?.append(fn)
            paramsBuilder?.append("=")

            if(isEncode){
                fv = URLEncoder.encode(fv.toString())
            }
            // A null field value is written as the text null.
            paramsBuilder?.append(fv.toString())
            paramsBuilder?.append("&")
            Log.e("param", "${field.name}:${field.get(this)}")
        }
    }

    // This drops the trailing '&'. With no matching fields the string stays empty.
    if (paramsBuilder.isNotEmpty()) {
        paramsBuilder.deleteCharAt(paramsBuilder.length - 1)
    }

    return paramsBuilder.toString()
}
