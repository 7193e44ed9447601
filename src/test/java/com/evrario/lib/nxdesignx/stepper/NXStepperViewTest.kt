/*
 * Checks that NXStepperView keeps its value within the configured bounds for the plus and minus
 * buttons and for typed input, and that its change callback reports each committed value.
 */
package com.evrario.lib.nxdesignx.stepper

import android.app.Application
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.evrario.lib.nxdesignx.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NXStepperViewTest {
    @Test
    fun stepsStayInRangeAndTypedValuesAreClamped() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val stepper = NXStepperView(activity)
        val changes = ArrayList<Int>()
        // Bounds 1 to 3 starting at 2, with every reported change collected.
        stepper.configure(min = 1, max = 3, current = 2) { _, v -> changes.add(v) }
        val plus = stepper.findViewById<ImageView>(R.id.plusIv)
        plus.performClick()
        plus.performClick()
        // The first tap reaches 3 and reports it; the second, at max, reports nothing and leaves
        // plus disabled.
        assertEquals(listOf(3), changes)
        assertFalse(plus.isEnabled)
        assertEquals(3, (stepper.getInputValue() as NXStepperView.InputValue.Valid).value)
        val count = stepper.findViewById<EditText>(R.id.countEt)
        count.requestFocus()
        count.setText("9")
        // A typed 9 lies outside 1 to 3, so the input reads as an Error until it is committed.
        assertTrue(stepper.getInputValue() is NXStepperView.InputValue.Error)
        stepper.findViewById<ImageView>(R.id.minusIv).performClick()
        // leaving the field commits the typed 9 clamped to 3, then the step applies
        assertEquals(listOf(3, 3, 2), changes)
    }
}
