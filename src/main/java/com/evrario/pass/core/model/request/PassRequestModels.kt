package com.evrario.pass.core.model.request

import com.evrario.pass.core.annotation.EnumParamType.FORM
import com.evrario.pass.core.annotation.PassParam

/** 发送短信验证码 */
data class GetSmsRequestModel(@field:PassParam(FORM) val phone: String = "") : AbsBaseRequestModel() {
    override fun path() = "/api/sms/send"
}

/** 短信验证码登录 */
data class LoginSmsRequestModel(@field:PassParam(FORM) val uname: String, @field:PassParam(FORM) val vcode: String) :
        AbsBaseRequestModel() {
    override fun path() = "/api/login/sms"
}

/** 短信验证码登录，未注册的手机号自动注册 */
data class AutoRegisterLoginRequestModel(@field:PassParam(FORM) val phone: String, @field:PassParam(FORM) val vcode: String) :
        AbsBaseRequestModel() {
    override fun path() = "/api/login/autoregister"
}

/** 校验短信验证码 */
data class ValidateVCodeRequestModel(@field:PassParam(FORM) val vcode: String, @field:PassParam(FORM) val phone: String = "") :
        AbsBaseRequestModel() {
    override fun path() = "/api/sms/validate"
}

/** 密码登录（密码已加密，图形验证码可为空） */
data class LoginPasswordRequestModel(
        @field:PassParam(FORM) val loginName: String,
        @field:PassParam(FORM) val password: String,
        @field:PassParam(FORM) val captcha: String? = null,
        @field:PassParam(FORM) val captchaToken: String? = null
) : AbsBaseRequestModel() {
    override fun path() = "/api/login"
}

/** 用CAS的service ticket换取会话 */
data class LoginCasRequestModel(
        @field:PassParam(FORM) val ticket: String,
        @field:PassParam(FORM) val format: String,
        @field:PassParam(FORM) val service: String,
        @field:PassParam(FORM) val account: String
) : AbsBaseRequestModel() {
    override fun path() = "/api/login/cas"
}

/** 图形验证码图片 */
data class RemotePicBitmapRequestModel(val url: String, @field:PassParam(com.evrario.pass.core.annotation.EnumParamType.QUERY) val token: String) :
        AbsBaseRequestModel() {
    override fun requestUrl() = url
    override fun path() = ""
}
