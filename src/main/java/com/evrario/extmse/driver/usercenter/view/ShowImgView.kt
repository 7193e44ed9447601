/*
 * Shows a four-column image grid backed by a ShowImgAdapter, with 10dp spacing between cells.
 * Assigning imgList stores it and forwards it to the adapter, which redraws the grid.
 */
package com.evrario.extmse.driver.usercenter.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.usercenter.feedback.ShowImgViewModel
import com.evrario.extmse.driver.util.DensityUtils
import kotlinx.android.synthetic.main.view_show_img.view.*

class ShowImgView @JvmOverloads constructor(context: Context,  attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    // Created in init; the imgList setter reaches it through a safe call.
    private var adapter: ShowImgAdapter? = null

    // Setting null or an empty list keeps the current images, because the adapter ignores such
    // input, but this field still holds the new value.
    var imgList: ArrayList<ShowImgViewModel>? = null
    set(value) {
        field = value
        adapter?.setImgList(value)
    }

    init {
        View.inflate(context, R.layout.view_show_img,this)
        adapter = ShowImgAdapter(context)
        // The column count of 4 matches the span count given to the spacing decoration below.
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                4,
                DensityUtils.dp2pxApp(10f),
                DensityUtils.dp2pxApp(10f)
            )
        )
        recyclerView.adapter = adapter
    }
}
