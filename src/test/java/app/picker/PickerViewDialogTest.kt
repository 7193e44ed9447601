/*
 * Robolectric tests of the picker dialog that PresenterFactory builds. Each test builds a picker,
 * shows it through show(), moves its WheelView items, clicks OK and checks what the result
 * callback received. The callback always gets four slots, and the tests expect null in every slot
 * that no wheel filled. The two linked tests use an Area tree, while the last test passes plain
 * strings to a single wheel.
 */
package app.picker

import app.base.BaseApplication
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.model.init.Uatu2Config
import com.solrodor.polling.PollingHelper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.picker.dialog.LinkedPickerModel
import app.picker.dialog.PickerModel
import app.ui.presenter.PresenterFactory
import com.evrario.lib.nxdesignx.pickerview.assist.WheelView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper

/**
 * Config puts App in place of the usual application, so the test process starts only what App's
 * own override starts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PickerViewDialogTest.App::class)
class PickerViewDialogTest {
    /** Clicks are logged to Uatu2, which the app starts at launch. */
    class App : BaseApplication() {
        /**
         * Only polling and Uatu2 are set up here; nothing else from the usual main-process start
         * runs.
         */
        override fun onMainProcessCreate() {
            PollingHelper.init(this)
            Uatu2.init(Uatu2Config(false, appId = "extmsedriver"))
        }
    }

    /**
     * A tree node for the linked wheels. The first wheel lists the top-level Areas and the second
     * lists the children of the chosen one; a leaf has an empty child list.
     */
    class Area(private val name: String, private val children: List<Area> = emptyList()) : LinkedPickerModel {
        override fun getShowText() = name
        override fun getChild(): List<LinkedPickerModel> = children
    }

    /**
     * setup() creates and resumes a real FragmentActivity to host the pickers; JUnit makes a new
     * instance per test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Idling the main looper runs what showFragment queued, so dialog is set when it is read; the
     * !! fails the test if it is not.
     */
    private fun <T : PickerModel> show(picker: app.picker.dialog.PickerViewDialogFragment<T>): android.app.Dialog {
        picker.showFragment()
        shadowOf(Looper.getMainLooper()).idle()
        return picker.dialog!!
    }

    @Test
    fun linkedWheelsFollowTheParentAndHandBackTheChain() {
        var result: List<PickerModel?> = emptyList()
        val picker = PresenterFactory.createPresenter<Area>(activity).setWheelCount(2)
            .setDataSets(listOf(Area("Guangdong", listOf(Area("Shenzhen"), Area("Guangzhou"))), Area("Hubei", listOf(Area("Wuhan"), Area("Yichang")))))
            .setResultCallback { a, b, c, d -> result = listOf(a, b, c, d) }.build()
        val dialog = show(picker)
        // The first wheel is moved before the second because the second lists the children of the
        // first's choice. Index 1 picks Hubei, then index 1 of Wuhan and Yichang gives Yichang; in
        // the other order the second move would pick from Guangdong's children.
        dialog.findViewById<WheelView>(R.id.wv_one).setCurrentItem(1)
        dialog.findViewById<WheelView>(R.id.wv_two).setCurrentItem(1)
        dialog.findViewById<TextView>(R.id.tvOk).performClick()
        assertEquals(listOf("Hubei", "Yichang", null, null), result.map { it?.showText })
    }

    @Test
    fun parentWithoutChildrenLeavesTheLowerWheelEmpty() {
        var result: List<PickerModel?> = emptyList()
        val picker = PresenterFactory.createPresenter<Area>(activity).setWheelCount(2)
            .setDataSets(listOf(Area("Macau"), Area("Hubei", listOf(Area("Wuhan")))))
            .setResultCallback { a, b, c, d -> result = listOf(a, b, c, d) }.build()
        // No wheel is moved, so both start at index 0: Macau has no children, and the second slot
        // is null rather than Wuhan from the other parent.
        show(picker).findViewById<TextView>(R.id.tvOk).performClick()
        assertEquals(listOf("Macau", null, null, null), result.map { it?.showText })
    }

    @Test
    fun unlinkedWheelStartsAtTheSelectionAndHandsBackItsItem() {
        var picked: String? = null
        val picker = PresenterFactory.createPresenter<PickerModel>(activity)
            .setItemsWithSelection(listOf("08:00", "10:00", "12:00"), "10:00")
            .setResultCallback { a, _, _, _ -> picked = a?.showText }.build()
        // setItemsWithSelection starts the wheel on "10:00", index 1. Moving to index 2 and
        // confirming again gives "12:00", so the same dialog can be confirmed twice.
        val dialog = show(picker)
        dialog.findViewById<TextView>(R.id.tvOk).performClick()
        assertEquals("10:00", picked)
        dialog.findViewById<WheelView>(R.id.wv_one).setCurrentItem(2)
        dialog.findViewById<TextView>(R.id.tvOk).performClick()
        assertEquals("12:00", picked)
    }
}
