/*
 * Draws a horizontally scrolling row of tabs bound to a ViewPager. setViewPager installs an inner
 * page listener and builds one tab view per adapter page; page events then keep the strip
 * scrolled, the indicator placed and the selected tab styled. Tabs are TabCountView for
 * EntryPagerAdapter and FragmentTabAdapter adapters and DotTextView otherwise, and updateTabStyles
 * restyles them together. onDraw paints the indicator, underline and dividers from scrollPosition
 * and positionOffset, while selectedPosition decides text colours and icons. Style setters may run
 * before setViewPager; they only store values until tabs exist.
 */
package com.solrodor.commonui.viewpager;

import com.solrodor.commonui.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.evrario.extmse.driver.util.DensityUtils;
import com.solrodor.commonui.widget.DotTextView;
import com.solrodor.commonui.widget.TabCountView;
import com.evrario.uatu2.tracking.UatuViewTrackingManager;

import java.util.Locale;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Implemented by adapters that want icon tabs; a value of 0 from getIcon or getSelectedIcon
     * means that tab gets no icon.
     */
    public interface TabIconProvider {
        int getCount(int index);
        int getIcon(int index);
        int getSelectedIcon(int index);
    }

    /**
     * Order matters: init reads index 0 as the text size and index 1 as the normal text colour.
     */
    private static final int[] textAttrs = new int[]{android.R.attr.textSize, android.R.attr.textColor};

    /**
     * The only listener the strip registers on the pager; it updates the strip first and then
     * forwards each event to pageListener.
     */
    private final TabPageListener innerPageListener = new TabPageListener();

    private LinearLayout.LayoutParams expandedTabParams;
    private Paint dividerPaint;
    private Paint rectPaint;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private boolean solidIndicator = false;

    private boolean shouldExpand = false;
    /**
     * Except solidIndicatorWidth and solidIndicatorPaddingBottom, which are used as pixels
     * unchanged, the sizes from here through tabPaddingDrawable start in dp (textSize in sp) and
     * init converts them to pixels.
     */
    private int scrollOffset = 52;
    private int indicatorHeight = 8;
    private int solidIndicatorWidth = 30;
    private int solidIndicatorPaddingBottom = 8;
    private int underlineHeight = 2;
    private int dividerPadding = 12;
    private int dividerWidth = 1;
    private int textSize = 12;
    private int textColorNormal = 0xFF666666;
    private int textColorSelected = 0xFFFFFFFF;
    private int tabPaddingLR = 24;
    private int tabPaddingTB = 24;
    private int tabPaddingDrawable = 15;
    private boolean tabSelectedBold = false;
    private Typeface typeface = null;
    private int typefaceStyle = Typeface.BOLD;
    /**
     * The adapter's page count as of the last notifyDataSetChanged; drawing and styling loop over
     * this many container children.
     */
    private int tabCount;
    /**
     * selectedPosition picks the tab drawn with selected colours, bold and icon; scrollPosition
     * and positionOffset track the swipe in progress for the indicator and scrolling.
     */
    private int selectedPosition = 0;
    private int scrollPosition = 0;
    private float positionOffset = 0;
    /**
     * Last x passed to scrollTo, so a repeated target does not trigger another scroll.
     */
    private int lastScrollX = 0;
    private int tabBackground = android.R.color.transparent;
    private LinearLayout.LayoutParams tabParams;
    private Locale locale;
    private ViewPager viewPager;
    /**
     * One child view per page, in page order.
     */
    public LinearLayout tabsContainer;
    public ViewPager.OnPageChangeListener pageListener;

    private class TabPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Restyling every tab moves the selected colours and icons to the new page and also
            // picks up changed titles and counts.
            selectedPosition = position;
            notifyDataSetChanged();
            if (pageListener != null) {
                pageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            scrollPosition = position;
            PagerSlidingTabStrip.this.positionOffset = positionOffset;
            // Example: a 200px tab at offset 0.25 scrolls the strip 50px past that tab's left
            // edge, so the strip follows the swipe.
            int tabWidth = tabsContainer.getChildAt(position).getWidth();
            scrollToTab(scrollPosition, (int) (tabWidth * positionOffset));
            // Redraw so onDraw moves the indicator with the new offset.
            invalidate();
            if (pageListener != null) {
                pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling has settled, snap the strip to the current tab
            if (state == 0) {
                // State 0 is the pager's idle state.
                scrollToTab(viewPager.getCurrentItem(), 0);
            }
            if (pageListener != null) {
                pageListener.onPageScrollStateChanged(state);
            }
        }
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Moves the strip so the given tab, plus a pixel offset into it, lands scrollOffset pixels
     * from the left edge; with no tabs nothing happens.
     */
    private void scrollToTab(int tabPosition, int positionOffset) {
        if (tabCount == 0) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(tabPosition).getLeft() + positionOffset;
        // The first tab at rest is left unshifted so the strip can sit at its start; otherwise,
        // for example, tab left 300 plus offset 50 with scrollOffset 104 gives a scroll x of 246.
        if (tabPosition > 0 || positionOffset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    /**
     * Re-reads the adapter and brings the tab views in line, so setViewPager must have run first.
     * When the child count still matches, the views are reused; otherwise all of them are removed
     * and rebuilt.
     */
    public void notifyDataSetChanged() {
        tabCount = viewPager.getAdapter().getCount();
        if (tabsContainer != null && tabsContainer.getChildCount() == tabCount) {
            // Same number of tabs: update the existing views in place
            for (int i = 0; i < tabCount; i++) {
                // Concatenating with an empty string turns a null title into the text null instead
                // of throwing.
                String title = "" + viewPager.getAdapter().getPageTitle(i);

                // These casts rely on the rebuild branch having made TabCountView children for
                // this adapter kind; for other adapters this loop leaves titles unchanged.
                if (viewPager.getAdapter() instanceof EntryPagerAdapter) {
                    int count = ((EntryPagerAdapter) viewPager.getAdapter()).getCount(i);
                    TabCountView tcv = (TabCountView) tabsContainer.getChildAt(i);
                    updateTab(tcv, i, title, count);
                }

                if (viewPager.getAdapter() instanceof FragmentTabAdapter) {
                    int count = ((FragmentTabAdapter) viewPager.getAdapter()).getCountAt(i);
                    TabCountView tcv = (TabCountView) tabsContainer.getChildAt(i);
                    updateTab(tcv, i, title, count);
                }
            }
        } else {
            // Rebuild: old views are dropped and one view is added per page, at index i.
            tabsContainer.removeAllViews();
            for (int i = 0; i < tabCount; i++) {
                String title = "" + viewPager.getAdapter().getPageTitle(i);
                int count;
                boolean highlighted;
                if (viewPager.getAdapter() instanceof EntryPagerAdapter) {
                    count = ((EntryPagerAdapter) viewPager.getAdapter()).getCount(i);
                    // Count tabs take their initial highlight from the entry or item at the same
                    // index.
                    highlighted = ((EntryPagerAdapter) viewPager.getAdapter()).getEntries().get(i).isHighlighted();
                    addCountTab(i, title, count, highlighted);
                } else if (viewPager.getAdapter() instanceof FragmentTabAdapter){
                    count = ((FragmentTabAdapter) viewPager.getAdapter()).getCountAt(i);
                    highlighted = ((FragmentTabAdapter) viewPager.getAdapter()).getItems().get(i).isHighlighted();
                    addCountTab(i, title, count, highlighted);
                } else {
                    addTextTab(i, title);
                }
            }
        }
        // Styling runs after both branches, so colours, fonts, icons and highlights follow
        // selectedPosition and the adapter every time.
        updateTabStyles();
    }

    /**
     * Refreshes title and count in place; the highlight is left to updateTabStyles.
     */
    private void updateTab(TabCountView tcv, int position, String title, int count) {
        tcv.getmTextView().setSingleLine();
        tcv.setText(title);
        tcv.setCount(count);
    }

    /**
     * Shared by both tab kinds. Clicking a tab selects its page, which comes back through
     * onPageSelected to restyle the strip, and reports the click to the view tracking manager.
     * Layout params are chosen here, so a later setShouldExpand does not change tabs already
     * added.
     */
    private void addTab(final int position, View view) {
        view.setFocusable(true);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
                UatuViewTrackingManager uatuViewTrackingManager = UatuViewTrackingManager.INSTANCE;
                uatuViewTrackingManager.trackViewOnClick(v);
            }
        });
        view.setPadding(tabPaddingLR, tabPaddingTB, tabPaddingLR, tabPaddingTB);
        // Expanded params have width 0 and weight 1, so the tabs split the container width
        // equally; the default params wrap each tab to its content.
        tabsContainer.addView(view, position, shouldExpand ? expandedTabParams : tabParams);
    }

    /**
     * Used for adapters that are neither EntryPagerAdapter nor FragmentTabAdapter; such tabs show
     * no count.
     */
    private void addTextTab(int position, String title) {
        DotTextView tv = new DotTextView(getContext());
        tv.getmTextView().setSingleLine();
        tv.setText(title);
        addTab(position, tv);
    }

    private void addCountTab(int position, String title, int count, boolean highlighted) {
        TabCountView tcv = new TabCountView(getContext());
        tcv.getmTextView().setSingleLine();
        tcv.setText(title);
        tcv.setCount(count);
        // Only turns the highlight on; updateTabStyles later shows or hides it to match the
        // adapter.
        if (highlighted) {
            tcv.showHighlight();
        }
        addTab(position, tcv);
    }

    /**
     * Applies the current style fields to the first tabCount children; before setViewPager
     * tabCount is 0, so nothing is touched. Both view kinds get the same size, typeface, padding
     * and colours by selectedPosition, and an adapter implementing TabIconProvider also supplies
     * counts and top icons.
     */
    private void updateTabStyles() {
        TabIconProvider iconProvider = viewPager != null && viewPager.getAdapter() instanceof TabIconProvider ? (TabIconProvider)viewPager.getAdapter() : null;
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            v.setBackgroundResource(tabBackground);
            if (v instanceof DotTextView) {
                DotTextView tab = ((DotTextView) v);
                // textSize already holds pixels, hence COMPLEX_UNIT_PX.
                tab.getmTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab.getmTextView().setTypeface(typeface, typefaceStyle);
                tab.setPadding(tabPaddingLR, tabPaddingTB, tabPaddingLR, tabPaddingTB);
                if (i == selectedPosition) {
                    // The selected tab is faux-bold only if tabSelectedBold is set; other tabs are
                    // reset to regular so bold does not stay on after the selection moves.
                    tab.getmTextView().getPaint().setFakeBoldText(tabSelectedBold);
                    tab.getmTextView().setTextColor(textColorSelected);
                } else {
                    tab.getmTextView().getPaint().setFakeBoldText(false);
                    tab.getmTextView().setTextColor(textColorNormal);
                }

                if(iconProvider != null){
                    tab.getmTextView().setCompoundDrawablePadding(tabPaddingDrawable);
                    int count = iconProvider.getCount(i);
                    int icon = iconProvider.getIcon(i);
                    int selected_icon = iconProvider.getSelectedIcon(i);
                    tab.setCount(count);

                    // If either id is 0, the tab's top drawable is left as it was.
                    if ((icon != 0) && (selected_icon != 0)) {
                        Drawable drawable = getContext().getResources().getDrawable(icon);
                        Drawable selected_drawable = getContext().getResources().getDrawable(selected_icon);
                        if (i == selectedPosition) {
                            tab.setTextDrawableTop(selected_drawable);
                        } else {
                            tab.setTextDrawableTop(drawable);
                        }
                    }

                }

            } else if (v instanceof TabCountView) {
                TabCountView tab = ((TabCountView) v);
                tab.getmTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab.getmTextView().setTypeface(typeface, typefaceStyle);
                tab.setPadding(tabPaddingLR, tabPaddingTB, tabPaddingLR, tabPaddingTB);
                if (i == selectedPosition) {
                    tab.getmTextView().getPaint().setFakeBoldText(tabSelectedBold);
                    tab.getmTextView().setTextColor(textColorSelected);
                    // The count text follows the title colour.
                    tab.getmCountView().setTextColor(textColorSelected);
                } else {
                    tab.getmTextView().getPaint().setFakeBoldText(false);
                    tab.getmTextView().setTextColor(textColorNormal);
                    tab.getmCountView().setTextColor(textColorNormal);
                }

                if(iconProvider != null){
                    tab.getmTextView().setCompoundDrawablePadding(tabPaddingDrawable);
                    int count = iconProvider.getCount(i);
                    int icon = iconProvider.getIcon(i);
                    int selected_icon = iconProvider.getSelectedIcon(i);
                    tab.setCount(count);

                    if ((icon != 0) && (selected_icon != 0)) {
                        Drawable drawable = getContext().getResources().getDrawable(icon);
                        Drawable selected_drawable = getContext().getResources().getDrawable(selected_icon);
                        if (i == selectedPosition) {
                            tab.setTextDrawableTop(selected_drawable);
                        } else {
                            tab.setTextDrawableTop(drawable);
                        }
                    }
                }

                // Syncs the highlight both ways, which also clears a highlight set at creation
                // that the adapter no longer reports.
                if (viewPager.getAdapter() instanceof EntryPagerAdapter) {
                    if(((EntryPagerAdapter) viewPager.getAdapter()).getEntries().get(i).isHighlighted()){
                        tab.showHighlight();
                    }else{
                        tab.hideHighlight();
                    }
                }

                if (viewPager.getAdapter() instanceof FragmentTabAdapter) {
                    if(((FragmentTabAdapter) viewPager.getAdapter()).getItems().get(i).isHighlighted()){
                        tab.showHighlight();
                    }else{
                        tab.hideHighlight();
                    }
                }

            }
        }
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabStyles();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor or before tabs exist, which also keeps getChildAt
        // below from returning null.
        if (isInEditMode() || tabCount == 0) {
            return;
        }

        final int height = getHeight();

        rectPaint.setColor(indicatorColor);

        // The indicator starts from the tab being swiped from, not from selectedPosition.
        View currentTab = tabsContainer.getChildAt(scrollPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        // While scrolling, interpolate the indicator between the current and the next tab
        if (positionOffset > 0f && scrollPosition < tabCount - 1) {

            View nextTab = tabsContainer.getChildAt(scrollPosition + 1);
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();

            final int width = nextTab.getMeasuredWidth();

            // Linear blend by swipe fraction; for example, current tab 0..200, next tab 200..500
            // and offset 0.5 give a line from 100 to 350.
            lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
            lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);

        }

        // Icon adapters get no selection indicator.
        if (!(viewPager.getAdapter() instanceof TabIconProvider)) {
            // The float overload of drawRoundRect exists only from API 21, so older versions pass
            // a RectF. Both draw a 10px-radius bar solidIndicatorWidth wide and indicatorHeight
            // tall, centred on the tab and raised solidIndicatorPaddingBottom from the bottom;
            // integer halving of a width of 30 gives 15 on each side.
            if(solidIndicator && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                float centerXpos = (lineRight + lineLeft) / 2;
                canvas.drawRoundRect(centerXpos - solidIndicatorWidth / 2,height - indicatorHeight - solidIndicatorPaddingBottom,
                        centerXpos + solidIndicatorWidth / 2,height - solidIndicatorPaddingBottom,10f,10f,rectPaint);
            }else if (solidIndicator) {
                float centerXpos = (lineRight + lineLeft) / 2;
                canvas.drawRoundRect(new RectF(
                        centerXpos - solidIndicatorWidth / 2,
                        height - indicatorHeight - solidIndicatorPaddingBottom,
                        centerXpos + solidIndicatorWidth / 2,
                        height - solidIndicatorPaddingBottom), 10f, 10f, rectPaint);
            } else {
                // The plain indicator spans the tab minus its side padding along the very bottom;
                // for example, tab 0..200 with 48px padding gives 48..152.
                canvas.drawRect(lineLeft + tabPaddingLR, height - indicatorHeight, lineRight - tabPaddingLR, height, rectPaint);
            }
        }

        rectPaint.setColor(underlineColor);
        // Icon tabs sit at the bottom of the layout, so their line is drawn along the top edge
        if(!(viewPager.getAdapter() instanceof TabIconProvider)){
            // The line spans the full container width across all tabs.
            canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
        }else{
            canvas.drawRect(0, 0, tabsContainer.getWidth(), underlineHeight, rectPaint);
        }

        dividerPaint.setColor(dividerColor);
        // One divider at each tab's right edge except the last, inset dividerPadding from top and
        // bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        scrollPosition = savedState.position;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.position = scrollPosition;
        return savedState;
    }

    /**
     * Parcel order must match: the superclass state first, then position, in both writeToParcel
     * and the Parcel constructor.
     */
    static class SavedState extends BaseSavedState {
        int position;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(position);
        }

        /**
         * Lets the framework recreate the saved state from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Builds the tab container, converts the size defaults to pixels, lets XML attributes override
     * them, then prepares the paints and tab layout params.
     */
    private void init(Context context, AttributeSet attrs) {
        // Stretches the container to at least the strip's width, so expanded tabs can share that
        // width.
        setFillViewport(true);
        // Ensures onDraw runs, so the indicator, underline and dividers get painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Conversion comes before reading attributes so that XML values, already in pixels,
        // replace the converted defaults; for example, at density 2 the 52dp scroll offset becomes
        // 104px.
        scrollOffset = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        indicatorHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        underlineHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
        dividerPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
        dividerWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
        tabPaddingLR = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, tabPaddingLR, dm);
        tabPaddingTB = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, tabPaddingTB, dm);
        tabPaddingDrawable = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, tabPaddingDrawable, dm);
        textSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, textSize, dm);
        // The standard textSize and textColor attributes set the text size and the normal colour;
        // the selected colour can be changed only in code.
        TypedArray a = context.obtainStyledAttributes(attrs, textAttrs);

        textSize = a.getDimensionPixelSize(0, textSize);
        textColorNormal = a.getColor(1, textColorNormal);

        a.recycle();
        // Custom attributes override colours, heights, paddings, tab background, expansion and
        // scroll offset.
        a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
        underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
        dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
        indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
        underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
        dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
        tabPaddingLR = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLR, tabPaddingLR);
        tabPaddingTB = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingTB, tabPaddingTB);
        tabBackground = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackground);
        shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
        scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
        a.recycle();
        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);
        // Tabs are full height and centred; normal tabs wrap their content, expanded ones share
        // the width by weight.
        tabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        expandedTabParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        expandedTabParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        if (locale == null) {
            locale = getResources().getConfiguration().locale;
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        this.indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setSolidIndicator(boolean solid){
        this.solidIndicator = solid;
    }

    public void setSolidIndicatorWidth(int width){
        this.solidIndicatorWidth = width;
        invalidate();
    }

    public void setSolidIndicatorPaddingBottom(int paddingBottom){
        this.solidIndicatorPaddingBottom = paddingBottom;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        this.underlineColor = getResources().getColor(resId);
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        this.dividerColor = getResources().getColor(resId);
        invalidate();
    }

    public void setDividerPadding(int dividerPaddingPx) {
        this.dividerPadding = dividerPaddingPx;
        invalidate();
    }

    public void setScrollOffset(int scrollOffsetPx) {
        this.scrollOffset = scrollOffsetPx;
        invalidate();
    }

    /**
     * Only tabs added after this call use the new params, since addTab picks them when each tab is
     * created.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        requestLayout();
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColorN(int textColorN) {
        this.textColorNormal = textColorN;
        updateTabStyles();
    }

    public void setTextColorS(int textColorS) {
        this.textColorSelected = textColorS;
        updateTabStyles();
    }

    public void setTabPaddingLR(int tabPaddingPx) {
        // Stores the given value minus DensityUtils.dp2px of 8.
        this.tabPaddingLR = tabPaddingPx - DensityUtils.dp2px(getContext(), 8.0f);
        updateTabStyles();
    }

    public void setTabPaddingTB(int tabPaddingPx) {
        this.tabPaddingTB = tabPaddingPx;
        updateTabStyles();
    }

    public void setTabPaddingDrawable(int tabPaddingPx) {
        this.tabPaddingDrawable = tabPaddingPx;
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        this.tabBackground = resId;
        updateTabStyles();
    }

    public void setTabSelectedBold(boolean selectedBold) {
        this.tabSelectedBold = selectedBold;
        updateTabStyles();
    }

    /**
     * The pager must already have an adapter. This replaces the pager's single page-change
     * listener with the strip's own and builds the tabs; the viewPager field is assigned even when
     * the call then throws.
     */
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.setOnPageChangeListener(innerPageListener);
        notifyDataSetChanged();
    }

    /**
     * Callers listen here rather than on the pager, since setViewPager takes over the pager's
     * listener; events arrive after the strip has updated itself.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }
}
