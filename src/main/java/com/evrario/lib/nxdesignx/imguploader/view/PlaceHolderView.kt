/*
 * Builds the tappable slot a user presses to add a picture. It is sized from the style's picture
 * dimensions and shows either a default upload icon or a view supplied by the caller.
 */
package com.evrario.lib.nxdesignx.imguploader.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.lib.nxdesignx.imguploader.ImageUtils
import com.evrario.lib.nxdesignx.imguploader.PicViewStyle
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import com.evrario.lib.nxdesignx.imguploader.R

class PlaceHolderView private constructor(context: Context, type: PicViewStyle, view: View?) : ConstraintLayout(context) {

    private var clickListener: ((PlaceHolderView) -> Unit)? = null

    init {
        View.inflate(context, R.layout.place_holder_view, this)
        // These layout params give the slot its picture size in pixels, converted from the style's
        // dp values.
        layoutParams = ViewGroup.LayoutParams(ImageUtils.dpToPx(context, type.picWidthDp.toFloat()), ImageUtils.dpToPx(context, type.picHeightDp.toFloat()))
        if (view == null) {
            findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.icon_upload_photo)
            findViewById<ImageView>(R.id.ivIcon).scaleType = ImageView.ScaleType.FIT_CENTER
            setBackgroundColor(Color.parseColor("#ffffff"))
            setBackgroundResource(R.drawable.bg_pic_placeholder)
        } else {
            // A supplied view replaces everything inside the content wrapper, so the default icon
            // setup is skipped.
            findViewById<FrameLayout>(R.id.contentWrapperFl).run {
                removeAllViews()
                addView(view)
            }
        }
        // The listener is looked up at click time, so one set after construction still receives
        // clicks. Each click is also reported to view tracking.
        setOnClickListener {
            clickListener?.invoke(this@PlaceHolderView)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }


    companion object {
        fun create(context: Context, type: PicViewStyle, clickListener: ((PlaceHolderView) -> Unit)? = null, view: View? = null): PlaceHolderView {
            // The listener is attached after construction, which works because the click handler
            // reads it lazily.
            return PlaceHolderView(context, type, view).also { v ->
                v.clickListener = clickListener
            }
        }
    }
}
