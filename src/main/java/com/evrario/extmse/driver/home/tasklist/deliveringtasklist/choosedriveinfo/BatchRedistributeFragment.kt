/*
 * Lets the user pick a carrier and then choose which of that carrier's waybills to redistribute.
 * Once the view exists it registers for events, wires up two lists and requests the carrier data.
 * Tapping a carrier marks it selected, collapses the carrier list and rebuilds the shared `items`
 * list from that carrier's tasks. Each task's `choose` flag drives the selection counter and the
 * Next button. Next passes the chosen ids and carrier to `ChooseDriveInfoFragment`, and an event
 * of type 1010 closes this screen.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.choosedriveinfo

import com.evrario.extmse.driver.util.dp2pxApp
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.base.getDrawable2
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.home.tasklist.TaskListEntry
import com.evrario.extmse.driver.home.tasklist.RedistributeTask
import com.evrario.extmse.driver.home.tasklist.RedistributeTaskModel
import com.evrario.extmse.driver.home.tasklist.view.TaskItemView
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade
import kotlinx.android.synthetic.main.fragment_batch_redistribute.*
import org.greenrobot.eventbus.Subscribe

class BatchRedistributeFragment : BaseFragment() {

    companion object {
        fun create(): BatchRedistributeFragment {
            return BatchRedistributeFragment()
        }
    }

    /**
     * View models for the waybills of the currently selected carrier. Both `waybillRv` and
     * `updateSelectionSummary` read this list, and it is cleared and refilled on every carrier
     * tap.
     */
    private val items = arrayListOf<TaskItemView.ViewModel>()
    /**
     * Stays null until a carrier request succeeds, so the carrier adapter reports zero rows until
     * then.
     */
    private var carriers: ArrayList<RedistributeTaskModel>? = null

    /**
     * Shows a loading dialog and runs `RedistributeTask`; the callback dismisses the dialog before
     * handling success or failure.
     */
    private fun requestCarriers() {
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(
                RedistributeTask.Parameters(),
                RedistributeTask::class.java
            ) {
                dismissLoadingDialog()
                when (val result = it.toExtStatus()) {
                    is ApiResult.Success -> {
                        // Unchecked cast of the raw response; a null response or null data leaves
                        // `carriers` null and the carrier list empty.
                        carriers = (it.response as MotherResultModel<ArrayList<RedistributeTaskModel>>?)?.data
                        carrierRv.adapter?.notifyDataSetChanged()
                        if (!carriers.isNullOrEmpty()) {
                            carrierRvLl.visibility = View.VISIBLE
                            // Select the first carrier once the list has been laid out
                            carrierRv.post {
                                // The click runs the same `onItemClick` handler as a user tap, so
                                // the first carrier becomes selected and its waybills fill the
                                // list.
                                carrierRv.getChildAt(0).callOnClick()
                            }
                        }
                    }
                    is ApiResult.Failure -> {
                        ToastFacade.showWarning(result.errMsg)
                    }
                }
            }
    }

    /**
     * The counter is shown whenever waybills are loaded, even if none is chosen, while Next is
     * enabled only when at least one `choose` flag is true.
     */
    private fun updateSelectionSummary() {
        if (items.isNotEmpty()) {
            haveSelectCountTv.visibility = View.VISIBLE
        } else {
            haveSelectCountTv.visibility = View.GONE
        }

        nextBtn.isEnabled = items.any { it.taskModel?.choose == true }

        // For example, with 5 loaded items of which 2 are chosen, the counter reads the "selected"
        // string, then 2 in blue, then the "ge" string.
        val selectCount = items.count { it.taskModel?.choose == true }
        val spannedStr =
            "<font color=\"#333333\">${getString(R.string.selected)}</font> <font color=\"#1F80E7\">${selectCount}</font> <font color=\"#333333\">${getString(
                R.string.ge
            )}</font>"
        haveSelectCountTv.text = Html.fromHtml(spannedStr)
    }

    private fun initView() {
        waybillRv.canRefresh = false
        waybillRv.emptyLayoutId = R.layout.lib_rv_common_empty
        // The delegate reads `items` directly, so every change to that list must be followed by
        // `waybillRv.notifyDataSetChanged()`.
        waybillRv.setDelegate(object : RecyclerItemSource<TaskItemView> {
            override fun itemCount(): Int = items.size

            override fun itemView(position: Int, parent: ViewGroup): TaskItemView {
                return TaskItemView(parent.context).also {
                    it.layoutParams = RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                    )
                }
            }

            override fun update(itemView: TaskItemView, position: Int) {
                // Rows share the view model objects in `items`, so a `choose` flag changed through
                // a row is the same flag the summary and Next read.
                itemView.viewModel = items[position]
            }
        })
        carrierRv.apply {
            // Caps the carrier list at 225dp, converted to pixels.
            setMaxHeight(dp2pxApp(225f))
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this@BatchRedistributeFragment.context!!)
            adapter = object : androidx.recyclerview.widget.RecyclerView.Adapter<CarrierViewHolder>() {

                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): CarrierViewHolder {
                    return CarrierViewHolder(
                        View.inflate(parent.context, R.layout.item_carrier_select, null)
                            .also { view ->
                                view.layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            }
                    )
                }

                override fun onBindViewHolder(holder: CarrierViewHolder, position: Int) {
                    holder.bind(carriers?.get(position)?.supplierInfo)
                    // This handler is reassigned on every bind, so the captured `position` always
                    // matches the row currently shown. It also resets the select-all box to
                    // unselected with tag 0, so the next select-all tap selects everything.
                    holder.onItemClick = {
                        carriers?.forEach {
                            // Selection is matched by `label`: each carrier whose label equals the
                            // tapped carrier's label is marked selected, and all others are
                            // cleared.
                            it.supplierInfo?.isSelected =
                                it.supplierInfo?.label == carriers?.get(position)?.supplierInfo?.label
                        }
                        carrierTv.text = carriers?.get(position)?.supplierInfo?.subtitle
                        carrierTv.setTextColor(getColor2(R.color.color_333333))
                        carrierTv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        carrierRv.adapter?.notifyDataSetChanged()
                        carrierRvLl.visibility = View.GONE
                        carrierSelectIv.setImageDrawable(getDrawable2(R.drawable.icon_arrow_right))

                        items.clear()
                        items += carriers?.get(position)?.list?.map {
                            // Each task gets a view model whose lambda re-runs
                            // `updateSelectionSummary`; a carrier with a null `list` yields an
                            // empty waybill list.
                            TaskItemView.ViewModel(it) {
                                updateSelectionSummary()
                            }
                        } ?: arrayListOf()
                        waybillRv.notifyDataSetChanged()
                        allChooseIv.setBackgroundResource(R.drawable.icon_box_unselect)
                        allChooseIv.setTag(0)
                        updateSelectionSummary()
                    }
                }

                override fun getItemCount(): Int = carriers?.size ?: 0

            }
        }
        // Toggles the carrier dropdown and swaps the arrow icon to match its new state.
        carrierSelectCl.setOnClickListener {
            if (carrierRvLl.visibility == View.VISIBLE) {
                carrierRvLl.visibility = View.GONE
                carrierSelectIv.setImageDrawable(getDrawable2(R.drawable.icon_arrow_right))
            } else {
                carrierRvLl.visibility = View.VISIBLE
                carrierSelectIv.setImageDrawable(getDrawable2(R.drawable.icon_arrow_down))
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        nextBtn.setOnClickListener {
            // The label of the first carrier marked selected, or an empty string if none is
            // selected.
            val ftbCode = carriers?.firstOrNull { item ->
                item.supplierInfo?.isSelected == true
            }?.supplierInfo?.label ?: ""
            val selectedWaybillIds = ArrayList<String>()
            for (item in items) {
                if (item.taskModel?.choose == true) {
                    // A chosen task without a `waybillId` contributes an empty entry.
                    selectedWaybillIds.add(item.taskModel?.waybillId ?: "")
                }
            }
            // Joins the ids with commas, for example "a,b,c" for three ids. With more than 999
            // ids, only the first 999 are kept and the result ends with a comma.
            val waybillIds = selectedWaybillIds.joinToString(",", "", "", 999, "") { i -> i }
            // Passes the text currently shown in the carrier field, which is the selected
            // carrier's `subtitle` once a carrier has been tapped.
            val driverList = carrierTv.text.toString()

            start(ChooseDriveInfoFragment.create(waybillIds, driverList, ftbCode))
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        allChooseLl.setOnClickListener {
            if (items.isNotEmpty()) {
                // Tag 1 means the last select-all tap selected everything. An unset or 0 tag takes
                // the select branch. Individual row toggles do not change the tag.
                if (allChooseIv.getTag() == 1) {
                    allChooseIv.setBackgroundResource(R.drawable.icon_box_unselect)
                    allChooseIv.setTag(0)
                    items.forEach {
                        it.taskModel?.choose = false
                    }
                } else {
                    allChooseIv.setBackgroundResource(R.drawable.icon_box_select)
                    allChooseIv.setTag(1)
                    items.forEach {
                        it.taskModel?.choose = true
                    }
                }
                waybillRv.notifyDataSetChanged()
                updateSelectionSummary()
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        backIv.setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * Binds one carrier row and forwards row taps to `onItemClick`, which the adapter sets.
     */
    class CarrierViewHolder(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

        var onItemClick: (() -> Unit)? = null

        /**
         * A selected carrier is shown in the highlight colour with its check icon visible; an
         * unselected or null carrier uses the default colour with the icon hidden.
         */
        fun bind(carrier: TaskListEntry?) {
            itemView.findViewById<TextView>(R.id.carrierName).text = carrier?.subtitle
            itemView.findViewById<TextView>(R.id.carrierName).setTextColor(
                getColor2(
                    if (carrier?.isSelected == true) {
                        R.color.color_1d76df
                    } else {
                        R.color.color_333333
                    }
                )
            )
            itemView.findViewById<ImageView>(R.id.selectIv).visibility =
                if (carrier?.isSelected == true) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            // The listener is set on every bind but reads `onItemClick` when it fires, so it
            // always calls the handler from the most recent bind.
            itemView.setOnClickListener {
                onItemClick?.invoke()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_batch_redistribute, container, false)
    }

    /**
     * Removes the event registration made in `onViewCreated`.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventPoster.unregister(this@BatchRedistributeFragment)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe
    fun onReceiveMessage(eventBean: EventBean) {
        // Event type 1010 closes this screen and shows the redistribute success toast; all other
        // types are ignored.
        when (eventBean.type) {
            1010 -> {
                pop()
                ToastFacade.showSuccess(getString(R.string.redistribute_success))
            }
            else -> {
                // no-ops
            }
        }
    }

    /**
     * Registers for events and builds both lists before requesting carriers, so the adapters and
     * views exist when the request callback runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventPoster.register(this@BatchRedistributeFragment)
        initView()
        requestCarriers()
    }

}
