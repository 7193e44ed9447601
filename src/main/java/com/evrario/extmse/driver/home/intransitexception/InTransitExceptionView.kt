/*
 * Builds an in-transit exception report form on top of a ConstraintLayout: it inflates a fixed
 * layout, mounts an image picker and uploader into one container, and wires taps to callbacks held
 * in a ViewModel. Assigning viewModel redraws the form. It fills in the reason text, then shows
 * either order items with a back-to-station section or waybill items, then sets the description
 * and whether the picture and location parts are visible. Taps go back to the caller through the
 * model's callbacks, and typing writes the description into desc. uploadStatus asks the picker for
 * its pictures, and the location lives only in its TextView. The context must be an
 * AppCompatActivity, since init and several members cast it.
 */
package com.evrario.extmse.driver.home.intransitexception

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import app.extensions.afterTextChanged
import app.extensions.marginBottom
import app.extensions.sf
import app.resources.ResourceUtils.getString
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.model.AbnormalReasonModel
import com.evrario.extmse.driver.model.InTransitExceptionStationModel
import com.evrario.extmse.driver.model.UploadPicModel
import com.evrario.lib.androidx.permission.SFPermission
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import com.evrario.lib.nxdesignx.imguploader.Option
import com.evrario.lib.nxdesignx.imguploader.PicView
import com.evrario.lib.nxdesignx.imguploader.StatusBarUtils
import com.evrario.lib.nxdesignx.imguploader.PicViewStyle
import com.evrario.lib.nxdesignx.imguploader.PrimaryVision
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.lib.nxdesignx.imguploader.getDrawable3

class InTransitExceptionView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Generated once per instance and given to the picture container in init, so two forms in the
     * same activity never share a picker id.
     */
    private val viewId = View.generateViewId()

    /**
     * The view writes desc back as the user types, and the setter reads reason and stationModel,
     * so whoever holds this model sees the current description and must reassign viewModel after
     * changing other fields. Every callback receives the model itself.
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
    ) {
        // An alias that reads and writes the same reason field.
        var reasonModel: AbnormalReasonModel? get() = reason; set(value) { reason = value }
    }

    /**
     * Every case carries the URIs of pictures whose data is already a SealedUri.Url, so Uploading
     * and Failed still report the pictures that have finished.
     */
    sealed class UploadStatus(val uploadedUrls: List<String>) {
        class Uploading(uploadedUrl: List<String>) : UploadStatus(uploadedUrl)
        class Failed(uploadedUrl: List<String>) : UploadStatus(uploadedUrl)
        class Completed(uploadedUrl: List<String>) : UploadStatus(uploadedUrl)
    }

    /**
     * Picker settings: at most 10 pictures, each sent as the form field "file" and parsed into
     * UploadPicModel, with the camera as the primary source.
     */
    private val uploader = Option(
            themeColor = getColor2(R.color.color_app_blue),
            picStyle = PicViewStyle.Normal(),
            uploadUrl = "https://upload.example/driver/uploadimg",
            uploadName = "file",
            responseClass = UploadPicModel::class.java,
            max = 10,
            requestParams = null,
            showWhenBind = false,
            visionSwitchEnable = true,
            statusBarHeightPx = StatusBarUtils.getStatusBarHeight(context),
            primaryVision = PrimaryVision.Camera
    )

    var viewModel: ViewModel? = null
        set(value) {
            // The value is stored first, and a null value stops here, leaving the views as they
            // were.
            field = value
            value ?: return
            // Shows an empty string when the reason or its name is null or empty.
            findViewById<TextView>(ViewIds.exceptionReasonContentTv).text =
                    if (value.reason?.reasonName.isNullOrEmpty()) "" else value.reason?.reasonName
            // The container is cleared on every assignment, so reassigning never stacks duplicate
            // items.
            findViewById<LinearLayout>(ViewIds.orderContainerLl).removeAllViews()
            // Only an explicit true takes the order branch; false or a null reason falls through
            // to the waybill branch.
            if (value.reason?.isBackToStation == true) {
                findViewById<TextView>(ViewIds.relatedOrderTv).text = getString(R.string.in_transit_related_order)
                findViewById<ConstraintLayout>(ViewIds.stationAddressCl).visibility = View.VISIBLE
                findViewById<LinearLayout>(ViewIds.orderContainerLl).background = getDrawable3(context, R.drawable.bg_item_waybill_split)
                value.orderList.forEachIndexed { index, orderModel ->
                    val orderItem = InTransitOrderItemView(context).apply {
                        viewModel = orderModel
                        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        // Only the last order gets a bottom margin; with 3 orders, indexes 0 and 1
                        // get 0 and index 2 gets 15.
                        sf().marginBottom(if (index == value.orderList.size - 1) 15F else 0F)
                    }
                    findViewById<LinearLayout>(ViewIds.orderContainerLl).addView(orderItem)
                }
                // With no station chosen, the empty state and the add label are shown; otherwise
                // the name and address appear with the modify label and icon.
                if (value.stationModel == null) {
                    findViewById<TextView>(ViewIds.addStationTv).text = getString(R.string.add)
                    findViewById<ConstraintLayout>(ViewIds.backStationEmptyCl).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(ViewIds.backStationAddressCl).visibility = View.GONE
                    findViewById<ImageView>(ViewIds.addStationIm).setImageResource(R.drawable.icon_back_station_add)
                } else {
                    findViewById<TextView>(ViewIds.stationNameTv).text = value.stationModel?.stationName
                    findViewById<TextView>(ViewIds.stationAddressTv).text = value.stationModel?.stationAddress
                    findViewById<TextView>(ViewIds.addStationTv).text = getString(R.string.modify)
                    findViewById<ConstraintLayout>(ViewIds.backStationEmptyCl).visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.backStationAddressCl).visibility = View.VISIBLE
                    findViewById<ImageView>(ViewIds.addStationIm).setImageResource(R.drawable.icon_in_traints_modify)
                }
            } else {
                findViewById<TextView>(ViewIds.relatedOrderTv).text = getString(R.string.associate_abnormal_waybill)
                findViewById<ConstraintLayout>(ViewIds.stationAddressCl).visibility = View.GONE
                // Clears a background that an earlier back-to-station assignment may have set.
                findViewById<LinearLayout>(ViewIds.orderContainerLl).background = null
                value.waybillList.forEachIndexed { index, waybillModel ->
                    val waybillItem = InTransitWaybillItemView(context).apply {
                        viewModel = waybillModel
                        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        // Every item except the last gets a gap below it; with 3 waybills the
                        // margins are 10, 10 and 0.
                        sf().marginBottom(if (index == value.waybillList.size - 1) 0F else 10F)
                        // For the Finish reason, every waybill's delete control is hidden, and the
                        // check below hides relateTv as well.
                        if (value.reason?.reasonId == AbnormalReason.Finish.value) {
                            this.setDeleteVisible(false)
                        } else {
                            this.setDeleteVisible(true)
                        }
                    }
                    findViewById<LinearLayout>(ViewIds.orderContainerLl).addView(waybillItem)
                }
            }
            if (value.reason?.reasonId == AbnormalReason.Finish.value) {
                findViewById<TextView>(ViewIds.relateTv).visibility = View.GONE
            } else {
                findViewById<TextView>(ViewIds.relateTv).visibility = View.VISIBLE
            }
            findViewById<EditText>(ViewIds.exceptionDescEt).setText(value.desc)
            // The picture container was given viewId in init
            findViewById<FrameLayout>(viewId).visibility =
                    if (value.showImage) View.VISIBLE else View.GONE
            findViewById<TextView>(ViewIds.uploadLocationDescTv).visibility =
                    if (value.showLocation) View.VISIBLE else View.GONE
            findViewById<TextView>(ViewIds.uploadLocationTv).visibility =
                    if (value.showLocation) View.VISIBLE else View.GONE
        }

    /**
     * Reads the location straight from the TextView and falls back to "" when the view or its text
     * is null; the ViewModel never holds it.
     */
    fun getLocation(): String {
        return findViewById<TextView>(ViewIds.uploadLocationTv)?.text?.toString() ?: ""
    }

    fun setLocation(value: String) {
        findViewById<TextView>(ViewIds.uploadLocationTv)?.text = value
    }

    val uploadStatus: UploadStatus get() {
        // The picker is looked up by this instance's viewId. A null list means no pictures, which
        // gives Completed with no URIs.
        ImagePicker.getPicViewList(context as AppCompatActivity, viewId)?.apply {
            // A picture that is waiting or uploading wins over a failed one. For example, one
            // uploaded picture plus one uploading picture gives Uploading with one URL.
            find {
                it.status == PicView.PicStatus.WAITING || it.status == PicView.PicStatus.UPLOADING
            }?.let {
                return UploadStatus.Uploading(filter { it.data is SealedUri.Url }.map { it.data.uri })
            }
            // Failed is reached only when nothing is still pending, and it still lists the URLs
            // that did upload.
            find {
                it.status == PicView.PicStatus.FAIL
            }?.let {
                return UploadStatus.Failed(filter { it.data is SealedUri.Url }.map { it.data.uri })
            }
            return UploadStatus.Completed(filter { it.data is SealedUri.Url }.map { it.data.uri })
        }
        return UploadStatus.Completed(emptyList())
    }

    init {
        // Inflates into this view as root, so every findViewById below searches this form's own
        // children.
        View.inflate(context, R.layout.view_in_transit_exception_item, this)
        // A unique id lets the image picker attach its view to this container
        findViewById<FrameLayout>(ViewIds.picViewContainerFl).id = viewId
        // Mounted once, right after the id swap and before any viewModel exists. Denied
        // permissions go to permissionRequestFailed.
        ImagePicker.showPickerInActivity(context as AppCompatActivity, viewId, ::permissionRequestFailed, uploader)
        // The reason label and its row fire the same callback. Every tap listener here does
        // nothing until viewModel is set.
        findViewById<TextView>(ViewIds.exceptionReasonTv).setOnClickListener {
            viewModel?.let { model -> model.onReasonClickCallback.invoke(model) }
        }
        findViewById<LinearLayout>(ViewIds.exceptionReasonLl).setOnClickListener {
            viewModel?.let { model -> model.onReasonClickCallback.invoke(model) }
        }
        findViewById<TextView>(ViewIds.relateTv).setOnClickListener {
            viewModel?.let { model -> model.onRelateWaybillClickCallback.invoke(model) }
        }
        findViewById<ConstraintLayout>(ViewIds.addStationCl).setOnClickListener {
            viewModel?.let { model -> model.onRelateStationClickCallback.invoke(model) }
        }
        // Keeps desc in step with the edit box, so callers read the typed text from the model
        // rather than from the view.
        findViewById<EditText>(ViewIds.exceptionDescEt).sf().afterTextChanged {
            viewModel?.desc = it.toString()
        }
        findViewById<TextView>(ViewIds.uploadLocationTv).setOnClickListener {
            viewModel?.let { model -> model.onReportLocationClickCallback.invoke(model) }
        }
        findViewById<TextView>(ViewIds.uploadLocationDescTv).setOnClickListener {
            viewModel?.let { model -> model.onReportLocationClickCallback.invoke(model) }
        }
    }

    /**
     * Shows a dialog asking for the photo permission, with a cancel button and a button that opens
     * the app settings.
     */
    fun permissionRequestFailed(deniedList: List<String>) {
        DialogHelper.createPicker(context as AppCompatActivity).apply {
            setMessage(getString(R.string.please_turn_photo_permission))
            enableCenterContent()
            addButton(
                    ButtonMessageWrapper(name = getString(R.string.cancel), btnStatus = ButtonStatus.Black) {
                        it.dismissAllowingStateLoss()
                    }
            )
            addButton(
                    ButtonMessageWrapper(name = getString(R.string.go_turn_on), btnStatus = ButtonStatus.Black) {
                        // The dialog is dismissed before the settings screen opens;
                        // dismissAllowingStateLoss avoids a crash if the activity state has
                        // already been saved.
                        it.dismissAllowingStateLoss()
                        SFPermission.openAppSettings(context as FragmentActivity)
                    }
            )
        }.build().showDialog()
    }
}
