/*
 * Request models for the pass server's SMS, login, captcha picture and password or phone
 * endpoints. Each data class marks its parameters with @PassParam, which toRequestParamString
 * reads by reflection, and names its endpoint through path(). All are FORM fields except the
 * captcha token, which goes in the query. The inherited sessionCookies field has no @PassParam and
 * so never becomes a parameter; it only feeds the Cookie header.
 */
package com.evrario.pass.core.model.request

import com.evrario.pass.core.annotation.EnumParamType.FORM
import com.evrario.pass.core.annotation.PassParam

/** 发送短信验证码 */
data class GetSmsRequestModel(@field:PassParam(FORM) val phone: String = "") : AbsBaseRequestModel() {
    /**
     * phone defaults to "", and toRequestParamString skips only null values, so an empty phone is
     * still sent as "phone=".
     */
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
    /**
     * As with GetSmsRequestModel, a missing phone is sent as an empty "phone=" rather than left
     * out.
     */
    override fun path() = "/api/sms/validate"
}

/** 密码登录（密码已加密）：图形验证码及其 token，或拖动验证的 eventId/randStr（purifyAuthMode 3） */
data class LoginPasswordRequestModel(
        @field:PassParam(FORM) val loginName: String,
        @field:PassParam(FORM) val password: String,
        @field:PassParam(FORM) val captcha: String? = null,
        @field:PassParam(FORM) val captchaToken: String? = null,
        @field:PassParam(FORM) val purifyAuthMode: Int? = null,
        @field:PassParam(FORM) val eventId: String? = null,
        @field:PassParam(FORM) val randStr: String? = null
) : AbsBaseRequestModel() {
    /**
     * Null optional fields are dropped, so a plain password login sends only loginName and
     * password. A drag-check login adds purifyAuthMode, eventId and randStr.
     */
    override fun path() = "/api/login"
}

/** 用CAS的service ticket换取会话 */
data class LoginCasRequestModel(
        @field:PassParam(FORM) val ticket: String,
        @field:PassParam(FORM) val format: String,
        @field:PassParam(FORM) val service: String,
        @field:PassParam(FORM) val account: String
) : AbsBaseRequestModel() {
    /**
     * All four fields are non-null, so each CAS exchange sends ticket, format, service and
     * account.
     */
    override fun path() = "/api/login/cas"
}

/** 图形验证码图片 */
data class RemotePicBitmapRequestModel(val url: String, @field:PassParam(com.evrario.pass.core.annotation.EnumParamType.QUERY) val token: String) :
        AbsBaseRequestModel() {
    override fun requestUrl() = url
    override fun path() = ""
}

/** 修改密码（新旧密码均经 PassCoreUtil.getEncrypt 处理） */
data class ModifyPasswordRequestModel(@field:PassParam(FORM) val newPassword: String, @field:PassParam(FORM) val oldPassword: String) :
        AbsBaseRequestModel() {
    override fun path() = "/api/password/modify"
}

/** 换绑手机号；token 来自原手机号的校验 */
data class ModifyPhoneRequestModel(
        @field:PassParam(FORM) val phone: String,
        @field:PassParam(FORM) val vcode: String,
        @field:PassParam(FORM) val token: String
) : AbsBaseRequestModel() {
    override fun path() = "/api/phone/modify"
}

/** 忘记密码后重置密码；token 来自短信校验 */
data class ResetPasswordRequestModel(@field:PassParam(FORM) val password: String, @field:PassParam(FORM) val token: String) :
        AbsBaseRequestModel() {
    override fun path() = "/api/password/reset"
}

/** 登录时被要求设置新密码（errno 30002 的 token） */
data class SetPasswordRequestModel(@field:PassParam(FORM) val password: String, @field:PassParam(FORM) val token: String) :
        AbsBaseRequestModel() {
    override fun path() = "/api/password/set"
}
