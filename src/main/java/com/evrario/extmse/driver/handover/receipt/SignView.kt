/*
 * A signature slot that shows an existing signature image, uploads a newly picked image file and
 * reports taps back to its owner through callback properties. The owner calls bindSignatureData to
 * show a saved signature and onImagePicked after the user chooses a file. The embedded image view
 * starts the upload, and the uploader's callbacks feed its progress and result back into that
 * view.
 */
package com.evrario.extmse.driver.handover.receipt

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.SignatureData
import com.evrario.extmse.driver.model.UploadPicModel
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.lib.nxdesignx.imguploader.ImageUploader
import kotlinx.android.synthetic.main.sign_view.view.*

class SignView(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Init blocks and property initializers run in declaration order, so the layout must be
    // inflated here before the later init block reads its views.
    init {
        View.inflate(context, R.layout.sign_view, this)
    }

    var delegateOnPreviewClick: ((SignView, SealedUri)->Unit)? = null
    var delegateOnEmptyClick: ((SignView) -> Unit)? = null
    var delegateOnResignClick: ((SignView) -> Unit)? = null

    // Progress and the response url go straight into signPicView; a null response passes a null
    // url to loadUrl.
    private val imageUploader = ImageUploader(UploadPicModel::class.java, uploadUrl = "https://upload.example/driver/uploadimg",
        uploadName = "file",
        delegateOnProcess = { data ->
            signPicView.updateProgress(data.progress)
        },
        delegateOnResult = {data, response ->
            signPicView.loadUrl(response?.url)
        },
        extraParams = null
    )

    init {
        signPicView.delegateOnEmptyClick = {
            delegateOnEmptyClick?.invoke(this)
        }
        reSignTv.setOnClickListener {
            delegateOnResignClick?.invoke(this)
        }
        // A tap with no nxuri on the image is ignored rather than forwarded.
        signPicView.delegateOnPreviewClick = {
            it.nxuri?.let { uri -> delegateOnPreviewClick?.invoke(this, uri) }
        }
    }

    private fun startUpload(absPath: String){
        val uri = SealedUri.AbsolutePath(absPath)
        signPicView.loadSealedUri(uri)
        // the upload itself begins once the image view reports that it has started
        signPicView.delegateOnStart = {
            imageUploader.upload(signPicView.uploadableData)
        }
        signPicView.startUpload()
    }

    fun onImagePicked(absolutePath: String) {
        // Any earlier upload is cancelled first so it cannot report over the new image.
        imageUploader.cancelAll()
        startUpload(absolutePath)
        reSignTv.visibility = View.VISIBLE
    }

    var signatureData: SignatureData? = null

    fun bindSignatureData(signatureData: SignatureData){
        this.signatureData = signatureData
        // A null or empty url leaves the image and the re-sign link untouched, but the description
        // is still shown.
        if(!signatureData.url.isNullOrEmpty()){
            val url = signatureData.url
            signPicView.loadSealedUri(SealedUri.Url(url))
            reSignTv.visibility = View.VISIBLE
        }
        signTitleTv.text = signatureData.desc
    }

    // Both status checks read the image view's current state.
    fun isUploadFailed(): Boolean {
        return signPicView.status == SignImageView.PicStatus.fail
    }

    fun isUploading() : Boolean{
        return signPicView.status == SignImageView.PicStatus.uploading
    }

    fun getPicUrl(): String? {
        return signPicView.url
    }
}
