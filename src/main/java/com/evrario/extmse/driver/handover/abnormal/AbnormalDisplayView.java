/*
 * Shows abnormal-situation entries inside an inflated layout, one AbnormalDisplayItemView per
 * AbnormalItemModel, and turns what is currently displayed back into commit models.
 * showAbnormalItems rebuilds the container and wires each row's delete and preview callbacks back
 * to this view; deleteClickListener removes a row and its model, and previewClickListener forwards
 * to an externally set callback. buildCommitList reads the models from the rows still in the
 * container, so it reflects deletions. Views are fetched through a lazily created id cache.
 */
package com.evrario.extmse.driver.handover.abnormal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evrario.extmse.driver.R;
import com.evrario.extmse.driver.ViewIds;
import com.evrario.extmse.driver.model.AbnormalItemModel;
import com.evrario.extmse.driver.model.BoxModel;
import com.evrario.extmse.driver.model.VerifyBoxOrderCodeItemModel;
import com.evrario.uatu2.tracking.UatuViewTrackingManager;

import base.lib.resource.text.util.StringResolver;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

@Metadata
public final class AbnormalDisplayView extends ConstraintLayout {
    /**
     * Created on first lookup; maps a view id to the view found for it.
     */
    private HashMap _$_findViewCache;

    /**
     * Starts as an empty list from the constructor and afterwards holds the list last passed to
     * showAbnormalItems, by reference.
     */
    private ArrayList<AbnormalItemModel> abnormalList;
    /**
     * Invoked when the add/edit text is tapped; may be null, in which case taps are only tracked.
     */
    private Function0<Unit> addEditClickListener;
    /**
     * Receives row preview taps as a position and a URL list; while null, previews do nothing.
     */
    private Function2<? super Integer, ? super ArrayList<String>, Unit> previewClickListener;

    public AbnormalDisplayView(Context context) {
        this(context, null, 0, 6, null);
    }

    public AbnormalDisplayView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public AbnormalDisplayView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        // Inflates the layout into this view before any lookup, so the ids used by the other
        // methods resolve to its children.
        View.inflate(context, R.layout.view_abnormal_display, this);
        this.abnormalList = new ArrayList<>();
    }

    /**
     * Bit 2 of mask replaces attributeSet with null and bit 4 replaces defStyleAttr with 0.
     */
    public AbnormalDisplayView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    // Looks views up by id once and keeps them in a cache
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        // A missing id stores null, and the next call finds null again and repeats findViewById,
        // so only successful lookups are effectively cached.
        if (view == null) {
            View findViewById = findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), findViewById);
            return findViewById;
        }
        return view;
    }

    public final ArrayList<CommitAbnormalItemModel> buildCommitList() {
        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ViewIds.abnormalDisplayListContainerLin);
        Intrinsics.checkNotNullExpressionValue(linearLayout, "abnormalDisplayListContainerLin");
        // An empty container returns a fresh empty list; models come from the rows, never from
        // abnormalList.
        if (linearLayout.getChildCount() == 0) {
            return new ArrayList<>();
        }
        ArrayList<AbnormalItemModel> models = new ArrayList<>();
        LinearLayout containerLayout = (LinearLayout) _$_findCachedViewById(ViewIds.abnormalDisplayListContainerLin);
        Intrinsics.checkNotNullExpressionValue(containerLayout, "abnormalDisplayListContainerLin");
        int childCount = containerLayout.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = ((LinearLayout) _$_findCachedViewById(ViewIds.abnormalDisplayListContainerLin)).getChildAt(index);
            // Children that are not AbnormalDisplayItemView, and rows whose model is null, are
            // skipped, so the output can be shorter than the child count.
            if (!(childAt instanceof AbnormalDisplayItemView)) {
                childAt = null;
            }
            AbnormalDisplayItemView abnormalDisplayItemView = (AbnormalDisplayItemView) childAt;
            AbnormalItemModel model = abnormalDisplayItemView != null ? abnormalDisplayItemView.getModel() : null;
            if (model != null) {
                models.add(model);
            }
        }
        ArrayList<CommitAbnormalItemModel> commitList = new ArrayList<>();
        for (AbnormalItemModel abnormalItemModel : models) {
            ArrayList<CommitBoxOrderInfoModel> boxOrderList = new ArrayList<>();
            ArrayList<VerifyBoxOrderCodeItemModel> order_list = abnormalItemModel.getOrder_list();
            // A null order_list still produces a commit item, with an empty order list; the
            // exception fields are copied as they are.
            if (order_list != null) {
                for (VerifyBoxOrderCodeItemModel verifyBoxOrderCodeItemModel : order_list) {
                    ArrayList<String> boxIds = new ArrayList<>();
                    ArrayList<BoxModel> boxList = verifyBoxOrderCodeItemModel.getBoxList();
                    if (boxList != null) {
                        for (BoxModel boxModel : boxList) {
                            String box_id = boxModel.getBox_id();
                            // A null box_id becomes an empty string rather than being dropped, so
                            // positions line up with boxList: boxes with ids A, null, B give A,
                            // empty, B.
                            if (box_id == null) {
                                box_id = "";
                            }
                            boxIds.add(box_id);
                        }
                    }
                    // Each order gets its own box id list, built fresh per order, which stays
                    // empty when boxList is null.
                    boxOrderList.add(new CommitBoxOrderInfoModel(verifyBoxOrderCodeItemModel.getOrderId(), verifyBoxOrderCodeItemModel.getSubOrderId(), boxIds));
                }
            }
            commitList.add(new CommitAbnormalItemModel(boxOrderList, abnormalItemModel.getException_type(), abnormalItemModel.getException_desc(), abnormalItemModel.getException_img_list()));
        }
        return commitList;
    }

    /**
     * Called by each row through PreviewClickReference; does nothing until setPreviewCLickListener
     * has supplied a callback.
     */
    public final void previewClickListener(int position, ArrayList<String> urls) {
        Intrinsics.checkNotNullParameter(urls, "urls");
        Function2<? super Integer, ? super ArrayList<String>, Unit> function2 = this.previewClickListener;
        if (function2 != null) {
            function2.invoke(Integer.valueOf(position), urls);
        }
    }

    /**
     * Removes the row from the container and the model from abnormalList by equals; after
     * showAbnormalItems, abnormalList is the list object the caller passed, so that list shrinks
     * too.
     */
    public final void deleteClickListener(AbnormalDisplayItemView abnormalDisplayItemView, AbnormalItemModel abnormalItemModel) {
        Intrinsics.checkNotNullParameter(abnormalDisplayItemView, "view");
        Intrinsics.checkNotNullParameter(abnormalItemModel, "abnormalItemModel");
        ((LinearLayout) _$_findCachedViewById(ViewIds.abnormalDisplayListContainerLin)).removeView(abnormalDisplayItemView);
        this.abnormalList.remove(abnormalItemModel);
    }

    // Read-only mode hides the add/edit entry and uses the plain title
    public final void showAbnormalItems(boolean readOnly, ArrayList<AbnormalItemModel> abnormalList) {
        Intrinsics.checkNotNullParameter(abnormalList, "abnormalList");
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.addEditAbnormalTv);
        Intrinsics.checkNotNullExpressionValue(textView, "addEditAbnormalTv");
        if (readOnly) {
            // Value 4 is INVISIBLE, which hides the entry but keeps its space in the layout; 0
            // below is VISIBLE.
            textView.setVisibility(4);
            TextView titleTextView = (TextView) _$_findCachedViewById(ViewIds.abnormalDisplayTitleTv);
            Intrinsics.checkNotNullExpressionValue(titleTextView, "abnormalDisplayTitleTv");
            titleTextView.setText(StringResolver.getString(R.string.abnormal_situation));
        } else {
            textView.setVisibility(0);
            TextView titleTextView = (TextView) _$_findCachedViewById(ViewIds.abnormalDisplayTitleTv);
            Intrinsics.checkNotNullExpressionValue(titleTextView, "abnormalDisplayTitleTv");
            titleTextView.setText(StringResolver.getString(R.string.report_the_abnormal_situation));
        }
        // Stored by reference, not copied, so later deletions edit this same list.
        this.abnormalList = abnormalList;
        ((TextView) _$_findCachedViewById(ViewIds.addEditAbnormalTv)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                Function0<Unit> addEditClickListener = AbnormalDisplayView.this.getAddEditClickListener();
                if (addEditClickListener != null) {
                    addEditClickListener.invoke();
                }
                // Tracking runs after the callback, whether or not one is set.
                UatuViewTrackingManager.INSTANCE.trackViewOnClick(view);
            }
        });
        ((LinearLayout) _$_findCachedViewById(ViewIds.abnormalDisplayListContainerLin)).removeAllViews();
        if (this.abnormalList.isEmpty()) {
            return;
        }
        Iterator<AbnormalItemModel> it = this.abnormalList.iterator();
        while (it.hasNext()) {
            AbnormalItemModel next = it.next();
            LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ViewIds.abnormalDisplayListContainerLin);
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            // Mask 6 asks the default-argument constructor for a null AttributeSet and style 0.
            AbnormalDisplayItemView abnormalDisplayItemView = new AbnormalDisplayItemView(context, null, 0, 6, null);
            // Rows get the same readOnly flag as the header.
            abnormalDisplayItemView.bind(readOnly, next);

            // Bound reference to deleteClickListener
            final class DeleteClickReference extends FunctionReferenceImpl implements Function2 {
                DeleteClickReference(AbnormalDisplayView owner) {
                    super(2, owner, AbnormalDisplayView.class, "deleteClickListener",
                            "deleteClickListener(Lcom/evrario/extmse/driver/handover/abnormal/AbnormalDisplayItemView;Lcom/evrario/extmse/driver/model/AbnormalItemModel;)V",
                            0);
                }

                public final void invoke(AbnormalDisplayItemView itemView, AbnormalItemModel itemModel) {
                    Intrinsics.checkNotNullParameter(itemView, "p1");
                    Intrinsics.checkNotNullParameter(itemModel, "p2");
                    ((AbnormalDisplayView) receiver).deleteClickListener(itemView, itemModel);
                }

                @Override
                public Object invoke(Object first, Object second) {
                    invoke((AbnormalDisplayItemView) first, (AbnormalItemModel) second);
                    return Unit.INSTANCE;
                }
            }
            // Each row gets its own reference bound to this view, so a row's delete tap reaches
            // deleteClickListener with that row and its model.
            abnormalDisplayItemView.setDeleteClickListener(new DeleteClickReference(this));

            // Bound reference to previewClickListener
            final class PreviewClickReference extends FunctionReferenceImpl implements Function2 {
                PreviewClickReference(AbnormalDisplayView owner) {
                    super(2, owner, AbnormalDisplayView.class, "previewClickListener",
                            "previewClickListener(ILjava/util/ArrayList;)V", 0);
                }

                public final void invoke(int position, ArrayList<String> urls) {
                    Intrinsics.checkNotNullParameter(urls, "p2");
                    ((AbnormalDisplayView) receiver).previewClickListener(position, urls);
                }

                @Override
                public Object invoke(Object first, Object second) {
                    // The position arrives boxed as an Object and is unboxed through Number before
                    // forwarding.
                    invoke(((Number) first).intValue(), (ArrayList<String>) second);
                    return Unit.INSTANCE;
                }
            }
            abnormalDisplayItemView.setPreviewClickListener(new PreviewClickReference(this));
            Unit unit = Unit.INSTANCE;
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so each row fills the
            // container's width; rows are appended in list order.
            linearLayout.addView(abnormalDisplayItemView, new ConstraintLayout.LayoutParams(-1, -2));
        }
    }

    public final Function0<Unit> getAddEditClickListener() {
        return this.addEditClickListener;
    }

    /**
     * Returns the stored callback with its wildcard type narrowed by an unchecked cast.
     */
    public final Function2<Integer, ArrayList<String>, Unit> getPreviewCLickListener() {
        return (Function2<Integer, ArrayList<String>, Unit>) (Function2) this.previewClickListener;
    }

    public final void setAddEditClickListener(Function0<Unit> function0) {
        this.addEditClickListener = function0;
    }

    public final void setPreviewCLickListener(Function2<? super Integer, ? super ArrayList<String>, Unit> function2) {
        this.previewClickListener = function2;
    }
}
