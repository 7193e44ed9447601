package app.session

import android.graphics.Bitmap

/** Helpers the pass tasks share. */
object PassCoreUtil {
    /** A copy of the downloaded captcha, so the decoded original can be recycled. */
    fun processBitmap(bitmap: Bitmap): Bitmap = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
}
