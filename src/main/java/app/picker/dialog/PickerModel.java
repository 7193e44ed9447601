package app.picker.dialog;

/**
 * One item of a picker wheel: the text it shows and whether it starts selected.
 */
public interface PickerModel {
    String getShowText();

    default boolean isSelected() {
        return false;
    }
}
