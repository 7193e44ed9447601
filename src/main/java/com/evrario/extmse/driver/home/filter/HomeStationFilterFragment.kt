/*
 * Shows the driver's chosen stations as a list whose rows can be removed, opens a station picker,
 * and submits the chosen set. When the view is created, the fragment registers for events and
 * fetches the station list. The fetched `selected` flags become both the baseline
 * (`selectedStations`) and the working set (`allStations`). Picker results arrive as event 7000
 * carrying JSON, which replaces the working set, and removing a row clears that station's flag.
 * Submitting sends the chosen ids, posts event 7002 and pops; leaving compares the working
 * selection with the baseline and asks for confirmation when they differ.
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
import com.google.gson.reflect.TypeToken
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.home.CommitChosenStationTask
import com.evrario.extmse.driver.home.StationListTask
import com.evrario.extmse.driver.home.tasklist.ToScanTaskModel.StationModel
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.expandTouchArea
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import app.toast.ToastFacade
import kotlinx.android.synthetic.main.fragment_home_station_filter.*
import kotlinx.android.synthetic.main.item_filter_station.view.*
import org.greenrobot.eventbus.Subscribe

class HomeStationFilterFragment : BaseFragment() {
    private var adapter: StationAdapter? = null
    /**
     * Working copy of every station, chosen or not. The adapter only receives the entries whose
     * `selected` is true, and the whole list is serialized for the picker.
     */
    private var allStations = arrayListOf<StationModel>()
    /**
     * Baseline selection, assigned only when the server list loads. Later picker results and
     * removals change `allStations` but not this list, so `doubleCheckPop` can detect edits.
     */
    var selectedStations = listOf<StationModel>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home_station_filter, container, false)
    }

    override fun onDestroyView() {
        // Pairs with the registration in `onViewCreated`, so events that touch the synthetic views
        // only arrive while those views exist.
        EventPoster.unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun onReceiveMessage(msg: EventBean) {
        when (msg.code) {
            // The message is a JSON array of stations. If parsing fails, the list becomes empty,
            // which clears the whole selection and shows the empty state.
            7000 -> {
                val json = msg.message
                val list: ArrayList<StationModel> = try {
                    Gson().fromJson<ArrayList<StationModel>>(json, object : TypeToken<ArrayList<StationModel>>() {}.type)
                } catch (e: Exception) {
                    arrayListOf()
                }
                updateStations(list)
            }
        }
    }

    /**
     * Back is always consumed; `doubleCheckPop` decides whether to pop at once or to ask first.
     */
    override fun getOnBackPressSupport(): Boolean {
        doubleCheckPop()
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventPoster.register(this)
        this.adapter = StationAdapter()
        customizedStationsRv.layoutManager = LinearLayoutManager(context)
        customizedStationsRv.adapter = adapter
        addNewOneTv.setOnClickListener {
            // The picker gets the full list, unselected entries included, so it can show the
            // current flags. Its answer comes back through event 7000.
            start(HomeStationListFragment.newInstance(Gson().toJson(allStations)))
        }
        addNewOneWhenEmptyTv.setOnClickListener {
            start(HomeStationListFragment.newInstance(Gson().toJson(allStations)))
        }
        requestStationData()
        submitTv.setOnClickListener {
            commitChosenStation()
        }
        cancelTv.setOnClickListener {
            doubleCheckPop()
        }
    }


    private fun requestStationData() {
        showLoadingDialog()
        MultiThreadManager.with(this)
                .execute(StationListTask.Params(), StationListTask::class.java) { task ->
                    dismissLoadingDialog()
                    when (val result = task.extStatus()) {
                        is ApiResult.Success -> {
                            // A `Success` result is taken to carry a response, and null data
                            // becomes an empty list, which shows the empty state.
                            val tempAllData = task.response!!.data ?: arrayListOf()
                            // Remember the initial choice to detect changes when leaving
                            selectedStations = tempAllData.filter {
                                // `selected` is nullable; comparing with true treats null the same
                                // as unchosen.
                                it.selected == true
                            }
                            updateStations(tempAllData)
                        }
                        is ApiResult.Failure -> {
                            ToastFacade.showWarning(result.message)
                        }
                        else -> {
                        }
                    }
                }
    }

    private fun commitChosenStation() {
        val allChosen = allStations.filter {
            it.selected == true
        }
        // For example, ids "A1" and "B2" give "A1,B2". A null id adds an empty segment, as in
        // "A1,".
        val stationIds = allChosen.joinToString(",") { it.stationId ?: "" }
        showLoadingDialog()
        MultiThreadManager.with(this)
                .execute(CommitChosenStationTask.Params(stationIds), CommitChosenStationTask::class.java) { task ->
                    dismissLoadingDialog()
                    when (val result = task.extStatus()) {
                        is ApiResult.Success -> {
                            ToastFacade.showSuccess(getString(R.string.set_up_successfully))
                            // Other subscribers are told the choice was saved before this fragment
                            // is popped.
                            EventPoster.postEvent(7002)
                            pop()
                        }
                        is ApiResult.Failure -> {
                            // The fragment stays open with the edited selection, so the driver can
                            // submit again.
                            ToastFacade.showError(result.message)
                        }
                        else -> {}
                    }
                }
    }

    private fun updateStations(stations: ArrayList<StationModel>) {
        // The incoming list replaces the working set outright rather than merging into it; only
        // its selected entries reach the adapter.
        this.allStations = stations
        val checkedStations = stations.filter {
            it.selected == true
        }
        refreshStationViews(checkedStations)
    }

    private fun onStationToggled(station: StationModel) {
        // Removal only clears a flag and never sets one. The first entry with the same `stationId`
        // is cleared, and if nothing matches, the views are still refreshed unchanged.
        allStations.find {
            station.stationId == it.stationId
        }?.selected = false

        val mCheckedStations = allStations.filter {
            it.selected == true
        }
        refreshStationViews(mCheckedStations)
    }

    private fun refreshStationViews(mCheckedStations: List<StationModel>) {
        adapter?.stations = mCheckedStations
        // The whole list is rebound on every change.
        adapter?.notifyDataSetChanged()
        // An empty selection hides the list and its header button, shows the empty-state button,
        // and disables submit so an empty set cannot be sent.
        if (mCheckedStations.isEmpty()) {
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

    // Leaves directly when nothing changed, otherwise asks for confirmation first
    private fun doubleCheckPop() {
        val checkedStations = allStations.filter {
            it.selected == true
        }
        var isCheckedChanged = false
        // Flags a change when any currently chosen id is absent from the baseline.
        checkedStations.forEach {
            val findStation = selectedStations.find { selectStation ->
                selectStation.stationId == it.stationId
            }
            if (findStation == null) {
                isCheckedChanged = true
            }
        }
        // Equal sizes plus every current id being found in the baseline means the two sets match,
        // given unique ids. Example: baseline {A,B} and current {A,C} fail because C is missing;
        // current {A} fails because 1 differs from 2.
        if (checkedStations.size == selectedStations.size && !isCheckedChanged) {
            pop()
            return
        }
        // Cancel only closes the dialog. Confirm closes it and pops, discarding the unsaved
        // selection.
        NXDialog.createListBuilder(activity as FragmentActivity).apply {
            setMessage(getString(R.string.option_changed))
            addButton(DialogButton(getString(R.string.cancel), DialogButtonType.Normal) {
                it.dismissAllowingStateLoss()
            })
            addButton(DialogButton(getString(R.string.confirm), DialogButtonType.Highlight) {
                it.dismissAllowingStateLoss()
                pop()
            })
        }.build().show()
    }

    inner class StationAdapter : RecyclerView.Adapter<StationViewHolder>() {
        var stations = listOf<StationModel>()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationViewHolder {
            // The row is inflated without a parent, so layout params are set here to make it full
            // width.
            return StationViewHolder(View.inflate(parent.context, R.layout.item_filter_station, null).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(0, DensityUtils.dpToPx(10f).toInt(), 0, DensityUtils.dpToPx(10f).toInt())
                // Enlarges the delete icon's touch area by 8dp on each side.
                expandTouchArea(deleteStationIv, DensityUtils.dpToPx(8f).toInt(), DensityUtils.dpToPx(8f).toInt(), DensityUtils.dpToPx(8f).toInt(), DensityUtils.dpToPx(8f).toInt())
                // The listener is attached once per view holder and reads the station from the
                // icon's tag. A recycled row therefore removes whichever station was bound to it
                // last.
                deleteStationIv.setOnClickListener {
                    onStationToggled(it.tag as StationModel)
                }
            })
        }

        override fun getItemCount(): Int = stations.size

        override fun onBindViewHolder(holder: StationViewHolder, position: Int) {
            val station = stations[position]
            holder.itemView.findViewById<TextView>(R.id.stationNameTv).text = station.stationName
            // Refreshing the tag on every bind keeps the delete action pointing at this row's
            // current station.
            holder.itemView.findViewById<ImageView>(R.id.deleteStationIv).tag = station
        }
    }

    class StationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    companion object {
        fun newInstance() = HomeStationFilterFragment()
    }
}
