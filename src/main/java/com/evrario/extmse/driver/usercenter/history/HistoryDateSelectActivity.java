/*
 * Lets the user pick a date or date range in DateSelectFragment and returns it to the caller. The
 * launcher passes the start and end strings plus a SimpleDateFormat pattern. parseDateExtras turns
 * them into the static selectedDates list, with one entry when the strings are equal and two
 * otherwise. When the fragment's callback fires or back is pressed, returnResult reads the first
 * and last entries through the launcher, with fallbacks, and sets result code 20000 with
 * START_DATE and END_DATE.
 */
package com.evrario.extmse.driver.usercenter.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evrario.extmse.driver.R;
import com.evrario.extmse.driver.base.ActivityHelper;
import com.evrario.extmse.driver.base.BaseActivity2;
import com.evrario.extmse.driver.utils.date.DateValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import widget.calendar.date.range.select.ui.DateSelectFragment;

public final class HistoryDateSelectActivity extends BaseActivity2 {
    public static final DateSelectLauncher launcher = new DateSelectLauncher();
    /**
     * Static, so it is shared by every instance and by the launcher and outlives the activity.
     * setSelectedDates swaps the whole list reference.
     */
    private static List<Date> selectedDates = new ArrayList<>();
    private DateSelectFragment dateSelectFragment;

    static {
        new Date();
        new Date();
    }

    public static final class DateSelectLauncher {
        private DateSelectLauncher() {
        }

        public final Date getEndDate() {
            Calendar calendar;
            // The end date comes from three cases. An empty list gives now, since adding zero days
            // leaves the calendar unchanged. A valid last entry is returned as is. An invalid one
            // gives a fresh now. For [a, b] the result is b, and for [a] it is a, the same as the
            // start.
            if (HistoryDateSelectActivity.launcher.getSelectedDates().isEmpty()) {
                calendar = Calendar.getInstance();
                // 6 = Calendar.DAY_OF_YEAR
                calendar.add(6, 0);
            } else if (!DateValidator.isInvalid(CollectionsKt.last(HistoryDateSelectActivity.launcher.getSelectedDates()))) {
                return CollectionsKt.last(HistoryDateSelectActivity.launcher.getSelectedDates());
            } else {
                return new Date();
            }
            Date time = calendar.getTime();
            return time;
        }

        public final List<Date> getSelectedDates() {
            return HistoryDateSelectActivity.getSelectedDates();
        }

        public final Date getStartDate() {
            // An empty list gives the first day of the current month at the current time of day,
            // because only the day field is reset. The first entry is otherwise returned with no
            // validity check.
            if (HistoryDateSelectActivity.launcher.getSelectedDates().isEmpty()) {
                Calendar calendar = Calendar.getInstance();
                // 5 = Calendar.DAY_OF_MONTH: first day of the current month
                calendar.set(5, 1);
                Date time = calendar.getTime();
                return time;
            }
            return CollectionsKt.first(HistoryDateSelectActivity.launcher.getSelectedDates());
        }

        /**
         * dataFormat must be a SimpleDateFormat pattern that matches both date strings, since
         * parseDateExtras parses them with it.
         */
        public final void launch(Activity activity, int requestCode, String dataFormat, String startDate, String endDate) {
            Intent intent = new Intent(activity, HistoryDateSelectActivity.class);
            intent.putExtra("startDate", startDate);
            intent.putExtra("endDate", endDate);
            intent.putExtra("dataFormat", dataFormat);
            activity.startActivityForResult(intent, requestCode);
        }

        public final void launchFromFragment(Fragment fragment, int requestCode, String dataFormat, String startDate, String endDate) {
            Intent intent = new Intent(fragment.getContext(), HistoryDateSelectActivity.class);
            intent.putExtra("startDate", startDate);
            intent.putExtra("endDate", endDate);
            intent.putExtra("dataFormat", dataFormat);
            // Starting from the fragment sends the result to that fragment's onActivityResult with
            // the same requestCode.
            fragment.startActivityForResult(intent, requestCode);
        }

        public final void setSelectedDates(List<Date> list) {
            HistoryDateSelectActivity.setSelectedDates(list);
        }
    }

    public static final List<Date> getSelectedDates() {
        return selectedDates;
    }

    private final void addDateSelectFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The callback only sets the result, so the activity stays open afterwards.
        DateSelectFragment fragment = DateSelectFragment.Companion.newInstance(() -> {
            returnResult();
            return Unit.INSTANCE;
        });
        this.dateSelectFragment = fragment;
        transaction.add(R.id.hisStatsContainerFl, fragment, "dateSelectFragment");
        DateSelectFragment dateSelectFragment = this.dateSelectFragment;
        transaction.show(dateSelectFragment);
        // commit() is asynchronous, so parseDateExtras in onCreate finishes before the transaction
        // runs.
        transaction.commit();
    }

    private final void parseDateExtras() {
        try {
            String startDate = getIntent().getStringExtra("startDate");
            String endDate = getIntent().getStringExtra("endDate");
            String dataFormat = getIntent().getStringExtra("dataFormat");
            // Clearing comes before the empty checks, so missing extras leave the list empty, and
            // the start and end fall back to the first of the month and now.
            selectedDates.clear();
            if (startDate == null || startDate.length() == 0) {
                return;
            }
            if (endDate == null || endDate.length() == 0) {
                return;
            }
            // Equal strings store a single entry, so the first and last reads both return it.
            if (startDate.equals(endDate)) {
                List<Date> list = selectedDates;
                Date start = new SimpleDateFormat(dataFormat).parse(startDate);
                if (start == null) {
                    start = new Date();
                }
                list.add(start);
                return;
            }
            List<Date> list2 = selectedDates;
            Date start = new SimpleDateFormat(dataFormat).parse(startDate);
            if (start == null) {
                start = new Date();
            }
            list2.add(start);
            List<Date> list3 = selectedDates;
            Date end = new SimpleDateFormat(dataFormat).parse(endDate);
            if (end == null) {
                end = new Date();
            }
            list3.add(end);
        } catch (ParseException e) {
            // A string that does not match the pattern escapes onCreate as an unchecked throw.
            throw sneakyThrow(e);
        }
    }

    private final void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("START_DATE", launcher.getStartDate());
        intent.putExtra("END_DATE", launcher.getEndDate());
        // 20000 is the result code callers must check for, not RESULT_OK.
        setResult(20000, intent);
    }

    public static final void setSelectedDates(List<Date> list) {
        selectedDates = list;
    }

    @Override
    public void onBackPressed() {
        returnResult();
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // On restore, the activity hands off to handleRecreate and finishes without rebuilding the
        // fragment or reparsing the extras.
        if (bundle != null) {
            ActivityHelper.handleRecreate(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_history_date_select);
        addDateSelectFragment();
        parseDateExtras();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception escapes unwrapped. The
        // RuntimeException return type lets call sites write throw so the compiler sees the path
        // end.
        throw (T) thrown;
    }
}
