/*
 * Shows one exception record: its reason, description, time, a colored status badge, an optional
 * back-to-station block with its order rows, and an expandable grid of photos. All content is
 * bound through the viewModel setter, which rebinds every section from the assigned ViewModel. The
 * time text acts as the expand toggle: its click passes this view and the current model to the
 * model's own expand callback. The photo grid is only rebound while its section is visible, and
 * photo clicks report the photo index and model through the other callback.
 */
package com.evrario.extmse.driver.usercenter.history.detail

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.flexbox.FlexboxLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.model.ExceptionLogStatus
import app.extensions.loop
import app.extensions.gone
import app.extensions.height
import app.extensions.wrapImageView
import app.extensions.isVisible
import app.extensions.marginBottom
import app.extensions.marginEnd
import app.extensions.marginStart
import app.extensions.marginTop
import app.extensions.updateTextColor
import app.extensions.toRange
import app.extensions.sf
import app.extensions.visible
import app.extensions.width
import com.evrario.lib.nxdesignx.imguploader.BitmapFileWriter
import app.resources.ResourceUtils
import kotlinx.android.synthetic.main.view_history_detail_exception_info_item.view.*

class HistoryDetailExceptionInfoItemView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    // Inflating first matters, because timeTv and the other synthetic references resolve against
    // the children this inflate adds.
    init {
        View.inflate(context, R.layout.view_history_detail_exception_info_item, this)
        timeTv.setOnClickListener {
            // viewModel is read at click time, so clicks do nothing before a model is assigned or
            // after it is set to null.
            viewModel?.let { it.onExpandClickCallback(this@HistoryDetailExceptionInfoItemView, it) }
        }
    }

    var viewModel: ViewModel? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            // The field is stored before the null check, so assigning null clears the model that
            // the click handlers read, but the views keep showing the last bound content.
            field = value
            if (value == null) return
            // 异常
            exceptionReasonTv.text = value.exceptionReason
            // 异常描述
            exceptionDescTv.text = "${ResourceUtils.getString(R.string.abnormal_description)}：${value.exceptionDesc}"
            // 时间
            timeTv.text = value.time
            // The same isExpand flag sets timeTv's selected state and decides whether imageCl is
            // shown.
            timeTv.isSelected = value.isExpand
            if (value.isExpand) {
                imageCl.sf().visible()
            } else {
                imageCl.sf().gone()
            }
            // 异常状态
            when (value.status) {
                // A status value outside these four branches changes nothing, so a reused view
                // keeps the badge text, color and background from its previous model.
                ExceptionLogStatus.WaitHandle.value -> {
                    exceptionTv.text = ResourceUtils.getString(R.string.wait_handle)
                    exceptionTv.setTextColor(getColor2(R.color.color_4c9aec))
                    exceptionTv.background = BitmapFileWriter.getDrawable(context, R.drawable.bg_4c9aec_round_2)
                }
                ExceptionLogStatus.Finish.value -> {
                    exceptionTv.text = ResourceUtils.getString(R.string.handle_finish)
                    exceptionTv.setTextColor(getColor2(R.color.color_4c9aec))
                    exceptionTv.background = BitmapFileWriter.getDrawable(context, R.drawable.bg_4c9aec_round_2)
                }
                ExceptionLogStatus.Close.value -> {
                    exceptionTv.text = ResourceUtils.getString(R.string.close_order)
                    exceptionTv.setTextColor(getColor2(R.color.color_878c99))
                    exceptionTv.background = BitmapFileWriter.getDrawable(context, R.drawable.bg_878c99_round_2)
                }
                ExceptionLogStatus.TagException.value -> {
                    exceptionTv.text = ResourceUtils.getString(R.string.tag_exception)
                    exceptionTv.setTextColor(getColor2(R.color.color_ff4c17))
                    exceptionTv.background = BitmapFileWriter.getDrawable(context, R.drawable.bg_ff4c17_round_2)
                }
            }
            // 回站单的情况下
            if (value.station_address.isNotEmpty()) {
                // A non-empty station_address shows this block; an empty one only hides it and
                // leaves its order rows as they were.
                backStationCl.visibility = View.VISIBLE
                backStationAddressValueTv.text = value.station_address
                // The rows are cleared first, so every getOrderTextView call below finds
                // childCount equal to its index and appends a new TextView.
                backStationOrderLl.removeAllViews()
                value.order_list.forEachIndexed { index, s ->
                    getOrderTextView(index).apply {
                        text = s
                        sf().updateTextColor(R.color.color_666666)
                        // The first row gets no top margin and each later row gets 10; for
                        // example, three orders give 0, 10 and 10.
                        sf().marginTop(if (index == 0) 0f else 10f)
                        visibility = View.VISIBLE
                    }
                }
                for (index in value.order_list.size until backStationOrderLl.childCount) {
                    getOrderTextView(index).visibility = View.GONE
                }
            } else {
                backStationCl.visibility = View.GONE
            }
            // While the photo area is collapsed, Glide requests for the manager tied to this view
            // are paused and the photo list is not rebound, so it keeps whatever it last showed; a
            // later bind with the area visible resumes requests and rebinds the photos.
            if (!imageCl.sf().isVisible()) {
                Glide.with(this).pauseRequests()
                return
            }
            Glide.with(this).resumeRequests()
            // 照片列表
            with(imageFl) {
                val childViewCount = this.childCount
                val listCount = value.imageUrls.size
                val flexWrapper = sf()
                if (listCount > 0) {
                    flexWrapper.visible()
                } else {
                    flexWrapper.gone()
                }
                // Surplus image views are removed from the front; for example, 5 children and 3
                // URLs remove the first 2 and reuse the remaining 3.
                if (childViewCount > listCount) {
                    this.removeViews(0, childViewCount - listCount)
                } else if (childViewCount < listCount) {
                    (listCount - childViewCount - 1).toRange().loop {
                        val imageView = ImageView(this@HistoryDetailExceptionInfoItemView.context).apply {
                            layoutParams = FlexboxLayout.LayoutParams(0, 0)
                        }
                        with(imageView.wrapImageView()) {
                            width(63f)
                            height(63f)
                            marginTop(7.5f)
                            marginBottom(7.5f)
                            marginStart(7.5f)
                            marginEnd(7.5f)
                        }
                        this.addView(imageView)
                    }
                }

                // Binding walks the URLs by index; a child that is missing or is not an ImageView
                // at that index gets no image and no click listener. The click listener passes the
                // model bound here, but it takes the callback from whatever viewModel is current
                // when the click happens.
                value.imageUrls.forEachIndexed { index, url ->
                    (getChildAt(index) as? ImageView)?.let {
                        // Each load decodes a bitmap with a placeholder and center-crop into the
                        // reused view, and Glide replaces any earlier request on that same view.
                        Glide.with(this@HistoryDetailExceptionInfoItemView)
                            .asBitmap()
                            .load(url)
                            .apply(
                                RequestOptions().placeholder(R.drawable.shape_image_placeholder)
                            )
                            .apply(
                                RequestOptions.centerCropTransform()
                            )
                            .into(it)
                    }
                    (getChildAt(index) as? ImageView)?.setOnClickListener { _ ->
                        viewModel?.onImageClickCallback?.invoke(index, value)
                    }
                }
            }
        }

    // Returns the existing row at index, or else creates a 14dp right-aligned row and appends it.
    // An appended row only lands at index when index equals childCount, which the in-order loop in
    // the setter guarantees.
    private fun getOrderTextView(index: Int): TextView {
        return if (backStationOrderLl.childCount > index) {
            (backStationOrderLl.getChildAt(index) as TextView)
        } else {
            TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                gravity = Gravity.RIGHT
                setTextColor(getColor2(R.color.color_666666))
                backStationOrderLl.addView(this)
            }
        }
    }

    // isExpand is the only var, so the expand state can be flipped on an existing model before it
    // is reassigned; status is compared against ExceptionLogStatus values.
    data class ViewModel(
        val exceptionReason: String,
        val exceptionDesc: String,
        val time: String,
        val status: Int,
        var isExpand: Boolean,
        val imageUrls: List<String>,
        val station_address: String,
        val order_list: List<String>,
        val onExpandClickCallback: (HistoryDetailExceptionInfoItemView, ViewModel) -> Unit,
        val onImageClickCallback: (Int, ViewModel) -> Unit
    )
}
