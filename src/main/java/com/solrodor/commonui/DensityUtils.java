/*
 * Static helpers that turn dp and sp into pixels and read the screen size and colours from the
 * context's resources. The dp conversion is delegated to DimensionsKtKt.dp2px, and dpToPx is
 * another name for dp2px.
 */
package com.solrodor.commonui;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import app.util.dimen.DimensionsKtKt;

/**
 * Dimension and screen helpers of the UI kit; dp to px is app.util.dimen's.
 */
public final class DensityUtils {
    /**
     * Only static members, so no instances.
     */
    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return DimensionsKtKt.dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font scale. Adding 0.5 before the cast rounds positive
        // values, so 14sp at 2.75 gives 38.5 + 0.5 = 39.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Follows the current orientation, so width and height swap when the screen rotates.
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
