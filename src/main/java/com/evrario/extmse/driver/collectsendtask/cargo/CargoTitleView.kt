/*
 * Holds the title header for a cargo consignment list; its constructor only inflates the title
 * layout into itself, and there is no binding.
 */
package com.evrario.extmse.driver.collectsendtask.cargo

import com.evrario.extmse.driver.R

class CargoTitleView constructor(
    context: android.content.Context,
    attrs: android.util.AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    androidx.constraintlayout.widget.ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        android.view.View.inflate(context, R.layout.view_preview_cargo_consignment_title, this)
    }
}
