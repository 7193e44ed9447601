/*
 * Lets a driver re-seal a truck for a waybill. The driver enters one 12-character seal code,
 * either typed or returned from a scan screen, and attaches photos through NXImageUploader. Both
 * go to AgainSealUpTruckTask. The code lives in sealCode, while the photos live in the uploader,
 * keyed by the activity and the container id. Each change to sealCode, and each photo chosen or
 * deleted, re-evaluates the done button. A successful submit posts event 603 and pops the
 * fragment. Back navigation asks for confirmation only when a code or a photo is present.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.againsealup

import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import app.toast.ToastFacade
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.home.tasklist.AgainSealUpTruckTask
import com.evrario.extmse.driver.model.UploadPicModel
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.extmse.driver.util.updateInputText
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import com.evrario.lib.nxdesignx.imguploader.ImageUploadCallback
import com.evrario.lib.nxdesignx.imguploader.NXImageUploader
import com.evrario.lib.nxdesignx.imguploader.PicView.PicStatus
import com.evrario.lib.nxdesignx.imguploader.PicViewStyle
import com.evrario.lib.nxdesignx.imguploader.UploaderOption
import com.evrario.network2.convert.gsonadapter.GsonProvider

import kotlinx.android.synthetic.main.fragment_task_again_seal_up_truck.*
import kotlinx.android.synthetic.main.item_sf_order_num.view.*

import java.util.ArrayList

class TaskAgainSealUpTruckFragment : BaseTitleFragment() {

    /**
     * The single seal code currently held. Null or empty means none: the row is hidden and the
     * done button stays disabled.
     */
    private var sealCode: String? = null

    private fun initView() {
        initImageUploader()
        initClickListeners()
    }

    private fun initImageUploader() {
        // Four pictures per row after subtracting 60 from the screen width
        val width = (px2dpApp((activity!!.resources.displayMetrics.widthPixels).toFloat()) - 60) / 4
        // Worked example: a screen 420 dp wide gives (420 - 60) / 4 = 90, so each picture cell is
        // a square of side 90.
        val horizontal = width
        val vertical = width
        val verticalStyle = PicViewStyle.Normal(horizontal, vertical)
        // The uploader is registered under this activity and container id. getImageUrls and
        // getPicStatus read back through the same pair, so the id from getPicViewContainerId must
        // match here. At most 20 pictures can be chosen.
        NXImageUploader.startImagePickerInActivity(
            appCompatActivity = mActivity as AppCompatActivity,
            containerId = getPicViewContainerId(),
            pictureListCallback = ::permissionRequestFailed,
            option = UploaderOption(
                themeColor = getColor2(R.color.color_app_blue),
                picStyle = verticalStyle,
                uploadUrl = "https://upload.example/driver/uploadimg",
                uploadName = "file",
                responseClass = UploadPicModel::class.java,
                max = 20,
                statusBarHeightPx = DeviceHelper.getStatusBarHeight(context!!)
            ),
            callback = ImageUploadCallback(
                pictureDidChosenListener = { updateDoneButton() },
                pictureDidDeleteListener = { updateDoneButton() }
            )
        )
    }

    private fun initClickListeners() {
        // Every lookup uses a safe call, so a view absent from the layout leaves that action
        // unwired rather than crashing.
        doneTv?.setOnClickListener { onDoneClicked(it) }
        scanSealCodeNumLl?.setOnClickListener { onScanClicked(it) }
        addTruckSealCodeTv?.setOnClickListener { onAddSealCodeClicked(it) }
        inputTruckSealCodeEt?.setOnFocusChangeListener { view: View, hasFocus: Boolean ->
            onInputFocusChanged(view, hasFocus)
        }
    }

    private fun onDoneClicked(view: View) {
        submit()
    }

    private fun onScanClicked(view: View) {
        // A scanned code replaces any current one without the 12-character check that typed codes
        // get. The input box is cleared so that stale text cannot be added afterwards.
        val fragment = TaskAgainSealUpScanSealCodeFragment.create { code ->
            sealCode = code
            clearInputText()
            showSealCodeRow()
            updateDoneButton()
        }
        start(fragment)
    }

    private fun onAddSealCodeClicked(view: View) {
        val code = inputTruckSealCodeEt?.text?.toString()
        // A seal code must be exactly 12 characters long
        if (code.isNullOrEmpty() || code.length != 12) {
            ToastFacade.showWarning(getString(R.string.seal_code_illegal))
            return
        }
        // Only one code is kept, so a valid typed code overwrites the previous one.
        this.sealCode = code
        showSealCodeRow()
        clearInputText()
        updateDoneButton()
    }

    private fun showSealCodeRow() {
        // The row is inflated and added only when truckSealCodeLl is empty; later calls reuse
        // child 0. The container therefore never holds more than one row.
        var row =
            if (truckSealCodeLl.childCount <= 0) {
                val sealCodeView = LayoutInflater.from(context).inflate(R.layout.item_sf_order_num, null)
                sealCodeView.layoutParams =
                    ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2pxApp(40f))
                sealCodeView.findViewById<ImageView>(R.id.itemDeleteIv).setOnClickListener { v ->
                    onSealCodeDeleted(
                            sealCodeView,
                            v
                    )
                }
                truckSealCodeLl?.addView(sealCodeView)
                sealCodeView
            } else {
                truckSealCodeLl?.getChildAt(0)
            }
        // An empty code hides the row instead of removing it, so the same view can be shown again
        // later.
        if (sealCode.isNullOrEmpty()) {
            row?.visibility = View.GONE
        } else {
            row?.visibility = View.VISIBLE
            (row?.itemOrderNumTv)?.text = sealCode
        }
    }

    /**
     * Only hides the row. It stays as child 0, and the next showSealCodeRow makes it visible with
     * the new code.
     */
    private fun onSealCodeDeleted(row: View, deleteIcon: View) {
        sealCode = null
        row.visibility = View.GONE
        updateDoneButton()
    }

    private fun updateDoneButton() {
        // Both a code and at least one photo are required, so a code with zero photos leaves the
        // button disabled. Upload progress is not considered here; submit checks it.
        doneTv?.isEnabled = !sealCode.isNullOrEmpty() && getImageCount() > 0
    }

    private fun onInputFocusChanged(view: View, hasFocus: Boolean) {
        // The underline turns blue while the seal code field has focus and grey otherwise.
        inputLineView.setBackgroundColor(
            resources.getColor(
                    when (hasFocus) {
                        true -> R.color.color_app_blue
                        else -> R.color.color_e6e6e6
                    }
            )
        )
    }

    private fun clearInputText() {
        inputTruckSealCodeEt?.let { it.updateInputText(null) }
    }

    private fun showQuitConfirmDialog() {
        val dialog = NXDialog.createConfirmBuilder(mActivity).apply {
            setMessage(getString(R.string.the_changes_will_not_be_saved_confirm_to_return))
            useConfirmStyle()
            addButton(
                DialogButton(
                    text = getString(R.string.app_business_cancel),
                    type = DialogButtonType.Cancel,
                    onClick = { dialogFragment -> dialogFragment.dismissAllowingStateLoss() }
                )
            )
            // Confirming dismisses the dialog and then pops, discarding the entered code and
            // photos.
            addButton(
                DialogButton(
                    text = getString(R.string.confirm),
                    type = DialogButtonType.Confirm,
                    onClick = { dialogFragment ->
                        dialogFragment.dismissAllowingStateLoss()
                        pop()
                    }
                )
            )
        }
        dialog.build().show()
    }

    private fun hasInput(): Boolean {
        // Either a code or a single photo counts as unsaved input worth confirming.
        return !sealCode.isNullOrEmpty() || getImageCount() > 0
    }

    override fun getOnBackPressSupport(): Boolean {
        // If the uploader consumes the back press itself, this screen does nothing more.
        if (NXImageUploader.handleBackPress(activity as AppCompatActivity)) {
            return true
        }
        if (hasInput()) {
            showQuitConfirmDialog()
        } else {
            pop()
        }
        // Always returns true, so the back press is always consumed here. Leaving happens only
        // through pop, immediately or from the dialog.
        return true
    }

    private fun submit() {
        if (sealCode.isNullOrEmpty()) {
            ToastFacade.showWarning(getString(R.string.please_input_seal_code))
            return
        }
        if (getImageCount() <= 0) {
            ToastFacade.showError(getString(R.string.please_upload_image))
            return
        }
        // Any picture not yet uploaded, or failed, blocks submission. getPicStatus reports waiting
        // pictures as UPLOADING, so the WAITING branch is reached only if that changes.
        when (getPicStatus()) {
            PicStatus.WAITING, PicStatus.UPLOADING, PicStatus.FAIL -> {
                ToastFacade.showWarning(getString(R.string.pictures_have_not_been_uploaded))
                return
            }
            else -> {
            }
        }
        showLoadingDialog()
        // waybill_id becomes null when the argument is not an integer, for example empty or "abc".
        // sign_in_imgs is a JSON array of strings, such as ["u1","u2"].
        val params = AgainSealUpTruckTask.Params(
                waybill_id = getWaybillId().toIntOrNull(),
                sign_in_imgs = GsonProvider.gson.toJson(getImageUrls()),
                seal_up_code = sealCode.orEmpty()
        )
        // The loading dialog is dismissed before branching, so it closes on both success and
        // failure.
        MultiThreadManager.with(this).execute(params, AgainSealUpTruckTask::class.java) { task ->
            dismissLoadingDialog()
            when (val result = task.extStatus()) {
                is ApiResult.Success -> {
                    EventPoster.postEvent(603)
                    pop()
                }
                is ApiResult.Failure -> ToastFacade.showError(result.message)
            }
        }
    }

    private fun permissionRequestFailed(permissions: List<String>) {
        // Only a HomeActivity host shows the permission-denied message; any other host ignores the
        // failure.
        when (val activity = activity) {
            is HomeActivity -> activity.showPhotoPermissionDenied(permissions)
        }
    }

    private fun getImageCount(): Int {
        return getImageUrls().size
    }

    private fun getImageUrls(): ArrayList<String> {
        // Collects the uri string of each selected item, in the order the uploader returns them.
        val selectedUris = NXImageUploader.getSelectedUris(mActivity as AppCompatActivity, getPicViewContainerId())
        val result = ArrayList<String>()
        selectedUris.forEach { uri -> result.add(uri.uri) }
        return if (result.isEmpty()) ArrayList() else result
    }

    private fun getPicStatus(): PicStatus {
        // If no picture views exist, the status counts as SUCCESS, but submit has already required
        // at least one image.
        val picViews = NXImageUploader.getPicViews(mActivity as AppCompatActivity, getPicViewContainerId()) ?: return PicStatus.SUCCESS
        // Pending uploads take priority over failures: one FAIL and one UPLOADING yields
        // UPLOADING. FAIL is returned only when nothing is pending.
        val waiting = picViews.find { picView -> picView.status == PicStatus.WAITING || picView.status == PicStatus.UPLOADING }
        return if (waiting == null) {
            val fail = picViews.any { picView -> picView.status == PicStatus.FAIL }
            if (fail) PicStatus.FAIL else PicStatus.SUCCESS
        } else {
            PicStatus.UPLOADING
        }
    }

    private fun getPicViewContainerId() = R.id.picViewContainerFl

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_task_again_seal_up_truck, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        super.onTitleViewCreated(titleView)
        titleView.setTitle(getString(R.string.again_seal_up_truck))
        titleView.setLeftClickListener { view -> onBackClicked(view) }
    }


    /**
     * Falls back to an empty string when the argument is missing, which submit turns into a null
     * waybill_id.
     */
    private fun getWaybillId() = arguments?.getString(ARG_WAYBILL_ID_KEY).orEmpty()

    private fun onBackClicked(view: View) {
        // The title bar's back arrow follows the same path as the system back press; the returned
        // flag is ignored.
        getOnBackPressSupport()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // On first display sealCode is null, so the button starts disabled.
        updateDoneButton()
    }

    companion object {
        private const val ARG_WAYBILL_ID_KEY = "arg_waybill_id_key"

        /**
         * Stores the waybill id under ARG_WAYBILL_ID_KEY, where getWaybillId reads it back.
         */
        fun newInstance(waybillId: String): TaskAgainSealUpTruckFragment {
            return TaskAgainSealUpTruckFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_WAYBILL_ID_KEY, waybillId)
                }
            }
        }
    }
}
