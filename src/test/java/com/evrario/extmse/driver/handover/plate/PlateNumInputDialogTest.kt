/*
 * Checks the handover plate dialog under Robolectric. open shows the dialog in a new BaseActivity
 * and returns its decor view, type presses keys on the popup keyboard, and cells reads back the
 * characters the dialog displays. The test types six characters and checks that confirm does
 * nothing, then adds a seventh and checks that the plate reaches onConfirm. It finally opens a
 * second dialog and expects the same plate to be filled in already.
 */
package com.evrario.extmse.driver.handover.plate

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.lib.nxdesign.dialog.DialogHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The plate dialog of the handover: typed on its own keyboard, confirmed only when complete, and offered again next time. */
@RunWith(RobolectricTestRunner::class)
class PlateNumInputDialogTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(onConfirm: (String) -> Unit): View {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.create().start().get()
        PlateNumInputDialog.Builder(activity).setTitle("plate").setOnConfirm { _, plate -> onConfirm(plate) }.build().showSafely()
        // The keyboard comes up 200 ms after the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return activity.supportFragmentManager.findFragmentByTag(PlateNumInputDialog::class.java.name)!!.let { (it as PlateNumInputDialog).dialog!!.window!!.decorView }
    }

    private fun type(vararg keys: String) {
        // The keyboard lives in the application's latest popup window, not among the dialog's own
        // views.
        val rv = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recycler_view_num_input)
        keys.forEach { key ->
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
            rv.layout(0, 0, 1080, rv.measuredHeight)
            // A key is matched by its label; first() throws if no laid-out key shows that text.
            val cell = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_keyboard) }.first { it.text == key }
            cell.performClick()
        }
    }

    private fun cells(dialog: View): String {
        val menu = dialog.findViewById<android.view.ViewGroup>(R.id.menulayout)
        // Only TextView children of menulayout are read, one per entered character, and their
        // texts are joined, so seven cells give "粤B12345".
        return (0 until menu.childCount).mapNotNull { (menu.getChildAt(it) as? TextView)?.text }.joinToString("")
    }

    @Test
    fun aPlateIsConfirmedOnlyOnceCompleteAndIsOfferedAgainNextTime() {
        DialogHelper.init(app, R.color.color_app_blue, R.drawable.inputbox_cursor_xxhdpi)
        var confirmed: String? = null
        val dialog = open { confirmed = it }
        type("粤", "B", "1", "2", "3", "4")
        assertEquals("粤B1234", cells(dialog))
        dialog.findViewById<View>(R.id.ok).performClick()
        // Six characters ("粤B1234") leave confirmed null because confirm is ignored until the
        // plate is complete.
        assertNull("six characters are not a plate", confirmed)
        type("5")
        dialog.findViewById<View>(R.id.ok).performClick()
        assertEquals("粤B12345", confirmed)

        // A second activity and dialog with an empty callback; its cells must already hold the
        // plate confirmed above.
        val again = open { }
        assertEquals("粤B12345", cells(again))
    }
}
