/*
 * A fixed-size tile shows one picture, either an uploaded URL or a local file path, with an
 * overlay that reflects its upload state. Assigning status redraws the overlay and notifies the
 * status-change callback. startUpload, updateProgress and onUploadFinished move status from
 * WAITING through UPLOADING to SUCCESS or FAIL. A click retries a failed upload or otherwise opens
 * the preview. data returns the URL or the path that matches the current state.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class PicView private constructor(
    context: Context,
    style: PicViewStyle,
    uriData: SealedUri
) : ConstraintLayout(context) {

    enum class PicStatus {
        WAITING,
        UPLOADING,
        SUCCESS,
        FAIL
    }

    var uploadableData: UploadableData

    /**
     * The callback fires only on a real change, but the overlay is reapplied on every assignment.
     * This lets each updateProgress call, which keeps status at UPLOADING, redraw the bar and the
     * percentage.
     */
    var status: PicStatus = PicStatus.WAITING
        private set(newValue) {
            if (newValue != field) {
                delegateOnUploadingStatusChange?.invoke(newValue, findViewById(R.id.customizeWrapperFl))
            }
            field = newValue
            when (newValue) {
                PicStatus.WAITING -> run {
                    findViewById<FrameLayout>(R.id.uploadingStatusFl).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvProgress).text = "0%"
                    findViewById<View>(R.id.viewProgress).layoutParams.height = 0
                }
                PicStatus.UPLOADING -> run {
                    findViewById<FrameLayout>(R.id.uploadingStatusFl).visibility = View.VISIBLE
                    // The overlay shrinks as progress grows. With pictureHeight 200 px and
                    // progress 25, the height is 200 * (1 - 0.25) = 150.
                    findViewById<View>(R.id.viewProgress).layoutParams.height =
                        (pictureHeight * (1 - (uploadableData.progress.toFloat()) / 100)).toInt()
                    findViewById<TextView>(R.id.tvProgress).text = "${uploadableData.progress}%"
                }
                PicStatus.SUCCESS -> run {
                    findViewById<FrameLayout>(R.id.uploadingStatusFl).visibility = View.GONE
                    findViewById<View>(R.id.viewProgress).layoutParams.height = 0
                    findViewById<TextView>(R.id.tvProgress).text = "100%"
                }
                PicStatus.FAIL -> run {
                    findViewById<FrameLayout>(R.id.uploadingStatusFl).visibility = View.VISIBLE
                    // On failure the overlay covers the whole picture and shows the retry text
                    // that the click handler acts on.
                    findViewById<View>(R.id.viewProgress).layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    findViewById<TextView>(R.id.tvProgress).text = context.getString(R.string.click_to_retry)
                }
            }
        }
    private var url: String? = null

    private var pictureHeight = 0

    init {
        inflate(context, R.layout.image_capture_view, this)
        status = PicStatus.SUCCESS
        when (uriData) {
            is SealedUri.Url -> {
                // An already uploaded image starts at 100% with no local path.
                uploadableData = UploadableData(progress = 100, absolutePath = null)
                url = uriData.uri
                status = PicStatus.SUCCESS
            }
            is SealedUri.AbsolutePath -> {
                uploadableData = UploadableData(progress = 0, absolutePath = uriData.uri)
                // A local file starts at 0% with the overlay visible and waits for startUpload.
                status = PicStatus.WAITING
            }
        }
        layoutParams = LayoutParams(
            ImageUtils.dpToPx(context, style.viewWidthDp.toFloat()),
            ImageUtils.dpToPx(context, style.viewHeightDp.toFloat())
        )
        findViewById<ImageView>(R.id.ivMain).layoutParams.height =
            ImageUtils.dpToPx(context, style.picHeightDp.toFloat())
        findViewById<ImageView>(R.id.ivMain).layoutParams.width =
            ImageUtils.dpToPx(context, style.picWidthDp.toFloat())
        // Caches the picture's pixel height, set just above, so UPLOADING can scale the overlay
        // against it.
        pictureHeight = findViewById<ImageView>(R.id.ivMain).layoutParams.height
        // Glide loads uriData.uri, whether it is a URL or a file path. The cast throws unless the
        // context is an AppCompatActivity.
        Glide.with(context as AppCompatActivity)
            .asBitmap()
            .load(uriData.uri)
            .into(findViewById<ImageView>(R.id.ivMain))
        findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
            delegateOnDeleteClick?.invoke(this)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        setOnClickListener {
            if (status == PicStatus.FAIL) {
                startUpload()
            } else {
                delegateOnPreviewClick?.invoke(this)
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        if (style is PicViewStyle.Unusual) {
            findViewById<ImageView>(R.id.ivDelete).setImageResource(R.drawable.icon_upload_delete_circle)
        } else if (style is PicViewStyle.Normal) {
            findViewById<ImageView>(R.id.ivDelete).setImageResource(R.drawable.icon_upload_delete_square)
        }
    }

    /**
     * These stay null until create assigns them. create does not set the status-change callback,
     * so callers assign it themselves.
     */
    var delegateOnDeleteClick: ((PicView) -> Unit)? = null
    var delegateOnStart: ((PicView) -> Unit)? = null
    var delegateOnPreviewClick: ((PicView) -> Unit)? = null
    var delegateOnUploadingStatusChange: ((PicStatus, FrameLayout) -> Unit)? = null

    /**
     * Sets UPLOADING before invoking delegateOnStart. Progress is not reset, so a retry shows the
     * last reported percentage until updateProgress is called.
     */
    fun startUpload() {
        status = PicStatus.UPLOADING
        delegateOnStart?.invoke(this)
    }

    fun updateProgress(progress: Int) {
        uploadableData.progress = progress
        status = PicStatus.UPLOADING
    }

    /**
     * A null url marks the upload as failed. A non-null one is stored and becomes the result of
     * data.
     */
    fun onUploadFinished(url: String?) {
        this.url = url
        status = if (url == null) {
            PicStatus.FAIL
        } else {
            PicStatus.SUCCESS
        }
    }

    /**
     * A path-based view reports its local path until an upload succeeds, and then reports its
     * uploaded URL.
     */
    val data: SealedUri get() {
        return when (status) {
            PicStatus.SUCCESS -> {
                SealedUri.Url(url!!)
            }
            else -> {
                SealedUri.AbsolutePath(uploadableData.absolutePath!!)
            }
        }
    }

    companion object {
        /**
         * This is the only way to build a PicView, because the constructor is private. Callbacks
         * are assigned after init has run, so the status changes made during init reach no
         * callback.
         */
        fun create(
            context: Context,
            nxuri: SealedUri,
            type: PicViewStyle,
            onDelete: ((PicView) -> Unit)? = null,
            onPreview: ((PicView) -> Unit)? = null,
            onStart: ((PicView) -> Unit)? = null
        ): PicView {
            return PicView(context, type, nxuri).apply {
                delegateOnDeleteClick = onDelete
                delegateOnPreviewClick = onPreview
                delegateOnStart = onStart
            }
        }
    }
}
