package com.evrario.pass.core.model.response

import android.graphics.Bitmap

/** How a request ended on the network side; NetStatusSuccess is the one success. */
abstract class NetStatus(open val errorMessage: String?)

/** The request failed before a reply could be parsed; errorMessage says why. */
class NetStatusFailed(override val errorMessage: String) : NetStatus(errorMessage)

/** A task's outcome: the network status and, on success, the parsed reply. */
class NetResponse<T>(responseData: T?, responseStatus: NetStatus) {
    var jsonData: T? = responseData
    val status: NetStatus = responseStatus
    val isNetSuccess: Boolean get() = status is NetStatusSuccess
}

/** The pass server's reply: errno 0 is success, else errmsg says why. */
open class BaseResponseModel<T> {
    var errno: Int = 0
    var errmsg: String = ""
    var data: T? = null
    val isResultSuccessful: Boolean get() = errno == 0
}

/** A logged-in account; extra keys (e.g. the reset token of errno 30002) stay readable. */
class PassAccountModel : HashMap<String, Any?>() {
    val uid: String? get() = get("uid")?.toString()
    val phone: String? get() = get("phone")?.toString()
    val stoken: String? get() = get("stoken")?.toString()
    val stokenKey: String? get() = get("stokenKey")?.toString()
}

/** 发送短信的结果：count 为重发倒计时秒数 */
data class GetSmsTaskModel(val count: String? = null)

/** 校验短信验证码的结果：token 供后续改密/换绑使用 */
data class ValidateVcodeTaskModel(val token: String? = null)

/** SSN（敏感操作令牌） */
data class SSNTaskModel(val token: String? = null, val phone: String? = null)

/** 图形验证码：token、图片地址，及下载后的图片 */
data class CaptchaPicTaskModel(val token: String? = null, val url: String? = null, @Transient var bitmap: Bitmap? = null)

data class RemoteBitmapModel(val bitmap: Bitmap?, var errorMessage: String)
