package app.session

import android.graphics.Bitmap
import java.security.MessageDigest

/** Helpers the pass tasks share. */
object PassCoreUtil {
    /** The form a password travels in: its MD5 digest as lower-case hex. */
    fun getEncrypt(password: String): String =
            MessageDigest.getInstance("MD5").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }

    /** A copy of the downloaded captcha, so the decoded original can be recycled. */
    fun processBitmap(bitmap: Bitmap): Bitmap = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
}
