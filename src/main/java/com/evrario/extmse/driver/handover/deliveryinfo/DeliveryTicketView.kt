/*
 * Shows one delivery ticket card: an inflated layout with a delete action, an expandable order
 * list and a horizontal row of signature and ticket images. bindData replaces all shown state on
 * each call, copying orders and ticket URLs into the public lists and rebuilding the image row
 * from scratch. Image clicks and the delete click go to the two listener properties, which are
 * read at click time, so they can be set before or after binding.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.OrderModel
import com.evrario.extmse.driver.model.SignatureData
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.uatu2.tracking.UatuViewTrackingManager

/**
 * 交运单卡片
 */
class DeliveryTicketView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Holds the list passed to bindData as given, not a copy; it is null when no signature options
     * were bound.
     */
    var signatureOptionList: List<SignatureData>? = null
    val orderList = arrayListOf<OrderModel>()
    val ticketsUrlList = arrayListOf<String>()

    /**
     * The layout must be inflated into this view before any findViewById call here or in bindData
     * can find its children.
     */
    init {
        View.inflate(context, R.layout.delivery_ticket_item_view, this)
        findViewById<TextView>(R.id.deleteTv).setOnClickListener {
            // Passes this card itself; with no listener set, the click is only tracked.
            this.deleteClickListener?.invoke(this@DeliveryTicketView)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    var deleteClickListener: ((deliveryTicketView: DeliveryTicketView) -> Unit)? = null
        set(value) {
            field = value
        }
    var urlImageClickListener: ((String, ArrayList<String>) -> Unit)? = null
        set(value) {
            field = value
        }

    /**
     * Looks up the card's urlImageClickListener on each click, and sends an empty string for a
     * signature with no URL, matching the entry added for it to the shared list.
     */
    class SignatureImageClickListener(
        private val signature: SignatureData,
        private val ticketView: DeliveryTicketView,
        private val urls: ArrayList<String>
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            ticketView.urlImageClickListener?.invoke(signature.url.orEmpty(), urls)
            UatuViewTrackingManager.trackViewOnClick(view)
        }
    }

    fun bindData(
        orderList: List<OrderModel>,
        signatureOptions: List<SignatureData>?,
        ticketUrls: List<String>?,
        showDelete: Boolean
    ) {
        this.signatureOptionList = signatureOptions
        this.findViewById<TextView>(R.id.deleteTv).visibility =
            if (showDelete) View.VISIBLE else View.GONE
        this.orderList.clear()
        this.orderList.addAll(orderList)
        this.findViewById<ExpandableOrderInfoView>(R.id.expandableOrderInfoView)
            .bindOrderModels(orderList)
        // Cleared first so that calling bindData again replaces the images instead of appending to
        // them.
        findViewById<LinearLayout>(R.id.imageLl).removeAllViews()
        ticketsUrlList.clear()
        ticketsUrlList.addAll(ticketUrls ?: arrayListOf())
        // One list is shared by every image listener of this bind, with signature URLs first and
        // then ticket URLs; with two signatures and three tickets, a click on any image receives
        // five entries, with the signatures at positions 0 and 1.
        val urls = arrayListOf<String>()
        signatureOptions?.forEach {
            urls.add(it.url.orEmpty())
            val logoIv = ImageView(context).also {
                it.layoutParams = ViewGroup.LayoutParams(
                    dp2pxApp(132f),
                    dp2pxApp(61f)
                )
                it.scaleType = ImageView.ScaleType.FIT_XY
            }
            logoIv.setOnClickListener(SignatureImageClickListener(it, this, urls))
            Glide.with(context).asBitmap().load(it.url).into(logoIv)
            val logoLayout = LinearLayout(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setPadding(dp2pxApp(5f), 0, dp2pxApp(5f), 0)
                addView(logoIv)
            }
            findViewById<LinearLayout>(R.id.imageLl).addView(logoLayout)
        }
        // With no ticket URLs, the row keeps only the signature images, and ticketsUrlList was
        // already emptied above.
        if (ticketUrls.isNullOrEmpty()) return
        val imageUrlList = ticketUrls ?: arrayListOf()
        // Appended after the signature listeners were created, but they hold this same list, so
        // they see these entries too.
        urls.addAll(imageUrlList)
        imageUrlList.forEach { url ->
            val logoIv = ImageView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    dp2pxApp(61f), dp2pxApp(61f)
                )
                scaleType = ImageView.ScaleType.CENTER_CROP
                setOnClickListener { view ->
                    urlImageClickListener?.invoke(url, urls)
                    UatuViewTrackingManager.trackViewOnClick(view)
                }
            }
            Glide.with(context).asBitmap().load(url).into(logoIv)
            val logoLayout = LinearLayout(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setPadding(dp2pxApp(5f), 0, dp2pxApp(5f), 0)
                addView(logoIv)
            }
            findViewById<LinearLayout>(R.id.imageLl).addView(logoLayout)
        }
    }
}
