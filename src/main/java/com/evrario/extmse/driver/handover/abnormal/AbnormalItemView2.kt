/*
 * A ConstraintLayout row for one abnormal record: a reason picked from ExceptionReasonDialog, a
 * free-text description with a length counter, related order and box codes, and pictures handled
 * by NXImageUploader in a frame with a generated id. fillItem pushes an AbnormalItemModel into the
 * views, and buildAbnormalItemModel reads the same views back into a new model. View tags carry
 * the state between them: the reason TextView holds an AbnormalReasonModel, and each order-number
 * row holds its VerifyBoxOrderCodeItemModel. activity must be set before a reason is chosen,
 * before a model is built and before fillItem's delayed picker runs, because each of these
 * dereferences it.
 */
package com.evrario.extmse.driver.handover.abnormal

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.model.AbnormalItemModel
import com.evrario.extmse.driver.model.AbnormalReasonModel
import com.evrario.extmse.driver.model.UploadPicModel
import com.evrario.extmse.driver.model.VerifyBoxOrderCodeItemModel
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.lib.nxdesignx.imguploader.NXImageUploader
import com.evrario.lib.nxdesignx.imguploader.Option
import com.evrario.lib.nxdesignx.imguploader.PicViewStyle
import com.evrario.lib.nxdesignx.imguploader.PrimaryVision
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils

/**
 * 编辑异常 item
 */
class AbnormalItemView2(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Generated once per instance and given to the inflated picture frame in init, so several
     * items on one screen each get their own uploader.
     */
    private val picFrameId = View.generateViewId()
    /**
     * Receives this view's own generated id, so the host can tell which item to remove.
     */
    var onDelete: ((id: Int) -> Unit)? = null

    /**
     * Must be non-null: the setter starts the picker at once through activity!!, with no pictures.
     */
    var activity: AppCompatActivity? = null
        set(value) {
            field = value
            setupPicUploader()
        }

    var deleteEnable = false
        set(value) {
            field = value
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            findViewById<TextView>(ViewIds.deleteAbnormalTv)?.visibility =
                if (value) View.VISIBLE else View.INVISIBLE
        }

    /**
     * The reasonId of the selected entry becomes exception_type in buildAbnormalItemModel.
     */
    private val reasons = arrayListOf(
        AbnormalReasonModel("1", ResourceUtils.getString(R.string.overstock)),
        AbnormalReasonModel("2", ResourceUtils.getString(R.string.lack)),
        AbnormalReasonModel("3", ResourceUtils.getString(R.string.damaged)),
        AbnormalReasonModel("4", ResourceUtils.getString(R.string.declined)),
        AbnormalReasonModel("9", ResourceUtils.getString(R.string.mistake))
    )

    /**
     * Allows up to 10 pictures, opens with the camera, and lets the user switch to the other
     * source.
     */
    private val picUploader = Option(
        themeColor = getColor2(R.color.color_app_blue),
        picStyle = PicViewStyle.Normal(),
        uploadUrl = "https://upload.example/driver/uploadimg",
        uploadName = "file",
        responseClass = UploadPicModel::class.java,
        max = 10,
        requestParams = null,
        showWhenBind = false,
        visionSwitchEnable = true,
        primaryVision = PrimaryVision.Camera,
    )

    private fun setupPicUploader() {
        NXImageUploader.startImagePicker(activity!!, picFrameId, this::permissionRequestFailed, picUploader)
    }

    /**
     * The denied permissions are passed on only when the host is a HomeActivity, otherwise they
     * are dropped.
     */
    fun permissionRequestFailed(deniedList: List<String>) {
        (activity as? HomeActivity)?.showPhotoPermissionDenied(deniedList)
    }

    init {
        // Must run before any findViewById, because every lookup below depends on the inflated
        // layout.
        inflate(context, R.layout.fragment_edit_abnormal_item, this)

        // A fresh id per instance is what onDelete and onRelateClick report back to the host.
        id = View.generateViewId()

        // After this renumbering, the frame can no longer be found by ViewIds.abnormalPicFl, so
        // all later code uses picFrameId.
        findViewById<FrameLayout>(ViewIds.abnormalPicFl).id = picFrameId

        bindListeners()
    }

    private fun bindListeners() {
        // The dialog callback stores the chosen model in the TextView's tag, and
        // buildAbnormalItemModel reads the reason from there.
        findViewById<ConstraintLayout>(ViewIds.chooseAbnormalReasonEntryCl).setOnClickListener { view ->
            val popup = ExceptionReasonDialog(activity!!, reasons) { dialog, _, item: AbnormalReasonModel ->
                findViewById<TextView>(ViewIds.chooseAbnormalReasonValueTv).text = item.reasonName
                findViewById<TextView>(ViewIds.chooseAbnormalReasonValueTv).tag = item
                dialog.dismiss()
            }

            popup.show()
            UatuViewTrackingManager.trackViewOnClick(view)
        }

        // Applies the current value of deleteEnable, because the property's initializer does not
        // run its setter.
        findViewById<TextView>(ViewIds.deleteAbnormalTv)?.visibility = if (deleteEnable) View.VISIBLE else View.INVISIBLE
        findViewById<TextView>(ViewIds.deleteAbnormalTv).setOnClickListener { view ->
            onDelete?.invoke(id)
            UatuViewTrackingManager.trackViewOnClick(view)
        }

        findViewById<TextView>(ViewIds.abnormalReasonRelationBoxEntryTv).setOnClickListener { view ->
            val boxCodeList = arrayListOf<VerifyBoxOrderCodeItemModel>()
            // Only order-number rows carry a VerifyBoxOrderCodeItemModel tag, so sub-order, box
            // and divider rows are skipped. For example, two orders with three boxes each make 12
            // children but give a list of 2.
            for (index in 0 until (findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin)?.childCount
                ?: 0)) {
                (findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin)?.getChildAt(index)?.tag
                        as? VerifyBoxOrderCodeItemModel)?.let { boxCodeList.add(it) }
            }

            onRelateClick?.invoke(boxCodeList, id)
            UatuViewTrackingManager.trackViewOnClick(view)
        }

        findViewById<EditText>(ViewIds.abnormalEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against 80, for example "12/80". This listener only
                // displays the count and does not cut the text.
                findViewById<TextView>(ViewIds.abnormalEditTextLengthLimitTv).text =
                    "${findViewById<EditText>(ViewIds.abnormalEditText).text.length}/80"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * It is initialized after the init block, which causes no problem because it is only read when
     * a click happens.
     */
    var onRelateClick: ((codeList: ArrayList<VerifyBoxOrderCodeItemModel>, exceptionItemId: Int) -> Unit)? = null

    fun buildAbnormalItemModel(): AbnormalItemModel {
        val codeList = arrayListOf<VerifyBoxOrderCodeItemModel>()
        for (index in 0 until (findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin)?.childCount ?: 0)) {
            (findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin)?.getChildAt(index)?.tag
                    as? VerifyBoxOrderCodeItemModel)?.let { codeList.add(it) }
        }

        // exception_type stays null until a reason is chosen or filled in.
        return AbnormalItemModel(
            order_list = codeList,
            exception_desc = findViewById<EditText>(ViewIds.abnormalEditText)?.text.toString(),
            exception_type = (findViewById<TextView>(ViewIds.chooseAbnormalReasonValueTv)?.tag as? AbnormalReasonModel)?.reasonId,
            exception_img_list = NXImageUploader.getPicViews(activity as AppCompatActivity, picFrameId)
                ?.mapNotNullTo(arrayListOf<String>()) {
                    val sr = it.data
                    if (sr is SealedUri.Url) {
                        sr.uri
                    } else {
                        null
                    }
                } ?: arrayListOf(),
        )
    }

    private fun setAbnormalItemModel(model: AbnormalItemModel?) {
        bindAbnormalItem(model)
    }

    /**
     * Public entry point; it goes through setAbnormalItemModel to bindAbnormalItem.
     */
    fun fillItem(model: AbnormalItemModel?) {
        setAbnormalItemModel(model)
    }

    fun showRelatedOrders(codeList: ArrayList<VerifyBoxOrderCodeItemModel>) {
        // Clearing first means that calling this again replaces the rows instead of adding a
        // second copy.
        findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin).removeAllViews()

        // Each code adds, in order, a tagged order row, a sub-order row, one grey row per box and
        // a divider.
        codeList.forEach { code ->
            findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin)
                .addView(createOrderTextView().apply {
                    text = ResourceUtils.getString(R.string.order_number) + "：\u0003" + code.showOrderCode
                    tag = code
                })

            findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin).addView(createOrderTextView().apply {
                text = ResourceUtils.getString(R.string.sub_order_number) + ": " + "\u0003" + code.subOrderId
            })

            code.boxList?.forEach {
                findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin).addView(createValueView().apply {
                    text =
                        ResourceUtils.getString(R.string.box_code) + "：\u0003\u0003\u0003\u0003" + it.showBoxCode
                })
            }

            findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin).addView(createDividerView())
        }

        // An empty codeList leaves no children, so the container collapses.
        findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin).visibility =
            if (findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin).childCount == 0
            ) View.GONE else View.VISIBLE
    }

    /**
     * Same as createValueView except for the darker text colour used for order and sub-order
     * lines.
     */
    private fun createOrderTextView(): TextView {
        return TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            setPadding(0, dp2pxApp(4f), 0, dp2pxApp(4f))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setTextColor(getColor2(R.color.color_333333))
            ellipsize = TextUtils.TruncateAt.MIDDLE
        }
    }

    /**
     * Lighter text marks the box-code lines under each order.
     */
    private fun createValueView(): TextView {
        return TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            setPadding(0, dp2pxApp(4f), 0, dp2pxApp(4f))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setTextColor(getColor2(R.color.color_999999))
            ellipsize = TextUtils.TruncateAt.MIDDLE
        }
    }

    /**
     * A 1dp-high dashed line with a 2dp top margin that separates the orders.
     */
    private fun createDividerView(): View {
        val dividerView = View(context)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            dp2pxApp(1f)
        )
        layoutParams.setMargins(0, dp2pxApp(2f), 0, 0)
        dividerView.layoutParams = layoutParams
        dividerView.setBackgroundResource(R.drawable.dashline_horizontal2)
        return dividerView
    }

    private fun bindAbnormalItem(model: AbnormalItemModel?) {
        // A null model gives an empty list, so the container is hidden, the reason text is blanked
        // and its tag is set to null.
        val orderCodeList = model?.order_list ?: arrayListOf()

        showRelatedOrders(orderCodeList)

        findViewById<TextView>(ViewIds.chooseAbnormalReasonValueTv)
            ?.text = model?.abnormalTypeText ?: ""
        // Rebuilding the tag from the model lets buildAbnormalItemModel return the same
        // exception_type without the dialog being opened again.
        findViewById<TextView>(ViewIds.chooseAbnormalReasonValueTv)?.tag = if (model != null) {
            AbnormalReasonModel(model.exception_type, model.abnormalTypeText)
        } else {
            null
        }
        findViewById<EditText>(ViewIds.abnormalEditText).setText(model?.exception_desc)
        // After 500 ms the picker is started again with the saved URLs wrapped as SealedUri.Url. A
        // list that is not an ArrayList<String> gives no pictures. activity must be set by the
        // time this runs.
        findViewById<FrameLayout>(picFrameId)?.postDelayed({
            val srList = (model?.exception_img_list as? ArrayList<String>)?.mapTo(arrayListOf<SealedUri>()) {
                SealedUri.Url(it)
            } ?: arrayListOf()
            NXImageUploader.startImagePicker(activity!!, picFrameId, this::permissionRequestFailed, picUploader, srList)
        }, 500)
    }

}
