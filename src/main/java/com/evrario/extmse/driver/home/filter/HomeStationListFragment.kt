/*
 * Shows a checkable list of stations, passed in as JSON, grouped into A–Z sections by pinyin
 * initial, and returns the result through an event. onViewCreated parses the argument, builds
 * displayStations with buildSortedStations, and wires up the adapter, the section-header
 * decoration, the index bar and the search entry. displayStations holds the same StationModel
 * objects as allStations, so ticking a row changes what confirm posts. The event bus is registered
 * in onViewCreated and unregistered in onDestroyView; in between, onReceiveMessage can mark a
 * station chosen elsewhere. Leaving by the title or back button goes through doubleCheckPop, which
 * compares the current ticks with the snapshot taken at start.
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
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.home.tasklist.ToScanTaskModel.StationModel
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.toPinyin
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import org.greenrobot.eventbus.Subscribe

class HomeStationListFragment : BaseTitleFragment() {
    /**
     * Parsed input in argument order; its entries get their selected, pinyin, sectionName and
     * firstInSection fields written in place.
     */
    private var allStations = ArrayList<StationModel>()
    /**
     * Snapshot of the stations ticked at start; doubleCheckPop compares it by stationId only, so
     * later changes to these objects' selected flags do not affect the comparison.
     */
    private var selectedStations = listOf<StationModel>()
    /**
     * Same instances as allStations, in section order; the adapter and the item decoration both
     * index it by adapter position.
     */
    private var displayStations = listOf<StationModel>()
    /**
     * Paint for the section letters drawn by the item decoration's onDraw.
     */
    private val textPaint = Paint().apply {
        color = Color.parseColor("#999999")
        textSize = DensityUtils.dpToPx(12f).toFloat()
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        bundle: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home_station_list, container, false)
    }

    override fun onDestroyView() {
        EventPoster.unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun onReceiveMessage(message: EventBean) {
        // Code 7001 carries a StationModel; the row is found by stationId, not by instance.
        if (message.code == 7001) {
            val stationModel = message.data as StationModel
            var scrollTo = displayStations.indexOfFirst { it.stationId == stationModel.stationId }
            // Passing offset 0 to scrollToPositionWithOffset aligns the matched row with the top
            // of the list.
            requireView().findViewById<RecyclerView>(ViewIds.stationListRv).scrollToPosition(scrollTo)
            (requireView().findViewById<RecyclerView>(ViewIds.stationListRv).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                scrollTo,
                0
            )
            // Because the entry is shared with allStations, this selection is seen by confirm,
            // updateConfirmEnabled and doubleCheckPop.
            displayStations[scrollTo].selected = true
            updateConfirmEnabled()
            // A full refresh rebinds the rows so the checkbox shows the new state.
            requireView().findViewById<RecyclerView>(ViewIds.stationListRv).adapter?.notifyDataSetChanged()
        }
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        super.onTitleViewCreated(titleView)
        titleView.setLeftClickListener {
            doubleCheckPop()
        }
        titleView.setTitleText(getString(R.string.add_customized_stations))
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        EventPoster.register(this)
        // A parse exception yields an empty list, so no rows are shown and confirm stays disabled.
        val option: ArrayList<StationModel> = try {
            Gson().fromJson<ArrayList<StationModel>>(
                arguments?.getString("station_list_json"),
                object : TypeToken<ArrayList<StationModel>>() {}.type
            )
        } catch (e: Exception) {
            ArrayList()
        }
        allStations = option
        selectedStations = option.filter { it.selected == true }
        displayStations = buildSortedStations(allStations)
        requireView().findViewById<ConstraintLayout>(ViewIds.searchCl).setOnClickListener {
            // The search screen receives the sorted list, including the current selected flags, as
            // JSON.
            start(StationSearchFragment.newInstance(Gson().toJson(displayStations)))
        }
        requireView().findViewById<TextView>(ViewIds.confirmTv).setOnClickListener {
            // Posts every station with its selected flag under code 7000, not only the ticked
            // ones, then leaves.
            EventPoster.postMessage(7000, Gson().toJson(allStations))
            pop()
        }

        requireView().findViewById<AZIndexView>(ViewIds.azIndexView).onSectionChanged = ::onSectionChanged

        requireView().findViewById<RecyclerView>(ViewIds.stationListRv).adapter = StationAdapter()
        requireView().findViewById<RecyclerView>(ViewIds.stationListRv).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.stationListRv)
            .addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    val itemPosition = parent.getChildAdapterPosition(view)
                    // Reserves a 28dp gap above the first row of each section; onDraw paints the
                    // letter into that gap.
                    if (displayStations[itemPosition].firstInSection == true) {
                        outRect.set(0, DensityUtils.dpToPx(28f), 0, 0)
                    } else {
                        super.getItemOffsets(outRect, view, parent, state)
                    }
                }

                override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                    val childCount = parent.childCount
                    for (i in 0 until childCount) {
                        val view = parent.getChildAt(i)
                        val itemPosition = parent.getChildAdapterPosition(view)
                        val data = displayStations[itemPosition]
                        // Section letter is drawn above the first station of each group
                        if (data.firstInSection == true) {
                            data.sectionName?.let {
                                // x sits at 23dp and the baseline 12dp above the row's top, which
                                // keeps the 12dp text inside the 28dp gap.
                                c.drawText(
                                    it,
                                    DensityUtils.dpToPx(23f).toFloat(),
                                    view.top - DensityUtils.dpToPx(12f).toFloat(),
                                    textPaint
                                )
                            }
                        }
                    }
                }
            })
        // Sets the initial confirm state from the selected flags that came in with the JSON.
        updateConfirmEnabled()

    }

    private fun updateConfirmEnabled() {
        // Enabled only while at least one station in allStations is ticked.
        requireView().findViewById<TextView>(ViewIds.confirmTv).isEnabled =
            allStations.any { it.selected == true }
    }

    // Leaves directly if the selection is unchanged, otherwise asks for confirmation first
    private fun doubleCheckPop() {
        val checked = allStations.filter { it.selected == true }
        // Unchanged means the same count and every current id present in the snapshot. Example:
        // snapshot {1,2} and current {2,3} have equal counts, but 3 is new, so the dialog opens.
        if (checked.size == selectedStations.size && checked.none { selected -> selectedStations.none { it.stationId == selected.stationId } }) {
            pop()
        } else {
            // Cancel only closes the dialog; Confirm closes it and leaves without posting, so the
            // changes are dropped.
            NXDialog.createListBuilder(activity as FragmentActivity).apply {
                setTitle(getString(R.string.option_changed))
                addButton(DialogButton(getString(R.string.cancel), DialogButtonType.Cancel) {
                    it.dismissAllowingStateLoss()
                })
                addButton(DialogButton(getString(R.string.confirm), DialogButtonType.Confirm) {
                    it.dismissAllowingStateLoss()
                    pop()
                })
            }.build().show()
        }
    }

    // Groups stations by the first letter of their pinyin (A-Z sorted by pinyin), the rest go last under "*"
    private fun buildSortedStations(list: ArrayList<StationModel>): ArrayList<StationModel> {
        // Mutates the caller's entries. The section is the uppercased first character of the
        // pinyin, or "" when the pinyin is null or empty.
        list.forEach {
            val pinyin = toPinyin(it.stationName)
            val initial = if (pinyin.isNullOrEmpty()) "" else pinyin.substring(0, 1).toUpperCase()
            it.pinyin = pinyin
            it.sectionName = initial
        }
        val sorted = ArrayList<StationModel>()
        val map = hashMapOf<String, ArrayList<StationModel>>()
        // Buckets by section key; "" and any non-letter initial get their own keys.
        list.forEach { data ->
            map.getOrPut(data.sectionName.orEmpty(), { ArrayList() }).add(data)
        }
        for (char in 'A'..'Z') {
            // Each letter bucket is sorted by pinyin and its first entry becomes the header.
            // Example: "beijing" and "baoding" give B = baoding, beijing, with baoding marked
            // firstInSection.
            map[char.toString()]?.sortedWith(compareBy<StationModel> { it.pinyin })?.let {
                if (it.isNotEmpty()) {
                    it[0].firstInSection = true
                    sorted.addAll(it)
                }
            }
            // Removing each A–Z key leaves only non-letter buckets in the map for the trailing "*"
            // group.
            map.remove(char.toString())
        }
        val others = ArrayList<StationModel>()
        // The leftover groups follow HashMap iteration order and are not sorted by pinyin.
        map.values.forEach {
            others.addAll(it)
        }
        others.forEach { it.sectionName = "*" }
        if (others.isNotEmpty()) others[0].firstInSection = true
        sorted.addAll(others)
        return sorted
    }

    /**
     * Returning true consumes the back press, so doubleCheckPop alone decides whether to leave.
     */
    override fun getOnBackPressSupport(): Boolean {
        doubleCheckPop()
        return true
    }

    companion object Factory {
        /**
         * The JSON is stored in the arguments under the key that onViewCreated reads.
         */
        fun newInstance(stationListJson: String): HomeStationListFragment {
            return HomeStationListFragment().apply {
                arguments = Bundle().apply {
                    putString("station_list_json", stationListJson)
                }
            }
        }
    }

    class StationViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private fun onSectionChanged(selected: String) {
        /**
         * Finds the first row of the letter chosen on the AZIndexView; a letter with no stations
         * gives -1 and is ignored.
         */
        val scrollTo = displayStations.indexOfFirst { it.sectionName == selected }
        if (scrollTo > -1) {
            requireView().findViewById<RecyclerView>(ViewIds.stationListRv).scrollToPosition(scrollTo)
            (requireView().findViewById<RecyclerView>(ViewIds.stationListRv).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                scrollTo,
                0
            )
        }
    }

    inner class StationAdapter : RecyclerView.Adapter<StationViewHolder>() {
        override fun onBindViewHolder(holder: StationViewHolder, position: Int) {
            val data = displayStations[position]
            with(holder.itemView) {
                findViewById<ImageView>(R.id.checkBoxIv).isSelected = data.selected == true
                findViewById<TextView>(R.id.stationNameTv).text = data.stationName
                // The tag holds the bound model, so the click listener, set once at creation,
                // toggles whichever station the recycled view currently shows.
                tag = data
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationViewHolder {
            // The view is inflated without a parent, so layout params are set explicitly to fill
            // the width.
            return StationViewHolder(View.inflate(parent.context, R.layout.item_home_station, null).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setPadding(0, DensityUtils.dpToPx(10.0f), 0, DensityUtils.dpToPx(10.0f))
                setOnClickListener {
                    findViewById<ImageView>(R.id.checkBoxIv).apply {
                        // Flips the checkbox and writes the new state into the tagged model, which
                        // is shared with allStations.
                        isSelected = !isSelected
                        (it.tag as StationModel).selected = isSelected
                    }
                    updateConfirmEnabled()
                }
            })
        }

        /**
         * The row count follows displayStations, which onViewCreated sets before attaching this
         * adapter.
         */
        override fun getItemCount(): Int = displayStations.size

    }
}
