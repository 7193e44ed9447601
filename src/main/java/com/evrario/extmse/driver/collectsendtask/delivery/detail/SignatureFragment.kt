/*
 * Lets the driver capture a delivery signature and upload it, and exposes signUrl, isSignFailed
 * and isSignUploading so the host can check the result. setupSignView registers for events and
 * builds the uploader, whose progress and result callbacks write into the signature view. Tapping
 * the empty view or the re-sign text opens SignActivity. When an event of the signature type
 * arrives with a non-negative status, uploadPhoto cancels any running upload, shows the image
 * locally and starts uploading it. Registration in setupSignView is paired with unregistration in
 * onDestroyView, so each created view registers exactly once.
 */
package com.evrario.extmse.driver.collectsendtask.delivery.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.handover.receipt.SignActivity
import com.evrario.extmse.driver.handover.receipt.SignImageView
import com.evrario.extmse.driver.model.UploadPicModel
import com.evrario.extmse.driver.model.deliveryandcollect.CollectTaskDetailModel
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import com.evrario.lib.nxdesignx.imguploader.ImageUploader
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import org.greenrobot.eventbus.Subscribe

class SignatureFragment : BaseFragment() {
    companion object {
        fun newInstance(): SignatureFragment {
            return SignatureFragment()
        }
    }

    /**
     * Assigned in setupSignView during onViewCreated; calling uploadPhoto before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var uploadManager: ImageUploader<UploadPicModel>
    /**
     * Set by the host; its end-station address is passed to SignActivity, and an empty string is
     * used when any link in that chain is null.
     */
    var taskDetailModel: CollectTaskDetailModel? = null

    /**
     * These getters, like the two below, call requireView, so they throw if used when the fragment
     * has no view.
     */
    val signUrl: String?
        get() = requireView().findViewById<SignImageView>(ViewIds.signPicView).url

    val isSignFailed: Boolean
        get() = requireView().findViewById<SignImageView>(ViewIds.signPicView).status == SignImageView.PicStatus.fail

    val isSignUploading: Boolean
        get() = requireView().findViewById<SignImageView>(ViewIds.signPicView).status == SignImageView.PicStatus.uploading

    private fun setupSignView() {
        EventPoster.register(this)
        // The callbacks use view?. so that an upload finishing after the view is destroyed skips
        // the update instead of crashing; the result callback passes result?.url, which can be
        // null.
        uploadManager = ImageUploader(
                UploadPicModel::class.java,
                "https://upload.example/driver/uploadimg",
                "file",
                { data -> view?.findViewById<SignImageView>(ViewIds.signPicView)?.updateProgress(data.progress) },
                { _, result -> view?.findViewById<SignImageView>(ViewIds.signPicView)?.loadUrl(result?.url) },
                null)
        // Opened with the same address, title and request value 1 as the re-sign button below.
        requireView().findViewById<SignImageView>(ViewIds.signPicView).delegateOnEmptyClick = {
            StatLogger.logStat(context!!, "dlvtaskdtlpg.sign.signbt click 待派件详情页-妥投签名-添加签名按钮点击（包含签回单）")
            SignActivity.start(context!!, taskDetailModel?.customerInfo?.endStation?.completeUserAddress ?: "", getString(R.string.receipt_information), 1)
        }
        requireView().findViewById<TextView>(ViewIds.reSignTv).setOnClickListener {
            StatLogger.logStat(context!!, "dlvtaskdtlpg.sign.signbt click 待派件详情页-妥投签名-添加签名按钮点击（包含签回单）")
            SignActivity.start(context!!, taskDetailModel?.customerInfo?.endStation?.completeUserAddress ?: "", getString(R.string.receipt_information), 1)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // Previews only when the view holds a uri, showing a one-item list from index 0 over
        // android.R.id.content and offset by the status bar height.
        requireView().findViewById<SignImageView>(ViewIds.signPicView).delegateOnPreviewClick = {
            view?.findViewById<SignImageView>(ViewIds.signPicView)?.nxuri?.let { ImagePicker.showPreviewInFragment(this@SignatureFragment, android.R.id.content, 0, arrayListOf<SealedUri>(it), DeviceHelper.getStatusBarHeight(context!!)) }
        }
    }

    fun uploadPhoto(absolutePath: String) {
        // Cancels first so callbacks from an earlier upload cannot overwrite the view with an
        // older signature.
        uploadManager.cancelAll()
        requireView().findViewById<TextView>(ViewIds.reSignTv).visibility = View.VISIBLE
        val nxUri = SealedUri.AbsolutePath(absolutePath)
        requireView().findViewById<SignImageView>(ViewIds.signPicView).loadSealedUri(nxUri)
        // The start hook is assigned before startUpload is called, and it reads uploadableData
        // from the view at the moment it runs.
        requireView().findViewById<SignImageView>(ViewIds.signPicView).delegateOnStart = { uploadManager.upload(requireView().findViewById<SignImageView>(ViewIds.signPicView).uploadableData) }
        requireView().findViewById<SignImageView>(ViewIds.signPicView).startUpload()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delivery_signature, container, false)
    }

    override fun onDestroyView() {
        EventPoster.unregister(this)
        super.onDestroyView()
    }

    /**
     * Receives events posted through EventPoster only while this fragment is registered.
     */
    @Subscribe
    fun onReceiveMessage(eventBean: EventBean) {
        when (eventBean.type) {
            // A signature image was saved; the message carries its absolute path
            6000 -> {
                val absolutePath = eventBean.message
                // The payload is cast to Int, so a non-Int value throws ClassCastException; for
                // example, a status of -1 skips the upload and 0 starts it.
                val status = eventBean.data as Int
                if (status > -1) {
                    uploadPhoto(absolutePath)
                }
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup runs here rather than in onCreateView because it calls requireView.
        setupSignView()
    }
}
