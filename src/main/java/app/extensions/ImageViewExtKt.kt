package app.extensions

import android.widget.ImageView

/**
 * @Desc : ImageView 及其子类的拓展函数
 */

fun ImageView.wrapImageView(): TextViewHolder<ImageView> = TextViewHolder(this)
