/*
 * Describes a password login request whose two fields are sent as form parameters to the driver
 * login path, resolved against the base URL held in PassCache.
 */
package com.evrario.pass.ui.login

import app.cache.PassCache
import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.annotation.PassParam
import com.evrario.pass.core.model.request.AbsBaseRequestModel

data class ShunfengLoginPasswordRequestModel(
        @field:PassParam(paramType = EnumParamType.FORM)
        val sf_ucode: String,
        @field:PassParam(paramType = EnumParamType.FORM)
        val password: String
) : AbsBaseRequestModel() {
    override fun path() = "/driver/login/logincas"

    override fun requestUrl() = PassCache.baseUrl
}
