/*
 * Renders one collect or deliver task as a list row inside a ConstraintLayout. Assigning itemModel
 * sets the print and temperature-report rows, then calls bindDetails. bindDetails fills contact,
 * expected time, count, waybill and tags, and then hands the title, remark and exception area to a
 * binder chosen by task list type. Click listeners are set once in init and read itemModel only
 * when a click happens. The exception arrow flips the fold flag held on itemModel and redraws only
 * the task-type section.
 */
package com.evrario.extmse.driver.collectsendtask.view

import com.evrario.extmse.driver.util.dp2pxApp
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.flexbox.FlexboxLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.collectsendtask.TaskListType
import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListHandle
import com.evrario.extmse.driver.model.deliveryandcollect.CollectSendTaskModel
import com.evrario.extmse.driver.model.deliveryandcollect.ExceptionInfoItem
import com.evrario.extmse.driver.util.DateUtils
import com.evrario.extmse.driver.util.formatPhone
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils
import kotlin.math.min

/**
 * 取送件任务列表项视图
 */
class CollectSendTaskItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The field is assigned before binding because bindDetails and the binders read showType,
     * taskListType and isFoldedException from itemModel, not from an argument. A null value shows
     * the print row, hides the temperature row and binds empty texts.
     */
    var itemModel: DeliveryCollectionListHandle.ItemModel? = null
        set(value) {
            field = value
            this.findViewById<LinearLayout>(ViewIds.printLl).visibility =
                if (value?.isHiddenPrint == true) View.GONE else View.VISIBLE
            this.findViewById<LinearLayout>(ViewIds.temperatureReportLl).visibility =
                if (value?.isShowTemperatureReport == true) View.VISIBLE else View.GONE
            bindDetails(value?.taskModel)
        }

    /**
     * addTags receives these buckets from buildTags and adds them in a fixed order: customer, pay,
     * capped add-service, return box, then product.
     */
    data class TagUIModel(
        val customerList: MutableList<ItemModel> = ArrayList(),
        val payList: MutableList<ItemModel> = ArrayList(),
        val addServiceList: MutableList<ItemModel> = ArrayList(),
        val returnBoxList: MutableList<ItemModel> = ArrayList(),
        val productList: MutableList<ItemModel> = ArrayList()
    ) {
        /**
         * textColor and background are resource ids, and createTagView resolves them into a color
         * and a drawable.
         */
        data class ItemModel(
            val text: String,
            @ColorRes
            val textColor: Int = R.color.color_ffffff,
            @DrawableRes
            val background: Int
        )
    }

    init {
        // The layout must be inflated into this view before any findViewById call below, or those
        // lookups return null.
        inflate(context, R.layout.item_collection_comb, this)

        // Each listener reads itemModel when clicked, so one set serves every rebind. If
        // itemModel, its taskModel or the callback is null, no callback runs, but the click is
        // still tracked.
        findViewById<ConstraintLayout>(ViewIds.collectionContainer).setOnClickListener {
            itemModel?.let { item -> item.taskModel?.let { item.itemClickCallBack?.invoke(it) } }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        findViewById<Button>(ViewIds.btnContact).setOnClickListener {
            itemModel?.let { item -> item.taskModel?.let { item.contactCallBack?.invoke(it) } }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        findViewById<Button>(ViewIds.btnPrint).setOnClickListener {
            itemModel?.let { item -> item.taskModel?.let { item.printCallBack?.invoke(it) } }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        findViewById<Button>(ViewIds.temperatureReportBtn).setOnClickListener {
            itemModel?.let { item -> item.taskModel?.let { item.temperatureReportCallBack?.invoke(it) } }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // Fold state lives on the item model. Only bindByTaskType reruns, and only the abnormal
        // binder reads the flag. The other binders hide this arrow.
        findViewById<ImageView>(ViewIds.moreExceptionIv).setOnClickListener {
            itemModel?.let { item ->
                item.taskModel?.let {
                    item.isFoldedException = !item.isFoldedException
                    bindByTaskType(it)
                }
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        findViewById<TextView>(ViewIds.uploadPositionTv).setOnClickListener {
            itemModel?.let { it.taskModel?.let { taskModel -> it.uploadCallBack?.invoke(taskModel) } }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * Each call inflates a new row, so no text from an earlier bind carries over. Only the first
     * row has no top margin; every later row gets 10dp.
     */
    private fun createExceptionView(isFirst: Boolean, item: ExceptionInfoItem?): View {
        val context = findViewById<LinearLayout>(ViewIds.exceptionLl).context
        val exceptionView = View.inflate(context, R.layout.item_collection_exception_sub_item, null)
        exceptionView.layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .also { params ->
                    params.topMargin = dp2pxApp(if (isFirst) 0f else 10f)
                }
        exceptionView.findViewById<TextView>(ViewIds.exceptionReasonTv)?.text =
            "${ResourceUtils.getString(R.string.exception_reason)}：${item?.exceptionName}"
        // The time line is filled only when exceptionTime is non-empty. Otherwise the row keeps
        // the layout's own text.
        if (!item?.exceptionTime.isNullOrEmpty()) {
            exceptionView.findViewById<TextView>(ViewIds.exceptionTimeTv)?.text =
                "${ResourceUtils.getString(R.string.report_time)}：${DateUtils.formatTimestamp(item?.exceptionTime?.toString(), "yyyyMMdd HH:mm")}"
        }
        return exceptionView
    }

    private fun createTagView(text: String, textColor: Int, background: Int) =
        TextView(context).apply {
            // The size is in dip, not sp, so tag text does not follow the system font scale.
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
            setTextColor(resources.getColor(textColor))
            this.text = text
            this.background = ContextCompat.getDrawable(context, background)
        }

    private fun addTags(model: CollectSendTaskModel?) {
        // One params object with a 5dp start margin and 2dp vertical margins is shared by every
        // tag added below.
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).also { lp ->
            lp.setMargins(
                dp2pxApp(5f),
                dp2pxApp(2f),
                0,
                dp2pxApp(2f)
            )
        }
        val tagLl = findViewById<FlexboxLayout>(ViewIds.tagLl)
        // Old tags are cleared because the same view is rebound for other tasks.
        tagLl.removeAllViews()
        val tagUIModels = buildTags(model, true to itemModel?.showType)
        for (item in tagUIModels.customerList) {
            tagLl.addView(createTagView(item.text, item.textColor, item.background), layoutParams)
        }
        for (item in tagUIModels.payList) {
            tagLl.addView(createTagView(item.text, item.textColor, item.background), layoutParams)
        }
        // 增值服务标签只占用 5 个名额中剩余的部分
        val surTag = 5 - tagUIModels.customerList.size - tagUIModels.payList.size - tagUIModels.returnBoxList.size - tagUIModels.productList.size
        if (surTag > 0) {
            // min keeps subList inside bounds when there are fewer add-service tags than free
            // slots.
            for (item in tagUIModels.addServiceList.subList(0, min(surTag, tagUIModels.addServiceList.size))) {
                tagLl.addView(createTagView(item.text, item.textColor, item.background), layoutParams)
            }
        }
        for (item in tagUIModels.returnBoxList) {
            tagLl.addView(createTagView(item.text, item.textColor, item.background), layoutParams)
        }
        for (item in tagUIModels.productList) {
            tagLl.addView(createTagView(item.text, item.textColor, item.background), layoutParams)
        }
    }

    private fun bindByTaskType(model: CollectSendTaskModel?) {
        // A null or unlisted taskListType falls back to the default binder.
        when (itemModel?.taskListType) {
            TaskListType.WillDo -> bindDefaultTask(model)
            TaskListType.HaveLoad -> bindLoadedTask(model)
            TaskListType.Abnormal -> bindAbnormalTask(model)
            else -> bindDefaultTask(model)
        }
    }

    private fun bindAbnormalTask(model: CollectSendTaskModel?) {
        this.findViewById<TextView>(ViewIds.customOrderNumTitleTv).text =  ResourceUtils.getString(R.string.custom_order_colon)
        this.findViewById<TextView>(ViewIds.customOrderNumTv).text = model?.customerOrderCode ?: ""
        val abnormalList = model?.exceptionInfo
        val remarkTv = findViewById<TextView>(ViewIds.remarkTv)
        val exceptionLl = findViewById<LinearLayout>(ViewIds.exceptionLl)
        val moreExceptionIv = findViewById<ImageView>(ViewIds.moreExceptionIv)

        // With no exceptions, the row shows the remark line as the default binder does and hides
        // the exception area.
        if (abnormalList.isNullOrEmpty()) {
            remarkTv.visibility = View.VISIBLE
            remarkTv.text = ResourceUtils.getString(R.string.remark_colon) + (model?.remark ?: "")
            exceptionLl.visibility = View.GONE
            moreExceptionIv.visibility = View.GONE
        } else {
            remarkTv.visibility = View.GONE
            exceptionLl.visibility = View.VISIBLE
            moreExceptionIv.visibility = View.VISIBLE
            // The arrow is shown only when there is more than one exception, since folding a
            // single row would change nothing.
            moreExceptionIv.visibility =
                if (abnormalList.size > 1) View.VISIBLE else View.GONE
            // Example: with 3 exceptions and the list folded, one row shows with a down arrow. One
            // tap shows all 3 rows with an up arrow.
            if (itemModel?.isFoldedException == true) {
                moreExceptionIv.setImageResource(R.drawable.icon_arrow_down)
                exceptionLl.removeAllViews()
                exceptionLl.addView(createExceptionView(true, abnormalList.first()))
            } else {
                moreExceptionIv.setImageResource(R.drawable.icon_arrow_up)
                exceptionLl.removeAllViews()
                abnormalList.forEachIndexed { index, item ->
                    exceptionLl.addView(createExceptionView(index == 0, item))
                }
            }
        }
    }

    private fun bindLoadedTask(model: CollectSendTaskModel?) {
        // The time label is replaced only when loadVehicleTime is non-empty. Otherwise it keeps
        // the expected-time text that bindDetails set just before.
        if (!model?.loadVehicleTime.isNullOrEmpty()) {
            findViewById<TextView>(ViewIds.exceptReceiveTimeTv).text =
                ResourceUtils.getString(R.string.collection_delivery_have_load_title) + DateUtils.formatTimestamp(
                    model?.loadVehicleTime?.toString(), "MM-dd HH:mm"
                )
        }
        // Loaded tasks use this title slot for the vehicle number instead of the customer order.
        this.findViewById<TextView>(ViewIds.customOrderNumTitleTv).text = ResourceUtils.getString(R.string.truck_number_colon)
        this.findViewById<TextView>(ViewIds.customOrderNumTv).text = model?.sfVehicleNo ?: ""

        val remarkTv = findViewById<TextView>(ViewIds.remarkTv)
        // Here the remark line shows the line number, not the remark.
        remarkTv.text = ResourceUtils.getString(R.string.road_line_code_colon) + (model?.sfLineNo ?: "")
        remarkTv.visibility = View.VISIBLE

        val exceptionLl = findViewById<LinearLayout>(ViewIds.exceptionLl)
        val moreExceptionIv = findViewById<ImageView>(ViewIds.moreExceptionIv)
        exceptionLl.visibility = View.GONE
        moreExceptionIv.visibility = View.GONE
    }

    /**
     * Shows customer order and remark, and hides the exception area and arrow.
     */
    private fun bindDefaultTask(model: CollectSendTaskModel?) {
        this.findViewById<TextView>(ViewIds.customOrderNumTitleTv).text = ResourceUtils.getString(R.string.custom_order_colon)

        this.findViewById<TextView>(ViewIds.customOrderNumTv).text = model?.customerOrderCode ?: ""

        val remarkTv = findViewById<TextView>(ViewIds.remarkTv)
        remarkTv.text = ResourceUtils.getString(R.string.remark_colon) + (model?.remark ?: "")
        remarkTv.visibility = View.VISIBLE

        val exceptionLl = findViewById<LinearLayout>(ViewIds.exceptionLl)
        val moreExceptionIv = findViewById<ImageView>(ViewIds.moreExceptionIv)
        exceptionLl.visibility = View.GONE
        moreExceptionIv.visibility = View.GONE
    }

    private fun setExpectLabel(@StringRes resText: Int, model: CollectSendTaskModel?) {
        // This always formats eta, so it suits only the collect branch that calls it.
        findViewById<TextView>(ViewIds.exceptReceiveTimeTv).text =  ResourceUtils.getString(resText) + DateUtils.formatTimestamp(model?.eta?.toString(), "yyyyMMdd HH:mm")
    }

    /**
     * 绑定详情信息
     */
    private fun bindDetails(model: CollectSendTaskModel?) {
        // New params are built on every bind so the margins below match the current task. The
        // remark stays between customOrderNumSuperCc and uploadPositionTv.
        val remarkLp =
            ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        remarkLp.topToBottom = R.id.customOrderNumSuperCc
        remarkLp.bottomToTop = R.id.uploadPositionTv

        // 待派送且需要上传记录时显示上传位置入口
        val (rightMarginVisibility, remarkLpRightMargin) = if (itemModel?.showType == DeliveryCollectionListHandle.ShowType.DELIVER && itemModel?.taskListType == TaskListType.WillDo && model?.isUploadRecord == "1") {
            // The upload entry appears only for a DELIVER row in WillDo whose isUploadRecord is
            // the string "1". The second value becomes the remark's bottom margin: 16dp when the
            // entry shows, 26dp otherwise.
            View.VISIBLE to dp2pxApp(16f)
        } else {
            View.GONE to dp2pxApp(26f)
        }
        findViewById<TextView>(ViewIds.uploadPositionTv).visibility = rightMarginVisibility
        // Margins are start 26dp, top 10dp, end 26dp, and the chosen bottom.
        remarkLp.setMargins(
            dp2pxApp(26f),
            dp2pxApp(10f),
            dp2pxApp(26f),
            remarkLpRightMargin
        )
        findViewById<TextView>(ViewIds.remarkTv).layoutParams = remarkLp

        // The return-waybill label shows only when isReturnWaybill is exactly true, so null hides
        // it.
        findViewById<TextView>(ViewIds.returnOrderTv).visibility = if (model?.isReturnWaybill == true) View.VISIBLE else View.GONE

        val phoneTv = findViewById<TextView>(ViewIds.phoneTv)
        val addressTv = findViewById<TextView>(ViewIds.addressTv)
        val nameTv = findViewById<TextView>(ViewIds.nameTv)
        // The label is cleared first so a reused row with empty etd or eta does not keep the
        // previous task's time.
        findViewById<TextView>(ViewIds.exceptReceiveTimeTv).text = ""
        // DELIVER rows show the end station and etd. Any other showType, including null, shows the
        // start station and eta.
        if (itemModel?.showType == DeliveryCollectionListHandle.ShowType.DELIVER) {
            phoneTv.text = formatPhone(model?.endStation?.contactPhone ?: "")
            addressTv.text = model?.endStation?.completeUserAddress ?: ""
            nameTv.text = model?.endStation?.contactName ?: ""

            // 预计时间
            if (!model?.etd.isNullOrEmpty()) {
                findViewById<TextView>(ViewIds.exceptReceiveTimeTv).text = ResourceUtils.getString(R.string.expect_send_colon) + DateUtils.formatTimestamp(model?.etd?.toString(), "yyyyMMdd HH:mm")
            }
        } else {
            phoneTv.text = formatPhone(model?.startStation?.contactPhone ?: "")
            addressTv.text = model?.startStation?.completeUserAddress ?: ""
            nameTv.text = model?.startStation?.contactName ?: ""

            // 预计时间
            if (!model?.eta.isNullOrEmpty()) {
                setExpectLabel(R.string.expect_collect_colon, model)
            }
        }

        // This runs after the time label is set, so the loaded binder can replace that label with
        // the load time.
        bindByTaskType(model)

        // 运单件数
        findViewById<TextView>(ViewIds.countTv).text =
            "${model?.totalNum ?: ""} ${ResourceUtils.getString(R.string.case_unit)}"

        // 运单号
        findViewById<TextView>(ViewIds.orderNumTv).text =
            model?.sfOrderList?.firstOrNull()?.sfWaybillNo ?: ""

        // addTags must finish before the check below, which counts the tags it added.
        addTags(model)
        // The tag container is hidden when no tag was added, so an empty strip takes no space.
        findViewById<FlexboxLayout>(ViewIds.tagLl).visibility =
            if (findViewById<FlexboxLayout>(ViewIds.tagLl).childCount == 0)
                View.GONE
            else
                View.VISIBLE
    }
}
