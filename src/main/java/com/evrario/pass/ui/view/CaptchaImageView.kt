/*
 * A clickable frame that fetches a captcha image together with its token and displays the image. A
 * status text shows progress while loading and a failure notice if loading fails. Every click on
 * the frame starts a new load. captchaToken holds the token from the last successful load and is
 * reset to empty on any failure, so readers of it can tell whether a valid captcha is showing.
 */
package com.evrario.pass.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.evrario.pass.core.model.request.GetCaptchaPicUrlRequestModel
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.CaptchaPicTaskModel
import com.evrario.pass.core.model.response.NetStatusFailed
import com.evrario.pass.core.model.response.NetStatusSuccess
import com.evrario.pass.ui.R
import com.evrario.pass.ui.ResourceIds
import com.evrario.pass.ui.util.InputUtils
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.network.TaskExecutor
import net.pelretia.CaptchaPicTask

@Suppress("unused")
class CaptchaImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    :FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    init {
        View.inflate(context, R.layout.lib_pass_layout_captcha_image_view, this)
        setOnClickListener(this)
    }

    /**
     * Empty until a load succeeds, and empty again after any failed load.
     */
    var captchaToken = ""

    /**
     * The view shows only a generic load-failed text, while the specific message goes to a toast.
     */
    private fun showError(msg: String) {
        findViewById<TextView>(ResourceIds.mTvCaptcha).visibility = View.VISIBLE
        findViewById<TextView>(ResourceIds.mTvCaptcha).text = context.getString(R.string.load_failed)
        InputUtils.showToast(msg)
        captchaToken = ""
    }

    /**
     * Makes the frame visible and shows the loading text. Any previously loaded image stays on
     * screen until the new result replaces it.
     */
    fun loadCaptcha() {
        visibility = View.VISIBLE
        findViewById<TextView>(ResourceIds.mTvCaptcha).visibility = View.VISIBLE
        findViewById<TextView>(ResourceIds.mTvCaptcha).text = context.getString(R.string.loading)
        // The request model carries no arguments, so each call asks for a fresh captcha.
        TaskExecutor.executeAsync(CaptchaPicTask::class.java, GetCaptchaPicUrlRequestModel()){
            task ->
            val netStatus = task.response.status
            if (netStatus is NetStatusSuccess) {
                val responseModel = task.response.jsonData as BaseResponseModel<CaptchaPicTaskModel>
                if(responseModel.isResultSuccessful){
                    captchaToken = responseModel.data?.token!!
                    // The image is set before the status text is hidden, so the frame never shows
                    // neither of them.
                    findViewById<ImageView>(ResourceIds.mIvCaptcha)?.setImageBitmap(responseModel.data!!.bitmap)
                    findViewById<ImageView>(ResourceIds.mIvCaptcha)?.visibility = View.VISIBLE
                    findViewById<TextView>(ResourceIds.mTvCaptcha)?.visibility = View.GONE
                }
                else{
                    showError(responseModel.errmsg)
                }
            }
            else if(netStatus is NetStatusFailed){
                showError(netStatus.errorMessage)
            }
        }
    }

    override fun onClick(v: View) {
        loadCaptcha()
        UatuViewTrackingManager.trackViewOnClick(v)
    }

}
