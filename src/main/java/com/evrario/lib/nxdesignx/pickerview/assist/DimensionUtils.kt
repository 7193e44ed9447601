/*
 * Converts dp to whole pixels by screen density, rounded to nearest; 10dp at density 1.5 gives 15.
 */
package com.evrario.lib.nxdesignx.pickerview.assist

import android.content.Context

fun dpToPx(context: Context, dp: Float): Int {
    val scale = context.resources.displayMetrics.density
    return (dp * scale + 0.5f).toInt()
}
