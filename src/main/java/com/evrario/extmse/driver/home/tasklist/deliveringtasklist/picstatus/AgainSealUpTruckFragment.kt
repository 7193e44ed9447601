/*
 * Lets a driver re-seal a truck for a waybill by entering or scanning one 12-character seal code,
 * attaching photos, and submitting both. The picker keeps the photos inside the picViewContainerFl
 * container. Its callbacks and every change to the seal code call updateDoneButton, which enables
 * the done button only when a code and at least one photo exist. The seal code lives in one
 * nullable field and is shown in at most one row inside truckSealCodeLl. On submit the code, photo
 * count and upload status are checked in turn, then AgainSealUpTruckTask runs in the background,
 * and success posts an event and pops the fragment.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.picstatus

import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.home.tasklist.AgainSealUpTruckTask
import com.evrario.extmse.driver.model.UploadPicModel
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.extmse.driver.util.updateInputText
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import com.evrario.lib.nxdesignx.imguploader.NXImageUploaderListener
import com.evrario.lib.nxdesignx.imguploader.Option
import com.evrario.lib.nxdesignx.imguploader.PicView
import com.evrario.lib.nxdesignx.imguploader.PicViewStyle
import com.evrario.network2.convert.gsonadapter.GsonProvider
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade

class AgainSealUpTruckFragment : BaseTitleFragment() {


    /**
     * The single current seal code, where null or empty means none. A scan or a manual add
     * replaces it, and the row's delete icon clears it. It drives hasContent, submit, the done
     * button and the row's visibility.
     */
    private var sealCode: String? = null

    companion object {
        /**
         * The waybill id is stored as a string under the key that getWaybillId reads back. A
         * missing argument becomes an empty string there, and submit later turns any non-numeric
         * value into a null Int.
         */
        fun newInstance(waybillId: String): AgainSealUpTruckFragment {
            val fragment = AgainSealUpTruckFragment()
            val bundle = Bundle().apply {
                putString("arg_waybill_id_key", waybillId)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_task_again_seal_up_truck, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        super.onTitleViewCreated(titleView)
        titleView.setTitleText(getString(R.string.again_seal_up_truck))
        titleView.setLeftClickListener {
            getOnBackPressSupport()
            UatuViewTrackingManager.trackViewOnClick(it)

        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        updateDoneButton()
    }

    /**
     * Always returns true, so back is never passed on to default handling. The picker gets the
     * first chance to consume it. After that, any entered code or photo brings up the confirmation
     * dialog, and otherwise the fragment pops straight away.
     */
    override fun getOnBackPressSupport(): Boolean {
        val appCompatActivity = activity as AppCompatActivity
        if (ImagePicker.handleBackPress(appCompatActivity)) return true
        if (hasContent()) {
            showExitConfirmDialog()
        } else pop()
        return true
    }

    /**
     * Runs after a scan or a successful add, so the field never still shows a code that has
     * already been applied.
     */
    private fun clearInputText() {
        view?.findViewById<EditText>(ViewIds.inputTruckSealCodeEt)?.apply {
            updateInputText(null)
        }
    }

    /**
     * Cancel only closes the dialog. Confirm closes it and pops, which discards the seal code and
     * the photos. Both buttons use dismissAllowingStateLoss, so dismissing does not throw if the
     * state was already saved.
     */
    private fun showExitConfirmDialog() {
        val builder = DialogHelper.createBuilder(mActivity)
        builder.setMessage(getString(R.string.the_changes_will_not_be_saved_confirm_to_return))
        builder.enableCenterContent()
        builder.addButton(
            ButtonMessageWrapper(
                getString(R.string.app_business_cancel),
                ButtonStatus.Black
            ) { it.dismissAllowingStateLoss() })
        builder.addButton(
            ButtonMessageWrapper(
                getString(R.string.confirm),
                ButtonStatus.Default
            ) { dialog ->
                dialog.dismissAllowingStateLoss()
                pop()
            })
        builder.build().showDialog()
    }

    /**
     * Despite its name, this counts the photos the picker holds for the container, not seal codes.
     */
    private fun getSealCodeCount(): Int {
        return getUploadedImageUrls().size
    }

    /**
     * Reduces the picker's views to one status. Any WAITING or UPLOADING view gives UPLOADING,
     * otherwise any FAIL gives FAIL, otherwise SUCCESS. A null list also gives SUCCESS. For
     * example, [SUCCESS, FAIL, UPLOADING] gives UPLOADING because pending views are checked before
     * failed ones.
     */
    private fun getUploadStatus(): PicView.PicStatus {
        val picViewList = ImagePicker.getPicViewList(mActivity as AppCompatActivity, getPicViewContainerId())
        picViewList?.let {
            val waitOrUploadedView = picViewList.firstOrNull {
                it.status == PicView.PicStatus.WAITING || it.status == PicView.PicStatus.UPLOADING
            }
            if (waitOrUploadedView == null) {
                val failView = picViewList.firstOrNull { it.status == PicView.PicStatus.FAIL }
                return if (failView != null) PicView.PicStatus.FAIL else PicView.PicStatus.SUCCESS
            }
            return PicView.PicStatus.UPLOADING
        }
        return PicView.PicStatus.SUCCESS
    }

    /**
     * Collects the uri of each picture held for the container. Submit serialises this list to a
     * JSON string, and the photo count is its size. An empty result is a new empty list.
     */
    private fun getUploadedImageUrls(): ArrayList<String> {
        val uris = ImagePicker.getActivityPictures(mActivity as AppCompatActivity, getPicViewContainerId())
            .run {
                mapTo(mutableListOf()) { it.uri }
            }
        return if (uris.isEmpty()) arrayListOf()
        else ArrayList<String>(uris)
    }

    private fun setSealCode(code: String?) {
        this.sealCode = code
    }

    private fun getPicViewContainerId() = R.id.picViewContainerFl

    private fun initView() {
        initImageUploader()
        bindListeners()
    }

    private fun getWaybillId() = arguments?.getString("arg_waybill_id_key") ?: ""

    private fun initImageUploader() {
        // Thumbnail size is the converted screen width minus 60, split across four per row. For
        // example, a converted width of 360 leaves 300, giving square thumbnails of 75.
        val contentWidth = px2dpApp((requireActivity().resources.displayMetrics.widthPixels.toFloat()).toFloat()) - 60
        val rowPicNum = 4
        val picWidth = contentWidth / rowPicNum
        val picStyle = PicViewStyle.Normal(picWidth, picWidth)
        // Passes the accent colour, the square thumbnail style, the upload endpoint, the form
        // field name "file" and UploadPicModel as the response type. It also passes the status bar
        // height so the picker can account for it.
        val option = Option(
            getColor2(R.color.color_app_blue),
            picStyle,
            "https://upload.example/driver/uploadimg",
            "file",
            UploadPicModel::class.java,
            20,
            statusBarHeightPx = DeviceHelper.getStatusBarHeight(requireContext())
        )
        // Both listener callbacks re-run updateDoneButton, so each picker change re-checks whether
        // submitting is allowed. Denied permissions go to permissionRequestFailed.
        ImagePicker.showPickerInFragment(
            this,
            getPicViewContainerId(),
            ::permissionRequestFailed,
            option,
            pickerCallback = NXImageUploaderListener(
                { updateDoneButton() },
                { updateDoneButton() }
            )
        )
    }

    /**
     * Forwards the denied permission list only when the host is a HomeActivity; any other host
     * ignores it.
     */
    private fun permissionRequestFailed(list: List<String>) {
        (activity as? HomeActivity)?.showPhotoPermissionDenied(list)
    }

    private fun bindListeners() {
        view?.findViewById<TextView>(ViewIds.doneTv)?.setOnClickListener {
            submit()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        view?.findViewById<LinearLayout>(ViewIds.scanSealCodeNumLl)?.setOnClickListener {
            // A scanned code replaces the current one. The manual field is cleared, the row is
            // refreshed and the button state is re-checked.
            start(SealCodeScanFragment.create {
                setSealCode(it)
                clearInputText()
                refreshSealCodeList()
                updateDoneButton()
            })
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        view?.findViewById<TextView>(ViewIds.addTruckSealCodeTv)?.setOnClickListener {
            val inputNumTruckSeal = view?.findViewById<EditText>(ViewIds.inputTruckSealCodeEt)?.text?.toString()
            // Only length is checked, so exactly 12 characters are accepted whatever they are.
            // Eleven characters shows a warning and leaves the current code unchanged.
            if (inputNumTruckSeal.isNullOrEmpty() || inputNumTruckSeal.length != 12) {
                ToastFacade.showWarning(getString(R.string.seal_code_illegal))
            } else {
                setSealCode(inputNumTruckSeal)
                refreshSealCodeList()
                clearInputText() //添加完之后 清空输入框
                updateDoneButton()
            }

            UatuViewTrackingManager.trackViewOnClick(it)

        }
        // The underline turns blue while the field has focus and grey when focus leaves it.
        view?.findViewById<EditText>(ViewIds.inputTruckSealCodeEt)?.setOnFocusChangeListener { _, isFocus -> //背景色
            if (isFocus) {
                requireView().findViewById<View>(ViewIds.inputLineView).setBackgroundColor(resources.getColor(R.color.color_app_blue))
            } else {
                requireView().findViewById<View>(ViewIds.inputLineView).setBackgroundColor(resources.getColor(R.color.color_e6e6e6))
            }
        }
    }

    /**
     * Either a non-empty code or at least one photo counts as content worth confirming before
     * leaving.
     */
    private fun hasContent(): Boolean {
        return (sealCode?.length ?: 0) > 0 || getSealCodeCount() > 0
    }

    /**
     * Checks run in order and the first one that fails shows its message and stops. The order is a
     * missing code, then no photos, then photos still pending or failed. The loading dialog
     * appears only once all three pass.
     */
    private fun submit() {
        if (sealCode.isNullOrEmpty()) {
            ToastFacade.showWarning(getString(R.string.please_input_seal_code))
            return
        }
        if (getSealCodeCount() <= 0) {
            ToastFacade.showSuccess(getString(R.string.please_upload_image))
            return
        }
        when (getUploadStatus()) {
            PicView.PicStatus.FAIL, PicView.PicStatus.WAITING, PicView.PicStatus.UPLOADING ->
                return ToastFacade.showWarning(getString(R.string.pictures_have_not_been_uploaded))
            else -> {}
        }
        showLoadingDialog()

        // The waybill id becomes an Int, or null when it is empty or not numeric. The photo uris
        // go as one JSON array string, and the code falls back to an empty string.
        val params =
            AgainSealUpTruckTask.Params(getWaybillId().toIntOrNull(), GsonProvider.gson.toJson(getUploadedImageUrls()), sealCode ?: "")

        // The loading dialog is closed before branching, so it closes on both outcomes. Success
        // posts event 603 and pops. Failure shows the server message and stays on screen so the
        // driver can retry.
        MultiThreadManager.with(this).execute(params, AgainSealUpTruckTask::class.java) {
            dismissLoadingDialog()
            when (val result = it.toExtStatus()) {
                is ApiResult.Success<*> -> {
                    EventPoster.postEvent(603)
                    pop()
                }
                is ApiResult.Failure -> {
                    ToastFacade.showWarning(result.errMsg)
                }
            }
        }

    }

    /**
     * Matches only the first two submit checks and not the upload status. The button can therefore
     * be enabled while photos are still uploading, and submit then rejects the attempt with a
     * warning.
     */
    private fun updateDoneButton() {
        view?.findViewById<TextView>(ViewIds.doneTv)?.apply {
            isEnabled = !sealCode.isNullOrEmpty() && getSealCodeCount() > 0
        }
    }

    /**
     * Keeps at most one row. The first call inflates it and adds it to truckSealCodeLl, and later
     * calls reuse child 0. Delete hides the row and clears the code instead of removing the row,
     * so a later refresh shows it again with the new code.
     */
    private fun refreshSealCodeList() {
        var orderItemView: View?
        val truckChildCount = requireView().findViewById<LinearLayout>(ViewIds.truckSealCodeLl).childCount
        if (truckChildCount <= 0) { //如果没有子view 先addView
            orderItemView = LayoutInflater.from(requireContext()).inflate(R.layout.item_sf_order_num, null)
            // The row spans the full width and is fixed at 40dp high.
            orderItemView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2pxApp(40F))
            orderItemView?.findViewById<ImageView>(R.id.itemDeleteIv)?.setOnClickListener {
                setSealCode(null)
                orderItemView?.visibility = View.GONE
                updateDoneButton()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            view?.findViewById<LinearLayout>(ViewIds.truckSealCodeLl)?.apply {
                addView(orderItemView)
            }

        } else
            orderItemView = view?.findViewById<LinearLayout>(ViewIds.truckSealCodeLl)?.getChildAt(0)

        if (sealCode.isNullOrEmpty()) {
            orderItemView?.visibility = View.GONE
        } else {
            orderItemView?.visibility = View.VISIBLE

            orderItemView?.apply {
                findViewById<TextView>(R.id.itemOrderNumTv)?.text = sealCode
            }
        }
    }
}
