package app.resources

import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.base.BaseApplication
import app.util.dimen.dp2px

/**
 * Strings, colours, drawables and sizes by resource id, read from the application
 * (ResourceText and StringResolver stand for this class too).
 */
object ResourceUtils {
    @JvmStatic
    fun getString(@StringRes resId: Int): String = BaseApplication.instance.getString(resId)

    @JvmStatic
    fun getColor(@ColorRes resId: Int): Int = ContextCompat.getColor(BaseApplication.instance, resId)

    @JvmStatic
    fun getDrawable(@DrawableRes resId: Int): Drawable? = ContextCompat.getDrawable(BaseApplication.instance, resId)

    /** dp to pixels */
    @JvmStatic
    fun dpToPx(dp: Float): Int = BaseApplication.instance.dp2px(dp)

    @JvmStatic
    fun toPx(dp: Float): Int = dpToPx(dp)
}
