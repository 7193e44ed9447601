/*
 * Records one network call (URL, params, response body, cost_time and an extra value of type T) as
 * a log payload; its fields are private and read through getters.
 */
package com.evrario.lib_android_uatu.model

data class NetworkReportModel<T>
(
    private  val url:String,
    private  val params:String,
    private  val response_body:String,
    private  val cost_time:Long,
    private  val ext:T
):UatuLogReportBaseExtModel() {

    fun getCost_time():Long = cost_time

    fun getParams():String =params

    fun getResponse_body():String = response_body

    fun getUrl():String = url

    fun getExt():T =ext

    override fun toString(): String {
        return "NetworkReportModel(url=$url, params=$params, response_body=$response_body, cost_time=$cost_time, ext=$ext)"
    }
}
