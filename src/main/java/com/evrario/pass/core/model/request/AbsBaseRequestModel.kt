package com.evrario.pass.core.model.request

import app.network.ApiConfig
import app.session.LoginCache
import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.annotation.PassParam
import java.net.URLEncoder

/** A pass request: host, path, headers and the @PassParam fields that NetworkTask sends. */
abstract class AbsBaseRequestModel {
    open fun requestUrl(): String = ApiConfig.baseUrl

    abstract fun path(): String

    /** Sends the stored session (USS, PTOKEN, STOKEN, ...) back as cookies. */
    open fun header(): MutableMap<String, String>? {
        val cookies = LoginCache.getLoginParams().entries.joinToString("; ") { "${it.key}=${it.value}" }
        return if (cookies.isEmpty()) null else mutableMapOf("Cookie" to cookies)
    }
}

/** The fields marked with [type] as name=value pairs joined by '&', URL-encoded when [encode]. */
fun AbsBaseRequestModel.toRequestParamString(type: EnumParamType, encode: Boolean = false): String {
    val pairs = ArrayList<String>()
    var cls: Class<*>? = javaClass
    while (cls != null && cls != Any::class.java) {
        for (field in cls.declaredFields) {
            val param = field.getAnnotation(PassParam::class.java) ?: continue
            if (param.paramType != type) continue
            field.isAccessible = true
            val value = field.get(this)?.toString() ?: continue
            val name = param.name.ifEmpty { field.name }
            pairs.add(if (encode) "${URLEncoder.encode(name, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}" else "$name=$value")
        }
        cls = cls.superclass
    }
    return pairs.joinToString("&")
}
