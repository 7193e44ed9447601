/*
 * Wraps an Activity in a TextViewHolder so that holder extensions can reach the activity's window,
 * as setBackgroundAlpha does with its alpha.
 */
package app.extensions

import android.app.Activity

/**
 * @Desc : activity 的拓展
 */

fun Activity.wrapActivity(): TextViewHolder<Activity> = TextViewHolder(this)

fun TextViewHolder<out Activity>.setBackgroundAlpha(alpha: Float) = origin.window.sf().backgroundAlpha(alpha)
