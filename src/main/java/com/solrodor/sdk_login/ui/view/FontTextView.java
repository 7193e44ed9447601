/*
 * Applies a bundled font to a text view, chosen by the fontType XML attribute: 1 (the default when
 * absent) picks the regular face, 2 the medium one, and any other value keeps the theme's
 * typeface.
 */
package com.solrodor.sdk_login.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.solrodor.sdk_login.R;

public class FontTextView extends AppCompatTextView {


    /**
     * Final fields with constant initializers are compile-time constants, which lets them serve as
     * switch case labels below.
     */
    public final int fontTypeRegular = 1;
    public final int fontTypeMedium = 2;

    /**
     * Reads no attributes, so views built in code keep the default typeface.
     */
    public FontTextView(Context context) {
        super(context);
    }


    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }


    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView, defStyle, 0);
        int index = a.getInt(R.styleable.FontTextView_fontType, 1);

        String fontPath = null;
        switch (index) {
            case fontTypeRegular:
                fontPath = "fonts/PingFangSCRegular.ttf";
                break;
            case fontTypeMedium:
                fontPath = "fonts/PingFangSCRegular-medium-1.ttf";
                break;
            default:
                break;
        }
        // fontPath stays null for unknown fontType values, which skips loading.
        if (!TextUtils.isEmpty(fontPath)) {
            Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            setTypeface(typeFace);
        }
    }
}
