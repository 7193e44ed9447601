/*
 * Acts as an empty-state placeholder: it inflates view_place_hold_empty into itself and exposes
 * its image and title views, so callers can set the icon and message. Each getter runs a fresh
 * findViewById lookup.
 */
package com.evrario.extmse.driver.widget2

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds

class PlaceHolderView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.view_place_hold_empty, this)
    }

    fun getPlaceHolderImageView(): ImageView {
        return findViewById(ViewIds.placeHoldImageIv)
    }

    fun getPlaceHolderTextView(): TextView {
        return findViewById(ViewIds.placeHoldTitleTv)
    }
}
