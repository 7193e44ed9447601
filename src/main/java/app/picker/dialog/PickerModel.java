package app.picker.dialog;

/**
 * An item a PickerViewDialogFragment wheel shows: its text and whether it starts selected.
 */
public interface PickerModel {
    String getShowText();

    /** Items that don't say otherwise start unselected. */
    default boolean isSelected() {
        return false;
    }
}
