/*
 * Shows a list of delivery exception types fetched in the background, lets the driver pick at most
 * one, and hands the chosen model to a callback supplied by the caller before closing. newInstance
 * stores the callback. onViewCreated wires the list and then requests data, which fills
 * exceptionList and refreshes the confirm button. Selection lives in each model's isSelected flag,
 * and updateConfirmState keeps the confirm view's enabled state and the list display in step with
 * it. Back press and the back icon both open a confirmation dialog, and only its confirm button
 * pops the fragment.
 */
package com.evrario.extmse.driver.collectsendtask.delivery.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.collectsendtask.GetDeliveryExceptionListTask
import com.evrario.extmse.driver.model.UatuExtraInfoModel
import com.evrario.extmse.driver.model.deliveryandcollect.DeliveryExceptionModel
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import app.toast.ToastFacade

class DeliverExceptionListFragment : BaseFragment() {

    /**
     * Set only through newInstance. It receives the selected model when confirm is clicked; if it
     * is null, confirm still logs and pops.
     */
    private var exceptionCallback: ((DeliveryExceptionModel) -> Unit)? = null
    /**
     * Returning true consumes the back press, so leaving happens only through the dialog's confirm
     * button, not the default back handling.
     */
    override fun getOnBackPressSupport(): Boolean {
        doubleCheckQuit()
        hideSoftInput()
        return true
    }

    /**
     * Backs the recycler delegate for both item count and binding. Items are replaced as a whole
     * on each successful load.
     */
    private val exceptionList = ArrayList<DeliveryExceptionModel>()

    /**
     * Cancel just dismisses; confirm dismisses and then pops, discarding any selection without
     * calling the callback.
     */
    private fun doubleCheckQuit() {
        val builder = NXDialog.createConfirmBuilder(mActivity)
        builder.setMessage(getString(R.string.the_changes_will_not_be_saved_confirm_to_return))
        builder.useConfirmStyle()
        builder.addButton(DialogButton(getString(R.string.app_business_cancel), DialogButtonType.Cancel) {
            it.dismissAllowingStateLoss()
        })
        builder.addButton(DialogButton(getString(R.string.confirm), DialogButtonType.Confirm) {
            it.dismissAllowingStateLoss()
            pop()
        })
        builder.build().show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delivery_exception_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        requestList()
    }

    private fun initView() {
        requireView().findViewById<ImageView>(ViewIds.backIv).setOnClickListener(::onBackClick)
        requireView().findViewById<TextView>(ViewIds.confirmTv).setOnClickListener(::onConfirmClick)
        requireView().findViewById<NXRecyclerView>(ViewIds.recycleView).emptyLayoutId = R.layout.item_delivery_empty
        requireView().findViewById<NXRecyclerView>(ViewIds.recycleView).canRefresh = false
        requireView().findViewById<NXRecyclerView>(ViewIds.recycleView)
            .refreshListener = EmptyRefreshListener()
        requireView().findViewById<NXRecyclerView>(ViewIds.recycleView)
            .setDelegate(object : RecyclerItemSource<DeliveryExceptionItemView> {
                override fun itemView(viewType: Int, parent: ViewGroup): DeliveryExceptionItemView {
                    return DeliveryExceptionItemView(parent.context).apply {
                        layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                    }
                }

                override fun update(itemView: DeliveryExceptionItemView, index: Int) {
                    itemView.viewModel = exceptionList[index]
                }

                override fun itemSpanSize(viewType: Int, position: Int): Int {
                    return super.itemSpanSize(viewType, position)
                }

                override fun itemViewType(index: Int): Int {
                    return super.itemViewType(index)
                }

                override fun itemCount(): Int {
                    return exceptionList.size
                }

                override fun itemClicked(index: Int) {
                    super.itemClicked(index)
                    // Single-select toggle: clicking a selected item clears everything; clicking
                    // another moves the selection. Example: A selected, click B gives only B
                    // selected; click B again and nothing is selected, so confirm turns disabled.
                    val mOldSelect = exceptionList[index].isSelected
                    exceptionList.forEach {
                        it.isSelected = false
                    }
                    exceptionList[index].isSelected = !mOldSelect
                    updateConfirmState()
                }
            })
    }

    private fun onBackClick(view: View) {
        doubleCheckQuit()
    }

    private fun onConfirmClick(view: View) {
        // first throws if nothing is selected. The code relies on confirmTv being enabled only
        // while an item is selected, as updateConfirmState sets it. The callback runs before the
        // stat log and pop.
        exceptionCallback?.invoke(exceptionList.first { it.isSelected })
        val code = exceptionList.first { it.isSelected }.code
        StatLogger.logStat(
            context!!,
            "abnmlitypg.confirm click 派件异常标记页-确认按钮点击",
            UatuExtraInfoModel(abnormal = code)
        )
        pop()

    }

    private fun updateConfirmState() {
        // Also rebinds every row, so each item view picks up its new isSelected value after a
        // click or a reload.
        requireView().findViewById<TextView>(ViewIds.confirmTv).isEnabled = exceptionList.any { it.isSelected }
        requireView().findViewById<NXRecyclerView>(ViewIds.recycleView).notifyDataSetChanged()
    }

    private fun requestList() {
        // Paired with the dismiss at the start of the result callback, which runs whatever the
        // outcome.
        showLoadingDialog()
        val param = GetDeliveryExceptionListTask.Param()
        MultiThreadManager.with(this).execute(param, GetDeliveryExceptionListTask::class.java) { task ->
            dismissLoadingDialog()
            when (task.extStatus()) {
                is ApiResult.Success -> {
                    val data = task.response?.data
                    // A null data list becomes empty, so the recycler shows item_delivery_empty
                    // and confirm is disabled.
                    exceptionList.clear()
                    exceptionList.addAll(data ?: arrayListOf())
                    updateConfirmState()
                }
                is ApiResult.Failure -> {
                    // Uses the server's message when the response has one, otherwise a generic
                    // network error string. exceptionList is left unchanged.
                    val errMsg = task.response?.errmsg
                        ?: getString(R.string.network_link_error)
                    ToastFacade.showInfo(errMsg)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Refreshing is disabled for this list, so both callbacks do nothing.
    class EmptyRefreshListener : RefreshListener {
        override fun onLoadMore(recyclerView: NXRecyclerView) {

        }

        override fun onRefresh(recyclerView: NXRecyclerView) {

        }
    }

    companion object {
        /**
         * The callback is attached after construction, to the instance this method returns.
         */
        fun newInstance(exceptionCallBack: (DeliveryExceptionModel) -> Unit): DeliverExceptionListFragment {
            return DeliverExceptionListFragment().apply {
                this.exceptionCallback = exceptionCallBack
            }
        }
    }

}
