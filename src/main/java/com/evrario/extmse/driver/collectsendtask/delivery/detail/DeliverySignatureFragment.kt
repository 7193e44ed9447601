/*
 * Shows a delivery signature image slot and uploads the signature a driver draws. Tapping the
 * empty slot or the re-sign text opens SignActivity with the task's end-station address. An
 * event-bus message with code 6000 and a non-negative integer in data supplies a file path, which
 * is loaded into signPicView and sent through UploadManager, whose callbacks push progress and the
 * returned URL back into that view. The host reads signUrl, isUploading and isUploadFailed from
 * the view's state, and should call bindTaskDetail before a sign click so the address is
 * available.
 */
package com.evrario.extmse.driver.collectsendtask.delivery.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.handover.receipt.SignActivity
import com.evrario.extmse.driver.handover.receipt.SignImageView
import com.evrario.extmse.driver.model.UploadPicModel
import com.evrario.extmse.driver.model.deliveryandcollect.CollectTaskDetailModel
import com.evrario.extmse.driver.utils.ActivityUtils
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.nxdesignx.imguploader.NXImageUploader
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.lib.nxdesignx.imguploader.UploadManager
import kotlinx.android.synthetic.main.fragment_delivery_signature.*
import org.greenrobot.eventbus.Subscribe

class DeliverySignatureFragment : BaseFragment() {

    /**
     * Set only through bindTaskDetail; while null, SignActivity receives an empty address.
     */
    private var taskDetail: CollectTaskDetailModel? = null
    private lateinit var uploadManager: UploadManager<UploadPicModel>

    companion object {
        fun newInstance(): DeliverySignatureFragment {
            return DeliverySignatureFragment()
        }
    }

    /**
     * All three properties read signPicView directly, so they are only usable while the fragment's
     * view exists.
     */
    val signUrl: String?
        get() {
            return signPicView.url
        }

    val isUploadFailed: Boolean
        get() {
            return signPicView.status == SignImageView.PicStatus.fail
        }

    val isUploading: Boolean
        get() {
            return signPicView.status == SignImageView.PicStatus.uploading
        }

    fun bindTaskDetail(taskDetail: CollectTaskDetailModel?) {
        this.taskDetail = taskDetail
    }

    private fun initSignViews() {
        // Registered here, called from onViewCreated, and unregistered in onDestroyView, so events
        // are delivered only while the view exists.
        EventPoster.register(this)

        // The progress and result callbacks use safe calls on signPicView, so a callback that
        // finds no view is dropped instead of failing.
        uploadManager = UploadManager(
            UploadPicModel::class.java,
            "https://driver-app.example/driver/uploadimg",
            "file",
            { uploadData ->
                signPicView?.updateProgress(uploadData.progress)
            },
            { uploadData, result ->
                signPicView?.loadUrl(result?.url)
            },
            null
        )

        // An empty slot opens the signing screen with the end-station address, falling back to an
        // empty string when the task detail or any link in the chain is null.
        signPicView.delegateOnEmptyClick = {
            StatLogger.logStat(
                context!!,
                "dlvtaskdtlpg.sign.signbt click \u5f85\u6d3e\u4ef6\u8be6\u60c5\u9875-\u59a5\u6295\u7b7e\u540d-\u6dfb\u52a0\u7b7e\u540d\u6309\u94ae\u70b9\u51fb\uff08\u5305\u542b\u7b7e\u56de\u5355\uff09"
            )
            val headTitle = getString(R.string.receipt_information)
            SignActivity.start(context!!, taskDetail?.customerInfo?.endStation?.completeUserAddress ?: "",
                headTitle, 1)
        }

        reSignTv.setOnClickListener {
            onReSignClick(it)
        }

        // Preview opens only when the view already holds an nxuri; it is drawn over
        // android.R.id.content, offset by the status bar height.
        signPicView.delegateOnPreviewClick = {
            signPicView?.nxuri?.let {
                NXImageUploader.showPreviewInFragment(this, android.R.id.content, 0, arrayListOf(it), ActivityUtils.getStatusBarHeight(context!!))
            }
        }
    }

    private fun onReSignClick(view: View) {
        StatLogger.logStat(
            context!!,
            "dlvtaskdtlpg.sign.signbt click \u5f85\u6d3e\u4ef6\u8be6\u60c5\u9875-\u59a5\u6295\u7b7e\u540d-\u6dfb\u52a0\u7b7e\u540d\u6309\u94ae\u70b9\u51fb\uff08\u5305\u542b\u7b7e\u56de\u5355\uff09"
        )
        val headTitle = getString(R.string.receipt_information)
        SignActivity.start(context!!, taskDetail?.customerInfo?.endStation?.completeUserAddress ?: "", headTitle, 1)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_delivery_signature, container, false)
    }

    override fun onDestroyView() {
        // Unregistering before super stops events from reaching onReceiveMessage, whose upload
        // path touches view members.
        EventPoster.unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun onReceiveMessage(eventBean: EventBean) {
        when (eventBean.code) {
            // Only code 6000 is handled; other codes are ignored, and a negative data value such
            // as -1 skips the upload.
            6000 -> {
                val url = eventBean.message
                val order = eventBean.data as Int
                if (order > -1) {
                    uploadPicture(url)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSignViews()
    }

    fun uploadPicture(absolutePath: String) {
        // Cancelling first means only the newest signature is sent, so an earlier upload cannot
        // overwrite the view with its URL.
        uploadManager.cancelAll()
        reSignTv.visibility = View.VISIBLE
        val uri = SealedUri.AbsolutePath(absolutePath)
        signPicView.loadSealedUri(uri)

        // The start hook is set before startUpload and replaced on every call, so it uploads the
        // uploadableData of the picture just loaded.
        signPicView.delegateOnStart = {
            uploadManager.upload(signPicView.uploadableData)
        }

        signPicView.startUpload()
    }
}
