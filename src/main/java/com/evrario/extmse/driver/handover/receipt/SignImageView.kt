/*
 * A signature image slot that shows one of four states: an empty hint, an upload with a progress
 * overlay, a loaded image, or a failure with retry text. Changing status re-runs its setter, which
 * sets the child views' visibility, overlay height and label for that state. Clicks dispatch on
 * the current status to the delegate callbacks or restart the upload. The view does not upload
 * anything itself: callers feed it content through loadSealedUri or loadUrl, react to
 * delegateOnStart, and push progress back through updateProgress.
 */
package com.evrario.extmse.driver.handover.receipt

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.lib.nxdesignx.imguploader.ImageUtils
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.lib.nxdesignx.imguploader.UploadableData
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils

class SignImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    var url: String? = null
    var nxuri: SealedUri? = null
    /**
     * Shared upload record: loadSealedUri writes absolutePath, updateProgress writes progress, and
     * the uploading branch of the status setter reads progress.
     */
    var uploadableData: UploadableData = UploadableData(null, 0)
    private var pixelHeight: Int = 0

    var viewWidth: Float = 0f
    var viewHeight: Float = 0f

    /**
     * Only this class can assign status. For example, with progress 40 and pixelHeight 200, the
     * uploading branch makes the overlay (1 - 0.4) * 200 = 120 px high and the label reads "40%".
     */
    var status: PicStatus = PicStatus.empty
        private set(value) {
            field = value
            when (value) {
                PicStatus.empty -> {
                    findViewById<TextView>(ViewIds.signHintTv).visibility = View.VISIBLE
                    findViewById<ImageView>(ViewIds.ivMain).visibility = View.GONE
                    findViewById<FrameLayout>(ViewIds.uploadingStatusFl).visibility = View.GONE
                }
                PicStatus.uploading -> {
                    findViewById<TextView>(ViewIds.signHintTv).visibility = View.GONE
                    findViewById<ImageView>(ViewIds.ivMain).visibility = View.VISIBLE
                    findViewById<FrameLayout>(ViewIds.uploadingStatusFl).visibility = View.VISIBLE
                    // The progress overlay shrinks as the upload advances
                    findViewById<View>(ViewIds.viewProgress).layoutParams.height =
                        ((1 - uploadableData.progress / 100f) * pixelHeight).toInt()
                    findViewById<TextView>(ViewIds.tvProgress).text = "${uploadableData.progress}%"
                }
                PicStatus.success -> {
                    findViewById<TextView>(ViewIds.signHintTv).visibility = View.GONE
                    findViewById<ImageView>(ViewIds.ivMain).visibility = View.VISIBLE
                    findViewById<FrameLayout>(ViewIds.uploadingStatusFl).visibility = View.GONE
                    findViewById<View>(ViewIds.viewProgress).layoutParams.height = 0
                    findViewById<TextView>(ViewIds.tvProgress).text = "100%"
                }
                // ivMain visibility is left as it was, so any image shown before stays under a
                // full-height overlay that carries the retry text.
                PicStatus.fail -> {
                    findViewById<TextView>(ViewIds.signHintTv).visibility = View.GONE
                    findViewById<FrameLayout>(ViewIds.uploadingStatusFl).visibility = View.VISIBLE
                    findViewById<View>(ViewIds.viewProgress).layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    findViewById<TextView>(ViewIds.tvProgress).text = ResourceUtils.getString(R.string.click_to_retry)
                }
            }
        }

    init {
        inflate(context, R.layout.image_sign_view, this)
        val styleAttrs =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.SignImageView
            )
        viewWidth = styleAttrs.getFloat(R.styleable.SignImageView_signImageWidth, 0f)
        viewHeight = styleAttrs.getFloat(R.styleable.SignImageView_signImageHeight, 0f)
        // Width fills the parent, and height is the height attribute passed through
        // ImageUtils.dpToPx.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ImageUtils.dpToPx(context, viewHeight))
        styleAttrs.recycle()
        // The progress overlay is scaled against this height. It stays 0 when the height
        // attribute is absent.
        pixelHeight = ImageUtils.dpToPx(context, viewHeight)
        // Empty asks the caller to supply an image, fail restarts the upload, and uploading or
        // success opens the preview delegate. The click is tracked after dispatch in every case.
        setOnClickListener {
            when (status) {
                PicStatus.empty -> delegateOnEmptyClick?.invoke(this)
                PicStatus.fail -> {
                    startUpload()
                }
                else -> delegateOnPreviewClick?.invoke(this)
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // The initial value above never runs the setter, so this assignment is what puts the
        // inflated children into the empty layout.
        status = PicStatus.empty
    }

    var delegateOnStart: ((signImageView: SignImageView) -> Unit)? = null
    var delegateOnPreviewClick: ((signImageView: SignImageView) -> Unit)? = null
    var delegateOnEmptyClick: ((signImageView: SignImageView) -> Unit)? = null

    /**
     * The status is set before the delegate runs, so the overlay shows at once. Its height uses
     * whatever progress uploadableData already holds, which is not reset here.
     */
    fun startUpload() {
        status = PicStatus.uploading
        delegateOnStart?.invoke(this)
    }

    /**
     * Reassigning status re-runs the setter, which redraws the overlay. Calling this after success
     * switches the view back to uploading.
     */
    fun updateProgress(progress: Int) {
        uploadableData.progress = progress
        status = PicStatus.uploading
    }

    /**
     * A path means the image still has to upload, while a Url counts as already done. Glide loads
     * nxuri.uri into ivMain in both cases, which needs the context to be an AppCompatActivity or
     * the cast throws.
     */
    fun loadSealedUri(nxuri: SealedUri) {
        this.nxuri = nxuri
        when (nxuri) {
            is SealedUri.AbsolutePath -> {
                uploadableData.absolutePath = nxuri.uri
                status = PicStatus.uploading
            }
            is SealedUri.Url -> {
                uploadableData.absolutePath = nxuri.uri
                url = nxuri.uri
                status = PicStatus.success
            }
        }
        Glide
            .with(context as AppCompatActivity)
            .asBitmap()
            .load(nxuri.uri)
            .into(findViewById<ImageView>(ViewIds.ivMain))
    }

    /**
     * Only the state changes here: no image is loaded into ivMain and uploadableData is left as it
     * was. A null url shows the failure overlay.
     */
    fun loadUrl(url: String?) {
        this.url = url
        if (null == url) status = PicStatus.fail
        else {
            this.nxuri = SealedUri.Url(url)
            status = PicStatus.success
        }
    }

    enum class PicStatus {
        empty,
        uploading,
        success,
        fail
    }
}
