/*
 * Binds one exception record into an inflated layout: reason, labelled description, time, a status
 * badge, an optional return-station block with one row per order, and an expandable grid of
 * thumbnails. Everything happens in the viewModel setter. Existing child views are reused, so a
 * field the setter does not touch keeps its previous content. Tapping the time view hands the
 * bound model to onExpandClickCallback, and isExpand controls whether the image grid shows on the
 * next bind. Each thumbnail gets an ImageClickListener, and getOrderTextView supplies the order
 * rows.
 */
package com.evrario.extmse.driver.usercenter.history.detail

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.flexbox.FlexboxLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.ExceptionLogStatus
import com.evrario.lib.nxdesignx.imguploader.ImageUtils
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.extensions.gone
import app.extensions.height
import app.extensions.isVisible
import app.extensions.loop
import app.extensions.marginBottom
import app.extensions.marginEnd
import app.extensions.marginStart
import app.extensions.marginTop
import app.extensions.sf
import app.extensions.toRange
import app.extensions.updateTextColor
import app.extensions.visible
import app.extensions.width
import app.extensions.wrapImageView
import app.resources.ResourceUtils.getColor
import app.resources.ResourceUtils.getString

class ExceptionItemView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * isExpand is the only mutable field. The setter reads it for the time view's selected state
     * and for whether the image section is shown. Both callbacks receive the model itself, so the
     * receiver can change isExpand and assign the model again.
     */
    data class ViewModel(
        val exceptionReason: String, val exceptionDesc: String, val time: String, val status: Int,
        var isExpand: Boolean, val imageUrls: List<String>, val station_address: String,
        val order_list: List<String>,
        val onExpandClickCallback: (ExceptionItemView, ViewModel) -> Unit,
        val onImageClickCallback: (position: Int, ViewModel) -> Unit
    )

    var viewModel: ViewModel? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            field = value
            // Null only clears the stored model and leaves every view as it was.
            if (value == null) return
            val exceptionReasonTv = findViewById<TextView>(ViewIds.exceptionReasonTv)
            exceptionReasonTv.text = value.exceptionReason
            val exceptionDescView = findViewById<TextView>(ViewIds.exceptionDescTv)
            // The description is prefixed with a localized label and a full-width colon.
            exceptionDescView.text =
                "${getString(R.string.abnormal_description)}：${value.exceptionDesc}"
            val time = findViewById<TextView>(ViewIds.timeTv)
            time.text = value.time
            // The selected state of the time view follows isExpand, so state-based drawables on it
            // can reflect expansion.
            time.isSelected = value.isExpand
            if (value.isExpand) {
                findViewById<ConstraintLayout>(ViewIds.imageCl).sf().visible()
            } else {
                findViewById<ConstraintLayout>(ViewIds.imageCl).sf().gone()
            }

            val exceptionTv = findViewById<TextView>(ViewIds.exceptionTv)
            // A status that matches none of the four ExceptionLogStatus values changes nothing
            // here, so the badge keeps whatever text and colors it had before.
            if (value.status == ExceptionLogStatus.Close.value) {
                val stateColorA878C99 = getColor(R.color.color_878c99)
                exceptionTv.text = getString(R.string.close_order)
                exceptionTv.setTextColor(stateColorA878C99)
                exceptionTv.background =
                    ImageUtils.getDrawable(context, R.drawable.bg_878c99_round_2)
            } else if (value.status == ExceptionLogStatus.WaitHandle.value) {
                val stateColor4c9aec = getColor(R.color.color_4c9aec)
                exceptionTv.text = getString(R.string.wait_handle)
                exceptionTv.setTextColor(stateColor4c9aec)
                exceptionTv.background =
                    ImageUtils.getDrawable(context, R.drawable.bg_4c9aec_round_2)
            } else if (value.status == ExceptionLogStatus.Finish.value) {
                // Finish uses the same blue color and background as WaitHandle and differs only in
                // its text.
                val stateColor4c9aec = getColor(R.color.color_4c9aec)
                exceptionTv.text = getString(R.string.handle_finish)
                exceptionTv.setTextColor(stateColor4c9aec)
                exceptionTv.background =
                    ImageUtils.getDrawable(context, R.drawable.bg_4c9aec_round_2)
            } else if (value.status == ExceptionLogStatus.TagException.value) {
                val stateColorFF4C17 = getColor(R.color.color_ff4c17)
                exceptionTv.text = getString(R.string.tag_exception)
                exceptionTv.setTextColor(stateColorFF4C17)
                exceptionTv.background =
                    ImageUtils.getDrawable(context, R.drawable.bg_ff4c17_round_2)
            }

            // An empty station address hides the whole return-station block and leaves its order
            // rows untouched.
            if (value.station_address.isEmpty()) {
                findViewById<ConstraintLayout>(ViewIds.backStationCl).visibility = View.GONE
            } else {
                findViewById<ConstraintLayout>(ViewIds.backStationCl).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.backStationAddressValueTv).text =
                    value.station_address

                // The layout is cleared first, so each getOrderTextView call in the loop below
                // appends a new TextView at the next index.
                findViewById<LinearLayout>(ViewIds.backStationOrderLl).removeAllViews()
                value.order_list.forEachIndexed { index, content ->
                    getOrderTextView(index).apply {
                        this.text = content
                        this.sf().updateTextColor(R.color.color_666666)
                        // Only rows after the first get a 10F top margin, so the spacing falls
                        // between rows and not above the first one.
                        this.sf().marginTop(if (index == 0) 0F else 10F)
                        visibility = View.VISIBLE
                    }
                }

                for (k in value.order_list.size until findViewById<LinearLayout>(ViewIds.backStationOrderLl).childCount) {
                    getOrderTextView(k).visibility = View.GONE
                }
            }

            // A collapsed item stops here. It pauses the Glide RequestManager resolved for this
            // view, which belongs to its host rather than to this view alone, and it does not
            // rebind the thumbnails.
            if (!findViewById<ConstraintLayout>(ViewIds.imageCl).sf().isVisible()) {
                Glide.with(this).pauseRequests()
                return
            }

            // Requests are resumed before loading, because an earlier collapsed bind may have
            // paused them.
            Glide.with(this).resumeRequests()
            val container = findViewById<FlexboxLayout>(ViewIds.imageFl)
            val imageSize = value.imageUrls.size
            val containerSize = container.childCount
            if (imageSize > 0) {
                container.sf().visible()
            } else {
                container.sf().gone()
            }
            // Reuse existing image views, adding or removing views to match the url count
            if (containerSize > imageSize) {
                // Surplus thumbnails go from the front. With 4 views and 2 URLs, removeViews(0, 2)
                // leaves the last two to be reused.
                container.removeViews(0, containerSize - imageSize)
            } else if (containerSize < imageSize) {
                (imageSize - containerSize - 1).toRange().loop {
                    // A new image starts with 0x0 flex params. The wrapImageView calls below then
                    // size it to 63F square with a 7.5F margin on every side.
                    val imageView = ImageView(context).apply {
                        layoutParams = FlexboxLayout.LayoutParams(0, 0)
                    }
                    imageView.wrapImageView().apply {
                        width(63F)
                        height(63F)
                        marginTop(7.5F)
                        marginBottom(7.5F)
                        marginStart(7.5F)
                        marginEnd(7.5F)
                    }
                    findViewById<FlexboxLayout>(ViewIds.imageFl).addView(imageView)
                }
            }
            // Each URL is loaded as a center-cropped bitmap with a placeholder into the child at
            // the same index. Children that are not ImageView are skipped.
            value.imageUrls.forEachIndexed { index, url ->
                (container.getChildAt(index) as? ImageView)?.run {
                    Glide.with(this@ExceptionItemView).asBitmap().load(url)
                        .apply(RequestOptions().placeholder(R.drawable.shape_image_placeholder))
                        .apply(RequestOptions.centerCropTransform()).into(this)
                    // The listener captures this index and the model being bound now.
                    setOnClickListener(ImageClickListener(index, this@ExceptionItemView, value))
                }
            }
        }

    init {
        View.inflate(context, R.layout.view_history_detail_exception_info_item, this)
        // The click reads viewModel at tap time, so it uses the latest bound model and does
        // nothing while none is set.
        findViewById<TextView>(ViewIds.timeTv).setOnClickListener {
            viewModel?.run { onExpandClickCallback(this@ExceptionItemView, this) }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * Returns the existing row at index, or builds a 14sp, right-aligned grey TextView and appends
     * it. The new view lands at index only when index equals childCount, which holds when callers
     * ask for indices in ascending order.
     */
    private fun getOrderTextView(index: Int): TextView {
        val layout = findViewById<LinearLayout>(ViewIds.backStationOrderLl)
        val tv: TextView
        if (index < layout.childCount) {
            tv = (layout.getChildAt(index) as TextView)
        } else {
            tv = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                gravity = Gravity.RIGHT
                setTextColor(getColor(R.color.color_666666))
            }
            findViewById<LinearLayout>(ViewIds.backStationOrderLl).addView(tv)
        }
        return tv
    }
}
