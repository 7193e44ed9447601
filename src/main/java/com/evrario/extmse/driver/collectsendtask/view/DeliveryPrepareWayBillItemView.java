/*
 * Shows one waybill entry in a delivery preparation list, with title, number, box count,
 * temperature and goods text, and two clickable areas. A recyclable box gets an icon on its title.
 * All display data and both click callbacks come from one immutable UIModel. setUiModel stores the
 * model and writes every field to the views, while the listeners attached in the constructor read
 * the current model only when clicked. Child views are looked up through a per-instance id cache,
 * and until setUiModel runs the model holds empty text and do-nothing callbacks.
 */
package com.evrario.extmse.driver.collectsendtask.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evrario.extmse.driver.R;
import com.evrario.extmse.driver.ViewIds;
import com.evrario.uatu2.tracking.UatuViewTrackingManager;

import g.z.d.n;
import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import lib.ui.base.core.widget.TextViewDrawables;

import java.util.HashMap;

@Metadata
public final class DeliveryPrepareWayBillItemView extends ConstraintLayout {
    /**
     * Maps view ids to found views; it is created lazily on the first lookup.
     */
    private HashMap _$_findViewCache;
    /**
     * Never null: it starts as a placeholder and is replaced only through setUiModel, which
     * rejects null.
     */
    private UIModel uiModel;

    public DeliveryPrepareWayBillItemView(Context context) {
        this(context, null, 0, 6, null);
    }

    public DeliveryPrepareWayBillItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public DeliveryPrepareWayBillItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        n.c(context, "context");
        // The placeholder is set before the listeners are attached, so a click that arrives before
        // setUiModel runs a no-op instead of failing.
        this.uiModel = new UIModel("", "", "", false, "", "", NoOpBoxClickAction.instance, NoOpGoodsClickAction.instance);
        View.inflate(context, R.layout.view_delivery_prepare_waybill_item, this);
        _$_findCachedViewById(ViewIds.boxNumView).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The callback is read from the model at click time rather than captured, so a
                // later setUiModel changes what the click does without re-binding; tracking runs
                // after the callback.
                DeliveryPrepareWayBillItemView.this.getUiModel().getOnBoxClick().invoke();
                UatuViewTrackingManager.INSTANCE.trackViewOnClick(view);
            }
        });
        _$_findCachedViewById(ViewIds.goodsView).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Same late lookup as the box click, using the goods callback.
                DeliveryPrepareWayBillItemView.this.getUiModel().getOnGoodsClick().invoke();
                UatuViewTrackingManager.INSTANCE.trackViewOnClick(view);
            }
        });
    }

    // Default-argument constructor: set bits in mask mark parameters that take their defaults.
    public DeliveryPrepareWayBillItemView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * Finds a child once and reuses the result. A lookup that finds nothing stores null, and
     * because get then returns null, that id is searched again on every later call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            View foundView = findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), foundView);
            return foundView;
        }
        return view;
    }

    public final UIModel getUiModel() {
        return this.uiModel;
    }

    /**
     * The model is stored first and each field is then copied to its view. Nothing is compared, so
     * passing an equal model still rewrites every view.
     */
    public final void setUiModel(UIModel value) {
        n.c(value, "value");
        this.uiModel = value;
        TextView numberTitleTv = (TextView) _$_findCachedViewById(ViewIds.numberTitleTv);
        n.b(numberTitleTv, "numberTitleTv");
        numberTitleTv.setText(value.getWaybillTitle());
        TextView numberTv = (TextView) _$_findCachedViewById(ViewIds.numberTv);
        n.b(numberTv, "numberTv");
        numberTv.setText(value.getWaybillNo());
        TextView boxNumTv = (TextView) _$_findCachedViewById(ViewIds.boxNumTv);
        n.b(boxNumTv, "boxNumTv");
        boxNumTv.setText(value.getBoxNum());
        TextView temperatureTv = (TextView) _$_findCachedViewById(ViewIds.temperatureTv);
        n.b(temperatureTv, "temperatureTv");
        temperatureTv.setText(value.getTemperature());
        TextView goodsTv = (TextView) _$_findCachedViewById(ViewIds.goodsTv);
        n.b(goodsTv, "goodsTv");
        goodsTv.setText(value.getGoods());
        TextView boxNumTitleTv = (TextView) _$_findCachedViewById(ViewIds.boxNumTitleTv);
        n.b(boxNumTitleTv, "boxNumTitleTv");
        // Recyclable boxes show an icon left of the title; otherwise all drawables are cleared.
        if (value.isRecycle()) {
            // Mask 14 passes the first drawable explicitly and leaves the other three at their
            // defaults; mask 15 below defaults all four.
            TextViewDrawables.setDrawables$default(TextViewDrawables.wrap(boxNumTitleTv), getResources().getDrawable(R.drawable.icon_delivery_box_recycle), null, null, null, 14, null);
        } else {
            TextViewDrawables.setDrawables$default(TextViewDrawables.wrap(boxNumTitleTv), null, null, null, null, 15, null);
        }
    }

    /**
     * Immutable data for one row. The constructor requires every string and both callbacks to be
     * non-null, and recycle selects the box title icon.
     */
    public static final class UIModel {
        private final String boxNum;
        private final String goods;
        private final Function0<Unit> onBoxClick;
        private final Function0<Unit> onGoodsClick;
        private final boolean recycle;
        private final String temperature;
        private final String waybillNo;
        private final String waybillTitle;

        public UIModel(String waybillTitle, String waybillNo, String boxNum, boolean recycle, String temperature, String goods, Function0<Unit> onBoxClick, Function0<Unit> onGoodsClick) {
            n.c(waybillTitle, "waybillTitle");
            n.c(waybillNo, "waybillNo");
            n.c(boxNum, "boxNum");
            n.c(temperature, "temperature");
            n.c(goods, "goods");
            n.c(onBoxClick, "onBoxClick");
            n.c(onGoodsClick, "onGoodsClick");
            this.waybillTitle = waybillTitle;
            this.waybillNo = waybillNo;
            this.boxNum = boxNum;
            this.recycle = recycle;
            this.temperature = temperature;
            this.goods = goods;
            this.onBoxClick = onBoxClick;
            this.onGoodsClick = onGoodsClick;
        }

        public final String getBoxNum() {
            return this.boxNum;
        }

        public final String getGoods() {
            return this.goods;
        }

        public final Function0<Unit> getOnBoxClick() {
            return this.onBoxClick;
        }

        public final Function0<Unit> getOnGoodsClick() {
            return this.onGoodsClick;
        }

        public final String getTemperature() {
            return this.temperature;
        }

        public final String getWaybillNo() {
            return this.waybillNo;
        }

        public final String getWaybillTitle() {
            return this.waybillTitle;
        }

        public final boolean isRecycle() {
            return this.recycle;
        }

        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof UIModel) {
                    UIModel other = (UIModel) obj;
                    // Equality covers every field including the callbacks, so two models with
                    // identical text but different callback objects are unequal unless those
                    // callbacks compare equal themselves.
                    if (!n.a(this.waybillTitle, other.waybillTitle) || !n.a(this.waybillNo, other.waybillNo) || !n.a(this.boxNum, other.boxNum) || this.recycle != other.recycle || !n.a(this.temperature, other.temperature) || !n.a(this.goods, other.goods) || !n.a(this.onBoxClick, other.onBoxClick) || !n.a(this.onGoodsClick, other.onGoodsClick)) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            String waybillTitle = this.waybillTitle;
            int i = 0;
            // Accumulates the fields with a multiplier of 31, in the same order equals compares
            // them; recycle adds 1 when true and 0 when false. For example, if the title hashes to
            // h and every other term is 0, the result is h times 31 to the seventh power, wrapping
            // on int overflow.
            int titleHash = (waybillTitle != null ? waybillTitle.hashCode() : 0) * 31;
            String waybillNo = this.waybillNo;
            int waybillNoHash = (titleHash + (waybillNo != null ? waybillNo.hashCode() : 0)) * 31;
            String boxNum = this.boxNum;
            int boxNumHash = (waybillNoHash + (boxNum != null ? boxNum.hashCode() : 0)) * 31;
            boolean recycle = this.recycle;
            int recycleHash = (boxNumHash + (recycle ? 1 : recycle ? 1 : 0)) * 31;
            String temperature = this.temperature;
            int temperatureHash = (recycleHash + (temperature != null ? temperature.hashCode() : 0)) * 31;
            String goods = this.goods;
            int goodsHash = (temperatureHash + (goods != null ? goods.hashCode() : 0)) * 31;
            Function0<Unit> onBoxClick = this.onBoxClick;
            int onBoxClickHash = (goodsHash + (onBoxClick != null ? onBoxClick.hashCode() : 0)) * 31;
            Function0<Unit> onGoodsClick = this.onGoodsClick;
            if (onGoodsClick != null) {
                i = onGoodsClick.hashCode();
            }
            return onBoxClickHash + i;
        }

        @Override
        public String toString() {
            // The recycle field is printed under the label isRecycle, which matches its getter
            // rather than the field name.
            return "UIModel(waybillTitle=" + this.waybillTitle + ", waybillNo=" + this.waybillNo + ", boxNum=" + this.boxNum + ", isRecycle=" + this.recycle + ", temperature=" + this.temperature + ", goods=" + this.goods + ", onBoxClick=" + this.onBoxClick + ", onGoodsClick=" + this.onGoodsClick + ")";
        }
    }
}
