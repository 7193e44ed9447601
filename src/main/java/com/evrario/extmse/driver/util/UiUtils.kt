/*
 * UI helpers cover a non-cancelable loading dialog, a black-and-white copy of a bitmap, a message
 * dialog built through DialogHelper, phone-number masking, short sounds from raw resources,
 * enlarged touch areas, and running a block on an IO thread or the main thread. The two runners
 * send one signal from AsyncSignalEmitter or MainSignalEmitter through RxJava schedulers. They
 * dispose the subscription once the block has run. playRawAudio hands the release of each player
 * to PlayerCompletionListener or PlayerErrorListener, unless preparation fails with an
 * IOException.
 */
package com.evrario.extmse.driver.util

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.media.AudioManager
import android.media.MediaPlayer
import android.view.TouchDelegate
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.util.DensityUtils
import com.solrodor.commonui.widget.LoadingProgressView
import com.evrario.extmse.driver.R
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException

/**
 * 创建一个加载提示Dialog。
 */
@Suppress("DEPRECATION")
fun createLoadingDialog(context: Context?): Dialog? {
    var dialog: Dialog? = null
    // A null context gives a null dialog without inflating anything.
    if (context == null) {
        return null
    }

    try {
        val dialogLayoutView = View.inflate(context, R.layout.dialog_loading_small, null)
        val dialogLayout = dialogLayoutView.findViewById<LinearLayout>(R.id.dialog_view)
        val loadingView: LoadingProgressView = dialogLayoutView.findViewById(R.id.loading_view)
        dialog = Dialog(context, R.style.LoadingDialog)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // The progress view is switched on only while the dialog is showing and off again on
        // dismiss.
        dialog.setOnShowListener {
            loadingView?.setShow(true)
        }
        dialog.setOnDismissListener {
            loadingView?.setShow(false)
        }

        dialog.setContentView(
            dialogLayout,
            LinearLayout.LayoutParams(
                DensityUtils.dpToPx(context, 140F),
                DensityUtils.dpToPx(context, 140F)
            )
        )
    } catch (e: OutOfMemoryError) {
        System.gc()
        // After an OutOfMemoryError the whole build is retried by calling this function again.
        dialog = createLoadingDialog(context)
    }
    return dialog
}

/**
 * Returns a new ARGB_8888 bitmap and leaves the source untouched.
 */
fun binarize(bmp: Bitmap): Bitmap {
    val width = bmp.width
    val height = bmp.height
    val pixels = IntArray(width * height)
    bmp.getPixels(pixels, 0, width, 0, 0, width, height)
    for (y in 0 until height) {
        for (x in 0 until width) {
            val grey = pixels[width * y + x]
            val alpha = grey and -0x1000000 shr 24
            var red = grey and 0x00FF0000 shr 16
            // Each channel stays 255 only if it is already 255; any other value becomes 0.
            red = if (red > 254) 255 else 0
            var blue = grey and 0x000000FF
            blue = if (blue > 254) 255 else 0
            var green = grey and 0x0000FF00 shr 8
            green = if (green > 254) 255 else 0
            pixels[width * y + x] = alpha shl 24 or (red shl 16) or (green shl 8) or blue
            // Only fully opaque pure white survives as white, and every other pixel becomes opaque
            // black. For example, 0xFFFFFFFF stays white, while 0xFFFEFFFF and the
            // half-transparent 0x80FFFFFF both turn black.
            if (pixels[width * y + x] == Color.WHITE) {
                pixels[width * y + x] = Color.WHITE
            } else {
                pixels[width * y + x] = Color.BLACK
            }
        }
    }
    val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    newBitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    return newBitmap
}

/**
 * Each part is added only when its text is given. The dialog is shown at once and returned so the
 * caller can dismiss it.
 */
fun showMessage(
    activity: FragmentActivity,
    title: String? = null,
    message: String? = null,
    positiveText: String? = null,
    negativeText: String? = null,
    onPositive: ((DialogFragment)->Unit)? = null,
    onNegative: ((DialogFragment)->Unit)? = null
) : DialogFragment {
    val dialogBuilder = DialogHelper.createPicker(activity)
    title?.run {
        dialogBuilder.setTitle(this)
    }
    message?.run {
        dialogBuilder.setMessage(this)
    }

    negativeText?.run {
        // The negative button is added before the positive one.
        dialogBuilder.addButton(ButtonMessageWrapper(this, ButtonStatus.Grey, onNegative))
    }
    positiveText?.run {
        dialogBuilder.addButton(ButtonMessageWrapper(this, ButtonStatus.Default, onPositive))
    }
    dialogBuilder.enableCenterContent()

    val dialog = dialogBuilder.build()
    dialog.showDialog()

    return dialog
}

fun formatPhone(origin: String): String {
    // Strings shorter than 11 characters are returned as they are.
    if (origin.length < 11) {
        return origin
    }
    val originLength = origin.length
    val originCharArray = origin.toCharArray()

    for (i in originCharArray.indices) {
        // Masks the four characters sitting 8 to 5 places from the end, so "12345678901" becomes
        // "123****8901".
        if (i == originLength - 8 || i == originLength - 7 || i == originLength - 6 || i == originLength - 5) {
            originCharArray[i] = '*'
        }
    }
    return String(originCharArray)
}

fun playRawAudio(context: Context, resId: Int) {
    // A new player is created on each call, so overlapping sounds each get their own instance.
    var player = MediaPlayer()
    try {
        // The use block closes the resource descriptor once setDataSource has read from it.
        context.resources.openRawResourceFd(resId).use {
            player.setDataSource(it.fileDescriptor, it.startOffset, it.length)
        }
        player.setOnErrorListener(PlayerErrorListener)
        player.setOnCompletionListener(PlayerCompletionListener)
        player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        player.isLooping = false
        player.setVolume(0.1f,0.1f)
        // prepare runs synchronously on the calling thread before playback starts.
        player.prepare()
        player.start()
    } catch (e: IOException) {
        //  play error
        player.release()
    }
}

/**
 * 扩大控件的可触摸区域:在源控件的基础上,上下左右各增加相应的像素,通过view改变
 */
fun expandTouchArea(view: View, top_extra: Int, bottom_extra: Int, left_extra: Int, right_extra: Int) {
    // The view must already have a parent that is a View, or this cast throws.
    val parent_view = view.parent as View
    // Posting defers the work until the parent has been laid out, so getHitRect returns real
    // bounds.
    parent_view.post {
        val rect = Rect()
        view.isEnabled = true
        view.getHitRect(rect)
        rect.top -= top_extra
        rect.bottom += bottom_extra
        rect.left -= left_extra
        rect.right += right_extra
        val touchDelegate = TouchDelegate(rect, view)
        // Setting the delegate replaces any earlier one on the parent, so only one child per
        // parent keeps an enlarged area.
        if (view.parent is View) {
            (view.parent as View).touchDelegate = touchDelegate
        }

    }
}

fun runAsync(function: () -> Unit) {
    // Both subscribing and observing happen on the IO scheduler, so the block never runs on the
    // caller's thread.
    Observable.create(AsyncSignalEmitter).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
        .subscribe(object : Observer<Any> {

            private var disposable: Disposable? = null

            override fun onComplete() {
                disposable?.dispose()
            }

            override fun onError(e: Throwable) {
                disposable?.dispose()
            }

            override fun onNext(t: Any) {
                function()
                // The emitter never completes, so disposing here after the block has run is what
                // ends the subscription.
                disposable?.dispose()
            }

            override fun onSubscribe(d: Disposable) {
                disposable = d
            }
        })
}

fun runOnMainThread(function: () -> Unit) {
    // The signal is emitted on IO and delivered on the Android main thread. The block therefore
    // always runs later, even when called from the main thread.
    Observable.create(MainSignalEmitter).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
        .subscribe(object : Observer<Any> {
            private var disposable: Disposable? = null

            override fun onComplete() {
                disposable?.dispose()
            }

            override fun onError(e: Throwable) {
                disposable?.dispose()
            }

            override fun onNext(t: Any) {
                function()
                disposable?.dispose()
            }

            override fun onSubscribe(d: Disposable) {
                disposable = d
            }
        })
}
