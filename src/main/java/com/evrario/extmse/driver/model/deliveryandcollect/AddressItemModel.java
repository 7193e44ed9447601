/*
 * Holds one node of a label/value tree read by Gson from the JSON keys label, value and children,
 * and presents it to a picker through PickerItem. The label becomes the shown text, children
 * become the child list, and a mutable choose flag is the selection state.
 */
package com.evrario.extmse.driver.model.deliveryandcollect;

import com.google.gson.annotations.SerializedName;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

import lib.common.base.ui.picker.model.PickerItem;

import java.util.ArrayList;
import java.util.List;

@Metadata
public final class AddressItemModel implements PickerItem {
    @SerializedName("label")
    private final String label;
    @SerializedName("value")
    private final String value;
    @SerializedName("children")
    private final ArrayList<AddressItemModel> children;

    /**
     * The only mutable field; setChoose writes it, and both isChoose and isSelected read it.
     */
    private boolean isChoose;

    public AddressItemModel(String value, String label, ArrayList<AddressItemModel> children, boolean isChoose) {
        this.value = value;
        this.label = label;
        this.children = children;
        this.isChoose = isChoose;
    }

    // Bit 8 of the mask means isChoose was not given and defaults to false
    public AddressItemModel(String value, String label, ArrayList children, boolean isChoose, int mask, DefaultConstructorMarker marker) {
        // Other mask bits are ignored, so value, label and children always pass through as given.
        this(value, label, children, (mask & 8) != 0 ? false : isChoose);
    }

    @Override
    public List<PickerItem> getChild() {
        // The cast through the raw List returns the same list object rather than a copy, so the
        // picker sees later changes to children, and gets null when children is null.
        return (List<PickerItem>) (List) this.children;
    }

    public final ArrayList<AddressItemModel> getChildren() {
        return this.children;
    }

    public final String getLabel() {
        return this.label;
    }

    @Override
    public String getShowText() {
        String str = this.label;
        // A missing label shows as empty text, so the picker never receives null.
        if (str == null) {
            return "";
        }
        return str;
    }

    public final String getValue() {
        return this.value;
    }

    public final boolean isChoose() {
        return this.isChoose;
    }

    @Override
    public boolean isSelected() {
        return this.isChoose;
    }

    public final void setChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }
}
