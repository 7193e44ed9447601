package app.imageloader

import androidx.annotation.DrawableRes

/**
 * What an image view shows while its picture loads and when the picture can't be had.
 */
class ImageOptions private constructor(@DrawableRes val placeholder: Int, @DrawableRes val error: Int) {
    companion object {
        @JvmStatic
        fun of(@DrawableRes placeholder: Int, @DrawableRes error: Int) = ImageOptions(placeholder, error)
    }
}
