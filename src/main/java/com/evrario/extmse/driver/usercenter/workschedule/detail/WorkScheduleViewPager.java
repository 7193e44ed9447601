/*
 * Configures a tabbed view pager with fixed tab styling right after construction, and exposes the
 * content view of whichever page is currently selected. Both constructors run the same styling
 * pass once the base pager has built its tab strip. getFrontView reads through the adapter's page
 * list using the pager's current index.
 */
package com.evrario.extmse.driver.usercenter.workschedule.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.solrodor.commonui.viewpager.BaseTabViewPager;
import com.solrodor.commonui.viewpager.PageItem;
import com.evrario.extmse.driver.R;

import common.ui.display.DisplayUtils;

public final class WorkScheduleViewPager extends BaseTabViewPager {
    public WorkScheduleViewPager(Context context) {
        super(context);
        setupTabs();
    }

    public WorkScheduleViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupTabs();
    }

    /**
     * Runs only from the constructors, after super has returned, so the tab strip from
     * getmPagerTabs and mContext are already available. Colors come from resources, text size is
     * converted from sp and the paddings from dp, while the indicator and underline heights are
     * passed as raw numbers.
     */
    private final void setupTabs() {
        getmPagerTabs().setIndicatorColor(DisplayUtils.getColor(mContext, R.color.app_blue));
        getmPagerTabs().setIndicatorHeight(8);
        getmPagerTabs().setUnderlineColor(DisplayUtils.getColor(mContext, R.color.color_e6e6e6));
        getmPagerTabs().setUnderlineHeight(3);
        getmPagerTabs().setDividerColor(ViewCompat.MEASURED_SIZE_MASK);
        getmPagerTabs().setTextColorN(DisplayUtils.getColor(mContext, R.color.color_999999));
        getmPagerTabs().setTextColorS(DisplayUtils.getColor(mContext, R.color.color_333333));
        getmPagerTabs().setTextSize(DisplayUtils.spToPx(mContext, 14.0f));
        getmPagerTabs().setTabPaddingTB(DisplayUtils.dpToPx(mContext, 8.0f));
        getmPagerTabs().setTabPaddingLR(DisplayUtils.dpToPx(mContext, 15.0f));
        getmPagerTabs().setBackgroundResource(R.color.white);
        getmPagerTabs().setShouldExpand(false);
        getmPagerTabs().setSolidIndicator(false);
        getmPagerTabs().refreshTabs(null, 0);
    }

    /**
     * Looks up the page item at getCurrentItem in the adapter's list and returns its data view, so
     * the adapter must already hold a page at that index.
     */
    public final View getFrontView() {
        View dataView = ((PageItem) this.mPagerAdapter.getPageItems().get(getCurrentItem())).getDataView();
        return dataView;
    }
}
