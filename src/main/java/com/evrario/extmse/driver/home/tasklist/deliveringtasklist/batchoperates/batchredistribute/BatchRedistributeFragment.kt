/*
 * Lets the user pick one carrier and some of its waybills, then opens ChooseDriveInfoFragment with
 * those choices. Carrier groups come from RedistributeTask and are kept in taskModels, and a
 * carrier's selection is stored in its supplierInfo.isSelected. Clicking a carrier rebuilds
 * itemViewModels from that carrier's list, and each waybill's choice is stored in
 * taskModel.choose. Every change to either list ends in updateSelectionState, which refreshes the
 * count label and enables the next button. An EventBean with code 1010 closes the screen.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchoperates.batchredistribute

import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.paging.showToast
import app.toast.ToastFacade
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.base.getDrawable2
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.home.tasklist.RedistributeTask
import com.evrario.extmse.driver.home.tasklist.RedistributeTaskModel
import com.evrario.extmse.driver.home.tasklist.TaskListEntry
import com.evrario.extmse.driver.home.tasklist.view.TaskItemView
import com.evrario.extmse.driver.home.tasklist.view.MaxHeightRecyclerView
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import org.greenrobot.eventbus.Subscribe

class BatchRedistributeFragment : BaseFragment() {
    companion object Factory {
        fun create() = BatchRedistributeFragment()
    }

    /**
     * Rows for the carrier clicked last, rebuilt on each carrier click; the waybill list delegate
     * reads its size and items from here, so it must be notified after each change.
     */
    private val itemViewModels = ArrayList<TaskItemView.ViewModel>()
    /**
     * Stays null until the request succeeds; each entry is one carrier, with the carrier in
     * supplierInfo and its waybills in list.
     */
    private var taskModels: ArrayList<RedistributeTaskModel>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_batch_redistribute, container, false)

    /**
     * Undoes the EventPoster registration made in onViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventPoster.unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Called for events posted while this fragment is registered; only code 1010 is handled and
     * every other code is ignored.
     */
    @Subscribe
    fun onReceiveMessage(eventBean: EventBean) {
        when (eventBean.code) {
            // redistribution succeeded
            1010 -> {
                pop()
                ToastFacade.showToast(getString(R.string.redistribute_success))
            }
        }
    }

    /**
     * initView must run before requestData, because the response handler notifies the carrier
     * adapter that initView installs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventPoster.register(this)
        initView()
        requestData()
    }

    /**
     * One row of the carrier list. The row's own click listener forwards to whatever callback the
     * adapter set last.
     */
    class SupplierViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var clickListener: (() -> Unit)?= null
        fun setClickListener(listener: (() -> Unit)?) {
            this.clickListener = listener
        }

        /**
         * With a null model the name is cleared and the row is drawn unselected, in the grey
         * colour with no check icon.
         */
        fun bind(model: TaskListEntry?) {
            itemView.findViewById<TextView>(R.id.carrierName).text = model?.subtitle
            itemView.findViewById<TextView>(R.id.carrierName).setTextColor(
                getColor2(
                    if (model?.isSelected == true) R.color.color_1d76df else R.color.color_333333
                )
            )
            itemView.findViewById<ImageView>(R.id.selectIv).visibility = if (model?.isSelected == true) View.VISIBLE else View.GONE
            itemView.setOnClickListener { dispatchClick() }
        }

        private fun dispatchClick() {
            clickListener?.invoke()
        }

    }

    private fun initView() {
        // Pull-to-refresh is turned off here, so the list changes only through carrier clicks and
        // select-all.
        requireView().findViewById<NXRecyclerView>(ViewIds.waybillRv).canRefresh = false
        requireView().findViewById<NXRecyclerView>(ViewIds.waybillRv)
            .emptyLayoutId = R.layout.lib_rv_common_empty
        requireView().findViewById<NXRecyclerView>(ViewIds.waybillRv)
            .setDelegate(object : RecyclerItemSource<TaskItemView> {
                override fun itemView(position: Int, parent: ViewGroup): TaskItemView {
                    return TaskItemView(parent.context).apply {
                        layoutParams = RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }
                }

                // Read live from itemViewModels, so clear and addAll are seen on the next
                // notifyDataSetChanged.
                override fun itemCount(): Int = itemViewModels.size

                override fun update(itemView: TaskItemView, position: Int) {
                    itemView.viewModel = itemViewModels[position]

                }

            })
        // Caps the carrier list at 225dp, so long carrier lists scroll inside that height.
        requireView().findViewById<MaxHeightRecyclerView>(ViewIds.carrierRv).setMaxHeight(dp2pxApp(225f))
        requireView().findViewById<MaxHeightRecyclerView>(ViewIds.carrierRv).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<MaxHeightRecyclerView>(ViewIds.carrierRv).adapter =
            object : RecyclerView.Adapter<SupplierViewHolder>() {

                override fun onBindViewHolder(holder: SupplierViewHolder, position: Int) {
                    holder.bind(taskModels?.get(position)?.supplierInfo)
                    // Marks carriers selected by comparing labels, so every carrier sharing the
                    // clicked label is selected; with labels A, B, A, clicking position 2 selects
                    // positions 0 and 2.
                    holder.setClickListener {
                        (taskModels ?: emptyList()).forEach {
                            it.supplierInfo?.isSelected = it.supplierInfo?.label == taskModels?.get(position)?.supplierInfo?.label
                        }
                        // Shows the clicked carrier's subtitle in the header in bold, then
                        // collapses the carrier list and resets the arrow.
                        requireView().findViewById<TextView>(ViewIds.carrierTv).text = taskModels?.get(position)?.supplierInfo?.subtitle
                        requireView().findViewById<TextView>(ViewIds.carrierTv).setTextColor(getColor2(R.color.color_333333))
                        requireView().findViewById<TextView>(ViewIds.carrierTv).typeface =
                            Typeface.defaultFromStyle(Typeface.BOLD)
                        requireView().findViewById<MaxHeightRecyclerView>(ViewIds.carrierRv).adapter?.notifyDataSetChanged()
                        requireView().findViewById<LinearLayout>(ViewIds.carrierRvLl).visibility = View.GONE
                        requireView().findViewById<ImageView>(ViewIds.carrierSelectIv).setImageDrawable(
                            getDrawable2(R.drawable.icon_arrow_right)
                        )
                        // Each new row gets a callback to updateSelectionState, so toggling one
                        // waybill refreshes the count and the next button.
                        itemViewModels.clear()
                        itemViewModels.addAll(
                            taskModels?.get(position)?.list?.map {
                                TaskItemView.ViewModel(it) {
                                    updateSelectionState()
                                }
                            } ?: emptyList()
                        )
                        requireView().findViewById<NXRecyclerView>(ViewIds.waybillRv).notifyDataSetChanged()
                        // Select-all is reset to off (tag 0) because the new rows come from a
                        // different carrier.
                        requireView().findViewById<ImageView>(ViewIds.allChooseIv).setBackgroundResource(R.drawable.icon_box_unselect)
                        requireView().findViewById<ImageView>(ViewIds.allChooseIv).tag = 0
                        updateSelectionState()
                    }
                }

                // Reports 0 while taskModels is null, so the list stays empty until data arrives.
                override fun getItemCount() = taskModels?.size ?:0

                override fun onCreateViewHolder(parent: ViewGroup, viewType : Int): SupplierViewHolder {
                    val carrierView = View.inflate(parent.context, R.layout.item_carrier_select, null).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                    return SupplierViewHolder(carrierView)

                }

            }
        // Tapping the header toggles the carrier list between shown and hidden and swaps the arrow
        // to match.
        requireView().findViewById<ConstraintLayout>(ViewIds.carrierSelectCl).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(ViewIds.carrierRvLl).visibility == View.VISIBLE) {
                requireView().findViewById<LinearLayout>(ViewIds.carrierRvLl).visibility = View.GONE
                requireView().findViewById<ImageView>(ViewIds.carrierSelectIv).setImageDrawable(
                    getDrawable2(R.drawable.icon_arrow_right)
                )
            } else {
                requireView().findViewById<LinearLayout>(ViewIds.carrierRvLl).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(ViewIds.carrierSelectIv).setImageDrawable(
                    getDrawable2(R.drawable.icon_arrow_down)
                )
            }
        }
        requireView().findViewById<TextView>(ViewIds.nextBtn).setOnClickListener {
            // The label of the first selected carrier, or an empty string when no carrier is
            // selected.
            val uniqueCode = taskModels?.firstOrNull { it.supplierInfo?.isSelected == true }?.supplierInfo?.label ?: ""
            val waybillNos = ArrayList<String>()
            itemViewModels.forEach {
                if (it.taskModel?.choose == true) {
                    // A chosen row with a null waybillId adds an empty string, which still takes a
                    // slot in the joined list.
                    waybillNos.add(it.taskModel?.waybillId ?: "")
                }
            }
            // Joins the ids with commas and a limit of 999; past 999 ids the rest are dropped and
            // the string ends with a separator.
            val joinedWaybillNos = waybillNos.joinToString(",", "", "", 999, "") { i -> i }
            // The carrier name is read from the header text, which holds the subtitle of the last
            // clicked carrier.
            start(ChooseDriveInfoFragment.newInstance(joinedWaybillNos, requireView().findViewById<TextView>(ViewIds.carrierTv).text.toString(), uniqueCode))
        }
        // The image view's tag holds the toggle state (1 means all chosen); a null tag counts as
        // off, so the first tap selects all.
        requireView().findViewById<LinearLayout>(ViewIds.allChooseLl).setOnClickListener {
            if (itemViewModels.isEmpty()) {
                // With no rows there is nothing to toggle, and the icon keeps its current state.
                return@setOnClickListener
            }
            val allChooseIv = requireView().findViewById<ImageView>(ViewIds.allChooseIv)
            if (allChooseIv.tag == 1) {
                allChooseIv.setBackgroundResource(R.drawable.icon_box_unselect)
                allChooseIv.tag = 0
                itemViewModels.forEach {
                    it.taskModel?.choose = false
                }
            } else {
                allChooseIv.setBackgroundResource(R.drawable.icon_box_select)
                allChooseIv.tag = 1
                itemViewModels.forEach {
                    it.taskModel?.choose = true
                }
            }
            requireView().findViewById<NXRecyclerView>(ViewIds.waybillRv).notifyDataSetChanged()
            updateSelectionState()
        }
        requireView().findViewById<ImageView>(ViewIds.backIv).setOnClickListener {
            pop()
        }

    }

    private fun requestData() {
        showLoadingDialog()
        // The callback runs once the task finishes; the loading dialog is dismissed before the
        // result is checked.
        MultiThreadManager.with(this).execute(RedistributeTask.Parameters(), RedistributeTask::class.java) {
            dismissLoadingDialog()
            val taskResult = it.extStatus()
            when(taskResult) {
                is ApiResult.Success -> {
                    // A null response or null data leaves taskModels null, and the carrier adapter
                    // then reports 0 items.
                    taskModels = (it.response as MotherResultModel<ArrayList<RedistributeTaskModel>>?)?.data
                    requireView().findViewById<MaxHeightRecyclerView>(ViewIds.carrierRv).adapter?.notifyDataSetChanged()
                    if (!taskModels.isNullOrEmpty()) {
                        requireView().findViewById<LinearLayout>(ViewIds.carrierRvLl).visibility = View.VISIBLE
                        // select the first carrier once the list is laid out
                        requireView().findViewById<MaxHeightRecyclerView>(ViewIds.carrierRv).post {
                            // callOnClick goes through the row's listener set in bind, which runs
                            // the adapter handler for position 0 and so fills the waybill list.
                            requireView().findViewById<MaxHeightRecyclerView>(ViewIds.carrierRv).getChildAt(0).callOnClick()
                        }
                    }
                }
                is ApiResult.Failure -> {
                    // On failure only a toast is shown; taskModels and the lists keep their
                    // earlier contents.
                    ToastFacade.showToast(taskResult.message)
                }
            }

        }
    }

    /**
     * The count label is shown only while there are rows, and the next button is enabled only when
     * at least one row is chosen.
     */
    private fun updateSelectionState() {
        if (itemViewModels.isNotEmpty()) {
            requireView().findViewById<TextView>(ViewIds.haveSelectCountTv).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(ViewIds.haveSelectCountTv).visibility = View.GONE
        }
        requireView().findViewById<TextView>(ViewIds.nextBtn).isEnabled = itemViewModels.any {
            it.taskModel?.choose == true
        }
        val count = itemViewModels.filter { it.taskModel?.choose == true }.size
        // Builds coloured HTML with the count in blue between the two strings, for example 3 of 5
        // rows chosen gives count 3.
        val htmlString = "<font color=\"#333333\">${getString(R.string.selected)}</font> <font color=\"#1F80E7\">${count}</font> <font color=\"#333333\">${getString(
            R.string.ge
        )}</font>"
        requireView().findViewById<TextView>(ViewIds.haveSelectCountTv).text = Html.fromHtml(htmlString)
    }
}
