/*
 * Binds each pass request model to the reply type that its NetworkTask parses. The reply is always
 * a BaseResponseModel, whose errno 0 marks success and whose data holds the typed part. The four
 * login tasks (SMS, auto-register, password and CAS) all parse data into PassAccountModel, a map,
 * so keys beyond uid, phone and stoken stay readable. Logout and the modify tasks leave data as
 * Any.
 */
package com.evrario.pass.core.task

import app.network.NetworkTask
import com.evrario.pass.core.model.request.AutoRegisterLoginRequestModel
import com.evrario.pass.core.model.request.GetSmsRequestModel
import com.evrario.pass.core.model.request.LoginCasRequestModel
import com.evrario.pass.core.model.request.LoginPasswordRequestModel
import com.evrario.pass.core.model.request.LoginSmsRequestModel
import com.evrario.pass.core.model.request.LogoutRequestModel
import com.evrario.pass.core.model.request.ModifyPasswordRequestModel
import com.evrario.pass.core.model.request.ModifyPhoneRequestModel
import com.evrario.pass.core.model.request.SSNRequestModel
import com.evrario.pass.core.model.request.ValidateVCodeRequestModel
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.GetSmsTaskModel
import com.evrario.pass.core.model.response.PassAccountModel
import com.evrario.pass.core.model.response.SSNTaskModel
import com.evrario.pass.core.model.response.ValidateVcodeTaskModel

/**
 * The count in its data is the resend countdown, in seconds, that the screen waits out before
 * allowing another send.
 */
class GetSmsTask : NetworkTask<GetSmsRequestModel, BaseResponseModel<GetSmsTaskModel>>()
class LoginSmsTask : NetworkTask<LoginSmsRequestModel, BaseResponseModel<PassAccountModel>>()
class AutoRegisterLoginTask : NetworkTask<AutoRegisterLoginRequestModel, BaseResponseModel<PassAccountModel>>()
class LoginPasswordTask : NetworkTask<LoginPasswordRequestModel, BaseResponseModel<PassAccountModel>>()
class LoginCasTask : NetworkTask<LoginCasRequestModel, BaseResponseModel<PassAccountModel>>()
/**
 * The token it returns is the one that ModifyPhoneRequestModel and ResetPasswordRequestModel later
 * carry.
 */
class ValidateVcodeTask : NetworkTask<ValidateVCodeRequestModel, BaseResponseModel<ValidateVcodeTaskModel>>()
class SSNTask : NetworkTask<SSNRequestModel, BaseResponseModel<SSNTaskModel>>()
class PassLogoutTask : NetworkTask<LogoutRequestModel, BaseResponseModel<Any>>()
class ModifyPasswordTask : NetworkTask<ModifyPasswordRequestModel, BaseResponseModel<Any>>()
class ModifyPhoneTask : NetworkTask<ModifyPhoneRequestModel, BaseResponseModel<Any>>()
