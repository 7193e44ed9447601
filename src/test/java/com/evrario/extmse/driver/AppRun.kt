package com.evrario.extmse.driver

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import backend.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The app's start command (README): creates the Application from the manifest, launches the launcher
 * activity with the backend stand-in running, follows each activity it starts, then prints the screen it
 * lands on (activity, fragments, visible texts) and saves a screenshot to -Dscreenshot (default
 * target/screen.png). Not a test: surefire runs it only when named with -Dtest=AppRun.
 */
@RunWith(AppRun.Runner::class)
class AppRun {
    /** Native graphics, for a real screenshot, where Robolectric's native runtime has a library for this machine
     *  (the pinned build has none for Linux on Arm); its default legacy graphics elsewhere. */
    class Runner(type: Class<*>) : RobolectricTestRunner(nativeGraphicsWhereSupported(type)) {
        private companion object {
            /** Sets the graphics mode before the runner is built: its constructor already reads the configuration. */
            fun nativeGraphicsWhereSupported(type: Class<*>): Class<*> {
                val os = System.getProperty("os.name").lowercase()
                val arch = if (System.getProperty("os.arch") in setOf("amd64", "x86_64")) "x86_64" else "aarch64"
                val lib = when {
                    "mac" in os -> "native/mac/$arch/librobolectric-nativeruntime.dylib"
                    "win" in os -> "native/windows/$arch/robolectric-nativeruntime.dll"
                    else -> "native/linux/$arch/librobolectric-nativeruntime.so"
                }
                if (Runner::class.java.classLoader.getResource(lib) != null) System.setProperty(NATIVE, "NATIVE")
                return type
            }
        }
    }

    @Test
    fun run() {
        BackendServer.start()
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen: Activity? = null
        while (intent != null) {
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            println("start: ${cls.name}")
            val next = Robolectric.buildActivity(cls, intent).setup().get()
            waitIdle()
            if (!next.isFinishing || screen == null) screen = next
            intent = shadowOf(app).nextStartedActivity
        }
        val activity = screen!!
        println("screen: ${activity.javaClass.name}${if (activity.isFinishing) " (finishing)" else ""}")
        if (activity is FragmentActivity) activity.supportFragmentManager.fragments.forEach { printFragment(it, "  ") }
        val root = activity.window.decorView
        texts(root).forEach { println("text: $it") }
        if (System.getProperty(NATIVE) == null) println("screenshot: none (no native graphics for this machine)") else screenshot(root)
        BackendServer.stop()
    }

    /** The dialogs that [printFragment] printed, drawn over the activity in the screenshot. */
    private val dialogs = mutableListOf<Window>()

    private fun screenshot(root: View) {
        val file = File(System.getProperty("screenshot", "target/screen.png"))
        file.parentFile?.mkdirs()
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // each dialog's window above it, dimming what lies behind and placed as the window manager places it
        for (window in dialogs) {
            val lp = window.attributes
            if (lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            val frame = Rect()
            Gravity.apply(lp.gravity, window.decorView.width, window.decorView.height, Rect(0, 0, bitmap.width, bitmap.height), lp.x, lp.y, frame)
            canvas.save()
            canvas.translate(frame.left.toFloat(), frame.top.toFloat())
            window.decorView.draw(canvas)
            canvas.restore()
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }

    private companion object {
        const val NATIVE = "robolectric.graphicsMode"
    }

    private fun waitIdle() {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun printFragment(f: Fragment, indent: String) {
        if (!f.isAdded || f.isHidden) return
        println("${indent}fragment: ${f.javaClass.name}")
        if (f is DialogFragment) f.dialog?.window?.let { w -> dialogs += w; texts(w.decorView).forEach { println("$indent  text: $it") } }
        f.childFragmentManager.fragments.forEach { printFragment(it, "$indent  ") }
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
        else -> emptyList()
    }
}
