/*
 * Wraps a platform Toast and, on API levels 24 and 25, uses reflection to swap the handler inside
 * the toast's internal TN object for a SafeHandler. The companion's init looks up the mTN and
 * mHandler fields once, when the class is first used. Each constructor call then creates the Toast
 * and, on those levels, replaces its handler. As a result, exceptions thrown while the toast
 * processes its messages are logged instead of propagating. The setters pass their values straight
 * through to the Toast.
 */
package app.toast

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Toast
import java.lang.reflect.Field

class ToastCompat(context: Context?) {
    private val toast: Toast

    fun show() {
        toast.show()
    }

    fun setView(view: View?) {
        toast.view = view
    }

    fun setMargin(horizontalMargin: Float, verticalMargin: Float) {
        toast.setMargin(horizontalMargin, verticalMargin)
    }

    fun setDuration(duration: Int) {
        toast.duration = duration
    }

    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        toast.setGravity(gravity, xOffset, yOffset)
    }

    @SuppressLint("DiscouragedPrivateApi")
    companion object HookInstaller {
        /**
         * These stay null on other API levels or when the lookup fails; replaceHandler then reads
         * null through the safe calls and leaves the toast unchanged.
         */
        private var tnField: Field? = null
        private var handlerField: Field? = null
        private fun replaceHandler(toast: Toast) {
            try {
                val mTN = tnField?.get(toast)
                val mHandler = handlerField?.get(mTN)
                if (mHandler is Handler) {
                    handlerField?.set(mTN, SafeHandler(mHandler))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun installIfApi(toast: Toast) {
            val sdk = Build.VERSION.SDK_INT
            if (sdk > Build.VERSION_CODES.M && sdk <= Build.VERSION_CODES.N_MR1) {
                replaceHandler(toast)
            }
        }

        init {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                try {
                    tnField = Toast::class.java.getDeclaredField("mTN")
                    tnField!!.isAccessible = true
                    handlerField = tnField!!.type.getDeclaredField("mHandler")
                    handlerField!!.isAccessible = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Handler() binds to the constructing thread's looper. Messages go to the original handler's
     * handleMessage, and any exception during dispatch is logged with the message and swallowed.
     */
    class SafeHandler(private val origin: Handler) : Handler() {
        override fun handleMessage(msg: Message) {
            origin.handleMessage(msg)
        }

        override fun dispatchMessage(msg: Message) {
            try {
                super.dispatchMessage(msg)
            } catch (throwable: Exception) {
                Log.e("NXToast", "消息阻塞，发生异常：$msg")
                throwable.printStackTrace()
            }
        }
    }

    /**
     * The companion's init has already resolved the reflected fields by the time this runs, so
     * installIfApi can use them at once.
     */
    init {
        toast = Toast(context)
        installIfApi(toast)
    }
}
