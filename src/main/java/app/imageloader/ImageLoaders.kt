package app.imageloader

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads pictures by URL into image views, through Glide.
 */
object ImageLoaders {
    @JvmStatic
    fun with(context: Context?) = ImageLoader(context)

    class ImageLoader internal constructor(private val context: Context?) {
        /** An empty URL shows the error image; a missing context or view loads nothing. */
        fun load(view: ImageView?, url: String?, options: ImageOptions) {
            if (context == null || view == null) return
            Glide.with(context).load(url).placeholder(options.placeholder).error(options.error).into(view)
        }
    }
}
