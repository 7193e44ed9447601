package com.evrario.pass.ui.login

import app.network.NetworkTask
import com.evrario.pass.core.model.response.BaseResponseModel

/** Password login at the driver host; the reply carries the ticket and uid. */
class ShunfengLoginPasswordTask : NetworkTask<ShunfengLoginPasswordRequestModel, BaseResponseModel<ShunfengPassAccountModel>>()
