/*
 * Shows a photo picker page where the user takes or picks up to nine pictures, uploads them, and
 * hands the uploaded URLs back to the caller. newInstance puts the existing URLs, the confirm type
 * and the tip flag into the arguments. The callback is kept only on the instance, not in the
 * arguments. onViewCreated reads the arguments, then initView sets up the picker and the button
 * text, and initAction wires the save and back buttons. Saving succeeds only when every picture is
 * an uploaded Url, and the confirm type decides whether the page then closes.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.assist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.model.UploadPicModel
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import com.evrario.lib.nxdesignx.imguploader.Option
import com.evrario.lib.nxdesignx.imguploader.PicViewStyle
import com.evrario.lib.nxdesignx.imguploader.PrimaryVision
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade

class TakePhotoFragment : BaseFragment() {
    private var onScanSuccess: ((list: ArrayList<String>) -> Unit)? = null

    private var haveTakePhotoList: ArrayList<String> = arrayListOf()

    private var isNeedShotTip: Boolean = false

    companion object Factory {
        fun newInstance(
            haveTakePhotoList: ArrayList<String>,
            confirmType: ConfirmType = ConfirmType.DEFAULT,
            isNeedShotTip: Boolean = false,
            onScanSuccess: (ArrayList<String>) -> Unit
        ): TakePhotoFragment {
            return TakePhotoFragment().apply {
                arguments = Bundle().apply {
                    putStringArrayList("HAVE_TAKE_PHOTO", haveTakePhotoList)
                    putSerializable("arg_confirm_type", confirmType)
                    putBoolean("is_need_shot_tip", isNeedShotTip)
                }
                this.onScanSuccess = onScanSuccess
            }
        }
    }

    /**
     * The picker gets the first chance to consume the back press. Otherwise the fragment pops
     * itself, and true is returned in both cases.
     */
    override fun getOnBackPressSupport(): Boolean {
        if (ImagePicker.handleBackPress(activity as AppCompatActivity)) {
            return true
        }
        pop()
        return true
    }

    enum class ConfirmType {
        DEFAULT, SIGNBACK
    }

    /**
     * Falls back to DEFAULT when the argument is missing or is not a ConfirmType.
     */
    private fun readConfirmType() = (arguments?.getSerializable("arg_confirm_type") as? ConfirmType)
        ?: ConfirmType.DEFAULT

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_take_photo, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These fields must be read before initView, which uses both of them to configure the
        // picker.
        isNeedShotTip = arguments?.getBoolean("is_need_shot_tip", false) ?: false
        haveTakePhotoList = arguments?.getStringArrayList("HAVE_TAKE_PHOTO") ?: arrayListOf()
        initView()
        initAction()
    }

    private fun initAction() {
        requireView().findViewById<TextView>(ViewIds.saveTv).setOnClickListener {
            when (readConfirmType()) {
                ConfirmType.SIGNBACK -> {
                    // The statistic is logged for SIGNBACK on every tap, before the pictures are
                    // checked.
                    StatLogger.logStat(
                        context!!,
                        "cllctreceiptdetailpg.printbt click 签回单收件详情页-拍照上传页面-揽收并打印按钮点击"
                    )
                }
                else -> {
                }
            }
            // Only pictures that are SealedUri.Url count as uploaded. For example, with 3 pictures
            // of which 2 are Url, the lists have sizes 2 and 3. In that case a warning is shown,
            // the callback is not invoked, and the page stays open.
            val list = ImagePicker.getFragmentPictures(this@TakePhotoFragment, R.id.photoContainer)
            val successList = arrayListOf<String>().apply {
                list.forEach {
                    if (it is SealedUri.Url) {
                        this.add(it.uri)
                    }
                }
            }
            if (successList.size != list.size) {
                ToastFacade.showWarning(getString(R.string.pictures_have_not_been_uploaded))
            } else {
                onScanSuccess?.invoke(successList)
                when (readConfirmType()) {
                    ConfirmType.SIGNBACK -> {
                        // For SIGNBACK with no pictures, the callback still receives the empty
                        // list, but the page stays open. DEFAULT always closes the page.
                        if (successList.isNotEmpty()) {
                            pop()
                        }
                    }
                    ConfirmType.DEFAULT -> {
                        pop()
                    }
                    else -> {
                    }
                }
            }
            // The click is tracked whatever the outcome of the save.
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        requireView().findViewById<ImageView>(ViewIds.backIv).setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    private fun initView() {
        // Wrapping each saved URL as SealedUri.Url makes the picker treat them as already
        // uploaded, so they pass the check in initAction.
        val toMutableList = haveTakePhotoList.map { SealedUri.Url(it) as SealedUri }.toCollection(ArrayList())
        val picStyle = PicViewStyle.Normal(79, 79)
        val themeColor = getColor2(R.color.color_app_blue)
        // Uploads go to the fixed URL under the form field "file", with at most 9 pictures. The
        // camera opens first, and the camera tip text appears only when isNeedShotTip is set.
        ImagePicker.showPickerInFragment(
            this,
            R.id.photoContainer,
            this::permissionRequestFailed,
            Option(
                themeColor = themeColor,
                picStyle = picStyle,
                uploadUrl = "https://upload.example/driver/uploadimg",
                uploadName = "file",
                requestParams = null,
                responseClass = UploadPicModel::class.java,
                max = 9,
                statusBarHeightPx = DeviceHelper.getStatusBarHeight(context!!),
                primaryVision = PrimaryVision.Camera,
                showCameraTipTxt = if (isNeedShotTip) "请正面拍摄温度计\n并使温度计数据清晰可见" else ""
            ),
            toMutableList
        )
        // Any other type returns early and leaves the button's layout text unchanged.
        val tips = when (readConfirmType()) {
            ConfirmType.DEFAULT -> getString(R.string.save)

            ConfirmType.SIGNBACK -> getString(R.string.ensure_collect_and_print)
            else -> return
        }
        requireView().findViewById<TextView>(ViewIds.saveTv).setText(tips)
    }

    /**
     * Only forwarded when the host activity is a HomeActivity; otherwise the denied permissions
     * are ignored.
     */
    private fun permissionRequestFailed(list: List<String>) {
        (activity as? HomeActivity)?.showPhotoPermissionDenied(list)
    }
}
