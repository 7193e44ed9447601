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

    /** The session (USS, PTOKEN, STOKEN, ...) as it was when the request was made, so a logout
     *  sent after the local session is cleared still names it. */
    private val sessionCookies = LoginCache.getLoginParams().entries.joinToString("; ") { "${it.key}=${it.value}" }

    /** Sends the session back as cookies. */
    open fun header(): MutableMap<String, String>? =
            if (sessionCookies.isEmpty()) null else mutableMapOf("Cookie" to sessionCookies)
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
