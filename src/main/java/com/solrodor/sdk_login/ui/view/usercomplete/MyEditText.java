package com.solrodor.sdk_login.ui.view.usercomplete;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * One character box. A delete key on an empty box is reported, so the row can step back.
 */
public class MyEditText extends AppCompatEditText {
    interface OnEmptyDeleteListener {
        void onEmptyDelete(MyEditText view);
    }

    OnEmptyDeleteListener onEmptyDeleteListener;

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && length() == 0 && onEmptyDeleteListener != null) {
            onEmptyDeleteListener.onEmptyDelete(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
