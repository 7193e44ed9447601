/*
 * Compound calendar widget: it inflates a title bar over a swipe pager, drives an
 * SFCalendarPagerAdapter, and keeps the title and allowed swipe direction in step with the shown
 * month. Construction fills today's date and defaults before building views, then selects today
 * through the adapter, which moves the pager to it. Each page change updates the adapter's current
 * index, the title text and the arrow visibility. Arrow taps page by one, the side wrappers and
 * the clear button report to outside listeners, and every tap is passed to the tracking manager.
 */
package com.solrodor.commonui.calender;

import com.solrodor.commonui.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evrario.uatu2.tracking.UatuViewTrackingManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SFCalendarView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private Context context;

    private RelativeLayout optionalLayout;
    private TextView clearText;
    private SFCalendarViewPager pager;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private SFCalendarPagerAdapter pagerAdapter;
    private TextView leftText;
    private TextView rightText;
    private LinearLayout leftWrapper;
    private LinearLayout rightWrapper;
    /**
     * Used only by clearSelection; day taps reach these listeners through the adapter's own list.
     */
    private List<SFCalendarPagerAdapter.OnDateChangeListener> dayListeners = new ArrayList<>();
    private TextView midText;

    /**
     * The start month is set to today's month in initViews, and on that page forward paging is
     * blocked.
     */
    private int startYear;
    private int startMonth;
    private int endYear;
    private int endMonth;
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    /**
     * Both start at -1, which the adapter reads as no lower or upper bound on enabled days.
     */
    private long selectedStart;
    private long selectedEnd;
    private int selectedResid;
    private int defaultResid;

    /**
     * Mirrors the pager's selected position, starting at 500 (today's page); arrow taps step from
     * it.
     */
    private int currentPage;

    public SFCalendarView(Context context) {
        super(context);
        this.context = context;
        initDefaults();
        initViews();
    }

    public SFCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDefaults();
        initViews();
    }

    /**
     * Must run before initViews, which reads the current date, resource ids and range defaults set
     * here.
     */
    private void initDefaults() {
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        selectedResid = R.drawable.calendar_grid_item_selected;
        defaultResid = R.drawable.calendar_grid_item_default;
        selectedEnd = -1;
        selectedStart = -1;
        currentPage = 500;
    }

    private void initViews() {
        View parentView = View.inflate(context, R.layout.common_view_calendar, this);
        optionalLayout = parentView.findViewById(R.id.calendar_title_optional);
        clearText = parentView.findViewById(R.id.calendar_title_clear);

        pager = parentView.findViewById(R.id.pager);
        leftText = parentView.findViewById(R.id.calendar_title_left_tv);
        leftArrow = parentView.findViewById(R.id.calendar_title_left_arrow_img);
        leftWrapper = parentView.findViewById(R.id.calendar_title_left_wrapper);
        rightText = parentView.findViewById(R.id.calendar_title_right_tv);
        rightArrow = parentView.findViewById(R.id.calendar_title_right_arrow_img);
        rightWrapper = parentView.findViewById(R.id.calendar_title_right_wrapper);
        midText = parentView.findViewById(R.id.calendar_title_mid);

        pagerAdapter = new SFCalendarPagerAdapter(context, this);
        pager.setAdapter(pagerAdapter);
        // The page listener is set before selectDate, so the jump to today's page runs
        // onPageSelected and fills the title.
        pager.setOnPageChangeListener(this);

        leftWrapper.setOnClickListener(navClickListener);
        rightWrapper.setOnClickListener(navClickListener);
        leftArrow.setOnClickListener(navClickListener);
        rightArrow.setOnClickListener(navClickListener);

        startYear = currentYear;
        startMonth = currentMonth;
        // Selects today, which also moves the pager to today's month through setCurrentPage.
        pagerAdapter.selectDate(currentYear, currentMonth, currentDay);

        pagerAdapter.setHighLightResids(selectedResid, defaultResid);
        pagerAdapter.setDateRange(selectedStart, selectedEnd);
    }

    private View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Wrapper taps go only to the outside listener and do nothing if none is set; arrow
            // taps page by one from currentPage.
            if (view == leftWrapper) {
                if (calendarListener != null) {
                    calendarListener.onLeftClick(leftWrapper);
                }
            } else if (view == rightWrapper) {
                if (calendarListener != null) {
                    calendarListener.onRightClick(rightWrapper);
                }
            } else if (view == leftArrow) {
                pager.setCurrentItem(currentPage-1);
            } else if (view == rightArrow) {
                pager.setCurrentItem(currentPage+1);
            }
            UatuViewTrackingManager.INSTANCE.trackViewOnClick(view);
        }

    };

    /**
     * Only tells the date listeners; the adapter's highlighted day is not changed here.
     */
    private void clearSelection() {
        if (dayListeners != null && dayListeners.size() > 0) {
            for (SFCalendarPagerAdapter.OnDateChangeListener listener : dayListeners) {
                listener.onSelectionCleared();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        pagerAdapter.setCurrentIndex(position);
        currentPage = position;
        MonthData pageData = pagerAdapter.getPageData(position);
        midText.setText(pageData.year + "年 " + pageData.month + "月");
        // On the start month, forward paging is blocked: swipes may only move right toward earlier
        // months, and the right arrow is hidden. For example, going from page 499 back to 500
        // restores RIGHT_ONLY, while a month matching neither bound allows both directions and
        // shows both arrows.
        if (pageData.year == startYear && pageData.month == startMonth) {
            pager.setScrollType(SFCalendarViewPager.ScrollType.RIGHT_ONLY);
            rightArrow.setVisibility(View.INVISIBLE);
        } else if (pageData.year == endYear && pageData.month == endMonth) {
            pager.setScrollType(SFCalendarViewPager.ScrollType.LEFT_ONLY);
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            pager.setScrollType(SFCalendarViewPager.ScrollType.BOTH);
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Passing false changes nothing, so a clear row that is already shown stays visible.
     */
    public void setClearEnable(boolean clearEnabled) {
        if (clearEnabled) {
            optionalLayout.setVisibility(VISIBLE);
            clearText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearSelection();
                    UatuViewTrackingManager.INSTANCE.trackViewOnClick(view);
                }
            });

        }
    }

    /**
     * Called by the adapter's selectDate; the pager then reports a changed page to onPageSelected.
     */
    public void setCurrentPage(int page) {
        pager.setCurrentItem(page);

    }

    /**
     * Null until set; the side wrappers then only record the tap for tracking.
     */
    private OnSFCalendarClickListener calendarListener;

    public interface OnSFCalendarClickListener {
        void onLeftClick(View view);

        void onRightClick(View view);
    }

    public void setOnSFCalendarClickListener(OnSFCalendarClickListener listener) {
        this.calendarListener = listener;
    }

    /**
     * The listener hears both the day picked in the pager and the clear button.
     */
    public void addOnDateChangeListener(SFCalendarPagerAdapter.OnDateChangeListener listener) {
        dayListeners.add(listener);
        pagerAdapter.addOnDateChangeListener(listener);
    }

}
