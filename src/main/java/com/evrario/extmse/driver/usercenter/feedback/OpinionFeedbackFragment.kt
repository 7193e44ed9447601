/*
 * Shows a feedback form where the user picks one of four feedback types, writes text, attaches
 * pictures and may enter a contact phone, then submits it. The integer feedbackType is the shared
 * state: the type buttons set it, and isValid, the back-button check and the submit request all
 * read it. onViewCreated must run isValid, then set up the picker, then attach the listeners.
 * Submitting reads the pictures back from the picker hosted in uploadPicFl and runs
 * OpinionCreateTask through MultiThreadManager. On success it opens the success page; on failure
 * it shows a warning toast.
 */
package com.evrario.extmse.driver.usercenter.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.model.UploadPicModel
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import com.evrario.lib.nxdesignx.imguploader.Option
import com.evrario.lib.nxdesignx.imguploader.PicViewStyle
import com.evrario.lib.nxdesignx.imguploader.PrimaryVision
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.network2.convert.gsonadapter.GsonProvider
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade
import kotlinx.android.synthetic.main.fragment_feedback_create.*

class OpinionFeedbackFragment : BaseTitleFragment() {

    // Takes no arguments, so the fragment carries no start state.
    companion object {
        fun newInstance(): OpinionFeedbackFragment = OpinionFeedbackFragment()
    }

    // 反馈类型 0：未选中，其余为所选类型按钮的序号加一
    private var feedbackType = 0

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_feedback_create, container, false)
    }

    // Back asks for confirmation only when a type is chosen or text is entered. The phone and
    // pictures are not checked, so a form with only those filled pops at once.
    override fun onTitleViewCreated(titleView: TitleView) {
        titleView.setTitleText("意见反馈")
        titleView.setRightText("反馈记录")
        titleView.setRightTextColor(getColor2(R.color.color_app_blue))
        titleView.setLeftClickListener {
            if (feedbackType != 0 || fbiv.text.isNotEmpty()) {
                showExitConfirmDialog()
            } else {
                pop()
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        titleView.setRightClickListener {
            // 进入反馈记录列表
            start(FeedbackRecordFragment.newInstance())
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }


    // isValid runs first so the submit button starts disabled, because feedbackType is still 0.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isValid()
        initUploadPicker()
        initLister()
    }

    // Example: index 1 gives type 2. If 2 is already selected, the tap clears it and feedbackType
    // returns to 0. If 4 is selected, every child is cleared and then this view is selected. If
    // nothing is selected, this view is simply selected.
    private fun selectFeedbackType(index: Int, view: TextView) {
        val type = index + 1
        if (feedbackType != 0) {
            if (feedbackType == type) {
                // 再次点击已选中的类型则取消选中
                view.isSelected = false
                feedbackType = 0
                return
            } else {
                // Clearing every child keeps at most one button selected. Each child of
                // feedBackTypeLlt must be a TextView, or the cast throws.
                feedBackTypeLlt.let {
                    for (i in 0 until it.childCount) {
                        feedBackTypeLlt.getChildAt(i).let { view ->
                            (view as TextView).isSelected = false
                        }
                    }
                }
            }

        }
        view.isSelected = true
        feedbackType = type

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Cancel only closes the dialog. Confirm closes it and then leaves the page, dropping the
    // form.
    private fun showExitConfirmDialog() {
        DialogHelper.createBuilder(mActivity).apply {
            setMessage(getString(R.string.feed_back_create_back_tip))
            enableCenterContent()
            addButton(ButtonMessageWrapper(getString(R.string.app_business_cancel), ButtonStatus.Black) {
                it.dismissAllowingStateLoss()
            })
            addButton(ButtonMessageWrapper(getString(R.string.confirm), ButtonStatus.Default) {
                it.dismissAllowingStateLoss()
                pop()
            })
        }.build().showDialog()
    }

    // Uploaded picture responses are parsed as UploadPicModel, and the camera is the primary
    // source.
    private fun initUploadPicker() {
        val option = Option(
                getColor2(R.color.color_app_blue),
                PicViewStyle.Normal(),
                "https://app.example/driver/uploadimg",
                "file",
                UploadPicModel::class.java,
                10,
                null,
                false,
                true,
                statusBarHeightPx = DeviceHelper.getStatusBarHeight(mActivity),
                primaryVision = PrimaryVision.Camera
        )
        // The picker lives in the uploadPicFl container. submitFeedback reads pictures back by the
        // same id, so both ids must stay in step.
        ImagePicker.showPickerInFragment(this@OpinionFeedbackFragment, R.id.uploadPicFl, ::permissionRequestFailed, option)
    }

    private fun initLister() {
        feedbackCommitTv.setOnClickListener {
            submitFeedback()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // Each button passes a zero-based index, so feedBackType1 gives feedbackType 1 and
        // feedBackType4 gives 4. isValid runs after every change.
        feedBackType4.setOnClickListener {
            selectFeedbackType(3, it as TextView)
            isValid()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        feedBackType3.setOnClickListener {
            selectFeedbackType(2, it as TextView)
            isValid()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        feedBackType2.setOnClickListener {
            selectFeedbackType(1, it as TextView)
            isValid()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        feedBackType1.setOnClickListener {
            selectFeedbackType(0, it as TextView)
            isValid()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // Editing the text rechecks whether submit is allowed.
        fbiv.onTextChangedCallback = {
            isValid()
        }

    }

    private fun submitFeedback() {
        val picList = ImagePicker.getFragmentPictures(this@OpinionFeedbackFragment, R.id.uploadPicFl)
        // A picture still held as an AbsolutePath has not finished uploading, so submission is
        // refused until every picture is uploaded.
        if (picList.any { it is SealedUri.AbsolutePath }) {
            ToastFacade.showWarning(getString(R.string.pictures_has_not_been_uploaded_completely))
            return
        }
        // The picture URIs go out as one JSON array string, together with the type, the text and
        // the phone as typed.
        MultiThreadManager.with(this).execute(OpinionCreateTask.Params(feedbackType, fbiv.text, contractPhoneEt.text.toString(),
                GsonProvider.gson.toJson(picList.map { it.uri })), OpinionCreateTask::class.java) {
            when (it.toExtStatus()) {
                is ApiResult.Success -> {
                    start(FeedbackSuccessFragment.newInstance())
                }
                is ApiResult.Failure -> {
                    // The server's errmsg is preferred. The generic network message is used when
                    // there is no response or no message.
                    ToastFacade.showWarning(it.response?.errmsg ?: getString(R.string.network_link_error))
                }
            }
        }
    }

    private fun isValid() {
        // Submit needs only a chosen type and non-empty text; the phone and pictures are optional.
        feedbackCommitTv.isEnabled = feedbackType != 0 && fbiv.text.isNotEmpty()
    }

    // Given to the picker as its permission-denied callback. It does nothing unless the host
    // activity is a HomeActivity.
    fun permissionRequestFailed(deniedList: List<String>) {
        (activity as? HomeActivity)?.showPhotoPermissionDenied(deniedList)
    }
}
