/*
 * Shows a centered dialog with a waybill's handover QR code, its id and its start and end
 * stations. show dims the host activity to alpha 0.5 and logs an exposure stat, tagged "1" when
 * type is 1 and "2" otherwise. Any dismissal restores alpha 1.0. The save button asks for storage
 * permission first. Only when it is granted does saveCode draw a HandoverSaveView into a bitmap
 * and insert it into the device image store, reporting the outcome in a toast.
 */
package com.evrario.extmse.driver.home.handover

import android.app.Activity
import android.app.Dialog
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import app.extensions.setBackgroundAlpha
import app.extensions.makeBitmap
import app.extensions.sf
import app.extensions.wrapActivity
import app.resources.ResourceUtils
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.HandoverCodeModel
import com.evrario.extmse.driver.model.UatuExtraInfoModel
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.PermissionUtils
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.widget.StationView
import com.evrario.lib.common.util.deprecated.ScreenUtils
import com.evrario.scan.encode.QrConfig
import com.evrario.uatu2.tracking.UatuViewTrackingManager

/**
 * source 1 selects the parent-order label instead of the waybill-id label, and source is also
 * passed into the saved image.
 */
class HandoverCodeDialog(val activity: Activity, val handoverCodeModel: HandoverCodeModel, private val type: Int, private val source: Int) :
    Dialog(activity, R.style.Dialog) {

    init {
        // The title feature has to be requested before setContentView, because Android rejects
        // feature requests once content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = View.inflate(activity, R.layout.dialog_handover_code, null)
        setContentView(view)
        // Tapping outside does not close the dialog; the close button does.
        this.setCanceledOnTouchOutside(false)
        val lp = this.window!!.attributes
        // The width is the screen width minus 30dp. For example, a 1080px screen at density 3
        // gives 1080 − 90 = 990px.
        lp.width = ScreenUtils.getScreenWidth(activity) - DensityUtils.dp2pxApp(30f)
        lp.gravity = Gravity.CENTER
        this.window!!.attributes = lp
        // The alpha is restored however the dialog is dismissed, undoing the 0.5 set in show.
        setOnDismissListener {
            activity.wrapActivity().setBackgroundAlpha(1.0f)
        }

        findViewById<TextView>(ViewIds.closeTv).setOnClickListener {
            StatLogger.logStat(context,"transfercodemd.close click 交接码弹窗关闭按钮点击")
            dismiss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        findViewById<TextView>(ViewIds.saveTv).setOnClickListener {
            // saveCode runs only inside the permission callback, and only when the result is
            // granted.
            PermissionUtils.requestStoragePermissions(activity) { isOpen ->
                if (isOpen) {
                    saveCode(handoverCodeModel)
                } else {
                    PermissionUtils.showGpsDisabledDialog(activity)
                }
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        val hintRes = if (source == 1) {
            R.string.sf_parent_order
        } else {
            R.string.waybill_id
        }

        findViewById<TextView>(ViewIds.waybillIdTv).text =
            "${ResourceUtils.getString(hintRes)} ${handoverCodeModel.waybillId}"

        findViewById<StationView>(ViewIds.stationView).viewModel = (
            StationView.ViewModel(
                handoverCodeModel.startStationName ?: ResourceUtils.getString(R.string.no_data),
                handoverCodeModel.startStationAddress ?: ResourceUtils.getString(R.string.no_data),
                handoverCodeModel.endStationName ?: ResourceUtils.getString(R.string.no_data),
                handoverCodeModel.endStationAddress ?: ResourceUtils.getString(R.string.no_data)
            )
        )
        val builder = QrConfig.Builder(activity)
        // A null qrcode is encoded here as an empty string, whereas saveCode refuses to save in
        // that case.
        builder.setContent(handoverCodeModel.qrcode ?: "")
        builder.setMargin(0)
        builder.setSize(DensityUtils.dp2pxApp(180f))
        // If encode returns null, the image view is left unchanged.
        builder.build().encode()?.let {
            findViewById<ImageView>(ViewIds.qrCodeIv).setImageBitmap(it)
        }
    }

    private fun saveCode(model: HandoverCodeModel?) {
        // The stat is logged before the checks, so it is recorded even when nothing gets saved.
        StatLogger.logStat(context,"transfercodesavebt click 保存交接码按钮点击")
        model ?: return
        if (model.qrcode == null) {
            ToastFacade.showWarning(ResourceUtils.getString(R.string.transferring_code_is_abnormal_please_refresh_and_try_again))
            return
        }
        // The view is built off screen and never attached. Only its first child is drawn into the
        // bitmap, with 375f and 667f passed to makeBitmap.
        val view = HandoverSaveView(context)
        view.viewModel = (
            HandoverSaveView.ViewModel(
                model.waybillId ?: ResourceUtils.getString(R.string.no_data),
                source,
                model.startStationName ?: ResourceUtils.getString(R.string.no_data),
                model.startStationAddress ?: ResourceUtils.getString(R.string.no_data),
                model.endStationName ?: ResourceUtils.getString(R.string.no_data),
                model.endStationAddress ?: ResourceUtils.getString(R.string.no_data),
                model.qrcode
            )
        )
        // If no bitmap is produced, no toast is shown.
        view.getChildAt(0).sf().makeBitmap(375f, 667f)?.let {
            // The title joins the waybill id with the current millis, so repeated saves get
            // distinct titles. insertImage returns a URI string on success, and a null or empty
            // result selects the failure message.
            val url = MediaStore.Images.Media.insertImage(
                context.contentResolver, it,
                "${model.waybillId}-${System.currentTimeMillis()}", "${ResourceUtils.getString(R.string.jiaojie_code)}-${model.waybillId}"
            )
            val hintRes = if (!url.isNullOrEmpty()) {
                R.string.saved_successfully
            } else {
                R.string.saved_failed
            }
            ToastFacade.showWarning(ResourceUtils.getString(hintRes))
        }
    }


    override fun show() {
        // The background is dimmed before super.show, matching the restore in the dismiss
        // listener.
        activity.wrapActivity().setBackgroundAlpha(0.5f)

        val model: UatuExtraInfoModel
        // type 1 tags the exposure stat "1"; any other value tags it "2".
        if (type == 1) {
            model = UatuExtraInfoModel("1", null, null, handoverCodeModel.waybillId)
        } else {
            model = UatuExtraInfoModel("2", null, null, handoverCodeModel.waybillId)
        }
        StatLogger.logStat(context,"transfercodemd show 查看交接码弹窗曝光", model)
        super.show()
    }
}
