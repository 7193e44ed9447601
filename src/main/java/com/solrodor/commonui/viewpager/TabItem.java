/*
 * Holds one fragment tab's count, title, fragment and highlight flag, read by FragmentTabAdapter
 * and, through it, by PagerSlidingTabStrip.
 */
package com.solrodor.commonui.viewpager;

import androidx.fragment.app.Fragment;

public class TabItem {
    private int count;
    private String title;
    private Fragment fragment;
    private boolean highlighted;

    public int getCount() {
        return count;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
