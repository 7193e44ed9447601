/*
 * Converts dp to whole pixels by screen density, rounding half up: 3 dp at density 1.5 gives 5.
 */
package app.util.dimen

import android.content.Context

fun Context.dp2px(dp: Float) =
	(dp * resources.displayMetrics.density + 0.5f).toInt()
