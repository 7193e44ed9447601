/*
 * Lets the user search a list of stations handed in as JSON and pick one. newInstance stores the
 * JSON in the arguments, and onViewCreated parses it into stations, wires the input, clear and
 * cancel controls, and opens the keyboard. Only the keyboard's search action runs searchStations,
 * which refills filteredStations and refreshes the list, the result title and the empty view;
 * emptying the input clears the results. Tapping a station that is not already selected posts it
 * as event 7001 and pops the fragment.
 */
package com.evrario.extmse.driver.home.filter

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.home.tasklist.ToScanTaskModel
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade

@Suppress("UNCHECKED_CAST")
class StationSearchFragment : BaseFragment() {

    /**
     * Full station list parsed from the arguments; searches read it but never change it.
     */
    private var stations: ArrayList<ToScanTaskModel.StationModel> = arrayListOf()

    /**
     * Items the adapter shows. It is replaced as a whole, and each replacement must be followed by
     * notifyDataSetChanged, because the adapter reads it directly.
     */
    var filteredStations: List<ToScanTaskModel.StationModel> = listOf()

    inner class StationAdapter : RecyclerView.Adapter<StationViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, position: Int): StationViewHolder {
            // Inflating with a null parent drops the XML root's layout params, so full-width
            // params are set here instead.
            val itemV = View.inflate(parent.context, R.layout.item_station_search, null).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setPadding(0, DensityUtils.dp2px(10f), 0, DensityUtils.dp2px(10f))
            }
            // Set once per holder, so it reads the station from the tag that onBindViewHolder
            // sets, not from a captured position.
            itemV.setOnClickListener {
                val station = it.tag as ToScanTaskModel.StationModel
                // Stations that are already selected cannot be picked again
                if (station.selected != true) {
                    hideSoftInput()
                    // The chosen station is the event's data; this is the only way the selection
                    // leaves the fragment.
                    EventPoster.postData(7001, "", station)
                    pop()
                }
                // Runs even when the tapped station was already selected and nothing else happens.
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            return StationViewHolder(itemV)
        }

        override fun getItemCount() = filteredStations.size

        override fun onBindViewHolder(holder: StationViewHolder, position: Int) {
            val nameTv = holder.itemView.findViewById<TextView>(R.id.stationNameTv)
            val station = filteredStations[position]
            // A null selected counts as not selected; a selected station gets a disabled name and
            // a visible tip.
            nameTv.isEnabled = !(station.selected ?: false)
            nameTv.text = station.stationName
            holder.itemView.findViewById<TextView>(R.id.tipTv).visibility = if (nameTv.isEnabled) View.GONE else View.VISIBLE
            holder.itemView.tag = station
        }
    }

    class StationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_station_search, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument makes Gson return null and the cast throw, and bad JSON throws too;
        // both end in an empty list.
        stations = try {
            Gson().fromJson(
                arguments?.getString("station_list_json"),
                object : TypeToken<ArrayList<ToScanTaskModel.StationModel>>() {}.type
            ) as ArrayList<ToScanTaskModel.StationModel>
        } catch (e: Exception) {
            arrayListOf()
        }
        val inputEt = view.findViewById<EditText>(R.id.inputEt)
        inputEt.addTextChangedListener(object : TextWatcher {
            // Typing alone never searches; only text that becomes empty acts, hiding the title and
            // empty view and dropping all results.
            override fun afterTextChanged(s: Editable?) {
                view.findViewById<ImageView>(R.id.inputClearIv).visibility =
                    if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                if (s.isNullOrEmpty()) {
                    view.findViewById<TextView>(R.id.searchRstTitleTv).visibility = View.GONE
                    view.findViewById<ConstraintLayout>(R.id.emptyView).visibility = View.GONE
                    filteredStations = listOf()
                    view.findViewById<RecyclerView>(R.id.searchRstRv).adapter?.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        view.findViewById<RecyclerView>(R.id.searchRstRv).apply {
            layoutManager = LinearLayoutManager(this@StationSearchFragment.context)
            adapter = StationAdapter()
        }
        view.findViewById<ImageView>(R.id.inputClearIv).setOnClickListener {
            // Emptying the text fires afterTextChanged, which does the reset.
            inputEt.setText(null)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        view.findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            hideSoftInput()
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // Other editor actions return false, so their default handling still runs.
        inputEt.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    searchStations(inputEt.text.toString())
                    true
                }
                else -> false
            }
        }
        // Title, empty view and clear icon stay hidden until the user types or searches.
        view.findViewById<ImageView>(R.id.inputClearIv).visibility = View.GONE
        view.findViewById<TextView>(R.id.searchRstTitleTv).visibility = View.GONE
        view.findViewById<ConstraintLayout>(R.id.emptyView).visibility = View.GONE
        showSoftInput(inputEt)
    }

    /**
     * Must run while the view exists, since it dereferences view with !!. An empty keyword only
     * shows a warning and keeps the previous results.
     */
    fun searchStations(keyword: String?) {
        if (keyword.isNullOrEmpty()) {
            ToastFacade.showWarning(getString(R.string.search_content_cannot_be_empty))
            return
        }
        val results = mutableListOf<ToScanTaskModel.StationModel>()
        stations.forEach {
            // Case-sensitive substring match, and stations with no name never match. For example,
            // "Gate" matches "North Gate" but not "north gate".
            if (it.stationName?.contains(keyword) == true) {
                results.add(it)
            }
        }
        filteredStations = results
        // Exactly one of the title and the empty view is visible after a search: the title when
        // there are results, the empty view when there are none.
        view!!.findViewById<TextView>(R.id.searchRstTitleTv).visibility =
            if (results.isEmpty()) View.GONE else View.VISIBLE
        view!!.findViewById<ConstraintLayout>(R.id.emptyView).visibility =
            if (results.isEmpty()) View.VISIBLE else View.GONE
        view!!.findViewById<RecyclerView>(R.id.searchRstRv).adapter?.notifyDataSetChanged()
    }

    companion object {
        fun newInstance(stationListJson: String): StationSearchFragment {
            return StationSearchFragment().apply {
                // The key must match the one onViewCreated reads, or the list parses as empty.
                arguments = Bundle().apply {
                    putString("station_list_json", stationListJson)
                }
            }
        }
    }

}
