/*
 * Robolectric tests for two form helpers: CountDownButton, whose countdown runs on the main looper
 * and overrides the caller's enable flag until it ends, and EditTextGroup, which reports each edit
 * of a registered editor and a separate filled event once every editor holds text. The looper is
 * idled or advanced by hand, so each assertion sees the button exactly after the ticks it allows.
 */
package com.evrario.pass.ui.view

import android.app.Application
import android.os.Looper
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The rules the pass forms rest on: the SMS button's countdown and the filled-fields group. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PassInputRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun sendButtonCountsDownDisabledAndStaysOffWhileThePhoneIsMissing() {
        val button = CountDownButton(context)
        button.startCountDown(2)
        // Idling runs the first tick posted by startCountDown, so the label shows the full count
        // of 2 in brackets and the button is disabled.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(button.isEnabled)
        assertEquals("重新获取(2)", button.text.toString())

        button.setPublicEnableFlag(true)
        assertFalse("a running countdown keeps it off", button.isEnabled)
        // Advancing three seconds passes the two-second countdown, so the button takes the enable
        // flag set true earlier and goes back to its default label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(button.isEnabled)
        assertEquals("获取验证码", button.text.toString())

        button.setPublicEnableFlag(false)
        assertFalse(button.isEnabled)
        // Without any idling, a count of zero leaves the default label in place rather than
        // showing a zero count.
        button.startCountDown(0)
        assertEquals("获取验证码", button.text.toString())
    }

    @Test
    fun groupReportsFilledOnlyWhileEveryEditorHasText() {
        val events = ArrayList<String>()
        val group = EditTextGroup(object : EditTextGroup.GroupListener {
            override fun onChildEdited() { events.add("edited") }
            override fun onChildrenFilled() { events.add("filled") }
        })
        val phone = EditText(context)
        val code = EditText(context)
        group.addEditor(phone, "phone")
        group.addEditor(code, "vcode")
        phone.setText("13800000000")
        code.setText("4321")
        // Only one edit precedes filled: the first setText leaves the code editor empty and so
        // reports an edit, while the second, filling the last empty editor, reports filled instead
        // of another edit.
        assertEquals(listOf("edited", "filled"), events)
        phone.setText("")
        // Emptying an editor reports an edit again, and no filled event follows it.
        assertEquals("edited", events.last())
    }
}
