/*
 * Closed set of outcomes that BoxCodeSet.checkNewcode passes to its callback. The private
 * constructor keeps subclasses nested here. Outcomes without data are singletons, so they can be
 * compared by identity, while Success and MultiTarget carry the matched items.
 */
package com.evrario.extmse.driver.model;

import com.evrario.extmse.driver.model.BoxCodeSet.BoxCodeTaskItemModel;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

@Metadata
public abstract class CheckBoxCodeResult {
    private CheckBoxCodeResult() {
    }

    /**
     * The code matched one or more items, but every match is already confirmed or tentatively
     * scanned.
     */
    @Metadata
    public static final class Dumplicated extends CheckBoxCodeResult {
        public static final Dumplicated INSTANCE = new Dumplicated();

        private Dumplicated() {
            super((DefaultConstructorMarker) null);
        }
    }

    /**
     * The code was null or empty.
     */
    @Metadata
    public static final class Empty extends CheckBoxCodeResult {
        public static final Empty INSTANCE = new Empty();

        private Empty() {
            super((DefaultConstructorMarker) null);
        }
    }

    /**
     * No item matched the code by scan_code or by customer_box_code.
     */
    @Metadata
    public static final class Invalid extends CheckBoxCodeResult {
        public static final Invalid INSTANCE = new Invalid();

        private Invalid() {
            super((DefaultConstructorMarker) null);
        }
    }

    /**
     * Several items share the code and at least one is still free. boxlist holds every match,
     * taken ones included, so the receiver must filter before choosing.
     */
    @Metadata
    public static final class MultiTarget extends CheckBoxCodeResult {
        private final ArrayList<BoxCodeTaskItemModel> boxlist;

        public MultiTarget(ArrayList<BoxCodeTaskItemModel> boxlist) {
            super((DefaultConstructorMarker) null);
            Intrinsics.checkParameterIsNotNull(boxlist, "boxlist");
            this.boxlist = boxlist;
        }

        public final ArrayList<BoxCodeTaskItemModel> getBoxlist() {
            return this.boxlist;
        }
    }

    /**
     * Exactly one item matched and it was free. boxItem is the object inside the set, so passing
     * it to scanOneCode marks that same row.
     */
    @Metadata
    public static final class Success extends CheckBoxCodeResult {
        private final BoxCodeTaskItemModel boxItem;

        public Success(BoxCodeTaskItemModel boxItem) {
            super((DefaultConstructorMarker) null);
            Intrinsics.checkParameterIsNotNull(boxItem, "boxItem");
            this.boxItem = boxItem;
        }

        public final BoxCodeTaskItemModel getBoxItem() {
            return this.boxItem;
        }
    }

    /**
     * Delegates to the private constructor; every nested result passes null as the marker.
     */
    public CheckBoxCodeResult(DefaultConstructorMarker marker) {
        this();
    }
}
