/*
 * A layout row for one in-transit exception entry: it inflates its layout, attaches an image
 * picker to a frame inside it, and forwards taps to callbacks held in its ViewModel. Assigning
 * viewModel rebuilds what is shown: the reason text, either order rows with a return-station block
 * or waybill rows, the description, and whether the picture and location sections are visible.
 * Typing in the description field writes back into that same ViewModel object, so the caller
 * holding it sees the edits. uploadStatus asks the picker for this row's pictures and summarises
 * them. The context must be an AppCompatActivity, because init and several members cast it.
 */
package com.evrario.extmse.driver.home.intransitexception

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.model.AbnormalReasonModel
import com.evrario.extmse.driver.model.InTransitExceptionStationModel
import com.evrario.extmse.driver.model.UploadPicModel
import com.evrario.lib.androidx.permission.SFPermission
import app.extensions.afterTextChanged
import app.extensions.marginBottom
import app.extensions.sf
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import com.evrario.lib.nxdesignx.imguploader.Option
import com.evrario.lib.nxdesignx.imguploader.getDrawable3
import com.evrario.lib.nxdesignx.imguploader.PicView
import com.evrario.lib.nxdesignx.imguploader.PicViewStyle
import com.evrario.lib.nxdesignx.imguploader.PrimaryVision
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.lib.nxdesignx.imguploader.StatusBarUtils
import kotlinx.android.synthetic.main.view_in_transit_exception_item.view.*
import app.resources.ResourceUtils

class InTransitExceptionItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * Generated once per instance so each row's picker frame has its own id; the same id is used
     * both when the picker is shown and when uploadStatus queries it.
     */
    private val viewId = View.generateViewId()
    /**
     * Picker settings: at most 10 pictures, with the camera as the primary source, and each upload
     * response parsed as UploadPicModel.
     */
    private val uploaderOption = Option(
        themeColor = getColor2(R.color.color_app_blue),
        picStyle = PicViewStyle.Normal(),
        uploadUrl = "https://uploads.example/driver/uploadimg",
        uploadName = "file",
        responseClass = UploadPicModel::class.java,
        requestParams = null,
        showWhenBind = false,
        visionSwitchEnable = true,
        max = 10,
        statusBarHeightPx = StatusBarUtils.getStatusBarHeight(context),
        primaryVision = PrimaryVision.Camera
    )

    /**
     * Mutable state shared with the caller: reason, waybillList, stationModel and desc are vars,
     * so the caller can change them and assign the model again to redraw. Every callback receives
     * the model itself.
     */
    data class ViewModel(
        var reason: AbnormalReasonModel?,
        var waybillList: ArrayList<InTransitWaybillItemView.WaybillViewModel>,
        val orderList: ArrayList<InTransitOrderItemView.OrderViewModel>,
        var stationModel: InTransitExceptionStationModel?,
        var desc: String,
        val showImage: Boolean,
        val showLocation: Boolean,
        val onReasonClickCallback: (ViewModel) -> Unit,
        val onRelateWaybillClickCallback: (ViewModel) -> Unit,
        val onRelateStationClickCallback: (ViewModel) -> Unit,
        val onReportLocationClickCallback: (ViewModel) -> Unit
    )

    /**
     * Each variant carries the URIs of pictures whose data is already a SealedUri.Url, so finished
     * uploads are available even while others are still uploading or have failed.
     */
    sealed class UploadStatus(val uploadedUrls: List<String>) {
        class Uploading(uploadedUrl: List<String>) : UploadStatus(uploadedUrl)
        class Failed(uploadedUrl: List<String>) : UploadStatus(uploadedUrl)
        class Finished(uploadedUrl: List<String>) : UploadStatus(uploadedUrl)
    }

    init {
        // Inflation must come first, because the synthetic view references below resolve against
        // the inflated children.
        inflate(context, R.layout.view_in_transit_exception_item, this)
        // The frame gets viewId before showPickerInActivity, so the picker is placed into this
        // container by that id.
        picViewContainerFl.id = viewId
        ImagePicker.showPickerInActivity(
            context as AppCompatActivity,
            viewId,
            this::permissionRequestFailed,
            uploaderOption
        )
        exceptionReasonTv.setOnClickListener {
            // Listeners read viewModel when tapped, so taps before any model is assigned do
            // nothing, and later reassignments take effect without re-registering.
            viewModel ?: return@setOnClickListener
            viewModel?.onReasonClickCallback?.invoke(viewModel!!)
        }
        exceptionReasonLl.setOnClickListener {
            viewModel ?: return@setOnClickListener
            viewModel?.onReasonClickCallback?.invoke(viewModel!!)
        }
        relateTv.setOnClickListener {
            viewModel ?: return@setOnClickListener
            viewModel?.onRelateWaybillClickCallback?.invoke(viewModel!!)
        }
        addStationCl.setOnClickListener {
            viewModel ?: return@setOnClickListener
            viewModel?.onRelateStationClickCallback?.invoke(viewModel!!)
        }
        // Each text change copies the field into viewModel.desc. The setter later fills the field
        // from desc, so the two stay aligned.
        exceptionDescEt.sf().afterTextChanged {
            viewModel ?: return@afterTextChanged
            viewModel?.desc = it.toString()
        }
        uploadLocationTv.setOnClickListener {
            viewModel ?: return@setOnClickListener
            viewModel?.onReportLocationClickCallback?.invoke(viewModel!!)
        }
        uploadLocationDescTv.setOnClickListener {
            viewModel ?: return@setOnClickListener
            viewModel?.onReportLocationClickCallback?.invoke(viewModel!!)
        }
    }

    var viewModel: ViewModel? = null
        set(value) {
            // The field is stored before the null check, so assigning null turns the listeners off
            // but leaves the last drawn content on screen.
            field = value
            value ?: return
            // A null reason, or a null or empty name, shows empty text.
            exceptionReasonContentTv.text = if (value.reason?.reasonName.isNullOrEmpty()) "" else value.reason?.reasonName
            // Rows are cleared before either branch refills the container, so reassigning the
            // model does not duplicate rows.
            orderContainerLl.removeAllViews()
            // A back-to-station reason shows order rows and the station block; any other reason,
            // including null, shows waybill rows and hides the station block.
            if (value.reason?.isBackToStation == true) {
                relatedOrderTv.text = ResourceUtils.getString(R.string.in_transit_related_order)
                stationAddressCl.visibility = View.VISIBLE
                orderContainerLl.background = getDrawable3(context, R.drawable.bg_item_waybill_split)
                value.orderList.forEachIndexed { index, vm ->
                    InTransitOrderItemView(context).apply {
                        viewModel = vm
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        // Only the last order row gets the 15f bottom margin. For example, with 3
                        // orders, index 2 gets 15f and indices 0 and 1 get 0f.
                        this.sf().marginBottom(if (index == value.orderList.size - 1) 15f else 0f)
                        this@InTransitExceptionItemView.orderContainerLl.addView(this)
                    }
                }
                // With no station chosen, the empty state and an "add" label are shown; otherwise
                // the station name and address are shown with a "modify" label.
                if (value.stationModel == null) {
                    addStationTv.text = ResourceUtils.getString(R.string.add)
                    backStationEmptyCl.visibility = View.VISIBLE
                    backStationAddressCl.visibility = View.GONE
                    addStationIm.setImageResource(R.drawable.icon_back_station_add)
                } else {
                    stationNameTv.text = value.stationModel?.stationName
                    stationAddressTv.text = value.stationModel?.stationAddress
                    addStationTv.text = ResourceUtils.getString(R.string.modify)
                    backStationEmptyCl.visibility = View.GONE
                    backStationAddressCl.visibility = View.VISIBLE
                    addStationIm.setImageResource(R.drawable.icon_in_traints_modify)
                }
            } else {
                stationAddressCl.visibility = View.GONE
                relatedOrderTv.text = ResourceUtils.getString(R.string.associate_abnormal_waybill)
                orderContainerLl.background = null
                value.waybillList.forEachIndexed { index, vm ->
                    InTransitWaybillItemView(context).apply {
                        viewModel = vm
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        // This is the reverse of the order rows: 10f between rows and none under
                        // the last. With 2 waybills, index 0 gets 10f and index 1 gets 0f.
                        this.sf().marginBottom(if (index == value.waybillList.size - 1) 0f else 10f)
                        // For the Finish reason, waybill rows lose their delete button, and the
                        // relate button below is hidden as well.
                        if (value.reason?.reasonId == AbnormalReason.Finish.value) {
                            this.setDeleteVisible(false)
                        } else {
                            this.setDeleteVisible(true)
                        }
                        this@InTransitExceptionItemView.orderContainerLl.addView(this)
                    }
                }
            }
            // This check applies to both branches, so a Finish reason always hides the relate
            // button.
            if (value.reason?.reasonId == AbnormalReason.Finish.value) {
                relateTv.visibility = View.GONE
            } else {
                relateTv.visibility = View.VISIBLE
            }
            exceptionDescEt.setText(value.desc)
            // This only toggles visibility. uploadStatus does not check showImage, so pictures
            // already picked still count.
            picViewContainerFl.visibility = if (value.showImage) View.VISIBLE else View.GONE
            // Both location views follow the same showLocation flag.
            uploadLocationDescTv.visibility = if (value.showLocation) View.VISIBLE else View.GONE
            uploadLocationTv.visibility = if (!value.showLocation) View.GONE else View.VISIBLE
        }

    /**
     * Returns "" when the view or its text is null.
     */
    var location: String
        get() = uploadLocationTv?.text?.toString() ?: ""
        set(value) {
            uploadLocationTv?.text = value
        }

    val uploadStatus: UploadStatus
        get() {
            // If the picker has no list for this viewId, the status is Finished with no URIs.
            val picList = ImagePicker.getPicViewList(context as AppCompatActivity, this.viewId)
            ?: return UploadStatus.Finished(emptyList())

            // Pictures still waiting or uploading take precedence over failed ones
            if (picList.find { it.status == PicView.PicStatus.WAITING || it.status == PicView.PicStatus.UPLOADING } != null) {
                // For example, pictures in the states UPLOADING, FAIL and done give Uploading,
                // carrying only the one URI already uploaded.
                return UploadStatus.Uploading(picList.filter { it.data is SealedUri.Url }.map { it.data.uri })
            }

            // This is reached only when nothing is waiting or uploading; then any single failure
            // makes the whole status Failed.
            picList.find{ it.status == PicView.PicStatus.FAIL }?.let {
                return UploadStatus.Failed(picList.filter { it.data is SealedUri.Url }.map { it.data.uri })
            }

            // Every picture is done, so the status holds the URIs of all pictures whose data is a
            // Url; pictures with other data kinds are left out.
            return UploadStatus.Finished(picList.filter { it.data is SealedUri.Url }.map { it.data.uri })
        }

    /**
     * Passed to the picker as its permission-failure handler. It shows a dialog with a cancel
     * button and a button that dismisses the dialog and then opens this app's system settings.
     */
    fun permissionRequestFailed(deniedList: List<String>) {
        NXDialog.createListBuilder(context as AppCompatActivity).run {
            setTitle(ResourceUtils.getString(R.string.please_turn_photo_permission))
            addButton(
                DialogButton(
                    ResourceUtils.getString(R.string.cancel),
                    DialogButtonType.Normal
                ) {
                    it.dismissAllowingStateLoss()
                }
            )
            addButton(
                DialogButton(
                    ResourceUtils.getString(R.string.go_turn_on),
                    DialogButtonType.Normal
                ) {
                    it.dismissAllowingStateLoss()
                    // The cast holds whenever the earlier AppCompatActivity casts hold, since
                    // AppCompatActivity extends FragmentActivity.
                    SFPermission.openAppSettings(this@InTransitExceptionItemView.context as FragmentActivity)
                }
            )
            build()
        }.show()
    }
}
