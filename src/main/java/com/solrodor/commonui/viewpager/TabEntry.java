/*
 * Holds one tab's view, title, badge count, icon ids and highlight flag for entry-based tabs.
 * count starts at -1, and both icon ids start at 0, which PagerSlidingTabStrip reads as no icon.
 */
package com.solrodor.commonui.viewpager;

import android.view.View;

public class TabEntry {

    private View view;
    private int count = -1;
    private String title;
    private int icon = 0;
    private int selectedIcon = 0;
    private boolean highlighted = false;

    public TabEntry(View v, String t, int i) {
        this.view = v;
        this.title = t;
    }

    public int getCount() {
        return count;
    }

    public View getView() {
        return view;
    }

    public int getIcon(){
        return this.icon;
    }

    public int getSelectedIcon(){
        return this.selectedIcon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
