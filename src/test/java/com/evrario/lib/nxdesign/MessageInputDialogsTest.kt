/*
 * Shows each DialogHelper dialog on a shared themed activity and finds the open one through
 * shown(), which reads the only DialogFragment's window. The tests type into, or click, the views
 * by id. They check that callbacks get the button press, the typed text or the full code, and that
 * shown() returns null once the dialog is dismissed. The last test recreates a screen with a
 * code-input dialog open and expects no InputDialog to remain.
 */
package com.evrario.lib.nxdesign

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evrario.lib.nxdesign.dialog.ButtonInputWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesign.dialog.input.InputDialog
import com.evrario.lib_ui_view_menulayout.MenuLayout
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.Uatu2TestApp
import com.evrario.uatu2.model.init.Uatu2Config
import com.evrario.uatu2.model.init.Uatu2Setting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** DialogHelper's alert, HTML-titled message, input-confirm and code-input dialogs, as the screens build them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Uatu2TestApp::class)
class MessageInputDialogsTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own activity with
     * DialogHelper and Uatu2 set up.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().apply {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        // as the app's start sets them up (AppInitializer.initLibraries)
        DialogHelper.init(RuntimeEnvironment.getApplication(), R.color.lib_dialog_black, 0)
        Uatu2.init(Uatu2Config(false, appId = "driver-app", userSecret = "uid-7"), Uatu2Setting(uploadPollingInterval = 3_600_000))
    }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Returns null when there are no fragments (or more than one), so a null result after a
     * dismissal means the dialog's fragment is gone.
     */
    private fun shown(): View? = (activity.supportFragmentManager.fragments.singleOrNull() as DialogFragment?)?.dialog?.window?.decorView

    @Test
    fun alertAndHtmlMessageShowTheirTextAndCloseByTheButton() {
        var closed = 0
        // closed counts the callback's runs; exactly one click should give exactly one run.
        DialogHelper.showAlert(activity, "网络异常", "知道了") { closed++; it.dismiss() }
        idle()
        assertEquals("网络异常", shown()!!.findViewById<TextView>(R.id.tv_content).text.toString())
        shown()!!.findViewById<MenuLayout>(R.id.menulayout).getChildAt(0).performClick()
        idle()
        assertEquals(1, closed)
        assertEquals(null, shown())
        // a String title is HTML: the markup is rendered, not shown
        DialogHelper.createBuilder(activity).setTitle("<b>3</b> 件未签收").setMessage("请核对").build().showDialog()
        idle()
        // The <b> tags are dropped from the displayed text, leaving only 3 件未签收.
        assertEquals("3 件未签收", shown()!!.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("请核对", shown()!!.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun inputConfirmHandsTheTypedTextToTheButton() {
        val typed = ArrayList<String>()
        DialogHelper.createDialog(activity, "手动输入").setHint("运单号")
            .addButton(ButtonInputWrapper("确定", ButtonStatus.Default) { dialog, text -> typed.add(text); dialog.dismiss() })
            .build().show()
        idle()
        // The text in the edit box is what the button's callback receives.
        shown()!!.findViewById<EditText>(R.id.et_dialog_input_confirm).setText("SF1234567890")
        shown()!!.findViewById<MenuLayout>(R.id.menulayout).getChildAt(0).performClick()
        idle()
        assertEquals(listOf("SF1234567890"), typed)
        assertEquals(null, shown())
    }

    @Test
    fun codeInputFillsOneBoxPerDigitAndCompletesAtTheLastDigit() {
        val codes = ArrayList<String>()
        DialogHelper.createProgress(activity).setTitle("请输入验证码").setCompleteAction { dialog, code -> codes.add(code); dialog.dismiss() }
            .build().showIfNotShown()
        idle()
        val boxes = shown()!!.findViewById<MenuLayout>(R.id.menulayout)
        val edit = shown()!!.findViewById<EditText>(R.id.et)
        // Five digits fill boxes 0 to 4, so box 4 shows 5, and the complete action has not run
        // yet.
        edit.setText("12345")
        assertEquals("5", (boxes.getChildAt(4) as TextView).text.toString())
        assertEquals(listOf<String>(), codes)
        // The sixth digit completes the code; idling runs the dismissal the callback starts.
        edit.setText("123456")
        idle()
        assertEquals(listOf("123456"), codes)
        assertEquals(null, shown())
    }

    @Test
    fun aCodeInputRestoredByTheSystemIsClosedNotLeftWithoutItsActions() {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        screen.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        // This dialog is shown on a separate screen so that the screen can be recreated below.
        DialogHelper.createProgress(screen.get()).setTitle("请输入验证码").setCompleteAction { dialog, _ -> dialog.dismiss() }.build().showIfNotShown()
        idle()
        assertTrue(screen.get().supportFragmentManager.fragments.any { it is InputDialog })
        // rotated: the restored copy has no title, length or actions, and it can't be cancelled
        screen.recreate()
        idle()
        assertTrue(screen.get().supportFragmentManager.fragments.none { it is InputDialog })
    }
}
