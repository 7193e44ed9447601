/*
 * Opens a full-screen preview of receipt images that starts at the tapped image. The preview is
 * hosted by the parent fragment over android.R.id.content.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.getStatusBarHeight
import com.evrario.lib.nxdesignx.imguploader.NXImageUploader
import com.evrario.lib.nxdesignx.imguploader.SealedUri

/**
 * 预览回单图片（(String, ArrayList<String>) -> Unit）：定位当前图片索引（未找到记 0），以父 fragment 为 host，
 * 将全部图片地址转为 SealedUri 后打开预览。
 */
internal class PreviewTicketImageListener(
    private val fragment: DeliveryOrderCommitFragment
) : (String, ArrayList<String>) -> Unit {

    override fun invoke(url: String, urlList: ArrayList<String>) {
        // indexOf gives -1 when url is not in the list, and coercing to at least 0 then starts at
        // the first image; for example, [a, b] with c gives 0.
        val position = 0.coerceAtLeast(urlList.indexOf(url))
        val imageUris = arrayListOf<SealedUri>()
        // The parent fragment must be a BaseFragment, otherwise this cast throws.
        val previewOwner = fragment.parentFragment as BaseFragment
        urlList.forEach {
            imageUris.add(SealedUri.Url(it))
        }
        NXImageUploader.showPreviewInFragment(
            previewOwner,
            android.R.id.content,
            position,
            imageUris,
            fragment.requireContext().getStatusBarHeight())
    }
}
