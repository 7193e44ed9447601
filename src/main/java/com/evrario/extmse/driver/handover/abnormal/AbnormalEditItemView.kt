/*
 * A form row for one abnormal-handling entry: it inflates a layout, lets the user pick a reason
 * from a dialog, type a description with a live counter, attach pictures through NXImageUploader
 * and view the related orders and boxes. Data goes in through setAbnormalItem, which renders the
 * order list, reason, description and, after a delay, saved image URLs; collectAbnormalItem reads
 * the same widgets back into an AbnormalItemModel. The chosen reason and each order model live in
 * view tags, which both directions depend on. The host must assign activity before picture or
 * reason interaction, and callbacks report this row's generated id.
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
import com.evrario.lib.nxdesignx.imguploader.PicViewStyle
import com.evrario.lib.nxdesignx.imguploader.PrimaryVision
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.lib.nxdesignx.imguploader.UploaderOption
import app.resources.ResourceUtils

class AbnormalEditItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Generated once per instance; init moves the inflated picture FrameLayout onto this id so
     * several rows can coexist, and every NXImageUploader call keys its pictures by it.
     */
    private val picViewId = View.generateViewId()
    var activity: AppCompatActivity? = null
        set(value) {
            field = value
            initUploadImageView()
        }
    var deleteEnable: Boolean = false
        set(value) {
            field = value
            findViewById<TextView>(ViewIds.deleteAbnormalTv)?.setVisibility(
                if (value) View.VISIBLE else View.INVISIBLE
            )
        }
    /**
     * Receives this view's generated id, not a list position, so the host must map ids back to
     * rows.
     */
    var onDelete: ((Int) -> Unit)? = null

    /**
     * Both relation callbacks get the order models currently rendered in the container plus this
     * view's id.
     */
    var onRelateClick: ((ArrayList<VerifyBoxOrderCodeItemModel>, Int) -> Unit)? = null
    var onRelateAllClick: ((ArrayList<VerifyBoxOrderCodeItemModel>, Int) -> Unit)? = null

    /**
     * Labels are resolved once at construction; the chosen model's reasonId becomes exception_type
     * in collectAbnormalItem.
     */
    private val abnormalReasons = arrayListOf(
        AbnormalReasonModel("1", ResourceUtils.getString(R.string.overstock)),
        AbnormalReasonModel("2", ResourceUtils.getString(R.string.lack)),
        AbnormalReasonModel("3", ResourceUtils.getString(R.string.damaged)),
        AbnormalReasonModel("4", ResourceUtils.getString(R.string.declined)),
        AbnormalReasonModel("9", ResourceUtils.getString(R.string.mistake))
    )

    /**
     * One option object is shared by both startImagePicker calls, so the initial and restored
     * pickers behave alike.
     */
    private val uploadConfig = UploaderOption(
        getColor2(R.color.color_app_blue),
        PicViewStyle.Normal(),
        "https://upload.example/driver/uploadimg",
        "file",
        UploadPicModel::class.java,
        10,
        null,
        false,
        true,
        primaryVision = PrimaryVision.Camera
    )

    init {
        // Passing this as root attaches the layout's children directly to this ConstraintLayout.
        View.inflate(context, R.layout.fragment_edit_abnormal_item, this)

        // A unique id per row; it is the key handed to onDelete and the relation callbacks.
        id = View.generateViewId()
        // Must run before initView and any uploader call; from here on the container is found only
        // by picViewId, not by ViewIds.abnormalPicFl.
        findViewById<FrameLayout>(ViewIds.abnormalPicFl).id = picViewId

        initView()
    }

    /**
     * Grey line style, used for the box-code lines in renderRelationList.
     */
    private fun createOrderTextView(): TextView {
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
     * A 1dp dashed line with a 2dp top margin, appended after each order's block of lines.
     */
    private fun createDividerView(): View {
        return View(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp2pxApp(1f)
            ).apply {
                setMargins(0, dp2pxApp(2f), 0, 0)
            }
            setBackgroundResource(R.drawable.dashline_horizontal2)
        }
    }

    /**
     * Darker line style, used for the order-number and sub-order lines in renderRelationList.
     */
    private fun createBoxTextView(): TextView {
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

    private fun initUploadImageView() {
        // Denied permissions from the picker are routed to permissionRequestFailed.
        NXImageUploader.startImagePicker(activity!!, picViewId, { permissions ->
            permissionRequestFailed(permissions)
        }, uploadConfig)
    }

    private fun initView() {
        findViewById<View>(ViewIds.chooseAbnormalReasonEntryCl).setOnClickListener {
            // The dialog callback stores the name as text and the model as tag;
            // collectAbnormalItem reads only the tag.
            val dialog = ExceptionReasonDialog(activity!!, abnormalReasons) { reasonDialog, _, item ->
                findViewById<TextView>(ViewIds.chooseAbnormalReasonValueTv).text = item.reasonName
                findViewById<TextView>(ViewIds.chooseAbnormalReasonValueTv).tag = item
                reasonDialog.dismiss()
            }
            dialog.show()
        }

        // The setter has not run at this point, so deleteEnable is still false and the label
        // starts INVISIBLE.
        findViewById<TextView>(ViewIds.deleteAbnormalTv)?.let { textView ->
            textView.visibility = if (deleteEnable) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }

        findViewById<TextView>(ViewIds.deleteAbnormalTv).setOnClickListener {
            onDelete?.invoke(id)
        }

        findViewById<TextView>(ViewIds.abnormalReasonRelationBoxEntryTv)
            .setOnClickListener {
                val codeList: ArrayList<VerifyBoxOrderCodeItemModel> = arrayListOf()

                val childCount =
                    findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin)?.childCount
                        ?: 0

                // Only views tagged with a VerifyBoxOrderCodeItemModel count, which in
                // renderRelationList is just the order-number line. Example: two orders with three
                // boxes each give 2×(1+1+3+1)=12 children but only 2 collected models.
                for (i in 0 until childCount) {
                    val childView =
                        findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin)?.getChildAt(
                            i
                        )
                    (childView?.tag as? VerifyBoxOrderCodeItemModel)?.also { codeModel ->
                        codeList.add(codeModel)
                    }
                }

                onRelateClick?.invoke(codeList, id)
            }

        // Same collection as the box entry, reported through onRelateAllClick instead.
        findViewById<TextView>(R.id.abnormalReasonRelationAllEntryTv)
            .setOnClickListener {
                val codeList: ArrayList<VerifyBoxOrderCodeItemModel> = arrayListOf()

                val childCount =
                    findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin)?.childCount
                        ?: 0

                for (i in 0 until childCount) {
                    val childView =
                        findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin)?.getChildAt(
                            i
                        )
                    (childView?.tag as? VerifyBoxOrderCodeItemModel)?.also { codeModel ->
                        codeList.add(codeModel)
                    }
                }

                onRelateAllClick?.invoke(codeList, id)
            }

        findViewById<EditText>(ViewIds.abnormalEditText).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Shows the current length over 80, e.g. 12 characters gives "12/80"; it only displays
            // the count and stops no input.
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(ViewIds.abnormalEditTextLengthLimitTv).text =
                    "${findViewById<EditText>(ViewIds.abnormalEditText).text.length}/80"
            }
        })
    }

    /**
     * Private wrapper; the public entry point is setAbnormalItem.
     */
    private fun setAbnormalItemModel(model: AbnormalItemModel?) {
        updateView(model)
    }

    private fun updateView(model: AbnormalItemModel?) {
        val relationOrders = model?.order_list
        // A null model or null order_list renders an empty list, which hides the container.
        renderRelationList(relationOrders ?: arrayListOf())
        if (model == null) {
            findViewById<TextView>(ViewIds.chooseAbnormalReasonValueTv)?.text = ""
            findViewById<TextView>(ViewIds.chooseAbnormalReasonValueTv)?.tag = null
        } else {
            findViewById<TextView>(ViewIds.chooseAbnormalReasonValueTv)?.text =
                model.abnormalTypeText
            // Rebuilds the reason tag from the model so a later collectAbnormalItem returns the
            // same exception_type.
            findViewById<TextView>(ViewIds.chooseAbnormalReasonValueTv)?.tag = AbnormalReasonModel(
                model.exception_type,
                model.abnormalTypeText
            )
        }
        // A null description clears the field; setText also fires afterTextChanged, so the counter
        // updates.
        findViewById<EditText>(ViewIds.abnormalEditText).setText(model?.exception_desc)

        // The picture container now carries picViewId; restore its pictures after a short delay.
        findViewById<FrameLayout>(picViewId)?.postDelayed({
            // Each saved URL is wrapped as SealedUri.Url and the picker is registered again with
            // them preloaded; a null model gives an empty list.
            val sealedUris: ArrayList<SealedUri> = arrayListOf()
            (model?.exception_img_list as? ArrayList<String> ?: arrayListOf()).forEach { url ->
                sealedUris.add(SealedUri.Url(url))
            }
            NXImageUploader.startImagePicker(
                activity!!,
                picViewId,
                { permissions ->
                    permissionRequestFailed(permissions)
                },
                uploadConfig, sealedUriList = sealedUris
            )
        }, 500)
    }

    /**
     * Reads every widget back into a new model: tagged order rows, description, reason tag and
     * picture URLs.
     */
    fun collectAbnormalItem(): AbnormalItemModel {
        val codeList: ArrayList<VerifyBoxOrderCodeItemModel> = arrayListOf()

        val childCount =
            findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin)?.childCount ?: 0

        for (i in 0 until childCount) {
            val childView =
                findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin)?.getChildAt(i)
            (childView?.tag as? VerifyBoxOrderCodeItemModel)?.also { codeModel ->
                codeList.add(codeModel)
            }
        }

        val abnormalDesc = findViewById<EditText>(ViewIds.abnormalEditText)?.text.toString()
        val abnormalReason: AbnormalReasonModel? =
            findViewById<TextView>(ViewIds.chooseAbnormalReasonValueTv)?.tag as? AbnormalReasonModel
        val abnormalType = abnormalReason?.reasonId
        // Only pictures whose data is a SealedUri.Url are added to imgList; any other picture data
        // is left out.
        val picViews = NXImageUploader.getPicViews(activity as AppCompatActivity, picViewId)
        val imgList = arrayListOf<String>()
        picViews?.forEach {
            (it.data as? SealedUri.Url)?.also { url ->
                imgList.add(url.uri)
            }
        }

        val target = AbnormalItemModel(
            codeList,
            exception_type = abnormalType,
            exception_desc = if (abnormalDesc.isEmpty()) findViewById<TextView>(ViewIds.chooseAbnormalReasonValueTv)?.tag?.let {
                (it as? AbnormalReasonModel)?.reasonName
            } else {
                abnormalDesc
            },
            exception_img_list = imgList
        )

        return target
    }

    /**
     * The delayed block in updateView dereferences activity, so activity must be set before that
     * delay elapses.
     */
    fun setAbnormalItem(model: AbnormalItemModel?) {
        setAbnormalItemModel(model)
    }

    /**
     * Only a HomeActivity shows the denial message; under any other activity the denied list is
     * ignored.
     */
    fun permissionRequestFailed(deniedList: List<String>) {
        (activity as? HomeActivity)?.showPhotoPermissionDenied(deniedList)
    }

    /**
     * Rebuilds the container from scratch each call: per order an order-number line, a sub-order
     * line, one line per box and a divider.
     */
    fun renderRelationList(codeList: ArrayList<VerifyBoxOrderCodeItemModel>) {

        findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin).removeAllViews()

        for (codeModel in codeList) {
            findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin).addView(
                createBoxTextView().apply {
                    text = ResourceUtils.getString(R.string.order_number) + "：\u0003" + codeModel.showOrderCode
                    // This tag is the only one set per order, and every collection loop in this
                    // view relies on it.
                    tag = codeModel
                }
            )
            findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin).addView(
                createBoxTextView().apply {
                    text = ResourceUtils.getString(R.string.sub_order_number) + ": \u0003" + codeModel.subOrderId
                }
            )
            // A null boxList adds no box lines but still adds the divider.
            codeModel.boxList?.forEach { box ->
                findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin).addView(
                    createOrderTextView().apply {
                        text = "${ResourceUtils.getString(R.string.box_code)}：\u0003\u0003\u0003\u0003" + box.showBoxCode
                    }
                )
            }
            findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin).addView(
                createDividerView()
            )
        }
        findViewById<LinearLayout>(ViewIds.abnormalRelationListContainerLin).let {
            // GONE when nothing was added, so an empty list takes no space.
            it.visibility = if (it.childCount == 0) View.GONE else View.VISIBLE
        }
    }

}
