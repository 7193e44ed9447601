/*
 * Shows the report records of one waybill as a vertical list. A caller opens the screen through
 * Companion.start, which puts the waybill id in the intent. onCreate reads that id, connects the
 * RecyclerView to a RecordingAdapter, and runs ReportRecordingTask in the background with the id.
 * On success the response's data list goes to the adapter, which copies it into the activity's
 * recordingList and redraws. On failure a toast shows the server's error message, or a fallback
 * string if there is none.
 */
package com.evrario.extmse.driver.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrario.extmse.driver.R;
import com.evrario.extmse.driver.ViewIds;
import com.evrario.extmse.driver.base.ActivityHelper;
import com.evrario.extmse.driver.base.BaseActivity2;
import com.evrario.extmse.driver.base.TaskResult;
import com.evrario.extmse.driver.base.TaskResultMapper;
import com.evrario.extmse.driver.home.ReportRecordingTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.requesetparams.ReportRecordingModel;
import com.evrario.lib.multithreading.MultiThreadManager;
import com.evrario.lib.nxdesignx.imguploader.WindowStyleHelper;
import com.evrario.uatu2.tracking.UatuViewTrackingManager;

import design.ui.kit.widget.toast.Toaster;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The activity owns the record list and the waybill id; the inner adapter reads both directly from
 * it.
 */
public final class ReportRecordingActivity extends BaseActivity2 {
    public static final Companion Companion = new Companion(null);

    private RecordingAdapter adapter;
    /**
     * Filled and read only through the adapter; setData replaces its contents in place, so the
     * field itself is never reassigned.
     */
    private final ArrayList<ReportRecordingModel> recordingList = new ArrayList<>();
    /**
     * Read once from the "waybillid" extra in onCreate and passed unchanged to the task; it is
     * null if the caller supplied no extra.
     */
    private String waybillId;
    /**
     * Created on first use by _$_findCachedViewById and maps a view id to the view found for it.
     */
    private HashMap viewCache;

    /**
     * A non-static inner class so it can use the enclosing activity's recordingList; it keeps no
     * list of its own and getItemCount reads the same list.
     */
    public final class RecordingAdapter extends RecyclerView.Adapter<RecordingAdapter.RecordingViewHolder> {
        public final class RecordingViewHolder extends RecyclerView.ViewHolder {
            public RecordingViewHolder(View itemView) {
                super(itemView);
            }

            /**
             * Writes name, address and formatted time into the row's text views; every branch sets
             * the time text, so a recycled row never keeps an older value.
             */
            public final void bind(ReportRecordingModel reportRecordingModel) {
                View view = this.itemView;
                TextView textView = (TextView) view.findViewById(ViewIds.poiNameTv);
                textView.setText(reportRecordingModel.getName());
                View view2 = this.itemView;
                TextView textView2 = (TextView) view2.findViewById(ViewIds.addressTv);
                textView2.setText(reportRecordingModel.getAddress());
                // The two spaces between date and time are part of the pattern; formatting uses
                // the device's default time zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
                String time = reportRecordingModel.getTime();
                // toLongOrNull gives null for null, empty or non-numeric text such as "abc", and
                // that sends the row to the fallback branch below.
                Long longOrNull = time != null ? StringsKt.toLongOrNull(time) : null;
                if (longOrNull != null) {
                    // The time is given in seconds
                    Date date = new Date(longOrNull.longValue() * 1000);
                    View view3 = this.itemView;
                    TextView textView3 = (TextView) view3.findViewById(ViewIds.dataTv);
                    textView3.setText(simpleDateFormat.format(date));
                    return;
                }
                // With no parseable time, the row shows the epoch instant formatted in local time
                // instead of an empty field.
                Date date2 = new Date(0L);
                View view4 = this.itemView;
                TextView textView4 = (TextView) view4.findViewById(ViewIds.dataTv);
                textView4.setText(simpleDateFormat.format(date2));
            }
        }

        @Override
        public RecordingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The parent is passed so the item layout's params apply, and attachToRoot is false
            // because RecyclerView attaches the row itself.
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_report_recording_list, viewGroup, false);
            return new RecordingViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecordingViewHolder recordingViewHolder, int i) {
            ReportRecordingModel reportRecordingModel = (ReportRecordingModel) ReportRecordingActivity.this.recordingList.get(i);
            recordingViewHolder.bind(reportRecordingModel);
            // The dashed connector is hidden below the last item and the top line above the first
            if (i == ReportRecordingActivity.this.recordingList.size() - 1) {
                View view = recordingViewHolder.itemView;
                View findViewById = view.findViewById(ViewIds.dashView);
                findViewById.setVisibility(8);
            } else {
                View view2 = recordingViewHolder.itemView;
                View findViewById2 = view2.findViewById(ViewIds.dashView);
                findViewById2.setVisibility(0);
            }
            View view3 = recordingViewHolder.itemView;
            // INVISIBLE keeps the line's space, unlike GONE, so the first row keeps the same
            // layout as the rows below it.
            if (i == 0) {
                View findViewById3 = view3.findViewById(ViewIds.topLineView);
                findViewById3.setVisibility(4);
                return;
            }
            View findViewById4 = view3.findViewById(ViewIds.topLineView);
            findViewById4.setVisibility(0);
        }

        @Override
        public int getItemCount() {
            return ReportRecordingActivity.this.recordingList.size();
        }

        /**
         * A null list is treated as empty: the old rows are cleared and the whole list is redrawn.
         */
        public final void setData(ArrayList<ReportRecordingModel> arrayList) {
            ReportRecordingActivity.this.recordingList.clear();
            if (arrayList != null) {
                ReportRecordingActivity.this.recordingList.addAll(arrayList);
            }
            notifyDataSetChanged();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The "waybillid" key must match the one onCreate reads.
         */
        public final void start(AppCompatActivity activity, String str) {
            Intent intent = new Intent(activity, ReportRecordingActivity.class);
            intent.putExtra("waybillid", str);
            activity.startActivity(intent);
        }
    }

    private final void loadRecordings() {
        // The callback maps the finished task to a TaskResult; result kinds other than Success or
        // Failure are ignored.
        MultiThreadManager.INSTANCE.with(this).execute(new ReportRecordingTask.Params(this.waybillId), ReportRecordingTask.class, (ReportRecordingTask task) -> {
            TaskResult result = TaskResultMapper.toResult(task);
            if (result instanceof TaskResult.Success) {
                // The adapter is set in onCreate before loadRecordings runs, so this check only
                // skips the update if no adapter was ever created.
                if (adapter != null) {
                    MotherResultModel<ArrayList<ReportRecordingModel>> response = (MotherResultModel) task.getResponse();
                    adapter.setData(response != null ? response.getData() : null);
                }
            } else if (result instanceof TaskResult.Failure) {
                MotherResultModel<ArrayList<ReportRecordingModel>> response = (MotherResultModel) task.getResponse();
                String errmsg;
                // The message falls back to the local string when the response is null or carries
                // no errmsg.
                if (response == null || (errmsg = response.getErrmsg()) == null) {
                    errmsg = getString(R.string.failed_to_get_data);
                }
                Toaster.show$default(Toaster.INSTANCE, errmsg, 0, 2, null);
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void setupToolbar() {
        WindowStyleHelper.INSTANCE.initWindow(this);
        WindowStyleHelper.INSTANCE.applyWindowStyle(this);
        super.setupToolbar();
        getNavigationBar().setTitle(getString(R.string.report_record));
        // Pressing back finishes the screen, then reports the click to view tracking.
        getNavigationBar().setLeftClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ReportRecordingActivity.this.finish();
                UatuViewTrackingManager.INSTANCE.trackViewOnClick(view);
            }
        });
    }

    /**
     * Looks up each id once and caches the view; a null lookup is stored too, but because get
     * returns null the lookup repeats on the next call.
     */
    public View _$_findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A recreated instance is not restored; it hands over and closes
        if (bundle != null) {
            ActivityHelper.handleRestore(this);
            finish();
            return;
        }
        // The layout must be in place before the view lookups below.
        setContentLayout(R.layout.activity_report_recording);
        this.waybillId = getIntent().getStringExtra("waybillid");
        // The layout manager must be set before the list can show any rows.
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(ViewIds.recordingRv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new RecordingAdapter();
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(ViewIds.recordingRv);
        recyclerView2.setAdapter(this.adapter);
        RecyclerView recyclerView3 = (RecyclerView) _$_findCachedViewById(ViewIds.recordingRv);
        RecyclerView.Adapter currentAdapter = recyclerView3.getAdapter();
        if (currentAdapter != null) {
            currentAdapter.notifyDataSetChanged();
        }
        // Called last, so waybillId and the adapter are both set before the task can report back.
        loadRecordings();
    }
}
