/*
 * Shows the collection tasks awaiting payment as a grouped list with foldable station headers. The
 * data comes from one DeliveryCollectionListHandle created for the WaitPayment list type and the
 * Collection task type. The recycler delegate asks that handle for the row count, the row type and
 * the info for each row. It binds header rows to station groups and item rows to item models. Each
 * refresh shows a loading dialog and calls loadList. The statistic and empty callbacks hide that
 * dialog, redraw the rows and stop the pull-to-refresh indicator. Tapping a header folds or
 * unfolds its group, and the item click callback opens a preview page for the tapped task.
 */
package com.evrario.extmse.driver.collectsendtask.collection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.collectsendtask.TaskListType
import com.evrario.extmse.driver.collectsendtask.TaskType
import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListHandle
import com.evrario.extmse.driver.collectsendtask.preview.DeliveryPreviewFragment
import com.evrario.extmse.driver.collectsendtask.preview.PreviewPageFactory
import com.evrario.extmse.driver.collectsendtask.view.CollectionHeaderView
import com.evrario.extmse.driver.widget2.PlaceHolderView
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class WaitPayCollectionListFragment : BaseFragment() {
    /**
     * The only source of rows for the recycler delegate and the holder of every callback. Each
     * position the delegate receives is resolved through it, so the recycler has to be redrawn
     * after the handle's content or folding changes.
     */
    private val listHandle = DeliveryCollectionListHandle(TaskListType.WaitPayment, TaskType.Collection)

    companion object {
        fun newInstance(): WaitPayCollectionListFragment {
            return WaitPayCollectionListFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_wait_pay_collection_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView finds its child views through requireView(), so it must run after the layout
        // has been inflated.
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reloads the list every time this fragment is reported visible, not only on first
        // display.
        refreshData()
    }

    override fun getOnBackPressSupport(): Boolean {
        // Pops this fragment and returns true, so the back press counts as handled.
        this.pop()
        return true
    }

    fun refreshData() {
        // Only statisticCallback and emptyCallback hide this dialog; refreshCallback leaves it as
        // it is.
        showLoadingDialog()
        listHandle.loadList(this)
    }

    private fun observeData() {
        // Returned waybills open DeliveryPreviewFragment outside cancel mode. Every other task,
        // and a null model, opens the page that PreviewPageFactory builds. A null taskId is passed
        // as an empty string.
        listHandle.itemClickCallback = {
            val fragment: BaseFragment = if (it?.isReturnWaybill == true) {
                DeliveryPreviewFragment.newInstance(it.taskId ?: "", isCancelMode = false)
            } else {
                PreviewPageFactory.newInstance(it?.taskId ?: "")
            }
            start(fragment)
        }

        // This callback and emptyCallback end a load in the same way: they hide the dialog, redraw
        // the rows from the handle and stop the refresh indicator.
        listHandle.statisticCallback = {
            dismissLoadingDialog()
            requireView().findViewById<NXRecyclerView>(ViewIds.waitPayRecyclerView).notifyDataSetChanged()
            requireView().findViewById<NXRecyclerView>(ViewIds.waitPayRecyclerView).finishRefresh()
        }

        listHandle.emptyCallback = {
            dismissLoadingDialog()
            requireView().findViewById<NXRecyclerView>(ViewIds.waitPayRecyclerView).notifyDataSetChanged()
            requireView().findViewById<NXRecyclerView>(ViewIds.waitPayRecyclerView).finishRefresh()
        }

        // Only redraws the rows, without touching the dialog or the refresh indicator. The header
        // click path invokes it after a group toggles.
        listHandle.refreshCallback =  {
            requireView().findViewById<NXRecyclerView>(ViewIds.waitPayRecyclerView).notifyDataSetChanged()
        }
    }

    private fun setupRecyclerView() {
        val recyclerView = requireView().findViewById<NXRecyclerView>(ViewIds.waitPayRecyclerView)
        // The recycler shows this placeholder instead of rows when there are none, and it fills
        // the whole list area.
        val emptyView = PlaceHolderView(recyclerView.context)
        emptyView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        recyclerView.emptyView = (emptyView)
        // Pull-to-refresh reuses refreshData, so it also shows the loading dialog.
        recyclerView.refreshListener = (object : RefreshListener {
            override fun onRefresh(recyclerView: NXRecyclerView) {
                refreshData()
            }

            override fun onLoadMore(recyclerView: NXRecyclerView) {

            }
        })
        recyclerView.setDelegate(object : RecyclerItemSource<View> {
            override fun itemViewType(position: Int): Int {
                // The row type is the value of the handle's ItemType, which itemView compares
                // against ITEM.
                return listHandle.getItemTypeAt(position).value
            }

            override fun itemCount(): Int {
                return listHandle.getTotalCount()
            }

            override fun itemView(viewType: Int, parent: ViewGroup): View {
                val itemView: View
                val layoutParam: RecyclerView.LayoutParams
                // ITEM rows get a WaitPayItemView sized to its content. Any other type gets a
                // CollectionHeaderView with a fixed height of 50dp, converted to pixels by
                // dp2pxApp.
                if (viewType == DeliveryCollectionListHandle.ItemType.ITEM.value) {
                    itemView = WaitPayItemView(parent.context)
                    layoutParam = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                } else {
                    itemView = CollectionHeaderView(parent.context)
                    val itemHeight = dp2pxApp(50f)
                    layoutParam = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
                }
                itemView.layoutParams = layoutParam
                return itemView
            }

            // Binds according to the info's item type, not the recycled view's class. On a
            // mismatch the as? cast yields null, so the model assignment is skipped instead of
            // throwing.
            override fun update(itemView: View, position: Int) {
                // 1. 获取当前位置的单元格元数据
                val itemInfo = listHandle.getItemInfoAt(position)

                // 2.根据项目类型调用单元格数据更新动作
                when (itemInfo.itemType) {
                    DeliveryCollectionListHandle.ItemType.HEADER -> {
                        val headerView = itemView as? CollectionHeaderView
                        headerView?.headerModel = listHandle.getStationGroup(itemInfo)
                    }
                    DeliveryCollectionListHandle.ItemType.ITEM -> {
                        val payItemView = itemView as? WaitPayItemView
                        payItemView?.itemModel = listHandle.getItemAt(itemInfo)
                    }
                    else -> {}
                }
            }

            override fun itemClicked(position: Int) {
                super.itemClicked(position)

                // 1. 获取当前位置的单元格元数据
                val itemInfo = listHandle.getItemInfoAt(position)

                // Only header rows react here; taps on item rows are handled by the click listener
                // inside WaitPayItemView.
                when(itemInfo.itemType) {
                    DeliveryCollectionListHandle.ItemType.HEADER -> {
                        // 2. 处理Header的点击动作（折叠＼展开分组）
                        listHandle.getStationGroup(itemInfo)?.toggleFolded()

                        // 3. 触发刷新动作
                        listHandle.refreshCallback?.invoke()
                    }
                    else -> {}
                }
            }

            override fun itemSpanSize(position: Int, viewType: Int): Int {
                return super.itemSpanSize(position, viewType)
            }
        })

    }

    private fun initView() {
        // The back arrow pops this fragment and then reports the click to the view tracking
        // manager.
        requireView().findViewById<ImageView>(ViewIds.backIv).setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // The recycler is set up first; observeData then installs the handle callbacks that redraw
        // it.
        setupRecyclerView()
        observeData()
    }
}
