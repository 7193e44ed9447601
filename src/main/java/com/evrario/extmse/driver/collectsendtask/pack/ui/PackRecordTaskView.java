/*
 * Fills one task row of a pack record card with the waybill id, temperature box and temperature
 * gauge text, and toggles two indicator views. The card calls updateMe once per task, passing a
 * flag that marks the final row. A null model is tolerated: every text shows empty and the tip
 * stays hidden.
 */
package com.evrario.extmse.driver.collectsendtask.pack.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evrario.extmse.driver.R;
import com.evrario.extmse.driver.ViewIds;
import com.evrario.extmse.driver.collectsendtask.pack.task.PackRecordTaskModel;

import g.z.d.n;
import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Metadata
public final class PackRecordTaskView extends ConstraintLayout {
    public PackRecordTaskView(Context context) {
        this(context, null, 0, 6, null);
    }

    public PackRecordTaskView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public PackRecordTaskView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        n.c(context, "context");
        View.inflate(context, R.layout.view_pack_record_task, this);
    }

    // Default-argument constructor: set bits in mask mark parameters that take their defaults.
    public PackRecordTaskView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @SuppressLint({"SetTextI18n"})
    public final void updateMe(PackRecordTaskModel packRecordTaskModel, boolean isLast) {
        String temperatureBox;
        String sfWaybillId;
        String temperatureGauge;
        TextView waybillTextView = (TextView) findViewById(ViewIds.packRecordWaybillTv);
        n.b(waybillTextView, "packRecordWaybillTv");
        // This one empty string is the fallback for every field. It is also reused as the holder
        // for the gauge text, which replaces it only when a value exists.
        String str = "";
        if (packRecordTaskModel == null || (sfWaybillId = packRecordTaskModel.getSfWaybillId()) == null) {
            sfWaybillId = str;
        }
        waybillTextView.setText(sfWaybillId);
        TextView temperatureBoxTextView = (TextView) findViewById(ViewIds.packRecordTemperatureBoxTv);
        n.b(temperatureBoxTextView, "packRecordTemperatureBoxTv");
        if (packRecordTaskModel == null || (temperatureBox = packRecordTaskModel.getTemperatureBox()) == null) {
            temperatureBox = str;
        }
        temperatureBoxTextView.setText(temperatureBox);
        TextView temperatureGaugeTextView = (TextView) findViewById(ViewIds.packRecordTemperatureGaugeTv);
        n.b(temperatureGaugeTextView, "packRecordTemperatureGaugeTv");
        // Unlike the two fields above, this branch assigns only when a value is present, and
        // otherwise leaves str at its empty fallback.
        if (!(packRecordTaskModel == null || (temperatureGauge = packRecordTaskModel.getTemperatureGauge()) == null)) {
            str = temperatureGauge;
        }
        temperatureGaugeTextView.setText(str);
        View gapView = findViewById(ViewIds.gapView);
        n.b(gapView, "gapView");
        // 8 is View.GONE and 0 is View.VISIBLE; the last row drops its gap so that no trailing
        // space follows the final task.
        gapView.setVisibility(isLast ? 8 : 0);
        View tipView = findViewById(ViewIds.tipView);
        n.b(tipView, "tipView");
        // The tip appears only for a non-null model whose isParentOrder is true; a null model
        // hides it.
        tipView.setVisibility((packRecordTaskModel == null || !packRecordTaskModel.isParentOrder()) ? 8 : 0);
    }
}
