/*
 * Shows DialogHelper's confirm dialog on a bare FragmentActivity after setting up DialogHelper and
 * Uatu2 as the app does. It checks the button order and the message, then clicks the confirm
 * button. The callback must receive ButtonAction.Confirm, and the dismissal must leave no
 * fragments behind.
 */
package com.evrario.lib.nxdesign

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evrario.lib.nxdesign.dialog.ButtonAction
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib_ui_view_menulayout.MenuLayout
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.Uatu2TestApp
import com.evrario.uatu2.model.init.Uatu2Config
import com.evrario.uatu2.model.init.Uatu2Setting
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// a BaseApplication with the click tracking (Uatu2) set up, as the app starts it: a click on a
// tracked view otherwise fails Uatu2's class init for every later test of the sandbox
@Config(application = Uatu2TestApp::class)
class ConfirmDialogTest {
    @Test
    fun confirmDialogShowsTheMessageAndReportsTheButton() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        // DialogHelper is initialised before showConfirm, which builds its dialog from that setup.
        DialogHelper.init(RuntimeEnvironment.getApplication(), R.color.lib_dialog_black, 0)
        // The upload polling interval is 3,600,000 ms, one hour, so no upload falls within the
        // test.
        Uatu2.init(Uatu2Config(false, appId = "driver-app", userSecret = "uid-7"), Uatu2Setting(uploadPollingInterval = 3_600_000))
        val actions = ArrayList<ButtonAction>()
        DialogHelper.showConfirm(activity, "确认离开吗", "离开", "留下") { dialog, action -> actions.add(action); dialog.dismiss() }
        shadowOf(Looper.getMainLooper()).idle()
        // The confirm dialog is the activity's only fragment.
        val fragment = activity.supportFragmentManager.fragments.single() as DialogFragment
        val root = fragment.dialog!!.window!!.decorView
        val menu = root.findViewById<MenuLayout>(R.id.menulayout)
        // The menu lists the cancel text 留下 first and the confirm text 离开 second.
        assertEquals(listOf("留下", "离开"), (0 until menu.childCount).map { (menu.getChildAt(it) as TextView).text.toString() })
        assertEquals("确认离开吗", root.findViewById<TextView>(R.id.tv_content).text.toString())
        // Child 1 is the confirm button; its callback records the action and dismisses the dialog.
        menu.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<ButtonAction>(ButtonAction.Confirm), actions)
        assertEquals(0, activity.supportFragmentManager.fragments.size)
    }
}
