/*
 * Shows a signature picture with a title and a re-sign button, and uploads a locally chosen
 * signature file. bindSignature fills the view from SignatureData, while applyLocalPath cancels
 * running uploads and then loads and uploads a local file. The uploader's callbacks push progress
 * and the returned URL back into the SignImageView. Clicks on the picture and on the re-sign text
 * go out through the delegate properties, and upload state and URL are read back from the picture
 * view.
 */
package com.evrario.extmse.driver.handover.receipt

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds.reSignTv
import com.evrario.extmse.driver.ViewIds.signPicView
import com.evrario.extmse.driver.ViewIds.signTitleTv
import com.evrario.extmse.driver.model.SignatureData
import com.evrario.extmse.driver.model.UploadPicModel
import com.evrario.lib.nxdesignx.imguploader.ImageUploader
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class SignatureView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val uploader: ImageUploader<UploadPicModel>
    var signatureData: SignatureData? = null
    var delegateOnPreviewClick: ((SignatureView, SealedUri) -> Unit)? = null
    var delegateOnEmptyClick: ((SignatureView) -> Unit)? = null
    var delegateOnResignClick: ((SignatureView) -> Unit)? = null

    init {
        View.inflate(context, R.layout.sign_view, this)
        // The progress callback forwards each progress value to the picture view, and the response
        // callback passes the returned URL, which may be null, to loadUrl.
        uploader = ImageUploader(UploadPicModel::class.java
            , "https://upload.example/driver/uploadimg"
            , "file",
            {
                findViewById<SignImageView>(signPicView).updateProgress(it.progress)
            }, { _, response ->
                findViewById<SignImageView>(signPicView).loadUrl(response?.url)
            }, null
        )
        findViewById<SignImageView>(signPicView).delegateOnEmptyClick = {
            delegateOnEmptyClick?.invoke(this)
        }
        findViewById<TextView>(reSignTv).setOnClickListener {
            delegateOnResignClick?.invoke(this)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // Preview taps are forwarded only when the picture view has a non-null nxuri; otherwise
        // the tap is dropped.
        findViewById<SignImageView>(signPicView).delegateOnPreviewClick = {
            it.nxuri?.let { uri -> delegateOnPreviewClick?.invoke(this, uri) }
        }
    }

    private fun loadLocalPath(absolutePath: String) {
        val sealedUri = SealedUri.AbsolutePath(absolutePath)
        findViewById<SignImageView>(signPicView).apply {
            loadSealedUri(sealedUri)
            // The start hook is set before startUpload is called and reads uploadableData from the
            // view when it fires, not at the time it is set.
            delegateOnStart = {
                uploader.upload(this@SignatureView.findViewById<SignImageView>(signPicView).uploadableData)
            }
            startUpload()
        }
    }

    val picUrl get() = findViewById<SignImageView>(signPicView).url

    fun bindSignature(signatureData: SignatureData) {
        this.signatureData = signatureData
        val url = signatureData.url
        // A null or empty URL leaves the picture and the re-sign button as they were; only the
        // title is always updated.
        if (!url.isNullOrEmpty()) {
            findViewById<SignImageView>(signPicView).loadSealedUri(SealedUri.Url(url))
            findViewById<TextView>(reSignTv).visibility = View.VISIBLE
        }
        findViewById<TextView>(signTitleTv).text = signatureData.desc
    }

    fun applyLocalPath(absolutePath: String) {
        // Running uploads are cancelled first so an earlier upload's callbacks do not keep writing
        // progress or a URL into the picture meant for the new file.
        uploader.cancelAll()
        loadLocalPath(absolutePath)
        findViewById<TextView>(reSignTv).visibility = View.VISIBLE
    }

    fun isUploadFailed() = findViewById<SignImageView>(signPicView).status == SignImageView.PicStatus.fail

    fun isUploading() = findViewById<SignImageView>(signPicView).status == SignImageView.PicStatus.uploading
}
