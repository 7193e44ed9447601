/*
 * Renders one abnormal record as an inflated card: a title row, an optional status tag, and a
 * collapsible content area that lists related orders, a description and thumbnail images. Callers
 * pass a model to bindItem. It stores the model, sets up the header for togglable or editable
 * mode, then rebuilds the order list, description and image strip from scratch. The model field is
 * shared between bindItem and the delete click handler, which reads it later. Taps go out through
 * two nullable callback properties, and each tap is also reported to the view-tracking manager.
 */
package com.evrario.extmse.driver.handover.abnormal

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.model.AbnormalItemModel
import com.evrario.extmse.driver.model.ExceptionLogStatus
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.lib.nxdesignx.imguploader.ImageUtils
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils

/**
 * The init block inflates view_abnormal_display_item into this layout, so every findViewById
 * lookup below depends on the ids defined in that layout.
 */
class AbnormalItemView(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * Holds the model last passed to bindItem. The delete handler force-unwraps it, so it must be
     * set before deleteTv can be tapped.
     */
    var model: AbnormalItemModel? = null

    /**
     * Builds one box-code row. It matches createOrderTextView except for the lighter grey text
     * color, which sets box rows apart from order rows. Each call returns a new view because a
     * view can have only one parent.
     */
    private fun createBoxTextView(): TextView {
        val textView = TextView(context)
        textView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textView.setPadding(
            dp2pxApp(10.0f),
            dp2pxApp(10.0f),
            0,
            0
        )
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f)
        textView.setTextColor(getColor2(R.color.color_999999))
        textView.ellipsize = TextUtils.TruncateAt.MIDDLE
        return textView
    }

    /**
     * The label text is assigned even when exception_desc is null or empty, but the view is then
     * hidden, so that text is never shown.
     */
    private fun bindDescription(model: AbnormalItemModel) {
        findViewById<TextView>(ViewIds.abnormalDisplayDescTv).text = ResourceUtils.getString(R.string.abnormal_description) + "：" + model.exception_desc
        findViewById<TextView>(ViewIds.abnormalDisplayDescTv).visibility = if (model.exception_desc.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Builds the separator added after each order's group of rows: full width, 1dp tall, with a
     * 10dp margin above it.
     */
    private fun createDivider(): View {
        val view = View(context)
        view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            dp2pxApp(1.0f)
        ).apply {
            setMargins(0, dp2pxApp(10.0f), 0, 0)
        }
        view.setBackgroundResource(R.color.white)

        return view
    }

    /**
     * Maps the raw status value to a label, a text color and a rounded background. WaitHandle and
     * Finish share the same blue styling and differ only in their label. A status that matches
     * none of the four branches leaves exceptionTv showing whatever it showed before.
     */
    private fun bindStatus(model: AbnormalItemModel) {
        val status = model.status
        val exceptionTv = findViewById<TextView>(ViewIds.exceptionTv)
        when (status) {
            ExceptionLogStatus.Close.value -> {
                exceptionTv.text = ResourceUtils.getString(R.string.close_order)
                exceptionTv.setTextColor(getColor2(R.color.color_878c99))
                exceptionTv.background =
                    ImageUtils.getDrawable3(context, R.drawable.bg_878c99_round_2)
            }
            ExceptionLogStatus.TagException.value -> {
                exceptionTv.text = ResourceUtils.getString(R.string.tag_exception)
                exceptionTv.setTextColor(getColor2(R.color.color_ff4c17))
                exceptionTv.background =
                    ImageUtils.getDrawable3(context, R.drawable.bg_ff4c17_round_2)
            }
            ExceptionLogStatus.WaitHandle.value -> {
                exceptionTv.text = ResourceUtils.getString(R.string.wait_handle)
                exceptionTv.setTextColor(getColor2(R.color.color_4c9aec))
                exceptionTv.background =
                    ImageUtils.getDrawable3(context, R.drawable.bg_4c9aec_round_2)
            }
            ExceptionLogStatus.Finish.value -> {
                exceptionTv.text = ResourceUtils.getString(R.string.handle_finish)
                exceptionTv.setTextColor(getColor2(R.color.color_4c9aec))
                exceptionTv.background =
                    ImageUtils.getDrawable3(context, R.drawable.bg_4c9aec_round_2)
            }
        }
    }

    /**
     * Order and sub-order rows use the darker text color. Padding is 10dp on the left and top
     * only, and long text is truncated in the middle.
     */
    private fun createOrderTextView(): TextView {
        val textView = TextView(context)
        textView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textView.setPadding(
            dp2pxApp(10.0f),
            dp2pxApp(10.0f),
            0,
            0
        )
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f)
        textView.setTextColor(getColor2(R.color.color_333333))
        textView.ellipsize = TextUtils.TruncateAt.MIDDLE
        return textView
    }

    /**
     * Rebuilds the horizontal thumbnail strip. Clearing the container first stops a rebind from
     * stacking images from an earlier model. A null or empty list hides the whole scroll view and
     * adds nothing.
     */
    private fun bindImages(model: AbnormalItemModel) {
        findViewById<LinearLayout>(ViewIds.imageContainerLl).removeAllViews()
        val imgList = model.exception_img_list
        if (imgList.isNullOrEmpty()) {
            findViewById<HorizontalScrollView>(ViewIds.imageHScrollview).visibility = View.GONE
            return
        }
        findViewById<HorizontalScrollView>(ViewIds.imageHScrollview).visibility = View.VISIBLE
        // Each URL becomes a 61dp square, center-cropped ImageView loaded by Glide. It is wrapped
        // in a LinearLayout with 6dp padding on each side, so neighbouring thumbnails sit 12dp
        // apart.
        imgList.forEachIndexed { index, s ->
            val iv = ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(this.context).load(s).into(this)
            }

            val ll = LinearLayout(context).apply {
                setPadding(dp2pxApp(6.0f), 0, dp2pxApp(6.0f), 0)
            }
            ll.addView(
                iv, ConstraintLayout.LayoutParams(
                    dp2pxApp(61.0f),
                    dp2pxApp(61.0f)
                )
            )

            // Opens the preview at the tapped position
            iv.setOnClickListener { view ->
                (model.exception_img_list as? ArrayList<String>)?.let {
                    // The list is passed only if it is an ArrayList at runtime. Otherwise the
                    // preview callback is not invoked, but the tap is still tracked. index is the
                    // position captured for this thumbnail; for example, tapping the third image
                    // passes 2.
                    previewClickListener?.invoke(index, it)
                }
                UatuViewTrackingManager.trackViewOnClick(view)
            }
            findViewById<LinearLayout>(ViewIds.imageContainerLl).addView(
                ll, ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

    /**
     * Rebuilds the related-orders list. For each order it adds an order-number row, a sub-order
     * row, one row per box, then a divider. For example, one order with two boxes adds 2 + 2 + 1 =
     * 5 children. Clearing the container first stops a rebind from adding rows to the old ones.
     */
    private fun bindOrderList(model: AbnormalItemModel) {
        findViewById<LinearLayout>(ViewIds.abnormalDisplayRelationOrderBoxListLin).removeAllViews()
        model.order_list?.forEach {
            val orderView = this.createOrderTextView()
            orderView.text =
                ResourceUtils.getString(R.string.order_number) + "：" + 3.toChar() + it.showOrderCode
            findViewById<LinearLayout>(ViewIds.abnormalDisplayRelationOrderBoxListLin).addView(
                orderView
            )

            val subOrderView = this.createOrderTextView()
            subOrderView.text =
                ResourceUtils.getString(R.string.sub_order_number) + "：" + 3.toChar() + it.subOrderId
            findViewById<LinearLayout>(ViewIds.abnormalDisplayRelationOrderBoxListLin).addView(
                subOrderView
            )

            // A null boxList adds no box rows, but the two order rows and the divider are still
            // added.
            it.boxList?.forEach { box ->
                val boxView = this.createBoxTextView()
                boxView.text =
                    ResourceUtils.getString(R.string.box_code) + "：" + 3.toChar() + 3.toChar() + 3.toChar() + 3.toChar() + " " + box.showBoxCode
                findViewById<LinearLayout>(ViewIds.abnormalDisplayRelationOrderBoxListLin).addView(
                    boxView
                )
            }

            findViewById<LinearLayout>(ViewIds.abnormalDisplayRelationOrderBoxListLin).addView(
                this.createDivider()
            )
        }
        // The container is shown only if some row was added. A null or empty order_list leaves
        // zero children and hides it.
        findViewById<LinearLayout>(ViewIds.abnormalDisplayRelationOrderBoxListLin).visibility =
            if (findViewById<LinearLayout>(ViewIds.abnormalDisplayRelationOrderBoxListLin).childCount == 0) View.GONE else View.VISIBLE
    }

    /**
     * Fills the card from a model. When showTogglable is true, the card is read-only: delete is
     * hidden, the content starts collapsed behind a down arrow, and the status tag is shown and
     * styled. Otherwise delete is visible, the content is expanded, the arrow and status tag are
     * hidden, and bindStatus is not called.
     */
    fun bindItem(showTogglable: Boolean, model: AbnormalItemModel) {
        this.model = model
        findViewById<TextView>(ViewIds.abnormalReasonNameTv).text = model.abnormalTypeText

        if (showTogglable) {
            findViewById<TextView>(ViewIds.deleteTv).visibility = View.GONE
            findViewById<ImageView>(ViewIds.tuggleIv).setImageResource( R.drawable.icon_arrow_down)
            findViewById<ImageView>(ViewIds.tuggleIv).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(ViewIds.abnormalContentCl).visibility = View.GONE
            findViewById<TextView>(ViewIds.abnormalReasonNameTv).setTextColor(Color.parseColor("#666666"))
            findViewById<TextView>(ViewIds.exceptionTv).visibility = View.VISIBLE
            bindStatus(model)
        } else {
            findViewById<TextView>(ViewIds.deleteTv).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.tuggleIv).visibility = View.GONE
            findViewById<ConstraintLayout>(ViewIds.abnormalContentCl).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.abnormalReasonNameTv).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(ViewIds.exceptionTv).visibility = View.GONE
        }

        // These run in both modes, even when the content area starts collapsed, so expanding it
        // later shows rows that are already filled.
        bindOrderList(model)
        bindDescription(model)
        bindImages(model)
    }

    /**
     * Set by the host to handle delete taps. It receives this view and the bound model.
     */
    var deleteClickListener: ((v: AbnormalItemView, model: AbnormalItemModel) -> Unit)? = null
    /**
     * Set by the host to open an image preview at the tapped index, using the model's image list.
     */
    var previewClickListener: ((index: Int, pic: ArrayList<String>?) -> Unit)? = null

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block runs
     * after the properties above it. The listeners are already null here and are read only later,
     * when a tap happens.
     */
    init {
        inflate(context, R.layout.view_abnormal_display_item, this)
        findViewById<TextView>(ViewIds.deleteTv).setOnClickListener {
            deleteClickListener?.invoke(this, model!!)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // Expands or collapses the content area
        findViewById<ConstraintLayout>(ViewIds.titleBarCl).setOnClickListener {
            // Each tap on the title bar toggles the content area and swaps the arrow to match: up
            // when expanded, down when collapsed. The current visibility is the only state, so
            // this works from whichever state bindItem left.
            if (findViewById<ConstraintLayout>(ViewIds.abnormalContentCl).visibility == View.VISIBLE) {
                findViewById<ConstraintLayout>(ViewIds.abnormalContentCl).visibility = View.GONE
                findViewById<ImageView>(ViewIds.tuggleIv).setImageResource(R.drawable.icon_arrow_down)
            } else {
                findViewById<ConstraintLayout>(ViewIds.abnormalContentCl).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.tuggleIv).setImageResource(R.drawable.icon_arrow_up)
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }
}
