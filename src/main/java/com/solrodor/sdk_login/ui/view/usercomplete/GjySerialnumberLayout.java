/*
 * setCodeNumber builds the boxes, and the list boxes holds them in screen order for every index
 * lookup. Each box's text watcher sends each change to onBoxChanged, which moves focus on or
 * reports a delete. The callback set on onEmptyDeleteListener clears the box before this one and
 * moves focus back to it.
 */
package com.solrodor.sdk_login.ui.view.usercomplete;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of one-character boxes for the hidden part of a masked phone number or name. Typing moves
 * to the next box; once every box holds a character the whole code is reported, and emptying a box
 * reports a delete.
 */
public class GjySerialnumberLayout extends LinearLayout {
    public interface OnInputListener {
        void onSucess(String code);

        void onDelete();
    }

    private final List<MyEditText> boxes = new ArrayList<>();
    private OnInputListener onInputListener;

    public GjySerialnumberLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public GjySerialnumberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    /** Builds count boxes, replacing any earlier ones. */
    public void setCodeNumber(int count) {
        removeAllViews();
        boxes.clear();
        for (int i = 0; i < count; i++) {
            final MyEditText box = new MyEditText(getContext());
            box.setGravity(Gravity.CENTER);
            // One character per box, so a full code is exactly as long as the box count.
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.onEmptyDeleteListener = view -> {
                int index = boxes.indexOf(view);
                // The first box has nothing before it, so it does nothing there.
                if (index > 0) {
                    // Clearing the previous box fires its watcher, which reports onDelete.
                    boxes.get(index - 1).setText("");
                    boxes.get(index - 1).requestFocus();
                }
            };
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every change reaches here, including the setText("") from the step back.
                    onBoxChanged(box, s.length() > 0);
                }
            });
            // Zero width with weight 1 gives all boxes an equal share of the row.
            addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            boxes.add(box);
        }
    }

    public void setEditViewsEnable(boolean enable) {
        for (MyEditText box : boxes) {
            box.setEnabled(enable);
        }
    }

    private void onBoxChanged(MyEditText box, boolean filled) {
        // Any box that becomes empty reports a delete, whoever cleared it.
        if (!filled) {
            if (onInputListener != null) {
                onInputListener.onDelete();
            }
            return;
        }
        int index = boxes.indexOf(box);
        // The last box keeps focus once it is filled.
        if (index + 1 < boxes.size()) {
            boxes.get(index + 1).requestFocus();
        }
        StringBuilder code = new StringBuilder();
        for (MyEditText each : boxes) {
            // The first empty box stops the scan: with four boxes holding "1", "2", "" and "4"
            // nothing is reported. Refilling a box while all the others are full reports the code
            // again.
            if (each.length() == 0) {
                return;
            }
            code.append(each.getText());
        }
        if (onInputListener != null) {
            onInputListener.onSucess(code.toString());
        }
    }
}
