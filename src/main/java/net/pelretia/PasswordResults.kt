package net.pelretia

import app.network.NetworkTask
import com.evrario.pass.core.model.request.ResetPasswordRequestModel
import com.evrario.pass.core.model.request.SetPasswordRequestModel
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.PassAccountModel

/** Resets a forgotten password with the SMS-validation token. */
class ResetPasswordResult : NetworkTask<ResetPasswordRequestModel, BaseResponseModel<Any>>()

/** Sets the password a login asked for (errno 30002); the reply holds the new session. */
class SetPasswordResult : NetworkTask<SetPasswordRequestModel, BaseResponseModel<PassAccountModel>>()
