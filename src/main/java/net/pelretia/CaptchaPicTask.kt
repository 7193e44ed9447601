/*
 * Fetches a captcha's token and url through the base request, then downloads the picture
 * synchronously with RemoteBitmapTask and stores the bitmap in the captcha response. Errors from
 * either step are reported through errno and errmsg on that same response.
 */
package net.pelretia

import app.R
import app.network.NetworkTask
import app.network.TaskExecutor
import app.session.LoginCache
import com.evrario.pass.core.model.request.GetCaptchaPicUrlRequestModel
import com.evrario.pass.core.model.request.RemotePicBitmapRequestModel
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.CaptchaPicTaskModel

/**
 * 获取验证码图片的token和url后，再下载图片并写入返回数据的bitmap
 */
class CaptchaPicTask : NetworkTask<GetCaptchaPicUrlRequestModel, BaseResponseModel<CaptchaPicTaskModel>>() {

    override fun executeAction() {
        // Runs the base request first; everything below only reads and rewrites the response it
        // leaves.
        super.executeAction()

        // If the network step failed, the response is left exactly as the base request produced
        // it.
        if (response.isNetSuccess) {
            // An empty token or url replaces the whole parsed body with a new errno -1 model, so
            // any other data the server sent is dropped.
            if (response.jsonData?.data?.token.isNullOrEmpty()) {
                response.jsonData = BaseResponseModel<CaptchaPicTaskModel>().apply {
                    errno = -1
                    errmsg = "token is empty"
                }
                return
            }

            if (response.jsonData?.data?.url.isNullOrEmpty()) {
                response.jsonData = BaseResponseModel<CaptchaPicTaskModel>().apply {
                    errno = -1
                    errmsg = "url is empty"
                }
                return
            }

            // Blocks the current thread until the download finishes; both values are known to be
            // non-empty at this point.
            val imgTask: RemoteBitmapTask = TaskExecutor.execute(RemoteBitmapTask::class.java, RemotePicBitmapRequestModel(url = response.jsonData!!.data?.url!!, token = response.jsonData!!.data?.token!!))
            if (imgTask.response.isNetSuccess && imgTask.response.jsonData?.isResultSuccessful == true) {
                // Only the bitmap is copied across, so the token and url from the first request
                // stay in the captcha data.
                response.jsonData!!.data!!.bitmap = imgTask.response.jsonData!!.data!!.bitmap
            } else {
                response.jsonData!!.apply {
                    // On failure the captcha data is kept, but errno and errmsg come from the
                    // download, falling back to -1 and the localized load-failed string.
                    errno = imgTask.response.jsonData?.errno ?: -1
                    errmsg = imgTask.response.jsonData?.errmsg
                            ?: LoginCache.getResString(R.string.load_failed)
                }
            }
        }
    }
}
