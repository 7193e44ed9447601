/*
 * Shows a month-by-month range picker: a pager whose pages come from RangeCalendarPagerAdapter,
 * titles for the previous, shown and next months, arrow wrappers that step one page, and a confirm
 * text that reports the chosen range. Both constructors fill the defaults first and then build the
 * views. initViews caps the last month at today's month and hands the selected range, highlight
 * resources and date limits to the pager adapter. Each page change tells the adapter the new
 * centre, stores the page index the arrows use, updates the titles and limits swipe direction at
 * the last or first month.
 */
package com.solrodor.commonui.calender.rangeselect;

import com.solrodor.commonui.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evrario.extmse.driver.util.DensityUtils;
import com.evrario.uatu2.tracking.UatuViewTrackingManager;

import java.util.Calendar;

public class SFCalendarRangeView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private SFCalendarRangeViewPager viewPager;
    private LinearLayout leftWrapper, rightWrapper;
    private TextView leftTitle, rightTitle, midTitle;
    private TextView okText;

    private Context context;
    private RangeCalendarPagerAdapter pagerAdapter;

    private int currentYear, currentMonth, currentDay;
    private int currentPage;


    private int selectedResid, defaultResid;
    private long rangeStartTime, rangeEndTime;

    private int minYear, minMonth, maxYear, maxMonth;


    private OnCalendarRangeSelectListener rangeSelectListener;

    public interface OnCalendarRangeSelectListener {
        void onRangeSelected(boolean isOneDate, int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay);
    }

    /**
     * This constructor runs initDefaults before initViews, like the attribute constructor, so the
     * date, resource, limit and page fields start with the same values.
     */
    public SFCalendarRangeView(Context context) {
        super(context);
        this.context = context;
        initDefaults();
        initViews();
    }

    public SFCalendarRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDefaults();
        initViews();
    }

    private void initDefaults() {
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding one stores January as 1. maxMonth and the page
        // month comparisons in onPageSelected use this 1-based form.
        currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        selectedResid = R.drawable.calendar_grid_item_selected;
        defaultResid = R.drawable.calendar_grid_item_default;
        rangeStartTime = -1L;
        rangeEndTime = -1L;
        // Index of the page on screen. The arrow listener steps from it, and onPageSelected
        // replaces it on every page change.
        currentPage = 500;
    }

    private void initViews() {
        View view = View.inflate(context, R.layout.common_view_calendar_range, this);
        viewPager = view.findViewById(R.id.pager);
        leftTitle = view.findViewById(R.id.calendar_title_left_tv);
        leftWrapper = view.findViewById(R.id.calendar_title_left_wrapper);
        rightTitle = view.findViewById(R.id.calendar_title_right_tv);
        rightWrapper = view.findViewById(R.id.calendar_title_right_wrapper);
        midTitle = view.findViewById(R.id.calendar_title_mid);
        okText = view.findViewById(R.id.tv_calendar_range_ok);
        pagerAdapter = new RangeCalendarPagerAdapter(context, this);
        viewPager.setAdapter(pagerAdapter);

        // This view receives the page-change callbacks, which refresh the titles and the swipe
        // restriction.
        viewPager.setOnPageChangeListener(this);

        leftWrapper.setOnClickListener(navClickListener);
        rightWrapper.setOnClickListener(navClickListener);
        // setSelectedRange moves to today's page, so the max month must be set before it.
        maxYear = currentYear;
        maxMonth = currentMonth;
        pagerAdapter.setSelectedRange(currentYear, currentMonth, currentDay, 0, 0, 0);

        pagerAdapter.setHighlightRes(selectedResid, defaultResid);
        pagerAdapter.setDateLimits(rangeStartTime, rangeEndTime);
        LayoutParams vpParams = (LayoutParams) viewPager.getLayoutParams();
        // The height fits six rows of the adapter's square cells plus 10dp. On a 1080-pixel-wide
        // screen that is 1080 / 7 = 154, times 6 = 924 pixels, plus 10dp.
        vpParams.height = DensityUtils.getScreenWidth(context) / 7 * 6 + DensityUtils.dp2px(context, 10.0F);

        viewPager.setLayoutParams(vpParams);

        okText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rangeSelectListener != null) {
                    // For a single day, the end year, month and day are passed as 0. Otherwise the
                    // start and end cells are both read from the adapter, and nothing is reported
                    // when no listener is set.
                    if (pagerAdapter.isOneDate()) {
                        rangeSelectListener.onRangeSelected(pagerAdapter.isOneDate(), pagerAdapter.getStartCell().year, pagerAdapter.getStartCell().month, pagerAdapter.getStartCell().day, 0, 0, 0);
                    } else {
                        rangeSelectListener.onRangeSelected(pagerAdapter.isOneDate(), pagerAdapter.getStartCell().year, pagerAdapter.getStartCell().month, pagerAdapter.getStartCell().day, pagerAdapter.getEndCell().year, pagerAdapter.getEndCell().month, pagerAdapter.getEndCell().day);
                    }
                }

                UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
            }
        });

    }

    public void setCurrentPage(int current) {
        viewPager.setCurrentItem(current);
    }

    private OnClickListener navClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == leftWrapper) {
                // The arrows only ask the pager for the neighbouring index. The titles and
                // currentPage are updated later, through onPageSelected.
                viewPager.setCurrentItem(currentPage - 1);
            } else if (v == rightWrapper) {
                viewPager.setCurrentItem(currentPage + 1);
            }

            UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        pagerAdapter.setCenterPosition(position);
        currentPage = position;
        MonthPageData pageData = pagerAdapter.getPage(position);
        leftTitle.setText(pageData.prevMonth + "\u6708");
        rightTitle.setText(pageData.nextMonth + "\u6708");
        midTitle.setText(pageData.year + "\u5e74" + " " + pageData.month + "\u6708");

        // The last-month check runs first, so if the first and last month were the same, that page
        // would allow only the swipe back to earlier months.
        if (pageData.year == maxYear && pageData.month == maxMonth) {
            viewPager.setScrollType(SFCalendarRangeViewPager.ScrollType.RIGHT_ONLY);
            rightWrapper.setVisibility(INVISIBLE);
        } else if (pageData.year == minYear && pageData.month == minMonth) {
            viewPager.setScrollType(SFCalendarRangeViewPager.ScrollType.LEFT_ONLY);
            leftWrapper.setVisibility(INVISIBLE);
        } else {
            viewPager.setScrollType(SFCalendarRangeViewPager.ScrollType.BOTH);
            rightWrapper.setVisibility(VISIBLE);
            leftWrapper.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 设置可选择天数最大范围
     *
     * @param days
     */
    public void setMaxRange(int days) {
        // Only forwards the day count. The adapter enforces the limit when cells are chosen.
        pagerAdapter.setMaxRangeDays(days);

    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        this.rangeSelectListener = listener;
    }

}
