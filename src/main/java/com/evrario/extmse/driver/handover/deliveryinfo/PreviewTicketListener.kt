/*
 * Opens a preview of a ticket's images, starting at the clicked URL. Every URL in the list is
 * wrapped as a SealedUri.Url and shown over android.R.id.content from the parent fragment, offset
 * by the status bar height.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.getStatusBarHeight
import com.evrario.lib.nxdesignx.imguploader.NXImageUploader
import com.evrario.lib.nxdesignx.imguploader.SealedUri

internal class PreviewTicketListener(
    private val fragment: DeliveryOrderCommitFragment
) : Function2<String, ArrayList<String>, Unit> {
    override fun invoke(url: String, urllist: ArrayList<String>) {
        // indexOf returns the first match, so with duplicate URLs the preview starts at the
        // earliest one; clicking "b" in [a, b, c] starts at 1.
        val position = urllist.indexOf(url)
        val uris = ArrayList<SealedUri>()
        NXImageUploader.showPreviewInFragment(
            fragment.parentFragment as BaseFragment,
            android.R.id.content,
            // Start at the first image when the clicked url is not in the list
            if (position == -1) 0 else position,
            uris.apply {
                urllist.forEach { add(SealedUri.Url(it)) }
            },
            fragment.requireContext().getStatusBarHeight()
        )
    }
}
