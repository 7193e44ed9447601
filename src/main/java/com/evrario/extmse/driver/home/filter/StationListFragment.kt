/*
 * Lets the user pick stations from a list passed in as a JSON argument, shows them grouped by
 * pinyin initial under section letters, and returns the selection. onViewCreated parses the JSON
 * into allStations, and buildSectionedList tags and reorders those same objects into
 * displayedStations. As a result, a selection made through the adapter or through event 7001
 * changes both lists. Confirm posts every station as event 7000 and leaves. Leaving through the
 * back key or the title's left button goes through confirmExit, which compares against the
 * selection captured on entry.
 */
package com.evrario.extmse.driver.home.filter

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.home.tasklist.ToScanTaskModel
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.toPinyin
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import org.greenrobot.eventbus.Subscribe
import java.util.Locale

class StationListFragment : BaseTitleFragment() {

    /**
     * Parsed models holding the live selected flags; its elements are the same instances that
     * displayedStations holds.
     */
    private var allStations: ArrayList<ToScanTaskModel.StationModel> = arrayListOf()
    /**
     * Stations that were selected on entry; confirmExit compares the current selection against
     * this list by stationId.
     */
    private var selectedStations: List<ToScanTaskModel.StationModel> = listOf()
    /**
     * Section-ordered list that the adapter, the item decoration, the section jumps and event 7001
     * all index into.
     */
    private var displayedStations: List<ToScanTaskModel.StationModel> = listOf()

    private val textPaint = Paint().apply {
        this.color = Color.parseColor("#999999")
        this.textSize = DensityUtils.dp2pxApp(12f).toFloat()
    }

    companion object {
        /**
         * The JSON is stored under the key that onViewCreated reads back.
         */
        fun newInstance(stationListJson: String): StationListFragment {
            return StationListFragment().apply {
                arguments = Bundle().apply {
                    putString("station_list_json", stationListJson)
                }
            }
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_station_list, container, false)
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        super.onTitleViewCreated(titleView)
        // The left title button takes the same path as the back key, so unsaved changes prompt a
        // dialog.
        titleView.setLeftClickListener(object : android.view.View.OnClickListener {
            override fun onClick(view: android.view.View?) {
                confirmExit()
                com.evrario.uatu2.tracking.UatuViewTrackingManager.trackViewOnClick(view)
            }
        })
        titleView.setTitle(getString(R.string.add_customized_stations))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration is paired with the unregister call in onDestroyView and is what lets
        // onReceiveMessage get event 7001.
        EventPoster.register(this)
        val stationListJson = arguments?.getString("station_list_json")
        // Any exception thrown while parsing leaves an empty list, so the screen shows no
        // stations.
        allStations = try {
            Gson().fromJson(stationListJson, object : TypeToken<ArrayList<ToScanTaskModel.StationModel>>() {}.type)
        } catch (e: Exception) {
            arrayListOf()
        }
        // Captured before any user change, so it reflects the selection the screen was opened
        // with.
        selectedStations = allStations.filter { it.selected == true }
        // Must run before the adapter and decoration are attached, because they read sectionName
        // and firstInSection, which this call sets.
        displayedStations = buildSectionedList(allStations)

        requireView().findViewById<ConstraintLayout>(ViewIds.searchCl).setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(view: android.view.View?) {
                // The search screen gets a JSON copy of the sectioned list, so its objects are
                // separate from the ones held here.
                val json = Gson().toJson(displayedStations)
                start(StationSearchFragment.newInstance(json))
                com.evrario.uatu2.tracking.UatuViewTrackingManager.trackViewOnClick(view)
            }
        })
        requireView().findViewById<TextView>(ViewIds.confirmTv).setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(view: android.view.View?) {
                val json = Gson().toJson(allStations)
                // Sends all stations with their current selected flags as event 7000, then leaves
                // without the change dialog.
                EventPoster.postMessage(7000, json)
                pop()
                com.evrario.uatu2.tracking.UatuViewTrackingManager.trackViewOnClick(view)
            }
        })
        requireView().findViewById<AZIndexView>(ViewIds.azIndexView).onSectionChanged = ::onSectionChanged
        requireView().findViewById<RecyclerView>(ViewIds.stationListRv).adapter = StationAdapter()
        requireView().findViewById<RecyclerView>(ViewIds.stationListRv).layoutManager = LinearLayoutManager(context)
        // Reserves 28dp above the first item of each section and draws the section letter in that
        // gap, 23dp from the left and 12dp above the item's top edge.
        requireView().findViewById<RecyclerView>(ViewIds.stationListRv).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                repeat(parent.childCount) { index ->
                    val child = parent.getChildAt(index)
                    val position = parent.getChildAdapterPosition(child)
                    val station = displayedStations[position]
                    if (station.firstInSection == true) {
                        // A station with no section name gets no header, and the loop moves on to
                        // the next child.
                        val sectionName = station.sectionName ?: return@repeat
                        val textLeftSpace = DensityUtils.dp2pxApp(23f).toFloat()
                        val textBottomSpace = DensityUtils.dp2pxApp(12f).toFloat()
                        canvas.drawText(sectionName, textLeftSpace, child.top.toFloat() - textBottomSpace, textPaint)
                    }
                }
            }

            override fun getItemOffsets(outRect: Rect, view: android.view.View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                val station = displayedStations[position]
                if (station.firstInSection == true) {
                    outRect.set(0, DensityUtils.dp2pxApp(28f),0, 0)
                } else {
                    super.getItemOffsets(outRect, view, parent, state)
                }
            }
        })
        // Sets the confirm button's initial enabled state from the parsed flags.
        updateConfirmState()
    }

    // Groups stations by the first letter of their pinyin (A-Z, sorted by pinyin);
    // stations outside A-Z are put last under "*".
    private fun buildSectionedList(stationSourceList: ArrayList<ToScanTaskModel.StationModel>): ArrayList<ToScanTaskModel.StationModel> {
        // First pass stores the pinyin and its uppercased first letter; for example, pinyin
        // "beijing" gives section "B", and empty pinyin gives an empty section name.
        for (station in stationSourceList) {
            val pinyin = toPinyin(station.stationName)
            val sectionName = pinyin.takeIf { it.isNotEmpty() }?.get(0)?.toString() ?: ""
            station.sectionName = sectionName.uppercase(Locale.getDefault())
            station.pinyin = pinyin
        }
        val sectionedStations = arrayListOf<ToScanTaskModel.StationModel>()
        val azMap = HashMap<String?, MutableList<ToScanTaskModel.StationModel>>()
        // Buckets the stations by section name, keeping their input order within each bucket.
        stationSourceList.forEach { azMap.getOrPut(it.sectionName) { arrayListOf() }.add(it) }
        ('A' .. 'Z').forEach { var key = it.toString()
            azMap[key]?.sortedWith(NameComparator())?.takeIf { it.isNotEmpty() }?.let {
                it.first().firstInSection = true
                sectionedStations.addAll(it)
            }
            azMap.remove(key)
        }

        // Leftover buckets, such as digit or empty initials, are appended unsorted in HashMap
        // iteration order and relabelled "*".
        val otherStations = arrayListOf<ToScanTaskModel.StationModel>()
        azMap.forEach { otherStations.addAll(it.value) }
        otherStations.forEach { it.sectionName = "*" }
        if (otherStations.isNotEmpty()) {
            otherStations.first().firstInSection = true
        }
        sectionedStations.addAll(otherStations)
        return sectionedStations
    }

    private fun onSectionChanged(section: String) {
        // A letter that has no stations gives -1, and the jump is skipped.
        val position = displayedStations.indexOfFirst { it.sectionName == section }
        if (position > -1) {
            requireView().findViewById<RecyclerView>(ViewIds.stationListRv).let {
                // An offset of 0 puts the section's first item at the top of the list instead of
                // just somewhere in view.
                it.scrollToPosition(position)
                (it.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            }
        }
    }

    private fun updateConfirmState() {
        val confirmTv = requireView().findViewById<TextView>(ViewIds.confirmTv)
        // Confirm is enabled only while at least one station is selected.
        val isEnabled = allStations.any { it.selected == true }
        confirmTv.isEnabled = isEnabled
    }

    override fun getOnBackPressSupport(): Boolean {
        // Back is handled by confirmExit, which pops or shows the dialog itself; true is returned
        // in every case.
        confirmExit()
        return true
    }

    // Leaves directly when the selection is unchanged, otherwise asks for confirmation.
    private fun confirmExit() {
        val newSelectedStations = allStations.filter { it.selected == true }
        // For example, entering with {A,B} and now having {A,C} gives equal sizes, but C is new,
        // so the dialog shows; with {A} the sizes differ, so it also shows.
        val hasNewStation = newSelectedStations.any { newStation ->
            selectedStations.none { oldStation ->
                oldStation.stationId == newStation.stationId
            }
        }
        if (newSelectedStations.size == selectedStations.size && !hasNewStation) {
            pop()
        } else {
            DialogHelper.createPicker(activity as FragmentActivity).apply {
                setMessage(getString(R.string.option_changed))
                enableCenterContent()
                // Cancel only closes the dialog and keeps the edited selection on screen.
                addButton(ButtonMessageWrapper(getString(R.string.cancel), ButtonStatus.Black, {
                    it.dismissAllowingStateLoss()
                }))
                addButton(ButtonMessageWrapper(getString(R.string.confirm), ButtonStatus.Default, {
                    // Confirm leaves without posting event 7000, so the edits are not sent.
                    it.dismissAllowingStateLoss()
                    pop()
                }))
            }.build().showDialog()
        }
    }

    override fun onDestroyView() {
        // Unregisters before the view goes away, so later events never reach requireView.
        EventPoster.unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun onReceiveMessage(event: EventBean) {
        when (event.type) {
            // Selects the station carried by the event and scrolls to it
            7001 -> {
                // The event carries a separate object, so the matching entry is found by stationId
                // rather than by identity.
                val station = event.data as ToScanTaskModel.StationModel
                val stationIndex = displayedStations.indexOfFirst { it.stationId == station.stationId }
                requireView().findViewById<RecyclerView>(ViewIds.stationListRv).let {
                    it.scrollToPosition(stationIndex)
                    (it.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(stationIndex, 0)
                }
                // Setting the flag on the displayed entry also updates allStations, because both
                // lists share the instances.
                displayedStations[stationIndex].selected = true
                updateConfirmState()
                // A full rebind refreshes the checkbox of the newly selected row.
                requireView().findViewById<RecyclerView>(ViewIds.stationListRv).adapter?.notifyDataSetChanged()
            }
        }
    }

    inner class StationAdapter: RecyclerView.Adapter<StationViewHolder>() {
        override fun getItemCount(): Int {
            return displayedStations.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationViewHolder {
            // Inflating with a null parent drops the root's XML layout params, so full width and
            // wrap height are set on the next line.
            val itemView = View.inflate(parent.context, R.layout.item_home_station, null)
            itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            itemView.setPadding(0, DensityUtils.dp2pxApp(10f), 0, DensityUtils.dp2pxApp(10f))
            // Each view gets one listener for its whole life; the listener reads the station from
            // the tag, so it follows the view through recycling.
            itemView.setOnClickListener(CheckBoxClickListener(itemView))
            return StationViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: StationViewHolder, position: Int) {
            displayedStations[position].let { station ->
                val checkBoxImageView = holder.itemView.findViewById<ImageView>(R.id.checkBoxIv)
                checkBoxImageView.isSelected = station.selected ?: false
                holder.itemView.findViewById<TextView>(R.id.stationNameTv).text = station.stationName
                // Tag is rebound on every bind so the click listener acts on the station shown
                // now.
                holder.itemView.tag = station
            }
        }

        inner class CheckBoxClickListener(private val itemView: View) : android.view.View.OnClickListener {
            override fun onClick(view: android.view.View?) {
                val checkBoxImageView = itemView.findViewById<ImageView>(R.id.checkBoxIv)
                // Flips the view's state first and copies it into the model; no rebind is needed
                // because the view already shows the new state.
                checkBoxImageView.isSelected = !checkBoxImageView.isSelected
                val station = itemView.tag as ToScanTaskModel.StationModel
                station.selected = checkBoxImageView.isSelected
                updateConfirmState()
                com.evrario.uatu2.tracking.UatuViewTrackingManager.trackViewOnClick(view)
            }
        }
    }

    private class NameComparator: Comparator<ToScanTaskModel.StationModel> {
        override fun compare(station1: ToScanTaskModel.StationModel, station2: ToScanTaskModel.StationModel): Int {
            // compareValues orders a null pinyin before any non-null one.
            return compareValues(station1.pinyin, station2.pinyin)
        }
    }

    /**
     * Holds no cached views; onBindViewHolder looks up the children on every bind.
     */
    class StationViewHolder(item: View): RecyclerView.ViewHolder(item)
}
