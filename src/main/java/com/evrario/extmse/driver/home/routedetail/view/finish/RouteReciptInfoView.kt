/*
 * Shows the signed receipts of a route detail and a link to its POD ticket images. setData copies
 * the model's image records into signImages and hides the view when there are neither records nor
 * a sign list. It then sets up the tinted link with its image count and click handling, and calls
 * renderImages to rebuild one DeliveryTicketView per record. Tapping the link asks for storage
 * permission, then either opens PodTicketFragment or offers a dialog leading to app settings.
 */
package com.evrario.extmse.driver.home.routedetail.view.finish

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.camera.PicturePreviewActivity
import com.evrario.extmse.driver.handover.receipt.PodTicketFragment
import com.evrario.extmse.driver.model.IRouteDetail
import com.evrario.extmse.driver.model.RouteDetailModel
import com.evrario.extmse.driver.model.SignInImageModel
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.PermissionUtils
import com.evrario.lib.androidx.permission.SFPermission
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils

class RouteReciptInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyle: Int=0) :
    LinearLayout(context, attrs, defStyle), IRouteDetail {
    init {
        inflate(context, R.layout.view_route_detail_pic_view, this)
    }

    /**
     * Copy of the current model's image records, replaced entirely on every setData.
     */
    private val signImages = arrayListOf<SignInImageModel>()
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Removes existing rows, then turns each record into a DeliveryTicketView with its order list
     * (empty when null), signature and images. Rows are separated by a 2-pixel top margin.
     */
    private fun renderImages() {
        (findCachedView(ViewIds.listView) as LinearLayout?)?.removeAllViews()
        signImages.forEach { sign ->
            val deliveryTicketView = DeliveryTicketView(context).apply {
                setPadding(0, DensityUtils.dp2pxApp(15f), 0, DensityUtils.dp2pxApp(15f))
                // Tapping an image opens the preview on the full url list, starting at the tapped
                // url's position.
                urlImageClickListener = { url, urls ->
                    PicturePreviewActivity.start(context, urls, urls.indexOf(url))
                }
            }
            val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = 2
                }
            deliveryTicketView.setBackgroundColor(Color.parseColor("#f8f8f8"))
            deliveryTicketView.bindData(sign.order_list?: arrayListOf(), sign.signature, sign.img_list, false)
            (findCachedView(ViewIds.listView) as LinearLayout?)?.addView(deliveryTicketView, layoutParams)
        }
    }


    /**
     * Null lookups are not memoized and are retried on the next call.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    override fun setData(data: RouteDetailModel) {
        (data.imgs?: arrayListOf()).apply {
            signImages.clear()
            signImages.addAll(this)
        }
        val signList = data.basicInfo?.configuration?.signList
        // The view stays visible if either images or a sign list exist, so the receipt link and
        // the image list are handled independently.
        if(signImages.isEmpty() && signList == null) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        // Count of POD ticket urls. With no sign list or no urls it is 0 and the link is hidden,
        // so the link can only be tapped when signList is non-null.
        val num = signList?.urls?.size?:0
        (findCachedView(ViewIds.checkPodTickets) as TextView).visibility = if(num > 0) View.VISIBLE else View.GONE//挂签单
        val receiptText = "${ResourceUtils.getString(R.string.view_the_receipt)}（$num${ResourceUtils.getString(R.string.zhang)}）"
        val spannable = SpannableStringBuilder(receiptText)
        // Only the number is tinted. With num = 3, the span starts right after the label and
        // full-width bracket and ends one character later, covering just "3".
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#1D76DF")),
            "${ResourceUtils.getString(R.string.view_the_receipt)}（".length,
            "${ResourceUtils.getString(R.string.view_the_receipt)}（$num".length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        (findCachedView(ViewIds.checkPodTickets) as TextView).text = spannable
        (findCachedView(ViewIds.checkPodTickets) as TextView).setOnClickListener {
            // The casts below require the hosting context to be a BaseActivity and a
            // FragmentActivity.
            PermissionUtils.requestStoragePermissions(context!!) {
                if (it) {
                    (context as BaseActivity).startFragment(PodTicketFragment.newInstance(
                        signList!!.urls?: arrayListOf(),
                        signList.type
                    ))
                } else {
                    // Without storage permission, the user gets a dialog offering to cancel or to
                    // dismiss it and open the app's settings.
                    val picker = DialogHelper.createPicker(context as FragmentActivity).apply {
                        setMessage(ResourceUtils.getString(R.string.please_turn_store_permission))
                        enableCenterContent()
                        addButton(
                            ButtonMessageWrapper(
                                ResourceUtils.getString(R.string.cancel),
                                ButtonStatus.Black,
                                btnClickDelegate = DismissDialogAction
                            )
                        )
                        addButton(
                            ButtonMessageWrapper(
                                ResourceUtils.getString(R.string.go_turn_on), ButtonStatus.Black, btnClickDelegate = {
                                    it.dismissAllowingStateLoss()
                                    SFPermission.openAppSettings(context as FragmentActivity)
                                })
                        )
                    }.build()
                    picker.showDialog()
                }
            }
            // The click is tracked on every tap, whatever the permission outcome.
            UatuViewTrackingManager.trackViewOnClick((it))
        }//查看签单
        renderImages()
    }
}
