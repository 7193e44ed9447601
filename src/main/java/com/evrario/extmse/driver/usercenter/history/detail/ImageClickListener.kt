/*
 * Forwards a thumbnail tap to the onImageClickCallback of the currently bound model, passing the
 * stored index and captured model, then records the click for tracking.
 */
package com.evrario.extmse.driver.usercenter.history.detail

import android.view.View
import com.evrario.uatu2.tracking.UatuViewTrackingManager

internal class ImageClickListener(
    private val index: Int,
    private val exceptionItemView: ExceptionItemView,
    private val itemViewModel: ExceptionItemView.ViewModel
) : View.OnClickListener {

    override fun onClick(v: View) {
        exceptionItemView.viewModel?.onImageClickCallback?.invoke(index, itemViewModel)
        UatuViewTrackingManager.trackViewOnClick(v)
    }

}
