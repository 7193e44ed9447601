/*
 * Robolectric test of ToastFacade. Each of its four show methods must show the toast layout with
 * its own icon, toasts follow one another, and a toast asked for while another shows replaces it.
 * shownToast reads the text and icon resource of the latest toast, so every check compares a pair
 * of text and drawable id.
 */
package app.toast

import android.app.Application
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ToastFacadeTest {

    /**
     * createdFromResId gives the resource id the icon drawable was made from, so the check names a
     * drawable instead of comparing pixels.
     */
    private fun shownToast(): Pair<String, Int> {
        val view = ShadowToast.getLatestToast().view!!
        val icon = view.findViewById<ImageView>(R.id.iv_icon).drawable
        return view.findViewById<TextView>(R.id.tv_content).text.toString() to shadowOf(icon).createdFromResId
    }

    @Test
    fun eachKindShowsItsOwnIconAndTheToastsPlayOneAtATime() {
        // After each toast the loop advances the clock by the same 2000 ms it gives to init, so
        // each kind is asked for only after the previous one's time has run.
        ToastFacade.init(RuntimeEnvironment.getApplication(), 2000)
        val looper = shadowOf(Looper.getMainLooper())
        val kinds = listOf<Pair<(String) -> Unit, Int>>(
            { s: String -> ToastFacade.showSuccess(s) } to R.drawable.lib_ui_toast_success,
            { s: String -> ToastFacade.showInfo(s) } to R.drawable.lib_ui_toast_info,
            { s: String -> ToastFacade.showWarning(s) } to R.drawable.lib_ui_toast_warning,
            { s: String -> ToastFacade.showError(s) } to R.drawable.lib_ui_toast_error
        )
        kinds.forEachIndexed { i, (show, icon) ->
            show("message $i")
            looper.idle()
            // shownToastCount counts every toast shown so far, so after kind i it is i + 1, for
            // example 4 after the error kind.
            assertEquals(i + 1, ShadowToast.shownToastCount())
            assertEquals("message $i" to icon, shownToast())
            looper.idleFor(Duration.ofMillis(2000))
        }

        // A second toast asked for while one is showing replaces it: only the last one is shown.
        ToastFacade.showInfo("first")
        // No looper run comes between the two calls, so the count only goes from 4 to 5, and the
        // one shown is "second" with the error icon.
        ToastFacade.showError("second")
        looper.idle()
        assertEquals(5, ShadowToast.shownToastCount())
        assertEquals("second" to R.drawable.lib_ui_toast_error, shownToast())

        // An empty message shows nothing: even after 2000 ms the count stays at 5.
        ToastFacade.showSuccess("")
        looper.idleFor(Duration.ofMillis(2000))
        assertEquals(5, ShadowToast.shownToastCount())
    }
}
