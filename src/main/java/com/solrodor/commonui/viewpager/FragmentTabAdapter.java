/*
 * Backs a FragmentPagerAdapter with a list of TabItem objects that subclasses fill, giving each
 * page its fragment, title and badge count. PagerSlidingTabStrip reads getCountAt and getItems to
 * build count tabs and set their highlight, so the list must be set before the pager or strip asks
 * for pages.
 */
package com.solrodor.commonui.viewpager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    protected List<TabItem> items;

    protected FragmentTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        if (items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    /**
     * Positions at or past the end of the list, and null items, give 0 rather than throwing.
     */
    public int getCountAt(int position){
        if (position < items.size()) {
            TabItem item = items.get(position);
            if (item != null) {
                return item.getCount();
            }
        }
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position < items.size()) {
            TabItem item = items.get(position);
            if (item != null) {
                return item.getTitle();
            }
        }
        return "";
    }

    public List<TabItem> getItems() {
        return items;
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position).getFragment();
    }
}
