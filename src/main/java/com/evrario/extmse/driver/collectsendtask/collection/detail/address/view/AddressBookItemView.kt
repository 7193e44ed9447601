/*
 * Shows one address-book entry by inflating a layout into itself and filling its views whenever a
 * view model is assigned. Taps on the default, edit or delete areas call the matching callback
 * held by that model.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.address.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.collectsendtask.collection.detail.address.task.AddressBookListModel
import com.evrario.extmse.driver.paging.setOnClickListenerEx
import kotlinx.android.synthetic.main.item_address_book.view.*

class AddressBookItemView : ConstraintLayout {

    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.item_address_book, this)
    }

    // Assigning a model rebinds every view at once; assigning null makes the name line show "null
    // null".
    var viewModel: AddressItemViewModel? = null
        set(value) {
            field = value
            updateData()
        }

    @SuppressLint("SetTextI18n")
    private fun updateData() {
        namePhoneTv.text = "${viewModel?.listModel?.contactName} ${viewModel?.listModel?.contactPhone}"
        companyNameTv.text = viewModel?.listModel?.company
        companyNameTv.visibility = if (viewModel?.listModel?.company.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The four address parts are joined with no separator between them.
        addressTv.text = "${viewModel?.listModel?.province}${viewModel?.listModel?.city}${viewModel?.listModel?.district}${viewModel?.listModel?.address}"
        // Only the exact string "1" selects the default box; any other value, or null, leaves it
        // unselected.
        defaultCb.isSelected = viewModel?.listModel?.isDefault == "1"
        // The listeners read viewModel when clicked, so they call the callbacks of whichever model
        // is current then.
        defaultCl.setOnClickListenerEx {
            viewModel?.setDefaultCallback?.invoke()
        }
        editTv.setOnClickListenerEx {
            viewModel?.editCallback?.invoke()
        }
        deleteTv.setOnClickListenerEx {
            viewModel?.deleteCallback?.invoke()
        }
    }

    data class AddressItemViewModel(
        val listModel: AddressBookListModel,
        val setDefaultCallback: (() -> Unit),
        val editCallback: (() -> Unit),
        val deleteCallback: (() -> Unit)
    )
}
