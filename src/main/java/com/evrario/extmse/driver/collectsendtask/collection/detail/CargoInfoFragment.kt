/*
 * Shows the cargo cards of a collection task inside a parent detail fragment and lets the driver
 * add, edit and delete sub waybills. Data comes from a view model shared with the parent fragment.
 * Each time the task detail is emitted, the card list is rebuilt from its box list. Adding draws
 * waybill numbers from the view model's itemIds pool and asks the server for more only when the
 * pool is too small. Every change to the cards goes through refreshSummary, which redraws the
 * summary line, the footer state and the list.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail

import com.evrario.extmse.driver.util.dp2pxApp
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.ModifySfWaybillsTask
import com.evrario.extmse.driver.collectsendtask.ModifySfWaybillsType
import com.evrario.extmse.driver.collectsendtask.collection.detail.assist.CargoBoxPackFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.assist.TotalHeightAndVolumeDialogFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.cargocard.CargoCardView
import com.evrario.extmse.driver.collectsendtask.collection.detail.cargocard.SubWaybillFooterView
import com.evrario.extmse.driver.model.deliveryandcollect.Box
import com.evrario.extmse.driver.model.deliveryandcollect.ProductInfo
import com.evrario.extmse.driver.model.deliveryandcollect.WayBillNoType
import com.evrario.extmse.driver.util.format2Show
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonInputWrapper
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.extensions.gone
import app.extensions.sf
import app.extensions.visible
import app.toast.ToastFacade
import com.evrario.extmse.driver.util.sumByDoubleBigDecimal
import java.util.ArrayList

class CargoInfoFragment : BaseFragment() {

    companion object {
        fun create(): CargoInfoFragment {
            return CargoInfoFragment()
        }
    }

    /**
     * Holds the list returned by detailViewModel.cargoItems. Every add, delete, edit and rebuild
     * in this fragment goes through it, and it is the list the recycler delegate reads.
     */
    private val orderSource: ArrayList<CargoCardView.CargoCardViewModel> by lazy {
        detailViewModel.cargoItems
    }
    /**
     * Scoped to the parent fragment, so the model is shared with it. requireParentFragment throws
     * if this fragment has no parent.
     */
    private val detailViewModel by lazy {
        ViewModelProvider(requireParentFragment()).get(CollectDetailViewModel::class.java)
    }

    /**
     * Builds one card model for a box. The waybill type comes from the task's sfWaybills entry
     * with the same number, and falls back to Son when there is no match. Only Mother cards go
     * without a remark. The first callback opens the editor for the box, and the second asks for
     * confirmation before deleting it.
     */
    private fun createOrderItem(box: Box): CargoCardView.CargoCardViewModel {
        val type =
            detailViewModel.collectTaskDetail.value?.sfWaybills?.firstOrNull { it.sfWaybillNo.equals(box.sfWaybillNo) }?.type
                ?: WayBillNoType.Son
        val needRemark = type != WayBillNoType.Mother
        val productCodeEnum = detailViewModel.collectTaskDetail.value?.productInfo?.productCode
        val viewModel = CargoCardView.CargoCardViewModel(
            type,
            box,
            needRemark,
            productCodeEnum,
            {
                box.sfWaybillNo?.let { editWaybill(it) }
            },
            {
                DialogHelper.createBuilder(requireActivity())
                    .also { builder ->
                        builder.setMessage("确定删除该子单吗？")
                                                builder.addButton(
                            ButtonMessageWrapper(
                                name = getString(R.string.cancel),
                                btnStatus = ButtonStatus.Grey
                            ) {
                                it.dismissAllowingStateLoss()
                            }
                        )
                        builder.addButton(
                            ButtonMessageWrapper(
                                name = getString(R.string.confirm_sure),
                                btnStatus = ButtonStatus.Black
                            ) {
                                it.dismissAllowingStateLoss()
                                // Deletes every card with this box's waybill number, so duplicate
                                // numbers all go at once.
                                orderSource.removeAll { viewModel -> box.sfWaybillNo == viewModel.boxInfo?.sfWaybillNo }
                                refreshSummary()
                                // the removed waybill number becomes available again for new sub waybills
                                box.sfWaybillNo?.let { sfw -> detailViewModel.itemIds.add(sfw) }
                            }
                        )
                        builder.build().show()
                    }
            })
        return viewModel
    }

    /**
     * Adds num cards. When the pool already has enough numbers, it uses the first num of them
     * without a request. Example: with 3 pooled and num = 2, two numbers are used and one stays in
     * the pool. With 3 pooled and num = 5, it requests 5 - 3 = 2 new numbers.
     */
    private fun addWaybills(num: Int) {
        // Zero comes from unparsable input in showAddWaybillDialog, and negative counts are
        // ignored as well.
        if (num <= 0) {
            return
        }
        val length = detailViewModel.itemIds.size
        if ((num - length) <= 0) {
            val previewWaybills = detailViewModel.itemIds.subList(0, num)
            addOrderItems(previewWaybills)
        } else {
            showLoadingDialog()
            // The task id falls back to an empty string when no detail has loaded.
            MultiThreadManager.with(this).execute(
                ModifySfWaybillsTask.Param(
                    detailViewModel.collectTaskDetail.value?.taskId ?: "",
                    ModifySfWaybillsType.Add.value,
                    num - length
                ),
                ModifySfWaybillsTask::class.java
            ) {
                dismissLoadingDialog()
                val extStatus = it.toExtStatus()
                when (extStatus) {
                    is ApiResult.Success -> {
                        val response =
                            it.response
                        // The new numbers are combined with the whole pool, so together they make
                        // num. In the 5-card example, 2 new plus 3 pooled give 5 cards. A missing
                        // response list adds nothing, which also leaves the pooled numbers unused.
                        val addWaybills =
                            response?.data?.newSfWaybills?.also { x -> x.addAll(detailViewModel.itemIds) }
                                ?: emptyList()
                        addOrderItems(addWaybills)
                    }
                    is ApiResult.Failure -> {
                        val response =
                            it.response
                        val errMsg =
                            response?.errmsg ?: (getString(R.string.network_link_error))
                        // Uses the server's errmsg and falls back to the generic network error
                        // text.
                        ToastFacade.showWarning(errMsg)
                    }
                }
            }
        }
    }

    /**
     * Adds the cards at the end of the list and forces the list open so they can be seen. It
     * removes the used numbers from the pool, then refreshes once for the whole batch.
     */
    private fun addOrderItems(newAddList: List<String>) {
        val newItem = newAddList.map { sfWaybillNo ->
            createOrderItem(Box(sfWaybillNo = sfWaybillNo))
        }
        orderSource += newItem
        expanded = true
        headerView?.setExpand(expanded)
        detailViewModel.itemIds.removeAll { newAddList.contains(it) }
        refreshSummary()
    }

    /**
     * Opens the box editor through the parent, and only when the parent is a BaseFragment.
     * Otherwise nothing happens. The box is passed as JSON, together with the customer box codes
     * and equipment codes of every other card. A missing box is serialised from null. The product
     * code defaults to JingWenZhuanDi.
     */
    private fun editWaybill(sfWaybillNo: String) {
        val parent = parentFragment
        if (parent is BaseFragment) {
            CargoBoxPackFragment.newInstance(
                detailViewModel.collectTaskDetail.value?.taskId ?: "",
                Gson().toJson(orderSource.firstOrNull { it.boxInfo?.sfWaybillNo == sfWaybillNo }?.boxInfo),
                detailViewModel.collectTaskDetail.value?.sfWaybills?.firstOrNull {
                    it.sfWaybillNo.equals(sfWaybillNo)
                }?.type ?: WayBillNoType.Son,
                detailViewModel.collectTaskDetail.value?.productInfo?.productCode
                    ?: ProductInfo.ProductCodeEnum.JingWenZhuanDi,
                ArrayList(orderSource.filter { it.boxInfo?.sfWaybillNo != sfWaybillNo }
                    .map { it.boxInfo?.customerBoxCode ?: "" }),
                ArrayList<String>().also {
                    orderSource
                        .filter { it.boxInfo?.sfWaybillNo != sfWaybillNo }
                        .forEach { item ->
                            it.addAll(item.boxInfo?.equipCode ?: arrayListOf())
                        }
                },
                detailViewModel.collectTaskDetail.value?.boxTypeNameList ?: arrayListOf(),
                detailViewModel.collectTaskDetail.value?.productInfo?.temperatureList
                    ?: arrayListOf(),
                { changedWaybill ->
                    orderSource.firstOrNull {
                        // The edited box replaces the boxInfo of the first card with the same
                        // waybill number. If none matches, only the summary is refreshed.
                        changedWaybill?.sfWaybillNo.equals(it.boxInfo?.sfWaybillNo)
                    }?.boxInfo = changedWaybill
                    refreshSummary()
                },
            ).let { parent.start(it) }
        }
    }

    /**
     * Asks for how many sub waybills to add. Values above 20 keep the dialog open and show the
     * warning both as a toast and as a field error. Empty or non-numeric text parses to 0, which
     * addWaybills ignores.
     */
    private fun showAddWaybillDialog() {
        val builder = DialogHelper.createLoading(mActivity)
        builder.setTitle("新增子单")
        builder.setInputType(InputType.TYPE_CLASS_NUMBER)
        builder.addButton(
            ButtonInputWrapper(
                getString(R.string.app_business_cancel),
                ButtonStatus.Grey
            ) { dialogFragment, _ ->
                dialogFragment.dismissAllowingStateLoss()
            }
        )
        builder.addButton(
            ButtonInputWrapper(
                getString(R.string.confirm_sure),
                ButtonStatus.Black
            ) { dialogFragment, text ->
                if ((text.toString().toIntOrNull() ?: 0) > 20) {
                    ToastFacade.showWarning("支持输入的最大值为20")
                    dialogFragment.showError("支持输入的最大值为20")
                    return@ButtonInputWrapper
                }
                dialogFragment.dismissAllowingStateLoss()
                addWaybills(text?.toIntOrNull() ?: 0)
            }
        )
        builder.build().show()
    }

    /**
     * Built once, and used as a footer of the list. It is null when the fragment had no context at
     * first access. In that case initView attaches no footer and no delegate. Adding starts
     * disabled, and refreshSummary sets it from the product code.
     */
    private val headerView: SubWaybillFooterView? by lazy {
        context?.let { context ->
            SubWaybillFooterView(context).also {
                it.layoutParams = RecyclerView.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                it.viewModel = SubWaybillFooterView.ViewModel(
                    showExpandEntrance = shouldShowExpand(),
                    isExpand = expanded,
                    canAddSubWaybill = false,
                    expandCallback = {
                        expanded = !expanded
                        it.setExpand(expanded)
                        refreshSummary()
                    },
                    addSubWaybillCallback = {
                        showAddWaybillDialog()
                    })
            }
        }
    }

    /**
     * True shows every card, and false shows only the first one. It is reset each time the task
     * detail is emitted.
     */
    var expanded = true

    /**
     * The toggle is hidden for JingWenZhuanDi and JingWenTeKuai, and whenever there are fewer than
     * two cards. Those two products are also the ones the detail observer opens fully.
     */
    private fun shouldShowExpand(): Boolean {
        return !(detailViewModel.collectTaskDetail.value?.productInfo?.productCode == ProductInfo.ProductCodeEnum.JingWenZhuanDi || detailViewModel.collectTaskDetail.value?.productInfo?.productCode == ProductInfo.ProductCodeEnum.JingWenTeKuai || orderSource.size <= 1)
    }

    private fun initView() {

        // The list cannot be pulled to refresh, because the cards come only from the view model.
        requireView().findViewById<NXRecyclerView>(ViewIds.recyclerView).canRefresh = (false)

        val footers = requireView().findViewById<NXRecyclerView>(ViewIds.recyclerView).footers
        headerView?.let { header ->
            footers.add(header)

            requireView().findViewById<NXRecyclerView>(ViewIds.recyclerView)
                .setDelegate(object : RecyclerItemSource<CargoCardView> {

                    // Collapsed with an empty list gives 0 rows rather than 1, so update never
                    // reads orderSource[0] on an empty list.
                    override fun itemCount(): Int {
                        if (expanded) {
                            return orderSource.size
                        } else {
                            if (orderSource.isEmpty()) {
                                return 0
                            }
                        }

                        // collapsed: only the first card stays visible
                        return 1
                    }

                    override fun itemView(viewType: Int, parent: ViewGroup): CargoCardView {
                        val context = requireContext()
                        return CargoCardView(context).also {
                            // Each card gets 10dp of top margin to space it from the one above.
                            it.layoutParams = ConstraintLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.MATCH_PARENT,
                                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ).also { layoutParams ->
                                layoutParams.setMargins(0, dp2pxApp(10f), 0, 0)
                            }
                        }
                    }

                    // Binds the card model at this position. Positions stay within the count
                    // returned by itemCount.
                    override fun update(itemView: CargoCardView, position: Int) {
                        itemView.viewModel = orderSource[position]
                    }
                })
        }
    }

    /**
     * Must run after every change to orderSource, because this is where the list is told to
     * redraw. JingWenDingDa and JingWenDingHang show the waybill icon and let the total weight and
     * volume box open its dialog. Other products hide the icon and attach no click listener here.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshSummary() {
        if (detailViewModel.collectTaskDetail.value?.productInfo?.productCode == ProductInfo.ProductCodeEnum.JingWenDingDa) {
            requireView().findViewById<ImageView>(ViewIds.waybillIv).sf().visible()
            requireView().findViewById<FrameLayout>(ViewIds.totalWeightAndVolumeFl)
                .setOnClickListener {
                    TotalHeightAndVolumeDialogFragment.create
                        .show(parentFragmentManager, "")
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
        } else if (detailViewModel.collectTaskDetail.value?.productInfo?.productCode == ProductInfo.ProductCodeEnum.JingWenDingHang) {
            requireView().findViewById<ImageView>(ViewIds.waybillIv).sf().visible()
            requireView().findViewById<FrameLayout>(ViewIds.totalWeightAndVolumeFl)
                .setOnClickListener {
                    TotalHeightAndVolumeDialogFragment.create
                        .show(parentFragmentManager, "")
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
        } else {
            requireView().findViewById<ImageView>(ViewIds.waybillIv).sf().gone()
        }
        // Recomputed here because the card count can cross the two-card threshold after an add or
        // delete.
        headerView?.showExpandEntrance = shouldShowExpand()
        // Every product except JingWenZhengChe may add sub waybills.
        headerView?.canAddSubWaybill = (
            detailViewModel.collectTaskDetail.value?.productInfo?.productCode != ProductInfo.ProductCodeEnum.JingWenZhengChe
        )
        // The piece count is the sum of every cargo num on every card, counting unparsable or
        // missing values as 0. For example, two cards with nums 2 and 3.5 show 5.5 before
        // format2Show. Volume and weight come from the view model rather than from the cards.
        requireView().findViewById<TextView>(ViewIds.cargoInformationTv).text =
            "${
                (
                    orderSource.sumByDoubleBigDecimal {
                        it.boxInfo?.cargoInfo?.sumByDoubleBigDecimal { cargo -> cargo.num?.toDoubleOrNull() ?: 0.0 } ?: 0.0
                    }
                ).format2Show()
            }件/${detailViewModel.getTotalVolume()}m³/${detailViewModel.getTotalWeight()}kg"
        requireView().findViewById<NXRecyclerView>(ViewIds.recyclerView).notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_cargo_info,
            container,
            false,
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets other screens ask this fragment to open a waybill in the editor. Anything that is
        // not a String is ignored.
        detailViewModel.totalWaybillInfoChanged.observe(viewLifecycleOwner) {
            editWaybill(it as? String ?: return@observe)
        }
        detailViewModel.collectTaskDetail.observe(viewLifecycleOwner) {
            // Any product other than JingWenZhuanDi and JingWenTeKuai starts collapsed on each new
            // detail, even if the driver opened it earlier.
            expanded =
                detailViewModel.collectTaskDetail.value?.productInfo?.productCode == ProductInfo.ProductCodeEnum.JingWenZhuanDi || detailViewModel.collectTaskDetail.value?.productInfo?.productCode == ProductInfo.ProductCodeEnum.JingWenTeKuai
            headerView?.setExpand(expanded)
            // Fills the summary from the server totals, with "0" for missing values. The
            // refreshSummary call below then sets this text again from the rebuilt cards.
            requireView().findViewById<TextView>(ViewIds.cargoInformationTv).text =
                "${it.commodities?.totalNum ?: "0"}件/${it.commodities?.totalVolume ?: "0"}m³/${it.commodities?.totalWeight ?: "0"}kg"
            val motherWaybillNo =
                detailViewModel.collectTaskDetail.value?.sfWaybills?.firstOrNull { item -> item.type == WayBillNoType.Mother }?.sfWaybillNo
            // Clears all cards, including ones added or edited locally, and rebuilds them from the
            // new box list.
            orderSource.clear()
            it.commodities?.boxList?.forEach { item ->
                if (item.sfWaybillNo == motherWaybillNo && orderSource.isNotEmpty()) {
                    orderSource.add(0, createOrderItem(item))
                } else {
                    orderSource.add(createOrderItem(item))
                }
            }
            refreshSummary()
        }
        // An error event only redraws from the current cards, so no card data changes here.
        detailViewModel.errorEvent.observe(viewLifecycleOwner) {
            refreshSummary()
        }
        // Runs after the observers are registered. The delegate and footer are set up here, and
        // the list draws from them once refreshSummary runs.
        initView()
    }
}
