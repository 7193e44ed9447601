/*
 * Checks which properties of an AbsRequestParams subclass become form and url parameters, and how
 * their values are turned into strings.
 */
package com.evrario.lib.support.websdk

import com.evrario.lib.support.websdk.network.anno.IgnoreVerify
import com.evrario.lib.support.websdk.network.anno.UrlParam
import com.evrario.lib.support.websdk.params.SealedRequestParams
import org.junit.Assert.assertEquals
import org.junit.Test

class RequestParamsTest {
    /**
     * The properties are never read by name in this file, only through formParams and urlParams.
     */
    @Suppress("unused")
    private class PluginListParams : SealedRequestParams.AbsRequestParams() {
        val project_name = "driver"
        val empty = ""
        @IgnoreVerify val keptEmpty = ""
        val missing: String? = null
        val count = 3
        @UrlParam val version = "1.2"
        /**
         * A list is sent as its JSON text, here ["a"].
         */
        val plugins = listOf("a")
    }

    @Test
    fun formAndUrlParamsComeFromTheFieldsAndVerifiedBlankFieldsAreDropped() {
        val params = PluginListParams()
        assertEquals(
            mapOf("project_name" to "driver", "keptEmpty" to "", "count" to "3", "version" to "1.2", "plugins" to "[\"a\"]"),
            params.formParams
        )
        assertEquals(mapOf("version" to "1.2"), params.urlParams)
    }

    private class PageParams : SealedRequestParams.AbsRequestParams() {
        /**
         * A companion constant is not a property of the instance, so only page is sent.
         */
        companion object { const val KIND = "page" }
        val page = 2
    }

    @Test
    fun aParamsClassWithAConstantSendsOnlyItsFields() = assertEquals(mapOf("page" to "2"), PageParams().formParams)
}
