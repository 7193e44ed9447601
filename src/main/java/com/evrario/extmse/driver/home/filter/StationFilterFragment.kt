/*
 * Lets the user review the stations currently marked selected, remove some, open
 * StationListFragment to add more, and submit the chosen IDs. onViewCreated registers for events,
 * sets up the adapter and loads the full list. The load keeps a snapshot of the server's selection
 * and shows the selected subset. Deleting a row clears the model's selected flag in place. An
 * EventBean of type 7000 replaces the whole list. Submit sends the joined IDs, while back and
 * cancel compare the live flags against the snapshot before leaving.
 */
package com.evrario.extmse.driver.home.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.home.CommitChosenStationTask
import com.evrario.extmse.driver.home.StationListTask
import com.evrario.extmse.driver.home.tasklist.ToScanTaskModel
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.expandTouchArea
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import app.toast.ToastFacade
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fragment_home_station_filter.*
import kotlinx.android.synthetic.main.item_filter_station.view.*
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList

class StationFilterFragment : BaseFragment() {

    private var adapter: StationAdapter? = null
    /**
     * Holds every station, selected or not; each model's selected flag is the working selection,
     * and only setStations replaces the list.
     */
    var stations = ArrayList<ToScanTaskModel.StationModel>()
        private set
    /**
     * Snapshot of the selection as loaded, set only in loadStations; a 7000 event does not update
     * it.
     */
    var selectedStations = emptyList<ToScanTaskModel.StationModel>()

    /**
     * Back is always consumed here; confirmDiscard decides whether the fragment pops.
     */
    override fun getOnBackPressSupport(): Boolean {
        confirmDiscard()
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_station_filter, container, false)
    }

    override fun onDestroyView() {
        // Pairs with register in onViewCreated, so events are received only while the views the
        // handler touches exist.
        EventPoster.unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun onReceiveMessage(eventBean: EventBean) {
        // The message must be a JSON array of StationModel; if parsing throws, the empty list
        // clears every station and disables submit.
        if (eventBean.type == 7000) {
            val listStr = eventBean.message
            val list: ArrayList<ToScanTaskModel.StationModel> = try {
                Gson().fromJson(listStr, object : TypeToken<ArrayList<ToScanTaskModel.StationModel>>() {}.type)
            } catch (e: Exception) {
                ArrayList()
            }
            setStations(list)
        }
    }

    private fun deselectStation(station: ToScanTaskModel.StationModel) {
        // Matches by stationId and changes only the first match. Rebuilding the selected subset
        // makes the row disappear.
        stations.firstOrNull { it.stationId == station.stationId }?.selected = false
        refreshEmptyState(stations.filter { it.selected == true })
    }

    private fun setStations(list: ArrayList<ToScanTaskModel.StationModel>) {
        stations = list
        val selected = stations.filter { it.selected == true }
        refreshEmptyState(selected)
    }

    /**
     * Besides toggling the empty state, this pushes the selected subset into the adapter. An empty
     * subset hides the add button and list, shows the empty-state link and disables submit.
     */
    private fun refreshEmptyState(list: List<ToScanTaskModel.StationModel>) {
        adapter?.items = list
        adapter?.notifyDataSetChanged()
        if (list.isEmpty()) {
            addNewOneTv.visibility = View.GONE
            customizedStationsRv.visibility = View.GONE
            addNewOneWhenEmptyTv.visibility = View.VISIBLE
            submitTv.isEnabled = false
        } else {
            addNewOneTv.visibility = View.VISIBLE
            customizedStationsRv.visibility = View.VISIBLE
            addNewOneWhenEmptyTv.visibility = View.GONE
            submitTv.isEnabled = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventPoster.register(this)
        adapter = StationAdapter()
        customizedStationsRv.layoutManager = LinearLayoutManager(context)
        customizedStationsRv.adapter = adapter

        addNewOneTv.setOnClickListener {
            // The full list, unselected stations included, is passed as JSON.
            val allStationListJson = Gson().toJson(stations)
            start(StationListFragment.newInstance(allStationListJson))
        }

        addNewOneWhenEmptyTv.setOnClickListener {
            val allStationListJson = Gson().toJson(stations)
            start(StationListFragment.newInstance(allStationListJson))
        }

        loadStations()

        submitTv.setOnClickListener {
            commitStations()
        }
        cancelTv.setOnClickListener {
            confirmDiscard()
        }
    }

    private fun commitStations() {
        // IDs are comma-joined in list order, and a null ID becomes empty, so "a", null, "c" gives
        // "a,,c". Submit is disabled when nothing is selected.
        val stationsIds = stations.filter { it.selected == true }.joinToString(",") { it.stationId ?: "" }
        showLoadingDialog()
        MultiThreadManager.with(this).execute(CommitChosenStationTask.Params(stationsIds), CommitChosenStationTask::class.java) {
            // The dialog is dismissed before either outcome. On failure the screen stays open so
            // the user can retry; on success event 7002 is posted before popping.
            dismissLoadingDialog()
            val result = it.toExtStatus()
            when (result) {
                is ApiResult.Success -> {
                    ToastFacade.showSuccess(getString(R.string.set_up_successfully))
                    EventPoster.postEvent(7002)
                    pop()
                }
                is ApiResult.Failure -> ToastFacade.showError(result.errMsg)
            }
        }

    }

    private fun confirmDiscard() {
        // changed is true only when some selected ID is missing from the snapshot, which means an
        // addition. A pure removal is caught by the size check below. Snapshot {A,B} with current
        // {A} differs in size, and current {A,C} has the same size but C is new; either one shows
        // the dialog.
        val chosenStationsIds = stations.filter { it.selected == true }
        // 有新增或者移除
        val changed = chosenStationsIds.any { selectKeyWordId ->
            selectedStations.find { it.stationId == selectKeyWordId.stationId }
                    .run { this == null }
        }
        if (chosenStationsIds.size == selectedStations.size && !changed) {
            // 无改变
            pop()
        } else {
            // Cancel keeps the screen open; confirm pops without committing, leaving the unsaved
            // flags behind.
            val builder = DialogHelper.createPicker(activity as FragmentActivity)
            builder.setMessage(getString(R.string.option_changed))
            builder.enableCenterContent()
            builder.addButton(ButtonMessageWrapper(getString(R.string.cancel), ButtonStatus.Black) {
                it.dismissAllowingStateLoss()
            })
            builder.addButton(ButtonMessageWrapper(getString(R.string.confirm), ButtonStatus.Default) {
                it.dismissAllowingStateLoss()
                pop()
            })
            builder.build().showDialog()
        }
    }

    private fun loadStations() {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(StationListTask.Params(), StationListTask::class.java) {
            dismissLoadingDialog()
            val extResult = it.toExtStatus()
            when (extResult) {
                is ApiResult.Success -> {
                    // The response is cast unchecked to the expected model, and null data is
                    // treated as an empty list.
                    val resultModel = it.response as MotherResultModel<ArrayList<ToScanTaskModel.StationModel>>
                    val list = resultModel.data ?: ArrayList()
                    // The snapshot is taken before setStations so it reflects the server's
                    // selection.
                    selectedStations = list.filter { it.selected == true }
                    setStations(list)
                }
                is ApiResult.Failure -> ToastFacade.showWarning(extResult.errMsg)
            }
        }
    }

    /**
     * An inner class so the delete listener can call the fragment's deselectStation.
     */
    inner class StationAdapter : RecyclerView.Adapter<StationViewHolder>() {
        var items = emptyList<ToScanTaskModel.StationModel>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationViewHolder {
            // Inflated without a parent, so layout params are set explicitly to fill the width.
            val item = View.inflate(parent.context, R.layout.item_filter_station, null)
            item.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            item.setPadding(0, DensityUtils.dp2pxApp(10f), 0, DensityUtils.dp2pxApp(10f))

            expandTouchArea(item.deleteStationIv, DensityUtils.dp2pxApp(8f), DensityUtils.dp2pxApp(8f), DensityUtils.dp2pxApp(8f), DensityUtils.dp2pxApp(8f))
            item.deleteStationIv.setOnClickListener {
                // The listener is created once per holder and reads the tag set in
                // onBindViewHolder, so it acts on whichever station is currently bound.
                deselectStation(it.tag as ToScanTaskModel.StationModel)
            }
            return StationViewHolder(item)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: StationViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<TextView>(R.id.stationNameTv).text = item.stationName
            holder.itemView.findViewById<ImageView>(R.id.deleteStationIv).tag = item
        }
    }

    class StationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        fun createInstance(): StationFilterFragment {
            return StationFilterFragment()
        }
    }
}
