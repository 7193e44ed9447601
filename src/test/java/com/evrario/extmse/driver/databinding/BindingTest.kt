/*
 * Inflates the route-site row of the history detail and binds a HistoryDetailRouteSiteModelModel
 * to it. It then checks each child's text and the values that the row's click callback receives.
 */
package com.evrario.extmse.driver.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.HistoryDetailRouteSiteModelModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The history detail rows: DataBindingUtil finds the app's binding through ExtMseDataBinderMapper,
 *  binds the row's model under variable id 1 and routes the row's click to the model's callback. */
@RunWith(RobolectricTestRunner::class)
class BindingTest {
    @Test
    fun aRouteSiteRowShowsItsModelAndReportsItsClick() {
        val context = RuntimeEnvironment.getApplication()
        // Passing a parent with attachToRoot false gives the row its layout params without adding
        // it to the FrameLayout.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(context),
            R.layout.item_history_detail_route_site, FrameLayout(context), false)
        var clicked: Pair<String, String>? = null
        // Only the first and fifth constructor arguments, T9 and 2, reach the click callback, as
        // the final assertion shows.
        binding.setVariable(1, HistoryDetailRouteSiteModelModel("T9", "Station A", "09:30", "10:05", "2", "L1") { t, r -> clicked = t to r })
        // Bindings are applied later by default, so executePendingBindings writes the model to the
        // views now and the texts can be read.
        binding.executePendingBindings()
        val row = (binding as HistoryDetailRouteSiteBinding).root as ViewGroup
        // Every child of the row is cast to TextView, so any other kind of child would fail the
        // test here.
        val texts = (0 until row.childCount).map { (row.getChildAt(it) as TextView).text.toString() }
        // The fifth argument is shown first, and the third is shown followed by a slash.
        assertEquals(listOf("2", "Station A", "09:30/", "10:05"), texts)
        binding.root.performClick()
        assertEquals("T9" to "2", clicked)
    }
}
