/*
 * Base for request parameter objects whose JSON body is the object itself.
 */
package com.evrario.network2.params

import com.evrario.lib.multithreading.task.IParams
import com.evrario.network.params.SealedRequestParams
import com.evrario.network2.convert.gsonadapter.GsonProvider

/**
 * 请求参数的基类：子类声明的字段即为请求参数，JSON 请求默认以整个参数对象作为请求体。
 */
abstract class AbsRequestParams : SealedRequestParams.AbsRequestParams(), IParams {
    /**
     * Gson writes the subclass's fields, inherited ones included, so every declared parameter
     * lands in the body.
     */
    override fun getJsonParams(): String = GsonProvider.gson.toJson(this)
}
