/*
 * Shows the collection tasks that are waiting for payment, grouped under station headers that can
 * be folded. The recycler view's delegate asks a DeliveryCollectionListHandle for the item count,
 * view types and models, and callbacks set on that handle report the outcome of each load. Each
 * time the fragment becomes visible, and on every pull-to-refresh, it shows a loading dialog and
 * asks the handle to load the list. The handle's statistic or empty callback then hides the
 * dialog, ends the refresh and redraws the list.
 */
package com.evrario.extmse.driver.collectsendtask.collection

import com.evrario.extmse.driver.util.dp2pxApp
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.collectsendtask.TaskListType
import com.evrario.extmse.driver.collectsendtask.TaskType
import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListHandle
import com.evrario.extmse.driver.collectsendtask.preview.DeliveryPreviewInfoFragment
import com.evrario.extmse.driver.collectsendtask.preview.PaymentPreviewInfoFragment
import com.evrario.extmse.driver.collectsendtask.view.CollectionHeaderView
import com.evrario.extmse.driver.widget2.PlaceHolderView
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import kotlinx.android.synthetic.main.fragment_wait_pay_collection_list.*

class WaitPayCollectionTaskListFragment : BaseFragment() {

    // Fixed to the wait-payment list type and the collection task type. The delegate reads all
    // positions, counts and models from this handle, so it owns the list state.
    private val listHandle = DeliveryCollectionListHandle(TaskListType.WaitPayment, TaskType.Collection)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_wait_pay_collection_list, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super so that the synthetic view references resolve against the view that was
        // just inflated.
        initView()
    }

    private fun initView() {
        backIv.setOnClickListener {
            pop()
        }
        // The list and the handle callbacks are both wired here, before any load starts, since
        // loading begins in onSupportVisible.
        initRecyclerView()
        initListHandle()
    }

    private fun initListHandle() {
        // Return waybills open the delivery preview, all others the payment preview
        listHandle.itemClickCallback = {
            if (it?.isReturnWaybill == true) {
                // A null item or a null taskId opens the preview with an empty id.
                start(DeliveryPreviewInfoFragment.newInstance(it?.taskId ?: "", isCancel = false))
            } else {
                start(PaymentPreviewInfoFragment.newInstance(it?.taskId ?: ""))
            }
        }
        // The statistic and empty callbacks end loading the same way, so the dialog closes
        // whichever one the handle fires after loadList.
        listHandle.statisticCallback = {
            dismissLoadingDialog()
            waitPayRecyclerView.finishRefresh()
            waitPayRecyclerView.notifyDataSetChanged()
        }
        listHandle.emptyCallback = {
            dismissLoadingDialog()
            waitPayRecyclerView.finishRefresh()
            waitPayRecyclerView.notifyDataSetChanged()
        }
        listHandle.refreshCallback = {
            waitPayRecyclerView.finishRefresh()
        }
    }

    private fun initRecyclerView() {
        // Placeholder set as the list's empty view, sized to fill the whole list.
        waitPayRecyclerView.emptyView = PlaceHolderView(waitPayRecyclerView.context).also {
            it.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        waitPayRecyclerView.refreshListener = (object : RefreshListener {
            override fun onRefresh(recyclerView: NXRecyclerView) {
                refreshData()
            }

            // No paging: load-more does nothing, and only pull-to-refresh reloads.
            override fun onLoadMore(recyclerView: NXRecyclerView) {
            }

        })

        waitPayRecyclerView.setDelegate(object : RecyclerItemSource<View> {
            override fun itemView(viewType: Int, parent: ViewGroup): View {
                // Any view type other than ITEM gets a header view that is 50 dp tall.
                return when (viewType) {
                    DeliveryCollectionListHandle.ItemType.ITEM.value -> {
                        WaitPayItemView(parent.context).also { it.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
                    }
                    else -> {
                        CollectionHeaderView(parent.context).also { it.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2pxApp(50f)) }
                    }
                }
            }

            override fun update(itemView: View, position: Int) {
                // Maps the flat adapter position to an item type plus the wrapper that the handle
                // uses to find the item or its station group.
                val positionWrapper = listHandle.getItemInfoAt(position)
                // The casts are safe casts, so a view of the wrong class is skipped and not
                // updated.
                when (positionWrapper.itemType) {
                    DeliveryCollectionListHandle.ItemType.ITEM -> {
                        (itemView as? WaitPayItemView)?.itemModel = listHandle.getItemAt(positionWrapper)
                    }
                    DeliveryCollectionListHandle.ItemType.HEADER -> {
                        (itemView as? CollectionHeaderView)?.headerModel = listHandle.getStationGroup(positionWrapper)
                    }
                    else -> {
                    }
                }
            }

            override fun itemViewType(position: Int): Int {
                return listHandle.getItemTypeAt(position).value
            }

            override fun itemClicked(position: Int) {
                super.itemClicked(position)
                val positionWrapper = listHandle
                        .getItemInfoAt(position)
                // Only header taps are handled here: they flip the group's folded state and then
                // invoke the handle's refresh callback.
                if (positionWrapper.itemType == DeliveryCollectionListHandle.ItemType.HEADER) {
                    listHandle.getStationGroup(positionWrapper)?.toggleFolded()
                    listHandle.refreshCallback?.invoke()
                }
            }

            override fun itemCount(): Int = listHandle.getTotalCount()
        })
    }

    // Returning true marks the back press as handled after popping.
    override fun getOnBackPressSupport(): Boolean {
        pop()
        return true
    }

    // Reloads on every return to visibility, for example when coming back from a preview page.
    override fun onSupportVisible() {
        super.onSupportVisible()
        refreshData()
    }

    fun refreshData() {
        // The loading dialog is closed only by the statistic or empty callback.
        showLoadingDialog()
        listHandle.loadList(this)
    }

    companion object Factory {
        fun create(): WaitPayCollectionTaskListFragment {
            return WaitPayCollectionTaskListFragment()
        }
    }

}
