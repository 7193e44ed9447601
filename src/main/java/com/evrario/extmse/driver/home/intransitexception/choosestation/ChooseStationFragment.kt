/*
 * Shows a searchable single-choice list of stations for a waybill and hands the confirmed station
 * to a caller-supplied callback before popping itself. newInstance puts the waybill id and the
 * preselected station id into the arguments and sets the callback directly on the instance.
 * onViewCreated wires the list, confirm button and search box, then starts a background load that
 * fills allStations. allStations holds the selection state; filteredStations is the subset the
 * adapter shows and is rebuilt from allStations on each search. Leaving through back or the title
 * button always goes through a confirmation dialog.
 */
package com.evrario.extmse.driver.home.intransitexception.choosestation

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastFacade
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.home.InTransitCabitListTask
import com.evrario.extmse.driver.model.InTransitExceptionStationModel
import com.evrario.extmse.driver.paging.showToast
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class ChooseStationFragment : BaseTitleFragment() {

    private var stations: java.util.ArrayList<InTransitExceptionStationModel>? = null
    private var confirmListener: ((InTransitExceptionStationModel) -> Unit)? = null

    /**
     * One view model per loaded station, in response order; confirm and button-state checks read
     * selection from here, so it counts even when the row is filtered out.
     */
    private val allStations = ArrayList<StationItemView.ViewModel>()
    /**
     * Rows the adapter displays; entries are the same objects as in allStations, so toggling a
     * row's isSelected is seen by both lists.
     */
    private val filteredStations = ArrayList<StationItemView.ViewModel>()

    companion object {
        // The waybill id selects which stations are loaded, the station id marks which row starts
        // selected, and the listener receives the model chosen on confirm.
        fun newInstance(waybillId: String, selectedStationID: String, chosenConfirmListener: (InTransitExceptionStationModel) -> Unit): ChooseStationFragment =
            ChooseStationFragment().apply {
                val args = Bundle()
                args.putString("waybill_id_key", waybillId)
                args.putString("selected_station_id_key", selectedStationID)

                arguments = args
                confirmListener = chosenConfirmListener
            }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_in_transit_choose_station, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        super.onTitleViewCreated(titleView)

        titleView.setTitle(getString(R.string.in_transit_choose_station_key))
        // Does not pop directly; the dialog's confirm button does the popping.
        titleView.setLeftClickListener {
            showExitConfirmDialog()
            hideSoftInput()

            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views and the adapter are set up before loading so the load callback has an adapter to
        // refresh.
        initView()

        loadStations()
    }

    /**
     * Returning true consumes the back press, so the fragment only closes through the dialog's
     * confirm button.
     */
    override fun getOnBackPressSupport(): Boolean {
        showExitConfirmDialog()
        hideSoftInput()

        return true
    }

    private fun initView() {
        setupRecyclerView()

        setupConfirmButton()

        setupSearchInput()
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).run {
            layoutManager = LinearLayoutManager(mActivity)
            // The adapter reads filteredStations directly with no diffing, so every change to that
            // list must be followed by notifyDataSetChanged.
            adapter = object : RecyclerView.Adapter<StationViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationViewHolder {
                    return StationViewHolder(StationItemView(parent.context).apply {
                        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    })
                }

                override fun getItemCount(): Int = filteredStations.size

                override fun onBindViewHolder(holder: StationViewHolder, position: Int) {
                    // StationItemView's viewModel setter redraws the checkbox, name and address
                    // from this model.
                    holder.stationItem.viewModel = filteredStations[position]
                }
            }
        }
    }

    private fun setupConfirmButton() {
        requireView().findViewById<TextView>(ViewIds.confirmTv).run {
            setOnClickListener {

                val selectedStations = allStations.filter { item ->
                    item.isSelected
                }

                // If several stations start selected because they share the preselected id, the
                // first in list order is confirmed.
                val selectedStationModel = selectedStations.firstOrNull()?.stationModel
                // With nothing selected the screen stays open and only a toast is shown.
                if (selectedStationModel == null) {
                    ToastFacade.showInfo(getString(R.string.please_choose_associated_waybill))
                } else {
                    // The listener runs before pop, and only on this path, so cancelling via the
                    // exit dialog never reports a station.
                    confirmListener?.invoke(selectedStationModel)
                    pop()
                }


                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }
    }

    private fun setupSearchInput() {
        requireView().findViewById<EditText>(ViewIds.inputEt).run {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(search: Editable?) {
                    // The clear icon is visible only while the field has text.
                    if (search.isNullOrEmpty()) {
                        requireView().findViewById<ImageView>(ViewIds.inputClearIv).visibility = View.GONE
                    } else {
                        requireView().findViewById<ImageView>(ViewIds.inputClearIv).visibility = View.VISIBLE
                    }

                    // Filtering runs on every edit, so the list follows the text as it is typed.
                    filterStations(search.toString())
                }

                override fun beforeTextChanged(search: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(search: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        }

        requireView().findViewById<ImageView>(ViewIds.inputClearIv).run {
            setOnClickListener {
                requireView().findViewById<EditText>(ViewIds.inputEt).run {
                    // Clearing the text fires afterTextChanged, which hides the clear icon and
                    // restores the full list.
                    setText(null)
                }

                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }

        requireView().findViewById<EditText>(ViewIds.inputEt).run {
            this.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    filterStations(requireView().findViewById<EditText>(ViewIds.inputEt).text.toString())

                    return@OnEditorActionListener true
                }

                return@OnEditorActionListener false
            })
        }

        // The field starts empty, so the icon starts hidden; the keyboard opens at once so the
        // user can type.
        requireView().findViewById<ImageView>(ViewIds.inputClearIv).visibility = View.GONE
        showSoftInput(requireView().findViewById(ViewIds.inputEt))
    }

    /**
     * Case-sensitive substring match on station name; null or empty shows every station, and rows
     * with no model or name never match a non-empty query. Example: "North" matches "North Hub"
     * but not "north hub".
     */
    fun filterStations(search: String?) {
        filteredStations.clear()

        if (search.isNullOrEmpty()) {
            filteredStations += allStations
        } else {
            val stations = allStations.filter { item ->
                item.stationModel?.stationName?.contains(search) == true
            }

            filteredStations += stations
        }

        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter?.notifyDataSetChanged()
    }

    /**
     * Enables confirm only if some station in allStations is selected, then redraws all rows
     * because a click can change isSelected on several view models at once.
     */
    private fun refreshConfirmButtonState() {
        requireView().findViewById<TextView>(ViewIds.confirmTv).run {

            var hasSelected = allStations.any() { item ->
                item.isSelected
            }

            isEnabled = hasSelected
        }

        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter?.let {
            it.notifyDataSetChanged()
        }
    }

    /**
     * Returns an empty string when there are no arguments or the key is absent.
     */
    private fun readSelectedStationId(): String {
        arguments?.let {
            return it.getString("selected_station_id_key") ?: ""
        }

        return ""
    }

    /**
     * Returns an empty string when there are no arguments or the key is absent.
     */
    private fun readWaybillId(): String {
        arguments?.let {
            return it.getString("waybill_id_key") ?: ""
        }

        return ""
    }

    private fun loadStations() {
        val param = InTransitCabitListTask.Parameters(readWaybillId())
        MultiThreadManager.with(this).execute(param, InTransitCabitListTask::class.java) { taskResult ->
            val apiResult = taskResult.toExtStatus()

            when (apiResult) {
                is ApiResult.Success -> {
                    // A null response or null data leaves the current list unchanged.
                    taskResult.response?.let {
                        it.data?.let { modelList ->
                            stations = modelList
                            // Both lists are cleared before refilling so a repeated load does not
                            // duplicate rows.
                            allStations.clear()
                            filteredStations.clear()

                            modelList.forEach { stationModel ->
                                val selected = (stationModel.stationId == readSelectedStationId())
                                // Click handler toggles selection. Example: A selected, click B:
                                // all cleared, B becomes true. Click B again: all cleared, B
                                // becomes !true, so nothing is selected.
                                allStations += StationItemView.ViewModel(stationModel, selected) { viewModel ->
                                    val originValue = viewModel.isSelected

                                    // set all state false
                                    allStations.forEach { item ->
                                        item.isSelected = false
                                    }

                                    viewModel.isSelected = !originValue
                                    refreshConfirmButtonState()
                                }
                            }

                            // Shows the full list after loading; any text already in the search
                            // box is not re-applied.
                            filteredStations += allStations
                            requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter?.notifyDataSetChanged()
                        }
                    }
                }

                is ApiResult.Failure -> {
                    // On failure the server's message is shown and the list keeps its previous
                    // contents.
                    ToastFacade.showInfo(apiResult.errMsg)
                }
            }
        }
    }

    /**
     * Cancel only dismisses the dialog; confirm dismisses it and pops the fragment, discarding any
     * selection without calling the listener.
     */
    private fun showExitConfirmDialog() {
        DialogHelper.createBuilder(mActivity).run {
            setMessage(getString(R.string.the_changes_will_not_be_saved_confirm_to_return))

            enableCenterContent()

            addButton(
                ButtonMessageWrapper(getString(R.string.app_business_cancel), ButtonStatus.Black) {
                    it.dismissAllowingStateLoss()
                }
            )

            addButton(
                ButtonMessageWrapper(getString(R.string.confirm), ButtonStatus.Default) {
                    it.dismissAllowingStateLoss()
                    this@ChooseStationFragment.pop()
                }
            )

            build().showDialog()
        }
    }
}
