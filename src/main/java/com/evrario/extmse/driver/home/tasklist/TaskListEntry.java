/*
 * Holds one selectable list row with nullable id, label and subtitle text and a selected flag that
 * setSelected changes in place.
 */
package com.evrario.extmse.driver.home.tasklist;

import org.jetbrains.annotations.Nullable;

import java.util.Objects;

@SuppressWarnings("ALL")
public final class TaskListEntry {
    @Nullable
    private final String id;
    @Nullable
    private final String label;
    @Nullable
    private final String subtitle;
    /**
     * The only field that is not final; it changes after construction through setSelected.
     */
    private boolean selected;

    public TaskListEntry(String id, String label, String subtitle, boolean selected) {
        this.id = id;
        this.label = label;
        this.subtitle = subtitle;
        this.selected = selected;
    }

    @Nullable
    public final String getSubtitle() {
        return this.subtitle;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Nullable
    public final String getLabel() {
        return this.label;
    }

    @Override
    public int hashCode() {
        // Includes the selected flag, so the same entry hashes differently before and after
        // setSelected flips it.
        return Objects.hash(this.id, this.label, this.subtitle, this.selected);
    }
}
