/*
 * Combines a PagerSlidingTabStrip and a ScrollableViewPager in a RelativeLayout, with an
 * EntryPagerAdapter, or an IconEntryPagerAdapter for icon pages, feeding both. The constructors
 * build and place the views; setList then fills the adapter and binds the strip, which creates the
 * tabs. Page listeners go through the strip, because it holds the pager's listener.
 */
package com.solrodor.commonui.viewpager;

import com.solrodor.commonui.R;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;


import java.util.List;

public class PagerTabLayout extends RelativeLayout {

    protected PagerSlidingTabStrip tabStrip;
    protected ScrollableViewPager viewPager;
    protected EntryPagerAdapter adapter;
    protected Context context;
    protected boolean iconPage = false;

    public PagerTabLayout(Context context) {
        super(context);
        this.context = context;
        initViews(null);
    }

    public PagerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(attrs);
    }

    /**
     * Runs from the constructor, so the adapter type and the placement follow isIconPage() at that
     * moment; a later setIsIconPage does not rebuild them. The same attrs reach both the strip and
     * the pager.
     */
    private void initViews(AttributeSet attrs) {
        tabStrip = new PagerSlidingTabStrip(context, attrs);
        // The ids let the RelativeLayout rules below place the pager above or below the strip.
        tabStrip.setId(R.id.pager_tab);
        // Set before any tab exists, so every tab gets the weighted, equal-width params.
        tabStrip.setShouldExpand(true);
        adapter = isIconPage() ? new IconEntryPagerAdapter() : new EntryPagerAdapter();
        viewPager = new ScrollableViewPager(context, attrs);
        viewPager.setId(R.id.pager_view);
        viewPager.setAdapter(adapter);
        LayoutParams tabLayoutParams;
        LayoutParams viewLayoutParams;

        // Icon pages put the tabs below the pager, other pages above it
        if(isIconPage()) {
            tabLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tabLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(tabStrip, tabLayoutParams);

            viewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            viewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            viewLayoutParams.addRule(RelativeLayout.ABOVE, tabStrip.getId());
            addView(viewPager, viewLayoutParams);
        }

        else {
            tabLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tabLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(tabStrip, tabLayoutParams);

            viewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            viewLayoutParams.addRule(RelativeLayout.BELOW, tabStrip.getId());
            addView(viewPager, viewLayoutParams);
        }
    }

    public boolean isIconPage () {
        return iconPage;
    }

    public int getCurrentItem () {
        return viewPager.getCurrentItem();
    }

    public PagerSlidingTabStrip getmPagerTabs() {
        return tabStrip;
    }

    public void setCurrentItem (int item) {
        viewPager.setCurrentItem(item);
    }

    public void setIsIconPage (boolean isIconPage) {
        iconPage = isIconPage;
    }

    /**
     * Each call replaces the entries and rebinds the strip, which rebuilds its tabs when the count
     * changes and otherwise updates them in place.
     */
    public void setList (List<TabEntry> list) {
        adapter.setEntries(list);
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Goes to the strip, not the pager, because the strip's own listener occupies the pager and
     * forwards every event.
     */
    public void setOnPageChangeListener (ViewPager.OnPageChangeListener listener) {
        tabStrip.setOnPageChangeListener(listener);
    }

    public void setScrollble (boolean canScroll) {
        viewPager.setScrollble(canScroll);
    }
}
