/*
 * A tab pager styled for the schedule dialog, with blue indicator, grey underline, grey/dark tab
 * text and white background. Both constructors apply the same styling. frontView returns the
 * currently shown page's view, which WorkScheduleDayLayout reads to check whether the list is
 * scrolled to its top.
 */
package com.evrario.extmse.driver.usercenter.workschedule.detail

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.evrario.extmse.driver.util.DensityUtils
import com.solrodor.commonui.viewpager.PagerTabLayout
import com.evrario.extmse.driver.R

class WorkScheduleViewPager : PagerTabLayout {

    constructor(context: Context) : super(context) {
        setupTabs()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupTabs()
    }

    /**
     * Applied in both constructors, so tabs look the same whether built in code or inflated from
     * XML.
     */
    private fun setupTabs() {
        getmPagerTabs().apply {
            // Indicator line
            setIndicatorColor(DensityUtils.getColor(context, R.color.app_blue))
            setIndicatorHeight(8)

            setUnderlineColor(DensityUtils.getColor(context, R.color.color_e6e6e6))
            setUnderlineHeight(3)

            // Hide divider
            setDividerColor(0xffffff)

            // Font color
            setTextColorN(DensityUtils.getColor(context, R.color.color_999999))
            setTextColorS(DensityUtils.getColor(context, R.color.color_333333))
            // Text size and paddings are converted from sp and dp to pixels here, so they scale
            // with the screen density.
            setTextSize(DensityUtils.sp2px(context, 14f))

            // Padding
            setTabPaddingTB(DensityUtils.dp2px(context, 8f))
            setTabPaddingLR(DensityUtils.dp2px(context, 15f))

            setBackgroundResource(R.color.white)

            // Tabs are not expanded to fill the width
            setShouldExpand(false)

            // Non-solid indicator
            setSolidIndicator(false)

            setTypeface(null, Typeface.NORMAL)
        }
    }

    /**
     * Looks up the entry at currentItem among the entries passed to setList, so it follows
     * whichever tab is currently selected.
     */
    val frontView: View
        get() {
            return adapter.entries[currentItem].view
        }
}
