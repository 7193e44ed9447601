/*
 * Extensions on a TextViewHolder whose origin is a View. They read and write layout size and
 * margins in dp, switch visibility, and render the view into a Bitmap. Setters change the existing
 * LayoutParams and assign them back to the view. Missing LayoutParams raise NullPointerException.
 * makeBitmap falls back on width() and height() and turns their NullPointerException into an
 * unspecified measure.
 */
package app.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup

fun View.sf(): TextViewHolder<View> {
    return TextViewHolder(this)
}

/**
 * Layout height in dp; WRAP_CONTENT and MATCH_PARENT are returned as they are.
 */
fun TextViewHolder<out View>.height(): Float {
    return origin.layoutParams?.height?.let { height ->
        when (height) {
            // The layout constants are negative (-2 and -1), so they pass through as -2f and -1f
            // rather than being converted as pixel counts.
            ViewGroup.LayoutParams.WRAP_CONTENT -> ViewGroup.LayoutParams.WRAP_CONTENT.toFloat()
            ViewGroup.LayoutParams.MATCH_PARENT -> ViewGroup.LayoutParams.MATCH_PARENT.toFloat()
            else -> origin.context.wrapContext().pxToDp(height)
        }
    } ?: throw NullPointerException("LayoutParams is null")
}

fun TextViewHolder<out View>.height(height: Float) {
    val layoutParams = origin.layoutParams ?: throw NullPointerException("LayoutParams is null")
    // Only an exact -2f or -1f selects a layout constant. Any other value, including 0f, is
    // converted from dp to pixels.
    layoutParams.height = when (height) {
        ViewGroup.LayoutParams.WRAP_CONTENT.toFloat() -> ViewGroup.LayoutParams.WRAP_CONTENT
        ViewGroup.LayoutParams.MATCH_PARENT.toFloat() -> ViewGroup.LayoutParams.MATCH_PARENT
        else -> origin.context.wrapContext().dpToPx(height)
    }
    // Assigning the params back, rather than only mutating them, makes the view request a new
    // layout.
    origin.layoutParams = layoutParams
}

/**
 * Layout width in dp; WRAP_CONTENT and MATCH_PARENT are returned as they are.
 */
fun TextViewHolder<out View>.width(): Float {
    return origin.layoutParams?.width?.let { width ->
        when (width) {
            ViewGroup.LayoutParams.WRAP_CONTENT -> ViewGroup.LayoutParams.WRAP_CONTENT.toFloat()
            ViewGroup.LayoutParams.MATCH_PARENT -> ViewGroup.LayoutParams.MATCH_PARENT.toFloat()
            else -> origin.context.wrapContext().pxToDp(width)
        }
    } ?: throw NullPointerException("LayoutParams is null")
}

fun TextViewHolder<out View>.width(width: Float) {
    val layoutParams = origin.layoutParams ?: throw NullPointerException("LayoutParams is null")
    layoutParams.width = when (width) {
        ViewGroup.LayoutParams.WRAP_CONTENT.toFloat() -> ViewGroup.LayoutParams.WRAP_CONTENT
        ViewGroup.LayoutParams.MATCH_PARENT.toFloat() -> ViewGroup.LayoutParams.MATCH_PARENT
        else -> origin.context.wrapContext().dpToPx(width)
    }
    origin.layoutParams = layoutParams
}

fun TextViewHolder<out View>.marginBottom(margin: Float) {
    // The safe cast gives null both when params are absent and when they lack margins, so either
    // case throws the same exception.
    val params = origin.layoutParams as? ViewGroup.MarginLayoutParams
        ?: throw NullPointerException("LayoutParams is null")
    params.bottomMargin = origin.context.wrapContext().dpToPx(margin)
    origin.layoutParams = params
}

fun TextViewHolder<out View>.marginEnd(margin: Float) {
    val params = origin.layoutParams as? ViewGroup.MarginLayoutParams
        ?: throw NullPointerException("LayoutParams is null")
    params.marginEnd = origin.context.wrapContext().dpToPx(margin)
    origin.layoutParams = params
}

fun TextViewHolder<out View>.marginStart(margin: Float) {
    val params = origin.layoutParams as? ViewGroup.MarginLayoutParams
        ?: throw NullPointerException("LayoutParams is null")
    params.marginStart = origin.context.wrapContext().dpToPx(margin)
    origin.layoutParams = params
}

fun TextViewHolder<out View>.marginTop(margin: Float) {
    val params = origin.layoutParams as? ViewGroup.MarginLayoutParams
        ?: throw NullPointerException("LayoutParams is null")
    params.topMargin = origin.context.wrapContext().dpToPx(margin)
    origin.layoutParams = params
}

fun TextViewHolder<out View>.gone() {
    origin.visibility = View.GONE
}

fun TextViewHolder<out View>.invisible() {
    origin.visibility = View.INVISIBLE
}

fun TextViewHolder<out View>.visible() {
    origin.visibility = View.VISIBLE
}

/**
 * Only VISIBLE counts; INVISIBLE and GONE both give false, and parent visibility is not checked.
 */
fun TextViewHolder<out View>.isVisible(): Boolean {
    return origin.visibility == View.VISIBLE
}

/**
 * Renders the view into a bitmap. Sizes are in dp; a non-positive size falls back
 * to the layout size, or to an unspecified measure if that is unavailable.
 */
fun TextViewHolder<out View>.makeBitmap(
    targetWidth: Float,
    targetHeight: Float
): Bitmap {
    // Needed so that buildDrawingCache below produces a bitmap to copy.
    origin.isDrawingCacheEnabled = true
    val widthSpec: Int = when {
        targetWidth > 0f -> {
            View.MeasureSpec.makeMeasureSpec(
                origin.context.wrapContext().dpToPx(targetWidth), View.MeasureSpec.EXACTLY
            )
        }
        else -> {
            try {
                val realWidth = width()
                // width() reports WRAP_CONTENT as -2f and MATCH_PARENT as -1f. A wrap-content view
                // therefore takes the UNSPECIFIED branch and is measured at its natural width.
                when {
                    realWidth > 0f -> {
                        View.MeasureSpec.makeMeasureSpec(
                            origin.context.wrapContext().dpToPx(width()),
                            View.MeasureSpec.EXACTLY
                        )
                    }
                    else -> {
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    }
                }
            } catch (e: NullPointerException) {
                // Reached when the view has no LayoutParams, so it is still measured at its
                // natural size.
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            }
        }
    }
    val heightSpec: Int = when {
        targetHeight > 0f -> {
            View.MeasureSpec.makeMeasureSpec(
                origin.context.wrapContext().dpToPx(targetHeight), View.MeasureSpec.EXACTLY
            )
        }
        else -> {
            try {
                val realHeight = height()
                when {
                    realHeight > 0f -> {
                        View.MeasureSpec.makeMeasureSpec(
                            origin.context.wrapContext().dpToPx(height()),
                            View.MeasureSpec.EXACTLY
                        )
                    }
                    else -> {
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    }
                }
            } catch (e: NullPointerException) {
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            }
        }
    }
    // Measuring and then laying out at the origin sets measuredWidth and measuredHeight, which
    // both the cache and the fallback bitmap rely on.
    origin.measure(widthSpec, heightSpec)
    origin.layout(0, 0, origin.measuredWidth, origin.measuredHeight)
    origin.buildDrawingCache()
    // The cached bitmap is copied as an immutable bitmap, separate from the cache. With no cache,
    // the view draws onto a new ARGB_8888 bitmap of its measured size.
    return origin.drawingCache?.let { it.copy(it.config, false) } ?: run {
        val bitmap = Bitmap.createBitmap(
            origin.measuredWidth, origin.measuredHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        origin.draw(canvas)
        bitmap
    }
}
