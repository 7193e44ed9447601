/*
 * Shows a two-row strip of batch action buttons: load, unload and bind device, plus upload track
 * and redistribute when asked for. The constructor inflates a layout into the view. Callers then
 * call updateMenuLayout with two flags, which empties both rows and refills them with buttons made
 * by createMenuItem. Each button's click listener reads its callback field through the getter only
 * when tapped, so callbacks may be set before or after the rows are built, and a null callback
 * turns the tap into a no-op. The row containers are found through a per-instance cache of views
 * keyed by id.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.evrario.extmse.driver.R;
import com.evrario.extmse.driver.ViewIds;
import com.evrario.extmse.driver.base.UiUtilsKtKt;
import com.evrario.extmse.driver.util.DensityUtils;
import app.resources.ResourceUtils;

import java.util.HashMap;

/**
 * A LinearLayout whose button rows are not edited in place: every updateMenuLayout call clears
 * them and builds fresh TextViews and listeners.
 */
@Metadata
public final class TaskTopMenuView extends LinearLayout {
    /**
     * Maps a view id to the view found for it. It is created on the first lookup and never cleared
     * for the life of the instance.
     */
    private HashMap _$_findViewCache;
    /**
     * Five nullable action callbacks, all starting null. No button holds its own copy, so changing
     * a field changes what an existing button does.
     */
    private Function0<Unit> batchBindDeviceClick;
    private Function0<Unit> batchLoadClick;
    private Function0<Unit> batchRedistributeClick;
    private Function0<Unit> batchUnloadClick;
    private Function0<Unit> batchUploadTrackClick;

    /**
     * Builds one button for a row. A width of 0 with weight 1 makes the row split its width evenly
     * among its items, and the dp margins set the gaps between them. For example, margins 0/5, 5/5
     * and 5/0 give three equal items with 10 dp gaps and flush outer edges.
     */
    private final TextView createMenuItem(String text, float marginStart, float marginEnd) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        // The 12 text size is in density-independent pixels, so it scales with screen density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        textView.setTextColor(UiUtilsKtKt.getColor2(R.color.color_app_blue2));
        textView.setBackground(UiUtilsKtKt.getDrawable2(R.drawable.shape_batch_enter_bg));
        // Centre gravity centres the label both ways inside the button.
        textView.setGravity(Gravity.CENTER);
        // The 0 width is converted too, but 0 dp is 0 px at any density. The height is fixed at 30
        // dp whatever the text length.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.INSTANCE.dpToPx(0.0f), DensityUtils.INSTANCE.dpToPx(30.0f), 1.0f);
        // Start and end margins are used instead of left and right, so the gaps mirror in
        // right-to-left layouts.
        layoutParams.setMarginStart(DensityUtils.INSTANCE.dpToPx(marginStart));
        layoutParams.setMarginEnd(DensityUtils.INSTANCE.dpToPx(marginEnd));
        // The params are attached before the caller's addView, so the parent row lays the item out
        // with this weight and these margins.
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Returns the view for an id, searching this view's hierarchy only on a cache miss. The map is
     * created lazily here.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        // A miss stores null, and the get above also returns null for that entry, so an id that is
        // never found is searched for again on every call.
        if (view == null) {
            view = findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * The click listeners call these getters at tap time instead of capturing the value, so a
     * later setter call takes effect on buttons already on screen.
     */
    public final Function0<Unit> getBatchBindDeviceClick() {
        return this.batchBindDeviceClick;
    }

    public final Function0<Unit> getBatchLoadClick() {
        return this.batchLoadClick;
    }

    public final Function0<Unit> getBatchRedistributeClick() {
        return this.batchRedistributeClick;
    }

    public final Function0<Unit> getBatchUnloadClick() {
        return this.batchUnloadClick;
    }

    public final Function0<Unit> getBatchUploadTrackClick() {
        return this.batchUploadTrackClick;
    }

    /**
     * Passing null disables the action. The button stays visible and clickable but does nothing
     * when tapped.
     */
    public final void setBatchBindDeviceClick(Function0<Unit> batchBindDeviceClick) {
        this.batchBindDeviceClick = batchBindDeviceClick;
    }

    public final void setBatchLoadClick(Function0<Unit> batchLoadClick) {
        this.batchLoadClick = batchLoadClick;
    }

    public final void setBatchRedistributeClick(Function0<Unit> batchRedistributeClick) {
        this.batchRedistributeClick = batchRedistributeClick;
    }

    public final void setBatchUnloadClick(Function0<Unit> batchUnloadClick) {
        this.batchUnloadClick = batchUnloadClick;
    }

    public final void setBatchUploadTrackClick(Function0<Unit> batchUploadTrackClick) {
        this.batchUploadTrackClick = batchUploadTrackClick;
    }

    // Rebuilds both menu rows; the optional upload-track and redistribute actions decide the arrangement.
    public final void updateMenuLayout(boolean showUploadTrack, boolean showRedistribute) {
        ((LinearLayout) _$_findCachedViewById(ViewIds.menuLine1Ll)).removeAllViews();
        ((LinearLayout) _$_findCachedViewById(ViewIds.menuLine2Ll)).removeAllViews();
        // Three arrangements follow. Both flags give three items in row 1 and two in row 2.
        // Exactly one flag gives two items in each row. Neither flag gives three items in row 1
        // with row 2 removed.
        if (showUploadTrack || showRedistribute) {
            if (showUploadTrack && showRedistribute) {
                LinearLayout menuLine2 = (LinearLayout) _$_findCachedViewById(ViewIds.menuLine2Ll);
                // Throws at once if row 2 was not found, instead of failing later on a null.
                Intrinsics.checkExpressionValueIsNotNull(menuLine2, "menuLine2Ll");
                // Row 2 is set visible on every path that puts items in it, which undoes a
                // hide left by an earlier call.
                menuLine2.setVisibility(View.VISIBLE);
                // Row 1 gets load, unload and redistribute with margins 0/5, 5/5 and 5/0 dp, so
                // three equal-width items sit 10 dp apart.
                LinearLayout loadParent = (LinearLayout) _$_findCachedViewById(ViewIds.menuLine1Ll);
                TextView loadItem = createMenuItem(ResourceUtils.INSTANCE.getString(R.string.batch_load), 0.0f, 5.0f);
                loadItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The null check means an unset callback makes the tap a no-op instead of
                        // a crash.
                        Function0<Unit> batchLoadClick = TaskTopMenuView.this.getBatchLoadClick();
                        if (batchLoadClick != null) {
                            batchLoadClick.invoke();
                        }
                    }
                });
                loadParent.addView(loadItem);
                LinearLayout unloadParent = (LinearLayout) _$_findCachedViewById(ViewIds.menuLine1Ll);
                TextView unloadItem = createMenuItem(ResourceUtils.INSTANCE.getString(R.string.batch_unload), 5.0f, 5.0f);
                unloadItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Function0<Unit> batchUnloadClick = TaskTopMenuView.this.getBatchUnloadClick();
                        if (batchUnloadClick != null) {
                            batchUnloadClick.invoke();
                        }
                    }
                });
                unloadParent.addView(unloadItem);
                LinearLayout redistributeParent = (LinearLayout) _$_findCachedViewById(ViewIds.menuLine1Ll);
                TextView redistributeItem = createMenuItem(ResourceUtils.INSTANCE.getString(R.string.batch_redistribute), 5.0f, 0.0f);
                redistributeItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Function0<Unit> batchRedistributeClick = TaskTopMenuView.this.getBatchRedistributeClick();
                        if (batchRedistributeClick != null) {
                            batchRedistributeClick.invoke();
                        }
                    }
                });
                redistributeParent.addView(redistributeItem);
                // Row 2 gets upload track and bind device. The 7.5 end margin plus the 7.5 start
                // margin make a 15 dp gap, against 10 dp in the three-item row.
                LinearLayout uploadTrackParent = (LinearLayout) _$_findCachedViewById(ViewIds.menuLine2Ll);
                TextView uploadTrackItem = createMenuItem(ResourceUtils.INSTANCE.getString(R.string.batch_uploadtrack), 0.0f, 7.5f);
                uploadTrackItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Function0<Unit> batchUploadTrackClick = TaskTopMenuView.this.getBatchUploadTrackClick();
                        if (batchUploadTrackClick != null) {
                            batchUploadTrackClick.invoke();
                        }
                    }
                });
                uploadTrackParent.addView(uploadTrackItem);
                LinearLayout bindDeviceParent = (LinearLayout) _$_findCachedViewById(ViewIds.menuLine2Ll);
                TextView bindDeviceItem = createMenuItem(ResourceUtils.INSTANCE.getString(R.string.batch_bind_device), 7.5f, 0.0f);
                bindDeviceItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Function0<Unit> batchBindDeviceClick = TaskTopMenuView.this.getBatchBindDeviceClick();
                        if (batchBindDeviceClick != null) {
                            batchBindDeviceClick.invoke();
                        }
                    }
                });
                bindDeviceParent.addView(bindDeviceItem);
                // Returning here keeps the single-flag and no-flag code below from adding more
                // items.
                return;
            } else {
                // Reached only when exactly one flag is true. Row 1 holds just load and unload,
                // each half the width with a 15 dp gap between them.
                LinearLayout loadParent = (LinearLayout) _$_findCachedViewById(ViewIds.menuLine1Ll);
                TextView loadItem = createMenuItem(ResourceUtils.INSTANCE.getString(R.string.batch_load), 0.0f, 7.5f);
                loadItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Function0<Unit> batchLoadClick = TaskTopMenuView.this.getBatchLoadClick();
                        if (batchLoadClick != null) {
                            batchLoadClick.invoke();
                        }
                    }
                });
                loadParent.addView(loadItem);
                LinearLayout unloadParent = (LinearLayout) _$_findCachedViewById(ViewIds.menuLine1Ll);
                TextView unloadItem = createMenuItem(ResourceUtils.INSTANCE.getString(R.string.batch_unload), 7.5f, 0.0f);
                unloadItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Function0<Unit> batchUnloadClick = TaskTopMenuView.this.getBatchUnloadClick();
                        if (batchUnloadClick != null) {
                            batchUnloadClick.invoke();
                        }
                    }
                });
                unloadParent.addView(unloadItem);
                // Bind device goes into row 2 first, with a 7.5 start margin and no end margin. It
                // ends up on the end side once the optional action is inserted at index 0 before
                // it.
                LinearLayout bindDeviceParent = (LinearLayout) _$_findCachedViewById(ViewIds.menuLine2Ll);
                TextView bindDeviceItem = createMenuItem(ResourceUtils.INSTANCE.getString(R.string.batch_bind_device), 7.5f, 0.0f);
                bindDeviceItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Function0<Unit> batchBindDeviceClick = TaskTopMenuView.this.getBatchBindDeviceClick();
                        if (batchBindDeviceClick != null) {
                            batchBindDeviceClick.invoke();
                        }
                    }
                });
                bindDeviceParent.addView(bindDeviceItem);
                // With only upload track, it is inserted at the start of row 2. That reproduces
                // the 0/7.5 and 7.5/0 pair of the two-flag row 2, with a 15 dp gap.
                if (showUploadTrack && !showRedistribute) {
                    LinearLayout menuLine2 = (LinearLayout) _$_findCachedViewById(ViewIds.menuLine2Ll);
                    Intrinsics.checkExpressionValueIsNotNull(menuLine2, "menuLine2Ll");
                    menuLine2.setVisibility(View.VISIBLE);
                    LinearLayout uploadTrackParent = (LinearLayout) _$_findCachedViewById(ViewIds.menuLine2Ll);
                    TextView uploadTrackItem = createMenuItem(ResourceUtils.INSTANCE.getString(R.string.batch_uploadtrack), 0.0f, 7.5f);
                    uploadTrackItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            Function0<Unit> batchUploadTrackClick = TaskTopMenuView.this.getBatchUploadTrackClick();
                            if (batchUploadTrackClick != null) {
                                batchUploadTrackClick.invoke();
                            }
                        }
                    });
                    uploadTrackParent.addView(uploadTrackItem, 0);
                }
                // In this branch exactly one flag is true, so this returns after the upload-track
                // case and falls through only when redistribute alone was requested.
                if (showUploadTrack || !showRedistribute) {
                    return;
                }
                // Redistribute moves to row 2 here, placed before bind device, whereas with both
                // flags it sits at the end of row 1.
                LinearLayout menuLine2 = (LinearLayout) _$_findCachedViewById(ViewIds.menuLine2Ll);
                Intrinsics.checkExpressionValueIsNotNull(menuLine2, "menuLine2Ll");
                menuLine2.setVisibility(View.VISIBLE);
                LinearLayout redistributeParent = (LinearLayout) _$_findCachedViewById(ViewIds.menuLine2Ll);
                TextView redistributeItem = createMenuItem(ResourceUtils.INSTANCE.getString(R.string.batch_redistribute), 0.0f, 7.5f);
                redistributeItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Function0<Unit> batchRedistributeClick = TaskTopMenuView.this.getBatchRedistributeClick();
                        if (batchRedistributeClick != null) {
                            batchRedistributeClick.invoke();
                        }
                    }
                });
                redistributeParent.addView(redistributeItem, 0);
                // This return stops the redistribute-only case from reaching the no-flag code
                // below, which would hide row 2 and add three more items to row 1.
                return;
            }
        }
        // With neither option, row 2 is hidden (GONE) and all three remaining items share row
        // 1.
        LinearLayout menuLine2 = (LinearLayout) _$_findCachedViewById(ViewIds.menuLine2Ll);
        Intrinsics.checkExpressionValueIsNotNull(menuLine2, "menuLine2Ll");
        // GONE, not INVISIBLE, so row 2 takes no space and the menu shrinks to a single row.
        menuLine2.setVisibility(View.GONE);
        // Row 1 uses the same 0/5, 5/5 and 5/0 spacing as the three-item row in the two-flag case,
        // but with bind device as the third item in place of redistribute.
        LinearLayout loadParent = (LinearLayout) _$_findCachedViewById(ViewIds.menuLine1Ll);
        TextView loadItem = createMenuItem(ResourceUtils.INSTANCE.getString(R.string.batch_load), 0.0f, 5.0f);
        loadItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Function0<Unit> batchLoadClick = TaskTopMenuView.this.getBatchLoadClick();
                if (batchLoadClick != null) {
                    batchLoadClick.invoke();
                }
            }
        });
        loadParent.addView(loadItem);
        LinearLayout unloadParent = (LinearLayout) _$_findCachedViewById(ViewIds.menuLine1Ll);
        TextView unloadItem = createMenuItem(ResourceUtils.INSTANCE.getString(R.string.batch_unload), 5.0f, 5.0f);
        unloadItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Function0<Unit> batchUnloadClick = TaskTopMenuView.this.getBatchUnloadClick();
                if (batchUnloadClick != null) {
                    batchUnloadClick.invoke();
                }
            }
        });
        unloadParent.addView(unloadItem);
        LinearLayout bindDeviceParent = (LinearLayout) _$_findCachedViewById(ViewIds.menuLine1Ll);
        TextView bindDeviceItem = createMenuItem(ResourceUtils.INSTANCE.getString(R.string.batch_bind_device), 5.0f, 0.0f);
        bindDeviceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Function0<Unit> batchBindDeviceClick = TaskTopMenuView.this.getBatchBindDeviceClick();
                if (batchBindDeviceClick != null) {
                    batchBindDeviceClick.invoke();
                }
            }
        });
        bindDeviceParent.addView(bindDeviceItem);
    }

    /**
     * Constructor used when the view is inflated from XML. Mask 4 sets only bit 4, so attributeSet
     * is passed on unchanged and the style attribute becomes 0. The null marker only tells the
     * bridge apart from the three-argument constructor.
     */
    public TaskTopMenuView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public TaskTopMenuView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Attaches the inflated layout as children of this view. updateMenuLayout finds its two
        // rows by id inside this hierarchy, so it cannot run before this point.
        View.inflate(context, R.layout.view_running_task_top_menu, this);
    }

    // Default-argument bridge: bit 2 drops the attribute set, bit 4 resets the style attribute.
    public TaskTopMenuView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // For example, mask 4 from the two-argument constructor keeps attributeSet and passes 0,
        // while a mask of 6 would pass null and 0.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
