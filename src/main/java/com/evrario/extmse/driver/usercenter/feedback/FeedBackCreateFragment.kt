/*
 * Creates a feedback entry: the user picks one of four type buttons, types text, can attach
 * pictures through an embedded image uploader, and submits. The chosen type and the input text
 * together decide whether the commit button is enabled and whether leaving asks for confirmation.
 * onViewCreated runs updateCommitEnabled, initImgUploader and initListeners in that order, and
 * each of them finds views through requireView(), so none can run before the layout exists. A
 * submit is refused while any picture is still local; otherwise the type, text, phone and a JSON
 * array of picture URIs go to OpinionCreateTask, and the result opens a success page or shows a
 * toast.
 */
package com.evrario.extmse.driver.usercenter.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.model.UploadPicModel
import com.evrario.extmse.driver.usercenter.view.FeedBackInputView
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import com.evrario.lib.nxdesignx.imguploader.NXImageUploader
import com.evrario.lib.nxdesignx.imguploader.PicViewStyle
import com.evrario.lib.nxdesignx.imguploader.PrimaryVision
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.lib.nxdesignx.imguploader.UploaderOption
import com.evrario.network2.convert.gsonadapter.GsonProvider
import app.toast.ToastFacade

class FeedBackCreateFragment : BaseTitleFragment() {
    /**
     * Stores the tapped button's index plus one, so 1 to 4 name a type; for example feedBackType3
     * passes index 2 and stores 3.
     */
    private var selectedType: Int = 0 //0-未选中

    companion object Factory {
        fun createInstance(): FeedBackCreateFragment = FeedBackCreateFragment()
    }

    /**
     * The button is enabled only when a type is chosen and the text is non-empty. Every type tap
     * and text change calls this, so the enabled state follows the form.
     */
    private fun updateCommitEnabled() {
        requireView().findViewById<TextView>(ViewIds.feedbackCommitTv).isEnabled =
            selectedType != 0 && requireView().findViewById<FeedBackInputView>(ViewIds.fbiv).text.isNotEmpty()
    }

    /**
     * Keeps at most one type selected. Tapping a different type first clears isSelected on every
     * child of feedBackTypeLlt, and each child is cast to TextView, so that layout must hold only
     * TextViews. For example, with 2 selected, tapping index 3 clears all children, marks this
     * view and stores 4.
     */
    private fun selectFeedBackType(index: Int, view: TextView) {
        val type = index + 1
        if (selectedType != 0) {
            // Tapping the selected type again clears the selection
            if (selectedType == type) {
                view.isSelected = false
                selectedType = 0
                return
            }
            val typeLayout = requireView().findViewById<LinearLayout>(ViewIds.feedBackTypeLlt)
            for (i in 0 until typeLayout.childCount) {
                (typeLayout.getChildAt(i) as TextView).isSelected = false
            }
        }
        view.isSelected = true
        selectedType = type
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_feedback_create, container, false)
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        titleView.setTitle(getString(R.string.feed_back))
        titleView.setRightText(getString(R.string.feed_back_records))
        titleView.setRightTextColor(getColor2(R.color.color_app_blue))

        // Pops at once only when the form is untouched (no type and empty text); any partial input
        // goes through the confirmation dialog instead.
        titleView.setLeftClickListener {
            if (selectedType == 0 && requireView().findViewById<FeedBackInputView>(ViewIds.fbiv).text.isEmpty()) {
                pop()
            } else {
                showQuitConfirmDialog()
            }
        }

        titleView.setRightClickListener {
            start(FeedbackRecordFragment.newInstance())
        }
    }

    /**
     * Cancel only closes the dialog and keeps the user on the form; Confirm closes it and then
     * pops this screen.
     */
    private fun showQuitConfirmDialog() {
        val dialog = NXDialog.createConfirmBuilder(mActivity).apply {
            setMessage(getString(R.string.feed_back_create_back_tip))
            useConfirmStyle()
            addButton(DialogButton(getString(R.string.app_business_cancel), DialogButtonType.Cancel) {
                it.dismissAllowingStateLoss()
            })
            addButton(DialogButton(getString(R.string.confirm), DialogButtonType.Confirm) {
                it.dismissAllowingStateLoss()
                pop()
            })
        }.build()
        dialog.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before any listener is attached, so an empty form starts with the commit button
        // disabled.
        updateCommitEnabled()
        initImgUploader()
        initListeners()
    }

    private fun initImgUploader() {
        // Gives the uploader the upload endpoint, the field name "file" and UploadPicModel as the
        // reply type, with the camera as the primary source.
        val uploaderOption = UploaderOption(
            getColor2(R.color.color_app_blue),
            PicViewStyle.Normal(),
            "https://upload.example/driver/uploadimg",
            "file",
            UploadPicModel::class.java,
            10,
            null,
            false,
            true,
            statusBarHeightPx = DeviceHelper.getStatusBarHeight(mActivity),
            primaryVision = PrimaryVision.Camera,
        )

        // The uploader lives in the uploadPicFl container. submitOpinion reads the pictures back
        // by the same id, so the two ids must match. Denied permissions are passed to
        // permissionRequestFailed.
        NXImageUploader.startImagePickerInFragment(
            this,
            R.id.uploadPicFl,
            ::permissionRequestFailed,
            uploaderOption
        )
    }

    private fun initListeners() {
        requireView().findViewById<TextView>(ViewIds.feedbackCommitTv).setOnClickListener {
            submitOpinion()
        }

        // Each type button passes its zero-based index (feedBackType1 is 0, feedBackType4 is 3)
        // and then refreshes the commit state.
        requireView().findViewById<TextView>(ViewIds.feedBackType4).setOnClickListener {
            selectFeedBackType(3, it as TextView)
            updateCommitEnabled()
        }

        requireView().findViewById<TextView>(ViewIds.feedBackType3).setOnClickListener {
            selectFeedBackType(2, it as TextView)
            updateCommitEnabled()
        }

        requireView().findViewById<TextView>(ViewIds.feedBackType2).setOnClickListener {
            selectFeedBackType(1, it as TextView)
            updateCommitEnabled()
        }

        requireView().findViewById<TextView>(ViewIds.feedBackType1).setOnClickListener {
            selectFeedBackType(0, it as TextView)
            updateCommitEnabled()
        }

        requireView().findViewById<FeedBackInputView>(ViewIds.fbiv).onTextChangedCallback = {
            updateCommitEnabled()
        }
    }

    private fun submitOpinion() {
        // Reads the uploader's current picture list from the same container used in
        // initImgUploader.
        val uris = NXImageUploader.getSelectedUrisFromFragment(
            this,
            R.id.uploadPicFl,
        )

        // An absolute path means the picture is still local and not uploaded yet
        if (uris.any { it is SealedUri.AbsolutePath }) {
            ToastFacade.showWarning(getString(R.string.pictures_has_not_been_uploaded_completely))
            return
        }

        // Runs OpinionCreateTask through MultiThreadManager and handles its result in the trailing
        // callback. Gson turns the picture URIs into a JSON array, which is "[]" when there are no
        // pictures. The phone field is sent as typed, and it may be empty.
        MultiThreadManager.with(this)
            .execute(
                OpinionCreateTask.Params(
                    selectedType,
                    requireView().findViewById<FeedBackInputView>(ViewIds.fbiv).text,
                    requireView().findViewById<EditText>(ViewIds.contractPhoneEt).text.toString(),
                    GsonProvider.gson.toJson(uris.map { it.uri })
                ), OpinionCreateTask::class.java
            ) {
                // extStatus sorts the result into Success or Failure. A Failure shows the server's
                // errmsg when a response exists, and the generic network error otherwise.
                when (it.extStatus()) {
                    is ApiResult.Success -> start(FeedbackSuccessFragment.newInstance())
                    is ApiResult.Failure -> {
                        ToastFacade.showWarning(it.response?.errmsg ?: getString(R.string.network_link_error))
                    }
                }
            }
    }

    /**
     * Left public because it is passed by reference to the uploader. It forwards only when hosted
     * in HomeActivity; under any other activity the denial is ignored.
     */
    fun permissionRequestFailed(deniedList: List<String>) {
        (activity as? HomeActivity)?.showPhotoPermissionDenied(deniedList)
    }

}
