/*
 * Shows the user's saved addresses in a pull-to-refresh list. From this list the user can pick an
 * address, edit one, delete one or make one the default, and a picked address is handed back to
 * the opener. Each change runs as a background task through MultiThreadManager with a loading
 * dialog shown. On success the whole list is fetched again by loadAddressList, which rebuilds
 * addressViewModelList and redraws the recycler view. The recycler delegate set up in
 * onViewCreated reads rows only from that list, so it is the one piece of state shared between
 * task results and the UI.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.address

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
import com.evrario.extmse.driver.base.getDrawable2
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.collectsendtask.collection.detail.address.task.AddressBookListModel
import com.evrario.extmse.driver.collectsendtask.collection.detail.address.task.AddressListTask
import com.evrario.extmse.driver.collectsendtask.collection.detail.address.task.DefaultAddressTask
import com.evrario.extmse.driver.collectsendtask.collection.detail.address.task.DeleteAddressTask
import com.evrario.extmse.driver.collectsendtask.collection.detail.address.view.AddressBookItemView
import com.evrario.extmse.driver.paging.setOnClickListenerEx
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import app.toast.ToastFacade
import app.extensions.marginEnd
import app.extensions.marginStart
import app.extensions.marginTop
import app.extensions.sf

class AddressBookListFragment : BaseFragment() {

    /**
     * Rows for the recycler delegate. It is replaced wholesale on each successful load and never
     * patched item by item, so the positions given to update and itemClicked index it directly.
     */
    private val addressViewModelList = arrayListOf<AddressBookItemView.AddressItemViewModel>()

    /**
     * Receives the model of a tapped row just before the fragment pops. If it is null, a tap only
     * pops.
     */
    var callback: ((AddressBookListModel) -> Unit)? = null

    companion object Factory {
        fun create(
            callback: (AddressBookListModel) -> Unit
        ): AddressBookListFragment {
            // The bundle carries no values. Only the callback configures the fragment, and it is
            // set as a property, not as an argument.
            val bundle = Bundle()
            return AddressBookListFragment().apply {
                this.callback = callback
                arguments = bundle
            }
        }
    }


    /**
     * Fetches every address and builds one view model per address, each holding three closures
     * bound to that row's model. It is called when the view is created, on pull-to-refresh, after
     * each successful delete or default change, and on return from the detail screen.
     */
    private fun loadAddressList() {
        showLoadingDialog()
        MultiThreadManager.with(this@AddressBookListFragment).execute(
            AddressListTask.Params(),
            AddressListTask::class.java
        ) { task ->
            dismissLoadingDialog()
            // Runs for success and failure alike, so the refresh spinner stops whatever the
            // result.
            requireView().findViewById<NXRecyclerView>(ViewIds.recycleView).finishRefresh()
            if (task.extStatus() is ApiResult.Success) {
                // Clearing first makes a reload replace the rows rather than append to them. If
                // the response has no data, the list ends up empty.
                addressViewModelList.clear()
                addressViewModelList.addAll(task.response?.data?.map { model ->
                    AddressBookItemView.AddressItemViewModel(
                        model,
                        // make this address the default one
                        {
                            // A null addressId is sent as an empty string, so the request is still
                            // made.
                            setDefaultAddress(model.addressId ?: "")
                        },
                        // open the address for editing
                        {
                            start(
                                AddressBookDetailFragment.newInstance(
                                    model,
                                    AddressBookDetailFragment.FromType.NORMAL
                                ) {
                                    // The detail screen calls this back, and the list is reloaded
                                    // so that changes made there appear here.
                                    loadAddressList()
                                }
                            )
                        },
                        // ask for confirmation before deleting
                        {

                            // The delete runs only from the confirm button. The cancel button just
                            // dismisses the dialog.
                            val dialog = NXDialog
                                .createConfirmBuilder(mActivity)
                                .apply {
                                    setMessage("是否确定删除地址？")
                                    useConfirmStyle()
                                    addButton(
                                        DialogButton(
                                            getString(R.string.app_business_cancel),
                                            DialogButtonType.Cancel
                                        ) { it.dismissAllowingStateLoss() }
                                    )
                                    addButton(
                                        DialogButton(
                                            getString(R.string.confirm),
                                            DialogButtonType.Confirm
                                        ) {
                                            // The dialog is dismissed before the delete request
                                            // starts.
                                            it.dismissAllowingStateLoss()
                                            deleteAddress(model.addressId ?: "")
                                        }
                                    )
                                }
                                .build()
                            dialog.show()

                        }
                    )
                }?.toList() ?: arrayListOf())

                // The delegate's itemCount and update read addressViewModelList, so this redraw
                // picks up the rebuilt rows.
                requireView().findViewById<NXRecyclerView>(ViewIds.recycleView).notifyDataSetChanged()
            } else {
                // On failure the previous rows stay as they were. The server's errmsg is shown, or
                // fixed text if there is none.
                ToastFacade.showInfo(task.response?.errmsg ?: "获取地址列表异常")
            }
        }
    }

    /**
     * Deletes one address. On success it shows a toast and reloads the list. On failure it shows
     * the error and leaves the list unchanged.
     */
    private fun deleteAddress(addressId: String) {
        showLoadingDialog()
        MultiThreadManager
            .with(this@AddressBookListFragment)
            .execute(DeleteAddressTask.Params(addressId), DeleteAddressTask::class.java) { task ->
                dismissLoadingDialog()
                if (task.extStatus() is ApiResult.Success) {
                    ToastFacade.showInfo("删除地址成功")
                    loadAddressList()
                } else {
                    ToastFacade.showInfo(task.response?.errmsg ?: "删除地址异常")
                }
            }
    }

    /**
     * Unlike delete, a successful change shows no toast. The reloaded list is the only sign that
     * the default changed.
     */
    private fun setDefaultAddress(addressId: String) {
        showLoadingDialog()
        MultiThreadManager
            .with(this@AddressBookListFragment)
            .execute(DefaultAddressTask.Params(addressId), DefaultAddressTask::class.java) { task ->
                dismissLoadingDialog()
                if (task.extStatus() is ApiResult.Success) {
                    loadAddressList()
                } else {
                    ToastFacade.showInfo(task.response?.errmsg ?: "设置失败")
                }
            }
    }

    private fun onBackClick(view: View) {
        pop()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_address_book, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading starts right away, and the rows appear when the task's callback rebuilds the
        // list.
        loadAddressList()
        requireView().findViewById<NXRecyclerView>(ViewIds.recycleView).apply {
            canRefresh = (true)
            refreshListener = (object : RefreshListener {
                override fun onRefresh(recyclerView: NXRecyclerView) {
                    loadAddressList()
                }

                // Left empty because the full list comes in a single request, with nothing to
                // page.
                override fun onLoadMore(recyclerView: NXRecyclerView) {

                }
            })
            emptyLayoutId = (R.layout.item_address_empty)
            setDelegate(object:RecyclerItemSource<AddressBookItemView>{
                override fun itemView(viewType: Int, parent: ViewGroup): AddressBookItemView {
                    return AddressBookItemView(parent.context).apply {
                        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        sf().marginTop(10f)
                        sf().marginEnd(15f)
                        sf().marginStart(15f)
                        background = getDrawable2(R.drawable.shape_bg_white_corner_8)
                    }
                }

                override fun itemCount(): Int {
                    return addressViewModelList.size
                }

                // Gives the reused row view the view model at this position, which includes its
                // three action closures.
                override fun update(itemView: AddressBookItemView, position: Int) {
                    itemView.viewModel = addressViewModelList[position]
                }

                // Tapping the row itself returns its model, not the view model, to callback and
                // closes the screen. Editing, deleting and making a default go through the
                // closures instead.
                override fun itemClicked(position: Int) {
                    super.itemClicked(position)
                    val addressModel = addressViewModelList[position]
                    callback?.invoke(addressModel.listModel)
                    pop()
                }

                override fun itemSpanSize(position: Int, spanCount: Int): Int {
                    return super.itemSpanSize(position, spanCount)
                }

                override fun itemViewType(position: Int): Int {
                    return super.itemViewType(position)
                }
            })
        }
        // Opens the detail screen with a null model, where the edit path passes the row's model,
        // and reloads the list when that screen calls back.
        requireView().findViewById<TextView>(R.id.addAddressTv).setOnClickListenerEx {
            start(
                AddressBookDetailFragment.newInstance(null, AddressBookDetailFragment.FromType.NORMAL) {
                    loadAddressList()
                }
            )
        }
        // Going back pops without invoking callback, so the opener gets no address.
        requireView().findViewById<ImageView>(ViewIds.backIv).setOnClickListener(this::onBackClick)
    }

}
