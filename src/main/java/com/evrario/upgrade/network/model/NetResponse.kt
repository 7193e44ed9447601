package com.evrario.upgrade.network.model

/**
 * 网络引擎Response
 */
data class NetResponse<Result : BaseResponseModel>(
    val cookieCopy: String,
    val jsonData: Result
)
