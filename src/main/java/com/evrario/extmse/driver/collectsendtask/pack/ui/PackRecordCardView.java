/*
 * Builds a card showing a pack record's completion time and one row per task in it. The
 * constructors inflate the card layout, and update fills the time label and rebuilds the task
 * container from the model's sub-list. It creates one PackRecordTaskView per entry and tells only
 * the final one that it is last. update relies on views the constructor inflated, so it must run
 * after construction.
 */
package com.evrario.extmse.driver.collectsendtask.pack.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evrario.extmse.driver.R;
import com.evrario.extmse.driver.ViewIds;
import com.evrario.extmse.driver.collectsendtask.pack.task.PackRecordInfoModel;
import com.evrario.extmse.driver.collectsendtask.pack.task.PackRecordTaskModel;
import com.evrario.extmse.driver.util.TimeFormatUtils;

import g.z.d.n;
import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Metadata
public final class PackRecordCardView extends ConstraintLayout {
    public PackRecordCardView(Context context) {
        // Mask 6 sets bits 2 and 4, so both the attribute set and the style attribute take their
        // defaults, null and 0.
        this(context, null, 0, 6, null);
    }

    public PackRecordCardView(Context context, AttributeSet attributeSet) {
        // Mask 4 keeps the given attribute set and defaults only the style attribute to 0.
        this(context, attributeSet, 0, 4, null);
    }

    public PackRecordCardView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        n.c(context, "context");
        // Inflating with this card as root attaches the layout's children directly to it, and
        // update later finds them by id.
        View.inflate(context, R.layout.view_pack_record_card, this);
    }

    // Default-argument constructor: set bits in mask mark parameters that take their defaults.
    public PackRecordCardView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @SuppressLint({"SetTextI18n"})
    public final void update(PackRecordInfoModel packRecordInfoModel) {
        n.c(packRecordInfoModel, "model");
        TextView textView = (TextView) findViewById(ViewIds.packRecordTimeTv);
        n.b(textView, "packRecordTimeTv");
        StringBuilder sb = new StringBuilder();
        sb.append("完成时间：");
        String completeTime = packRecordInfoModel.getCompleteTime();
        // A missing time becomes "0", so the formatter receives 0; a non-numeric string makes
        // Long.parseLong throw. For example, "120" yields 120000.
        if (completeTime == null) {
            completeTime = "0";
        }
        // Completion time is given in seconds; the formatter expects milliseconds.
        sb.append(TimeFormatUtils.formatTime$default(null, Long.parseLong(completeTime) * 1000, 1, null));
        textView.setText(sb.toString());
        LinearLayout linearLayout = (LinearLayout) findViewById(ViewIds.taskLl);
        // Old rows are removed first so that repeated update calls replace the task list instead
        // of appending to it.
        if (linearLayout != null) {
            linearLayout.removeAllViews();
        }
        Iterable<PackRecordTaskModel> subList = packRecordInfoModel.getSubList();
        if (subList != null) {
            int index = 0;
            for (PackRecordTaskModel item : subList) {
                int nextIndex = index + 1;
                if (index >= 0) {
                    PackRecordTaskModel taskModel = item;
                    LinearLayout taskLayout = (LinearLayout) findViewById(ViewIds.taskLl);
                    Context context = getContext();
                    n.b(context, "context");
                    PackRecordTaskView packRecordTaskView = new PackRecordTaskView(context, null, 0, 6, null);
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row spans the
                    // container's width and sizes its height to its content.
                    packRecordTaskView.setLayoutParams(new ConstraintLayout.LayoutParams(-1, -2));
                    // isLast holds only for the final index: with three tasks, index 2 equals 3
                    // minus 1, so only that row hides its gap.
                    packRecordTaskView.updateMe(taskModel, index == packRecordInfoModel.getSubList().size() - 1);
                    Unit unit = Unit.INSTANCE;
                    taskLayout.addView(packRecordTaskView);
                    index = nextIndex;
                } else {
                    g.u.i_2.c();
                    throw null;
                }
            }
        }
    }
}
