/*
 * Checks how BaseRecyclerAdapter frames its rows: header rows first, then either the empty row or
 * the data rows, then footer rows. holderAt does what a RecyclerView would do, creating a holder
 * for the row's view type and binding it. convert is called only for data rows, and it receives
 * the data index, not the adapter position.
 */
package com.solrodor.commonui

import android.app.Application
import android.widget.FrameLayout
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.solrodor.commonui.widget.recyclerview.ItemViewHolder
import com.solrodor.commonui.widget.recyclerview.adapter.BaseRecyclerAdapter
import com.solrodor.commonui.widget.recyclerview.adapter.LayoutProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecyclerAdapterTest {
    @Test
    fun headerEmptyAndFooterRowsFrameTheItemsAndItemsBindWithTheirDataPosition() {
        val bound = ArrayList<String>()
        val adapter = object : BaseRecyclerAdapter<String>(RuntimeEnvironment.getApplication()) {
            override fun convert(viewHolder: ItemViewHolder, data: String, position: Int, viewType: Int) {
                viewHolder.findView<TextView>(R.id.tvMenuItem)!!.text = data
                bound.add("$position:$data")
            }
        }
        adapter.setLayoutProvider(object : LayoutProvider { override fun getLayoutId(viewType: Int) = R.layout.item_memu })
        adapter.setHeaderLayouts(listOf(R.layout.lib_sfpermission_dialog_deny))
        adapter.setFooterLayouts(listOf(R.layout.multi_special_permission_dialog))
        adapter.emptyLayout = R.layout.lib_rv_common_empty
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // Creating and binding by view type means header, empty and footer rows each inflate their
        // own layout.
        fun holderAt(position: Int) = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position)).also { adapter.onBindViewHolder(it, position) }

        // With no data there are 3 rows: 1 header, 1 empty row and 1 footer.
        assertEquals(3, adapter.itemCount)
        assertNotNull(holderAt(0).findView<TextView>(R.id.okTv))
        // Position 1 is the empty row, and binding it, like binding the header and footer, never
        // calls convert, so bound stays empty.
        holderAt(1)
        assertNotNull(holderAt(2).findView<TextView>(R.id.commitBtn))
        assertEquals(listOf<String>(), bound)

        adapter.setData(listOf("SF1", "SF2"))
        // With two items there are 4 rows: 1 header, 2 data rows and 1 footer, and the empty row
        // is gone.
        assertEquals(4, adapter.itemCount)
        assertEquals("SF2", holderAt(2).findView<TextView>(R.id.tvMenuItem)!!.text.toString())
        // Adapter position 2 minus the one header gives data index 1, which is "SF2", so convert
        // logs "1:SF2".
        assertEquals(listOf("1:SF2"), bound)
        assertNotNull(holderAt(3).findView<TextView>(R.id.commitBtn))
    }
}
