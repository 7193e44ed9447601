/*
 * Shows the exception reports filed for one waybill in a pull-to-refresh list, loading them with a
 * background task. onViewCreated reads the waybill id from the arguments, sets up the list in
 * initView, then calls requestLogData; pull-to-refresh calls the same request again. Each
 * successful response replaces exceptionLogs and rebinds the list. The list delegate reads that
 * field by position to fill each row's date, status badge, reason, description, image grid and,
 * for back-station reports, order codes and station address. Tapping an image opens a preview, and
 * the back handler lets that preview handle back presses before the fragment is popped.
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
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.paging.showToast
import com.evrario.extmse.driver.home.TaskExceptionLog
import com.evrario.extmse.driver.model.ExceptionLogModel
import com.evrario.extmse.driver.model.ExceptionLogStatus
import com.evrario.extmse.driver.utils.ActivityUtils
import com.evrario.extmse.driver.util.formatMillis
import com.evrario.extmse.driver.widget2.PlaceHolderView
import app.extensions.height
import app.extensions.marginBottom
import app.extensions.marginEnd
import app.extensions.width
import app.extensions.wrapImageView
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesignx.imguploader.NXImageUploader
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.lib.nxdesignx.imguploader.getColor3
import com.evrario.lib.nxdesignx.imguploader.getDrawable3
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import kotlinx.android.synthetic.main.fragment_in_transit_exception_log.*
import app.resources.ResourceUtils
import app.toast.ToastFacade

/**
 * Must be created through newInstance so that arguments carry the waybill id that onViewCreated
 * reads.
 */
class InTransitExceptionLogFragment : BaseTitleFragment() {

    /**
     * Stays null until onViewCreated reads it from the arguments; requestLogData then sends it,
     * falling back to an empty string when it is absent.
     */
    private var waybillId: String? = null
    /**
     * The only data source for the list: itemCount and update both read it, and each successful
     * request replaces it as a whole rather than appending to it.
     */
    private var exceptionLogs: ArrayList<ExceptionLogModel> = arrayListOf()

    private fun initView() {
        // The placeholder fills the list area whenever exceptionLogs is empty.
        rv.emptyView = PlaceHolderView(rv.context).apply {
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
            findViewById<TextView>(R.id.placeHoldTitleTv).text = getString(R.string.no_content)
        }
        // A refresh discards nothing by itself; it reruns the whole request, and the callback ends
        // the refresh animation.
        rv.refreshListener = (object: RefreshListener{
            override fun onRefresh(recyclerView: NXRecyclerView) {
                requestLogData()
            }
            override fun onLoadMore(recyclerView: NXRecyclerView) {
            }
        })
        // itemView inflates a blank row, and update fills it for a position, so update must set
        // every view it touches for each position.
        rv.setDelegate(object : RecyclerItemSource<View> {
            override fun itemCount(): Int {
                return exceptionLogs.size
            }

            override fun itemView(position: Int, parent: ViewGroup): View {
                return LayoutInflater.from(parent.context).inflate(R.layout.item_exception_log, parent, false)
            }

            // Rows can be reused for other positions, so visibility and child views are set
            // explicitly on both branches below instead of relying on the inflated defaults.
            override fun update(itemView: View, position: Int) {
                val dateTv = itemView.findViewById<TextView>(R.id.dateTv)
                val statusTv = itemView.findViewById<TextView>(R.id.statusTv)
                val reasonTv = itemView.findViewById<TextView>(R.id.reasonTv)
                val waybillTv = itemView.findViewById<TextView>(R.id.waybillTv)
                val orderIdTv = itemView.findViewById<TextView>(R.id.orderIdTv)
                val returnAddTv = itemView.findViewById<TextView>(R.id.returnAddTv)
                val descTv = itemView.findViewById<TextView>(R.id.descTv)
                val imagesFl = itemView.findViewById<FlexboxLayout>(R.id.imagesFl)

                val reportTime = getString(R.string.report_time) + "："
                // Builds a pattern of month, localized month word, day, localized day word, then
                // hours and minutes. The value is in seconds and is multiplied by 1000 before
                // formatting; for example, 1,700,000,000 becomes 1,700,000,000,000 ms. A null time
                // becomes 0, which formats as the epoch.
                val dateFormat = "MM${getString(R.string.month)}dd${getString(R.string.day)} HH:mm"
                // happenTime is in seconds
                dateTv.text = reportTime + formatMillis(dateFormat, (exceptionLogs[position].happenTime?.toLong() ?: 0L) * 1000)

                // Each known status picks a label, text color and rounded background. WaitHandle
                // and Finish share the same color and background resources, so only their labels
                // tell them apart.
                when(exceptionLogs[position].status)
                {
                    ExceptionLogStatus.WaitHandle.value ->{
                        statusTv.text = getString(R.string.wait_handle)
                        statusTv.setTextColor(getColor3(context!!, R.color.color_4c9aec))
                        statusTv.background = getDrawable3(context!!, R.drawable.bg_4c9aec_round_2)
                    }
                    ExceptionLogStatus.Close.value->{
                        statusTv.text = getString(R.string.close_order)
                        statusTv.setTextColor(getColor3(context!!, R.color.color_878c99))
                        statusTv.background = getDrawable3(context!!, R.drawable.bg_878c99_round_2)
                    }
                    ExceptionLogStatus.Finish.value->{
                        statusTv.text = getString(R.string.handle_finish)
                        statusTv.setTextColor(getColor3(context!!, R.color.color_4c9aec))
                        statusTv.background = getDrawable3(context!!, R.drawable.bg_4c9aec_round_2)
                    }
                    ExceptionLogStatus.TagException.value->{
                        statusTv.text = getString(R.string.tag_exception)
                        statusTv.setTextColor(getColor3(context!!, R.color.color_ff4c17))
                        statusTv.background = getDrawable3(context!!, R.drawable.bg_ff4c17_round_2)
                    }
                }

                // Each known type is shown after the localized "exception reason" prefix; any
                // other type leaves the text empty, with no prefix.
                reasonTv.text = when(exceptionLogs[position].exceptionType)
                {
                    AbnormalReason.BackStation.value->{
                        getString(R.string.exception_reason) + "：" + getString(R.string.abnormality_of_back_station)
                    }
                    AbnormalReason.Finish.value->{
                        getString(R.string.exception_reason) + "：" + getString(R.string.abnormality_of_finish)
                    }
                    AbnormalReason.Traffic.value->{
                        getString(R.string.exception_reason) + "：" + getString(R.string.abnormality_of_traffic)
                    }
                    AbnormalReason.Other.value->{
                        getString(R.string.exception_reason) + "：" + getString(R.string.abnormality_of_other_conditions)
                    }
                    AbnormalReason.Goods.value->{
                        getString(R.string.exception_reason) + "：" + getString(R.string.abnormality_of_goods)
                    }
                    AbnormalReason.Vehicle.value->{
                        getString(R.string.exception_reason) + "：" + getString(R.string.abnormality_of_vehicle)
                    }
                    else->""
                }

                // waybillIds and exceptionDesc are put in the string as they are, so a null value
                // is shown as the text "null".
                waybillTv.text = getString(R.string.waybill_id) + "：" + exceptionLogs[position].waybillIds

                descTv.text = getString(R.string.abnormal_description) + "：" + exceptionLogs[position].exceptionDesc

                // Clearing the grid first stops a reused row from keeping the previous report's
                // thumbnails next to the new ones.
                imagesFl.removeAllViews()
                if(exceptionLogs[position].exceptionImgList.isNullOrEmpty())
                {
                    imagesFl.visibility = View.GONE
                }
                else
                {
                    imagesFl.visibility = View.VISIBLE
                    exceptionLogs[position].exceptionImgList?.forEachIndexed { imgIndex, url ->
                        val img = ImageView(context)
                        // The zero size is only a starting value; the wrapper extensions below set
                        // the 63 by 63 size and the end and bottom margins.
                        img.layoutParams = FlexboxLayout.LayoutParams(0, 0)
                        val imgWrapper = img.wrapImageView()
                        imgWrapper.width(63f)
                        imgWrapper.height(63f)
                        imgWrapper.marginEnd(7f)
                        imgWrapper.marginBottom(7f)
                        Glide.with(context!!).asBitmap()
                                .load(url)
                                .apply(RequestOptions().placeholder(R.drawable.shape_image_placeholder))
                                .apply(RequestOptions.centerCropTransform())
                                .into(img)
                        // The preview gets every image URL of this report and opens at the tapped
                        // index. It is placed over android.R.id.content and offset by the status
                        // bar height.
                        img.setOnClickListener {
                            val imgUrlList = exceptionLogs[position].exceptionImgList?.map { SealedUri.Url(it) } as ArrayList<SealedUri.Url>
                            NXImageUploader.showPreviewInFragment(this@InTransitExceptionLogFragment, android.R.id.content, imgIndex, imgUrlList, ActivityUtils.getStatusBarHeight(context!!))
                        }
                        imagesFl.addView(img)
                    }
                }


                // Only back-station reports show the order codes and the station address; for
                // every other type both rows are hidden.
                if(exceptionLogs[position].exceptionType == AbnormalReason.BackStation.value)
                {
                    orderIdTv.visibility = View.VISIBLE
                    returnAddTv.visibility = View.VISIBLE
                    var ids = ""
                    // Joins the order codes with a full-width comma and adds none after the last
                    // one; codes A, B, C give "A，B，C". A null list gives an empty string.
                    exceptionLogs[position].orderIdInfo?.forEachIndexed { index, orderIdInfo ->
                        ids += if(index == (exceptionLogs[position].orderIdInfo?.size?:0)-1)
                            orderIdInfo.showOrderCode
                        else
                            orderIdInfo.showOrderCode + "，"
                    }
                    orderIdTv.text = getString(R.string.order_number) + "：" + ids
                    returnAddTv.text = getString(R.string.in_transit_station_address) + "：" + exceptionLogs[position].stationAddress
                }
                else
                {
                    orderIdTv.visibility = View.GONE
                    returnAddTv.visibility = View.GONE
                }


            }
        })
    }


    /**
     * Shows a loading dialog and runs TaskExceptionLog for the current waybill through
     * MultiThreadManager, with the task tied to this fragment. The callback always closes the
     * dialog and stops the refresh animation first, whatever the result, so neither stays on
     * screen after a failure.
     */
    private fun requestLogData() {
        showLoadingDialog()
        MultiThreadManager.with(this)
                .execute(
                        TaskExceptionLog.Parameters(
                                waybillId ?: ""
                        ),
                        TaskExceptionLog::class.java
                ) {
                    dismissLoadingDialog()
                    rv.finishRefresh()
                    // toExtStatus turns the raw task result into Failure, which shows its message
                    // as a toast and keeps the current list, or Success, which replaces the list.
                    when (val taskResult = it.toExtStatus()) {
                        is ApiResult.Failure -> {
                            taskResult.message.let {
                                ToastFacade.showInfo(it)
                            }
                        }
                        is ApiResult.Success -> {
                            // If the response or its data is null, the list becomes empty, so the
                            // placeholder set in initView is shown instead of the old rows.
                            exceptionLogs = (it.response as MotherResultModel<ArrayList<ExceptionLogModel>>?)?.data ?: arrayListOf()
                            rv.notifyDataSetChanged()
                        }
                    }
                }
    }

    /**
     * The synthetic rv reference used in initView and requestLogData points into this inflated
     * layout, so it is only valid once this view exists.
     */
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_in_transit_exception_log, container, false)
    }

    /**
     * An open image preview gets the first chance to take the back press; otherwise the fragment
     * is popped. The method always returns true, so the press never goes past this fragment.
     */
    override fun getOnBackPressSupport(): Boolean {
        if (NXImageUploader.handleBackPress(activity as AppCompatActivity)) return true
        pop()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The title's left button pops the fragment directly and skips the image-preview check done in
     * getOnBackPressSupport.
     */
    override fun onTitleViewCreated(titleView: TitleView) {
        titleView.setTitle(ResourceUtils.getString(R.string.in_transit_exception_log))
        titleView.setLeftClickListener {
            pop()
        }
    }

    /**
     * The order matters: waybillId must be read before requestLogData sends it, and initView must
     * set the delegate before the request callback calls notifyDataSetChanged.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        waybillId = arguments?.getString("waybillId")
        initView()
        requestLogData()
    }

    companion object {
        /**
         * Stores the id under the same "waybillId" key that onViewCreated reads; both keys must
         * match or the request runs without an id.
         */
        fun newInstance(waybillId: String): InTransitExceptionLogFragment {
            return InTransitExceptionLogFragment().apply {
                arguments = Bundle().apply {
                    putString("waybillId", waybillId)
                }
            }
        }
    }
}
