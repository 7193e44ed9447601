/*
 * A list row view that inflates its own layout into itself and shows one DeliveryExceptionModel;
 * assigning viewModel pushes code, message and selection into the child views, so rebinding a
 * recycled row takes one assignment.
 */
package com.evrario.extmse.driver.collectsendtask.delivery.detail

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.deliveryandcollect.DeliveryExceptionModel
import kotlinx.android.synthetic.main.item_delivery_exception_list_mark.view.*

class DeliveryExceptionItemView : ConstraintLayout {

    init {
        inflate(context, R.layout.item_delivery_exception_list_mark, this)
    }

    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
            : super(context, attrs, defStyle)

    var viewModel: DeliveryExceptionModel? = null
        set(value) {
            field = value
            // A null model blanks both texts and clears the selector, so a row never keeps a
            // previous item's values.
            codeTv.text = value?.code ?: ""
            msgTv.text = value?.msg ?: ""
            selectorBoxIv.isSelected = value?.isSelected ?: false
        }
}
