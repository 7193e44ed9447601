/*
 * Restyles the bar inherited from ScanFragment into a dark title bar for associating box codes. It
 * shows a white back icon, a title and a short manual-input label on the right, and empties the
 * menu area. The lookups happen in onViewCreated, so setRightText has no effect before then.
 */
package com.evrario.extmse.driver.handover.abnormal

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.base.getDrawable2

class TitleBarFragment : ScanFragment() {

    /**
     * Null until onViewCreated finds tvRightView, so calls to setRightText made earlier do
     * nothing.
     */
    private var rightTextView: TextView? = null

    fun setRightText(value: CharSequence) {
        rightTextView?.text = value
    }

    /**
     * Returns the bar's current height, or 0 when barLayout is null; a view's height is also 0
     * until it has been laid out.
     */
    fun addMenuItems(): Int {
        return barLayout?.height?.toInt() ?: 0
    }

    /**
     * Reads tvRightView's text fresh from barLayout each time, giving an empty string if either is
     * missing.
     */
    fun openGallery(): CharSequence {
        return barLayout?.findViewById<TextView>(R.id.tvRightView)?.text ?: ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val titleLayout = barLayout
        titleLayout?.apply {
            setBackgroundColor(getColor2(R.color.color_111111))
        }

        val leftView = titleLayout?.findViewById<ImageView>(R.id.ivLeftView)
        val titleView = titleLayout?.findViewById<TextView>(R.id.tvTitleView)
        rightTextView = titleLayout?.findViewById<TextView>(R.id.tvRightView)

        leftView?.setImageDrawable(getDrawable2(R.drawable.icon_navi_white))
        titleView?.text = getString(R.string.associated_box_code)
        titleView?.setTextColor(getColor2(R.color.color_white))
        rightTextView?.text = getString(R.string.input_manually_short_name)
        rightTextView?.textSize = 14f
        rightTextView?.setTextColor(getColor2(R.color.color_white))

        // Clears the menu area, and nothing is added back to it here.
        menuLayout?.removeAllViews()
    }
}
