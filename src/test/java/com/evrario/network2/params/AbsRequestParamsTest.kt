/*
 * Checks how AbsRequestParams turns a subclass's fields, inherited Base fields included, into
 * form, URL and JSON parameters. It also checks how getRequestMethodValue reads the RequestMethod
 * annotation. Null fields are left out unless marked AllowNull, in which case the form map holds
 * the string "null". Empty strings are dropped from the form map unless marked IgnoreVerify, but
 * they stay in the JSON. UrlParam fields appear in every map, and lists are written as JSON
 * arrays.
 */
package com.evrario.network2.params

import com.evrario.lib.support.websdk.network.anno.AllowNull
import com.evrario.lib.support.websdk.network.anno.IgnoreVerify
import com.evrario.lib.support.websdk.network.anno.UrlParam
import com.evrario.network2.anno.RequestMethod
import com.evrario.network2.anno.RequestMethodEnum
import com.evrario.network2.anno.getRequestMethodValue
import org.junit.Assert.assertEquals
import org.junit.Test

class AbsRequestParamsTest {

    abstract class Base : AbsRequestParams() {
        val os = "android"
        override fun getHost() = "https://app.carrier.example"
    }

    @RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
    class Params(@UrlParam val waybillNo: String, val count: Int, val remark: String, val codes: List<String>) : Base() {
        val missing: String? = null
        @AllowNull val allowed: String? = null
        @IgnoreVerify val blank = ""
        override fun getPath() = "/driver/upload"
    }

    @Test
    fun fieldsBecomeFormUrlAndJsonParamsByTheirAnnotations() {
        val params = Params("SF1001", 2, "", listOf("A", "B"))
        assertEquals(mapOf("os" to "android", "waybillNo" to "SF1001", "count" to "2", "codes" to "[\"A\",\"B\"]",
            "allowed" to "null", "blank" to ""), params.formParams)
        assertEquals(mapOf("waybillNo" to "SF1001"), params.urlParams)
        // The JSON lists the subclass fields first and the inherited os last, and leaves out both
        // null fields.
        assertEquals("{\"waybillNo\":\"SF1001\",\"count\":2,\"remark\":\"\",\"codes\":[\"A\",\"B\"],\"blank\":\"\",\"os\":\"android\"}", params.jsonParams)
        assertEquals(RequestMethodEnum.POST_JSON, getRequestMethodValue(Params::class.java))
        // Base has no annotation, so the default POST is expected.
        assertEquals(RequestMethodEnum.POST, getRequestMethodValue(Base::class.java))
    }
}
