/*
 * Opens PicturePreviewActivity on the row's whole URL list, starting at the first index of the
 * tapped URL in that list.
 */
package com.evrario.extmse.driver.home.routedetail.view.finish

import com.evrario.extmse.driver.camera.PicturePreviewActivity

internal class PreviewImageClickListener(private val view: DeliveryTicketView) : Function2<String, ArrayList<String>, Unit> {
    override fun invoke(url: String, urllist: ArrayList<String>) {
        PicturePreviewActivity.start(
            view.context,
            urllist,
            urllist.indexOf(url)
        )
    }
}
