/*
 * Shows the in-transit exception reports for one waybill as a scrolling list of cards. The waybill
 * id comes in through the arguments bundle and is read in onViewCreated, which builds the list and
 * then starts the first load. loadExceptionLogs runs TaskExceptionLog in the background and swaps
 * the whole exceptionLogs list on success. The inner adapter reads that list by index to fill each
 * card: the status badge, the reason, the photos and the back-station orders. Tapping a photo
 * opens a full-screen preview, and the back key lets ImagePicker close that preview before the
 * fragment pops itself.
 */
package com.evrario.extmse.driver.home.intransitexception

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.flexbox.FlexboxLayout
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.home.TaskExceptionLog
import com.evrario.extmse.driver.model.ExceptionLogModel
import com.evrario.extmse.driver.model.ExceptionLogStatus
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.paging.showToast
import com.evrario.extmse.driver.util.formatMillis
import com.evrario.extmse.driver.base.getStatusBarHeight
import com.evrario.extmse.driver.widget2.PlaceHolderView
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import com.evrario.lib.nxdesignx.imguploader.getColor3
import com.evrario.lib.nxdesignx.imguploader.getDrawable3
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_in_transit_exception_log.*
import kotlinx.android.synthetic.main.item_exception_log.view.*
import app.resources.ResourceUtils
import app.extensions.height
import app.extensions.marginEnd
import app.extensions.marginTop
import app.extensions.width
import app.extensions.wrapImageView
import app.toast.ToastFacade

/**
 * The fragment owns the list data, and the inner adapter and listener classes read it directly
 * through the outer instance.
 */
class ExceptionLogFragment : BaseTitleFragment() {

    /**
     * Each successful load replaces this list outright and never appends to it, so the adapter
     * must be notified after every swap.
     */
    private var exceptionLogs: ArrayList<ExceptionLogModel> = arrayListOf()
    /**
     * This id stays null until onViewCreated reads it, and a null id is sent to the task as an
     * empty string.
     */
    private var waybillId: String? = null

    companion object Factory {
        /**
         * The bundle key "waybillId" must match the key onViewCreated reads back, or the fragment
         * loads with an empty id.
         */
        fun newInstance(waybillId: String): ExceptionLogFragment {
            val exceptionLogFragment = ExceptionLogFragment()
            val bundle = Bundle()
            bundle.putString("waybillId", waybillId)
            exceptionLogFragment.arguments = bundle
            return exceptionLogFragment
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_in_transit_exception_log, container, false)
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        titleView.setTitle(ResourceUtils.getString(R.string.in_transit_exception_log))
        // The left title button pops the fragment and then records the click for view tracking.
        titleView.setLeftClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                pop()
                UatuViewTrackingManager.trackViewOnClick(view)
            }
        })
    }

    /**
     * ImagePicker gets the back press first, for example to close an open preview. Otherwise the
     * fragment pops itself, and true is returned on both paths, so the press is always consumed
     * here.
     */
    override fun getOnBackPressSupport(): Boolean {
        if (ImagePicker.handleBackPress(activity as AppCompatActivity)) {
            return true
        }
        pop()
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: the id must be set before the load, and initView must wire rv before
        // the load callback calls rv.finishRefresh.
        waybillId = arguments?.getString("waybillId")
        initView()
        loadExceptionLogs()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initView(){
        // The placeholder fills the list area.
        val emptyView = PlaceHolderView(rv.context).apply {
            this.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
        }
        emptyView.findViewById<TextView>(R.id.placeHoldTitleTv).text = getString(R.string.no_content)
        // This placeholder, titled with the no-content text, is given to the list as its empty
        // view.
        rv.emptyView = emptyView
        rv.refreshListener = (object : RefreshListener {
            // The whole list arrives in one request, so load-more has nothing to fetch.
            override fun onLoadMore(recyclerView: NXRecyclerView) {

            }

            // Pull-to-refresh reruns the full load, which replaces the list and shows the loading
            // dialog again.
            override fun onRefresh(recyclerView: NXRecyclerView) {
                loadExceptionLogs()

            }

        })
        rv.setDelegate(ExceptionLogAdapter())
    }


    /**
     * The task is tied to this fragment through MultiThreadManager.with(this). The callback
     * dismisses the dialog and ends the refresh animation for both success and failure, and only
     * then branches on the result.
     */
    private fun loadExceptionLogs(){
        showLoadingDialog()
        MultiThreadManager.with(this).execute(TaskExceptionLog.Parameters(waybillId?:""), TaskExceptionLog::class.java) {
            dismissLoadingDialog()
            rv.finishRefresh()
            val status = it.toExtStatus()
            when (status) {
                is ApiResult.Success -> {
                    // If the response model or its data is null, the list becomes empty, so the
                    // card count drops to 0.
                    val motherResultModel = it.response as MotherResultModel<ArrayList<ExceptionLogModel>>?
                    exceptionLogs = motherResultModel?.data ?: arrayListOf()
                    rv.notifyDataSetChanged()
                }
                is ApiResult.Failure -> {
                    // On failure the earlier list stays on screen, and only a toast with the error
                    // message is shown.
                    ToastFacade.showInfo(status.errMsg)
                }
            }
        }
    }
    
    /**
     * View type, span size and click handling use the library defaults. The item count always
     * follows the current exceptionLogs.
     */
    inner class ExceptionLogAdapter : RecyclerItemSource<View> {
        override fun itemViewType(position: Int) = RecyclerItemSource.ItemSourceDefaults.defaultItemViewType(this, position)
        override fun itemSpanSize(newSpanCount: Int, position: Int) = RecyclerItemSource.ItemSourceDefaults.defaultSpanSize(this, newSpanCount, position)
        override fun itemClicked(position: Int) = RecyclerItemSource.ItemSourceDefaults.defaultItemClicked(this, position)
        override fun itemCount() =  exceptionLogs.size

        override fun itemView(viewType: Int, parent: ViewGroup): View {
            return LayoutInflater.from(parent.context)
                .inflate(R.layout.item_exception_log, parent, false)
        }

        /**
         * Recycled card views are rebound here, so each field is reset on every call. The image
         * row is cleared and both visibility branches are set explicitly, so content from the row
         * that last used this view does not carry over.
         */
        override fun update(itemView: View, index: Int) {
            val binding = itemView
            val dateTv = binding.dateTv
            val statusTv = binding.statusTv
            val reasonTv = binding.reasonTv
            val waybillTv = binding.waybillTv
            val orderIdTV  = binding.orderIdTv
            val returnAddTv  = binding.returnAddTv
            val descTv = binding.descTv
            val imagesFl = binding.imagesFl

            // happenTime is in seconds
            dateTv.text = "${getString(R.string.report_time)}：${formatMillis("MM${getString(R.string.month)}dd${getString(R.string.day)} HH:mm", (exceptionLogs.get(index).happenTime?.toLong()?:0.toLong()) * 1000)}"

            // Only the four known status values set the badge. A null or unmatched status leaves
            // statusTv exactly as the previous binding left it.
            exceptionLogs.get(index).status?.apply {
                if (this == ExceptionLogStatus.Close.value){
                    statusTv.text = getString(R.string.close_order)
                    statusTv.setTextColor(getColor3(context!!, R.color.color_878c99))
                    statusTv.background = getDrawable3(context!!, R.drawable.bg_878c99_round_2)
                } else if (this == ExceptionLogStatus.TagException.value) {
                    statusTv.text = getString(R.string.tag_exception)
                    statusTv.setTextColor(getColor3(context!!, R.color.color_ff4c17))
                    statusTv.background = getDrawable3(context!!, R.drawable.bg_ff4c17_round_2)

                }else if (this == ExceptionLogStatus.WaitHandle.value) {
                    statusTv.text = getString(R.string.wait_handle)
                    statusTv.setTextColor(getColor3(context!!, R.color.color_4c9aec))
                    statusTv.background = getDrawable3(context!!, R.drawable.bg_4c9aec_round_2)

                }else if (this == ExceptionLogStatus.Finish.value) {
                    statusTv.text = getString(R.string.handle_finish)
                    statusTv.setTextColor(getColor3(context!!, R.color.color_4c9aec))
                    statusTv.background = getDrawable3(context!!, R.drawable.bg_4c9aec_round_2)

                }
            }


            // Each known exceptionType gets the reason label followed by its text, and any other
            // value blanks the line.
            reasonTv.text = when (exceptionLogs.get(index).exceptionType) {
                AbnormalReason.Vehicle.value -> {"${getString(R.string.exception_reason)}：${getString(R.string.abnormality_of_vehicle)}" }
                AbnormalReason.Traffic.value -> {"${getString(R.string.exception_reason)}：${getString(R.string.abnormality_of_traffic)}" }
                AbnormalReason.Goods.value -> {"${getString(R.string.exception_reason)}：${getString(R.string.abnormality_of_goods)}" }
                AbnormalReason.Other.value -> {"${getString(R.string.exception_reason)}：${getString(R.string.abnormality_of_other_conditions)}" }
                AbnormalReason.BackStation.value -> {"${getString(R.string.exception_reason)}：${getString(R.string.abnormality_of_back_station)}" }
                AbnormalReason.Finish.value -> {"${getString(R.string.exception_reason)}：${getString(R.string.abnormality_of_finish)}" }
                else -> ""
            }
            // waybillIds is inserted exactly as the model holds it, so a null value is printed as
            // text.
            waybillTv.text = "${getString(R.string.waybill_id)}：${exceptionLogs.get(index).waybillIds}"
            descTv.text = "${getString(R.string.abnormal_description)}：${exceptionLogs.get(index).exceptionDesc}"


            // Views added by an earlier binding are removed first, so the thumbnails do not pile
            // up each time the view is reused.
            imagesFl.removeAllViews()
            if (exceptionLogs.get(index).exceptionImgList.isNullOrEmpty()){
                imagesFl.visibility = View.GONE
            }else{
                imagesFl.visibility = View.VISIBLE
                exceptionLogs.get(index).exceptionImgList?.forEachIndexed { i, imgPath ->
                    ImageView(context).apply {
                        // The zero-size flexbox params are replaced by wrapImageView, which sets a
                        // 63 by 63 size with top and end margins of 7.
                        layoutParams = FlexboxLayout.LayoutParams(0, 0)
                        wrapImageView().apply {
                            width(63f)
                            height(63f)
                            marginTop(7f)
                            marginEnd(7f)
                        }
                    }.let {
                        // Each path loads as a bitmap with a placeholder and a center crop.
                        Glide.with(context!!)
                            .asBitmap()
                            .load(imgPath)
                            .apply(RequestOptions().placeholder(R.drawable.shape_image_placeholder))
                            .apply(RequestOptions.centerCropTransform())
                            .into(it)
                        // The listener captures the thumbnail position i and the row index, so the
                        // preview opens on the image that was tapped.
                        it.setOnClickListener(ImageClickListener(i, index, imagesFl))
                        imagesFl.addView(it)
                    }
                }
            }

            // Only back-station reports show order numbers and the station address, and every
            // other report hides both lines.
            if (exceptionLogs.get(index).exceptionType == AbnormalReason.BackStation.value) {
                orderIdTV.visibility = View.VISIBLE
                returnAddTv.visibility = View.VISIBLE
                var orderId = ""
                // The order codes are joined with a full-width comma, and the last one is not
                // followed by a separator. For example, codes A, B and C give "A，B，C". A null
                // orderIdInfo leaves the label with nothing after it.
                exceptionLogs.get(index).orderIdInfo?.forEachIndexed { i, orderIdInfo ->
                    orderId += if (i == (exceptionLogs.get(index).orderIdInfo?.size?:0) -1) {
                        orderIdInfo.showOrderCode
                    }else{
                        orderIdInfo.showOrderCode + "，"
                    }
                }
                orderIdTV.text = "${getString(R.string.order_number)}：$orderId"
                returnAddTv.text = "${getString(R.string.in_transit_station_address)}：${exceptionLogs.get(index).stationAddress}"
            }else {
                orderIdTV.visibility = View.GONE
                returnAddTv.visibility = View.GONE
            }
        }

        /**
         * A listener is created for each thumbnail, and it opens the preview of that card's
         * images.
         */
        inner class ImageClickListener(private val imageIndex: Int, private val itemIndex: Int, private val layout: FlexboxLayout) : View.OnClickListener {
            override fun onClick(view: View) {
                // The URL list is built when the user taps, from the row's current image paths,
                // and each path is wrapped as SealedUri.Url.
                val list = exceptionLogs.get(itemIndex).exceptionImgList?.map { SealedUri.Url(it) } as ArrayList<SealedUri.Url>
                // The preview is placed over the activity's content container, starts at the
                // tapped image and is offset by the status bar height.
                ImagePicker.showPreviewInFragment(
                    this@ExceptionLogFragment,
                    android.R.id.content,
                    imageIndex,
                    list,
                    context!!.getStatusBarHeight()
                )
                UatuViewTrackingManager.trackViewOnClick(view)

            }

        }
    }
}
