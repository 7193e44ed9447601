/*
 * Renders one delivery ticket with a delete action, a collapsible list of order rows and a strip
 * of image thumbnails for signatures and ticket photos. The init block inflates the layout and
 * wires the delete and expand/collapse clicks. bindData then fills every part from the caller's
 * lists. It can be called again, because it clears its containers and the orderList and
 * ticketsUrlList copies first. Clicks leave through deleteClickListener and urlImageClickListener,
 * which are read at click time, so they may be set before or after binding.
 */
package com.evrario.extmse.driver.home.routedetail.view.finish

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.OrderModel
import com.evrario.extmse.driver.model.SignatureData
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils
import kotlinx.android.synthetic.main.item_delivery_ticket_orderinfo.view.*
import kotlinx.android.synthetic.main.route_detail_ticket_item_view.view.*

class DeliveryTicketView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Receives this view itself, so the owner can tell which ticket asked to be removed.
    var deleteClickListener: ((view: DeliveryTicketView) -> Unit)? = null
    // Called with the tapped image's url and the combined list of signature and ticket urls that
    // bindData builds.
    var urlImageClickListener: ((url: String, list: ArrayList<String>) -> Unit)? = null

    // Holds a copy of the last bound orders; bindData replaces its contents, never the list
    // reference.
    val orderList = arrayListOf<OrderModel>()
    val ticketsUrlList = arrayListOf<String>()
    var signatureOptionList: List<SignatureData>? = null

    init {
        View.inflate(context, R.layout.route_detail_ticket_item_view, this)

        deleteTv.setOnClickListener {
            deleteClickListener?.invoke(this@DeliveryTicketView)
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // Flips the order rows between shown and hidden and swaps the end arrow to match: up while
        // expanded, down while collapsed.
        tuggleTv.setOnClickListener {
            if (orderInfoLl.visibility == View.VISIBLE) {
                orderInfoLl.visibility = View.GONE
                tuggleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, context.resources.getDrawable(R.drawable.icon_arrow_down), null)
            } else {
                orderInfoLl.visibility = View.VISIBLE
                tuggleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, context.resources.getDrawable(R.drawable.icon_arrow_up), null)
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

    }

    // canDelete picks the layout. When true, the delete button and the order rows show and the
    // toggle is hidden. When false, the rows start hidden behind the toggle, and the toggle itself
    // is hidden if there are no orders.
    fun bindData(orderList: List<OrderModel>, signatureOptionList: List<SignatureData>?, ticketUrls: List<String>?, canDelete: Boolean) {
        this.signatureOptionList = signatureOptionList

        deleteTv.visibility = if (canDelete) View.VISIBLE else View.GONE

        tuggleTv.apply {
            // With 3 orders the label reads "3" followed directly by the orders string.
            text = orderList.size.toString() + ResourceUtils.getString(R.string.orders)
            setCompoundDrawablesWithIntrinsicBounds(null, null, context.resources.getDrawable(R.drawable.icon_arrow_down), null)
            visibility = if (canDelete || orderList.isEmpty()) View.GONE else View.VISIBLE
        }

        orderInfoLl.apply {
            orderInfoLl.removeAllViews()
            this@DeliveryTicketView.orderList.clear()
            this@DeliveryTicketView.orderList.addAll(orderList)
            for (orderModel in this@DeliveryTicketView.orderList) {
                val view = View.inflate(context, R.layout.item_delivery_ticket_orderinfo, null)
                view.run {
                    orderIdTitleTv.text = ResourceUtils.getString(R.string.order_number) + "："
                    orderIdTv.text = orderModel.defaultOrderCode
                    suborderIdTv.text = orderModel.sub_order_id
                }
                orderInfoLl.addView(view)
            }
            visibility = if (canDelete) View.VISIBLE else View.GONE
        }

        imageLl.apply {
            removeAllViews()
            ticketsUrlList.clear()
            ticketsUrlList.addAll(ticketUrls ?: arrayListOf())

            // Signature urls first, ticket urls appended below; handed to the click listener as the full list
            var urlList = arrayListOf<String>()
            // Each signature adds its url, or an empty string when it is null, to urlList, so
            // positions stay aligned. With 2 signatures and 3 tickets, every thumbnail passes the
            // same 5-entry list, with the signatures at positions 0 and 1.
            signatureOptionList?.forEach { data ->
                urlList.add(data.url ?: "")

                val imageView = ImageView(context).apply {

                    layoutParams = ViewGroup.LayoutParams(DensityUtils.dp2pxApp(132f), DensityUtils.dp2pxApp(61f))
                    scaleType = ImageView.ScaleType.FIT_XY
                    setOnClickListener(ImageClickListener(data, this@DeliveryTicketView, urlList))
                    Glide.with(context)
                        .asBitmap()
                        .load(data.url)
                        .into(this)
                }

                addView(
                    LinearLayout(context).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        setPadding(DensityUtils.dp2pxApp(5f), 0, DensityUtils.dp2pxApp(5f), 0)
                        addView(imageView)
                    }
                )
            }

            // This return leaves bindData itself, not just this block, so any step placed after
            // imageLl would be skipped when there are no ticket urls.
            if (null == ticketUrls || ticketUrls.isEmpty()) {
                return
            }

            urlList.addAll(ticketUrls)
            ticketUrls.forEach { url ->
                val imageView = ImageView(context).apply {
                    // Ticket thumbnails are 61 dp squares, cropped to fill, unlike the 132x61 dp
                    // signatures, which are stretched.
                    layoutParams = ViewGroup.LayoutParams(DensityUtils.dp2pxApp(61f), DensityUtils.dp2pxApp(61f))
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setOnClickListener {
                        urlImageClickListener?.invoke(url, urlList)
                        UatuViewTrackingManager.trackViewOnClick(it)
                    }
                    Glide.with(context)
                        .asBitmap()
                        .load(url)
                        .into(this)
                }

                addView(
                    LinearLayout(context).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        setPadding(DensityUtils.dp2pxApp(5f), 0, DensityUtils.dp2pxApp(5f), 0)
                        addView(imageView)
                    }
                )
            }
        }
    }

    // Click handler for a signature thumbnail. It reports the signature's url, or an empty string
    // when it is null, together with the shared url list, and reads the view's listener at click
    // time.
    class ImageClickListener(private var data: SignatureData, private var ticketView: DeliveryTicketView, private var list: ArrayList<String>) : View.OnClickListener {
        override fun onClick(it: View?) {
            ticketView.urlImageClickListener?.invoke(data.url ?: "", list)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

}
