package app.picker.dialog;

import java.util.List;

/**
 * A picker item whose children fill the next wheel in linked mode.
 */
public interface LinkedPickerModel extends PickerModel {
    List<LinkedPickerModel> getChild();
}
