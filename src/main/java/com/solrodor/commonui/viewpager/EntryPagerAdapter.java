/*
 * Feeds a ViewPager from TabEntry items that each carry a view made beforehand. instantiateItem
 * attaches the entry's view and returns it as the page key, isViewFromObject matches by identity,
 * and destroyItem detaches the view again. setEntries swaps the list and tells the pager;
 * getCount(int) gives one tab's badge count.
 */
package com.solrodor.commonui.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over TabEntry items: each page is the entry's view, titled with the entry's title.
 */
public class EntryPagerAdapter extends PagerAdapter {

    protected List<TabEntry> entries = new ArrayList<>();

    public void setEntries(List<TabEntry> list) {
        // Null becomes an empty list; any other list is kept as given, not copied.
        entries = list == null ? new ArrayList<TabEntry>() : list;
        // Makes the pager ask again for the count and pages.
        notifyDataSetChanged();
    }

    public List<TabEntry> getEntries() {
        return entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    /** The badge count of the tab at index, 0 past the end. */
    public int getCount(int index) {
        // An index past the end or a null entry gives 0 instead of throwing.
        if (index < entries.size() && entries.get(index) != null) {
            return entries.get(index).getCount();
        }
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int index) {
        if (index < entries.size() && entries.get(index) != null) {
            return entries.get(index).getTitle();
        }
        return "";
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = entries.get(position).getView();
        // A view can have only one parent, so it is added only when it is not already attached.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the view returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key is the view itself, so the match is by reference.
        return view == object;
    }
}
