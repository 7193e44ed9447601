/*
 * Shows a searchable, single-selection list of stations fetched for a waybill and passes the
 * confirmed station back through a callback. newInstance puts the waybill id and the preselected
 * station id into the arguments and stores the callback. onViewCreated wires up the list, confirm
 * button and search field before loadStations runs, because all of them look up views in the
 * inflated layout. allItems holds every loaded row model and filteredItems holds the rows the
 * adapter shows, so selection state set on a row carries across filtering. Going back through the
 * title or the system back key always asks for confirmation first.
 */
package com.evrario.extmse.driver.home.intransitexception.ChooseStation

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
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.paging.showToast
import com.evrario.extmse.driver.home.InTransitCabitListTask
import com.evrario.extmse.driver.home.intransitexception.choosestation.StationItemView
import com.evrario.extmse.driver.home.intransitexception.choosestation.StationViewHolder
import com.evrario.extmse.driver.model.InTransitExceptionStationModel
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import app.toast.ToastFacade

class InTransitExceptionChooseStationFragment : BaseTitleFragment() {
    /**
     * Every row model from the last successful load, in response order; selection lives on these
     * objects, and the confirm button reads this list rather than the filtered one.
     */
    private val allItems = arrayListOf<StationItemView.ViewModel>()
    /**
     * Rows currently bound by the adapter; it holds the same object references as allItems, so
     * toggling a row while filtered also changes allItems.
     */
    private val filteredItems = arrayListOf<StationItemView.ViewModel>()
    /**
     * Assigned only in newInstance and invoked with the chosen station when the user confirms.
     */
    private var onStationChosen: ((InTransitExceptionStationModel) -> Unit)? = null

    private var stations: ArrayList<InTransitExceptionStationModel>? = null

    /**
     * Sent with the station request; empty string when the arguments or the key are missing.
     */
    private val waybillId: String
        get() {
            return arguments?.getString(TARGET_WAYBILL_ID_KEY) ?: ""
        }

    /**
     * Loaded rows whose stationId equals this value start out selected.
     */
    private val selectedStationId: String
        get() {
            return arguments?.getString(SELECTED_STATION_ID_KEY) ?: ""
        }

    /**
     * Called after every row tap: enabled only while some row is selected, then a full refresh
     * redraws both the newly selected row and the one that was cleared.
     */
    private fun updateConfirmState() {
        val confirmTv = view!!.findViewById<TextView>(ViewIds.confirmTv)
        confirmTv.isEnabled = allItems.any { it.isSelected }

        view!!.findViewById<RecyclerView>(ViewIds.recyclerView).adapter?.notifyDataSetChanged()
    }

    private fun loadStations() {
        val params = InTransitCabitListTask.Parameters(waybillId)
        MultiThreadManager.with(this)
                .execute(params, InTransitCabitListTask::class.java) {
                    when (val result = it.toExtStatus()) {
                        is ApiResult.Success -> {
                            @Suppress("UNCHECKED_CAST")
                            val data = (it.response as MotherResultModel<ArrayList<InTransitExceptionStationModel>>?)?.data ?: return@execute
                            stations = data
                            // Both lists are cleared before rebuilding so that a reload does not
                            // append duplicates.
                            allItems.clear()
                            filteredItems.clear()
                            val selectedId = selectedStationId
                            data.forEach { model ->
                                val selected = model.stationId == selectedId
                                // Single selection: clear every item, then toggle the tapped one
                                allItems.add(StationItemView.ViewModel(model, selected) { chooseVm ->
                                    val orignalState = chooseVm.isSelected
                                    // Example: A is selected and B is tapped, so orignalState is
                                    // false, every row is cleared and B becomes selected. Tapping
                                    // B again gives orignalState true, and after the clear no row
                                    // is selected, so confirm is disabled.
                                    allItems.forEach {
                                        it.isSelected = false
                                    }
                                    chooseVm.isSelected = !orignalState
                                    updateConfirmState()
                                })
                            }
                            // The current search text is not applied here, so a fresh load shows
                            // every row until the text changes.
                            filteredItems.addAll(allItems)
                            view!!.findViewById<RecyclerView>(ViewIds.recyclerView).adapter?.notifyDataSetChanged()
                        }
                        is ApiResult.Failure -> {
                            // A failed request only shows the message and leaves the lists
                            // untouched.
                            ToastFacade.showInfo(result.errMsg)
                        }
                    }
                }
    }

    private fun initView() {
        setupRecyclerView()
        setupConfirmButton()
        setupSearch()
    }

    /**
     * Cancel only closes the dialog; Confirm closes it and pops without invoking onStationChosen,
     * so any selection is dropped.
     */
    private fun showDoubleCheckQuitDialog() {
        NXDialog.createConfirmBuilder(mActivity).apply {
            setMessage(getString(R.string.the_changes_will_not_be_saved_confirm_to_return))
            useConfirmStyle()
            addButton(DialogButton(getString(R.string.app_business_cancel), DialogButtonType.Cancel) {
                it.dismissAllowingStateLoss()
            })
            addButton(DialogButton(getString(R.string.confirm), DialogButtonType.Confirm) {
                it.dismissAllowingStateLoss()
                pop()
            })
        }.build().show()
    }

    private fun setupConfirmButton() {
        view!!.findViewById<TextView>(ViewIds.confirmTv).setOnClickListener {
            // Takes the first selected row in allItems, whether or not the current filter shows
            // it.
            val chosenStatontVm = allItems.filter { it.isSelected }
            val chosenStation = chosenStatontVm.first().stationModel
            if (chosenStation == null) {
                ToastFacade.showInfo(getString(R.string.please_choose_associated_waybill))
                return@setOnClickListener
            }
            // The callback runs before the pop, while this fragment is still on the stack.
            onStationChosen?.invoke(chosenStation)
            pop()
        }
    }

    private fun setupSearch() {
        val inputEt = view!!.findViewById<EditText>(ViewIds.inputEt)
        val inputClearIv = view!!.findViewById<ImageView>(ViewIds.inputClearIv)
        inputEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear icon appears only while there is text, and every edit refilters the
                // list right away.
                inputClearIv.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                filterStations(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        inputClearIv.setOnClickListener {
            // Clearing the text fires afterTextChanged with empty input, which hides the icon and
            // restores the full list.
            inputEt.setText(null)
        }

        // The keyboard search action refilters with the current text and consumes the event; other
        // actions return false and fall through to default handling.
        inputEt.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                filterStations(inputEt.text.toString())
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // Hidden at start because the field begins empty; the keyboard is then opened on the
        // field.
        inputClearIv.visibility = View.GONE
        showSoftInput(inputEt)
    }

    private fun setupRecyclerView() {
        view!!.findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(mActivity)
        // The adapter reads filteredItems, so every change to that list needs a
        // notifyDataSetChanged afterwards, as each method here does.
        view!!.findViewById<RecyclerView>(ViewIds.recyclerView).adapter = object : RecyclerView.Adapter<StationViewHolder>() {
            override fun onBindViewHolder(holder: StationViewHolder, position: Int) {
                // Hands the shared row model to the item view, which renders the station and its
                // selection from it.
                holder.stationItem.viewModel = filteredItems[position]
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationViewHolder {
                return StationViewHolder(StationItemView(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                })
            }

            override fun getItemCount(): Int {
                return filteredItems.size
            }
        }
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        super.onTitleViewCreated(titleView)
        titleView.setTitleText(getString(R.string.in_transit_choose_station_key))
        // Title back and system back share one path: open the confirm dialog and hide the
        // keyboard.
        titleView.setLeftClickListener { onBackClicked() }
    }

    private fun onBackClicked() {
        showDoubleCheckQuitDialog()
        hideSoftInput()
    }

    override fun getOnBackPressSupport(): Boolean {
        showDoubleCheckQuitDialog()
        hideSoftInput()
        // Returning true tells the base class the back press is handled; only the dialog's Confirm
        // button pops.
        return true
    }

    /**
     * Case-sensitive substring match on stationName, and rows with a null model or name never
     * match. Example: "North" matches "North Gate" but not "north gate", while null or "" restores
     * every row.
     */
    fun filterStations(filter: String?) {
        filteredItems.clear()
        if (filter.isNullOrEmpty()) {
            filteredItems.addAll(allItems)
        } else {
            filteredItems.addAll(allItems.filter { it.stationModel?.stationName?.contains(filter) == true })
        }
        view!!.findViewById<RecyclerView>(ViewIds.recyclerView).adapter?.notifyDataSetChanged()
    }

    override fun onCreateContentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_in_transit_choose_station, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        loadStations()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TARGET_WAYBILL_ID_KEY = "waybill_id_key"
        private const val SELECTED_STATION_ID_KEY = "selected_station_id_key"
        /**
         * The two ids go into the arguments and are read back by the getters above; the listener
         * goes straight into onStationChosen.
         */
        fun newInstance(waybillId: String, selectedStationID: String, chosenConfirmListener: (InTransitExceptionStationModel) -> Unit): InTransitExceptionChooseStationFragment {
            return InTransitExceptionChooseStationFragment().apply {
                arguments = Bundle().apply {
                    putString(TARGET_WAYBILL_ID_KEY, waybillId)
                    putString(SELECTED_STATION_ID_KEY, selectedStationID)
                }
                onStationChosen = chosenConfirmListener
            }
        }
    }
}
