/*
 * Shows a single-choice list of delivery exception reasons loaded by a background task and hands
 * the chosen one back through a callback. newInstance stores the callback on the instance, and
 * onViewCreated wires the views before it starts the load. exceptionList is shared state: the
 * recycler delegate reads it for count and binding, and item clicks change its flags.
 * updateConfirmState follows each change, enabling confirm only when something is selected and
 * redrawing the rows. Leaving by the back icon or system back goes through a confirmation dialog
 * that pops without calling the callback.
 */
package com.evrario.extmse.driver.collectsendtask.delivery.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.GetDeliveryExceptionListTask
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.UatuExtraInfoModel
import com.evrario.extmse.driver.model.deliveryandcollect.DeliveryExceptionModel
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_delivery_exception_list.*

class DeliveryExceptionListFragment : BaseFragment() {

    // Each model's isSelected flag is the selection state; the click handler leaves at most one
    // true.
    private val exceptionList = arrayListOf<DeliveryExceptionModel>()

    // Set only by newInstance; the ?.invoke below means a fragment built any other way confirms
    // without reporting anything.
    private var callback: ((model: DeliveryExceptionModel) -> Unit)? = null

    companion object {
        fun newInstance(exceptionCallBack: (model: DeliveryExceptionModel) -> Unit): DeliveryExceptionListFragment {
            return DeliveryExceptionListFragment()
                    .apply {
                        this.callback = exceptionCallBack
                    }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delivery_exception_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        loadExceptionList()
    }

    private fun initView() {
        backIv.setOnClickListener {
            showExitConfirmDialog()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        confirmTv.setOnClickListener {
            // first throws NoSuchElementException when no item is selected; updateConfirmState
            // keeps this button disabled in that case.
            callback?.invoke(exceptionList.first { it.isSelected })
            val code = exceptionList.first { it.isSelected }.code
            StatLogger.logStat(context!!,
                "abnmlitypg.confirm click 派件异常标记页-确认按钮点击",
                model = UatuExtraInfoModel(abnormal = code))
            // Closes the page only after the callback has received the selection and the stat is
            // logged.
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        recycleView.emptyLayoutId = R.layout.item_delivery_empty
        recycleView.canRefresh = false
        // The empty methods make refresh and load-more no-ops, as the whole list comes from one
        // request.
        recycleView.refreshListener = (object : RefreshListener {
            override fun onRefresh(recyclerView: NXRecyclerView) {}
            override fun onLoadMore(recyclerView: NXRecyclerView) {}
        })
        recycleView.setDelegate(object : RecyclerItemSource<DeliveryExceptionItemView> {
            override fun itemView(viewType: Int, parent: ViewGroup): DeliveryExceptionItemView {
                // The row is created without a parent, so it is given full-width, content-height
                // RecyclerView params here.
                return DeliveryExceptionItemView(parent.context).apply {
                    this.layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT
                    )
                }
            }
            override fun update(holder: DeliveryExceptionItemView, position: Int) {
                holder.viewModel = exceptionList[position]
            }

            override fun itemCount(): Int = exceptionList.size

            // Single choice: clear every item, then toggle the clicked one
            override fun itemClicked(position: Int) {
                super.itemClicked(position)
                // Reading check before clearing lets a second click deselect: with row 2 selected,
                // clicking row 2 clears all and sets it false, so confirm is disabled; clicking
                // row 3 instead clears row 2 and selects row 3.
                val check = exceptionList[position].isSelected
                exceptionList.forEach { it.isSelected = false }
                exceptionList[position].isSelected = !check
                updateConfirmState()
            }
        })
    }

    private fun updateConfirmState() {
        confirmTv.isEnabled = exceptionList.any { it.isSelected }
        // Redraws every row so the previously selected row's box is cleared as well.
        recycleView.notifyDataSetChanged()
    }

    private fun loadExceptionList() {
        // Dismissed in the task callback for both success and failure.
        showLoadingDialog()
        MultiThreadManager.with(this@DeliveryExceptionListFragment)
            .execute(
                GetDeliveryExceptionListTask.Param(),
                GetDeliveryExceptionListTask::class.java
            ) { task ->
                dismissLoadingDialog()
                when (task.toExtStatus()) {
                    is ApiResult.Success -> {
                        // A null response or null data becomes an empty list; clearing first keeps
                        // a reload from duplicating entries, and confirm is enabled only if a
                        // loaded model arrives already selected.
                        val list = (task.response as MotherResultModel<ArrayList<DeliveryExceptionModel>>?)
                                ?.data
                        exceptionList.clear()
                        exceptionList.addAll(list ?: arrayListOf())
                        updateConfirmState()
                    }
                    is ApiResult.Failure -> {
                        // Shows the server's errmsg when the response carries one, otherwise the
                        // generic network error string; exceptionList is left as it was.
                        ToastFacade.showWarning(
                                (task.response as MotherResultModel<ArrayList<DeliveryExceptionModel>>?)
                                        ?.errmsg
                                        ?: getString(R.string.network_link_error)
                        )
                    }
                }
            }
    }

    // Returning true marks the back press as handled, so system back only opens the dialog and
    // hides the keyboard.
    override fun getOnBackPressSupport(): Boolean {
        showExitConfirmDialog()
        hideSoftInput()
        return true
    }

    // Cancel only dismisses; confirm dismisses and pops without invoking the callback, discarding
    // the selection. dismissAllowingStateLoss avoids an exception if state was already saved.
    private fun showExitConfirmDialog() {
        DialogHelper.createBuilder(mActivity)
                .setMessage(getString(R.string.the_changes_will_not_be_saved_confirm_to_return))
                .enableCenterContent()
                .addButton(ButtonMessageWrapper(getString(R.string.app_business_cancel), ButtonStatus.Black, DismissDialogLambda))
                .addButton(ButtonMessageWrapper(getString(R.string.confirm), ButtonStatus.Default, btnClickDelegate = {
                    it.dismissAllowingStateLoss()
                    pop()
                }))
                .build()
                .showDialog()
    }

    // A single shared instance for the cancel button that holds no reference to the fragment.
    private object DismissDialogLambda : (DialogFragment) -> Unit {
        override fun invoke(dialog: DialogFragment) {
            dialog.dismissAllowingStateLoss()
        }
    }
}
