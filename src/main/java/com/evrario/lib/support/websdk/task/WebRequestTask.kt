/*
 * Runs an HTTP request fully described by the caller through Params, and yields a
 * BaseResponseModel with an untyped payload.
 */
package com.evrario.lib.support.websdk.task

import com.evrario.lib.support.websdk.network.BaseResponseModel
import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.network.cookie.SfCookieJar
import com.evrario.lib.support.websdk.params.SealedRequestParams

import okhttp3.CookieJar

class WebRequestTask : SFTask<WebRequestTask.Params, BaseResponseModel<Any>>() {

    /**
     * The same SfCookieJar object is returned on every call, so every WebRequestTask shares one
     * cookie store.
     */
    override fun getCookieJar(): CookieJar = SfCookieJar

    /**
     * Carries URL, method type, headers, content type and raw body as the fields required by
     * AbsCustamizeRequestParams.
     */
    data class Params(
            override val url: String,
            override val type: String,
            override val header: Map<String, String>,
            override val contentType: String,
            override val body: String
    ) : SealedRequestParams.AbsCustamizeRequestParams()
}
