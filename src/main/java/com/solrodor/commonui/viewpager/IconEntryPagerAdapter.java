/*
 * Exposes each tab entry's badge count, normal and selected icon ids, and title to
 * PagerSlidingTabStrip. Because it implements TabIconProvider, the strip draws icons on its tabs,
 * moves its line to the top edge and skips the selection indicator.
 */
package com.solrodor.commonui.viewpager;

public class IconEntryPagerAdapter extends EntryPagerAdapter implements PagerSlidingTabStrip.TabIconProvider {

    @Override
    public int getCount(int index) {
        if (index < entries.size()) {
            TabEntry entry = entries.get(index);
            if (entry != null) {
                return entry.getCount();
            }
        }
        return 0;
    }

    /**
     * An index at or past the end, or a null entry, gives 0; the strip sets icons only when both
     * this and getSelectedIcon are non-zero.
     */
    @Override
    public int getIcon(int index) {
        if (index < entries.size()) {
            TabEntry entry = entries.get(index);
            if (entry != null) {
                return entry.getIcon();
            }
        }
        return 0;
    }

    @Override
    public int getSelectedIcon(int index) {
        if (index < entries.size()) {
            TabEntry entry = entries.get(index);
            if (entry != null) {
                return entry.getSelectedIcon();
            }
        }
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int index) {
        if (index < entries.size()) {
            TabEntry entry = entries.get(index);
            if (entry != null) {
                return entry.getTitle();
            }
        }
        return "";
    }
}
