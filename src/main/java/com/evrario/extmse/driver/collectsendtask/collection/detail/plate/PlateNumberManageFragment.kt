/*
 * Lets the user keep a list of plate numbers: the list arrives as a string-array argument, becomes
 * ViewModel rows in plateNumbers, is edited through add, edit and delete callbacks, and is saved
 * as one comma-joined string by UpdatePlateNumberTask. Two RecyclerViews read the same
 * plateNumbers list. emailRv shows every row, or only the rows that match the search text while
 * isSearchMode is set. searchRv shows suggestion rows for the text being typed. The screen closes
 * only after a successful save, and it reports a picked plate through the callback given to
 * newInstance.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.plate

import app.extensions.gone
import app.extensions.height
import app.extensions.invisible
import app.extensions.sf
import app.extensions.visible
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
import app.extensions.wrapEditText
import app.extensions.wrapImageView
import app.toast.ToastFacade
import app.ui.holder.BindingViewHolder
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.collection.detail.plate.PlateNumberItemView.ViewModel
import com.evrario.extmse.driver.collectsendtask.collection.detail.platenum.task.UpdatePlateNumberTask
import com.evrario.extmse.driver.email.EmailFilterItemView
import com.evrario.extmse.driver.handover.plate.PlateNumInputDialog
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager

/**
 * 车牌号管理页面
 */
class PlateNumberManageFragment : BaseFragment() {

    /**
     * This is kept only in an instance field, not in the arguments Bundle, so a fragment built by
     * the system's no-arg constructor has it null and the invoke in updatePlateNumbers is skipped.
     */
    private var onSelectPlateNumberCallback: (() -> Unit)? = null

    companion object {
        private const val ARGS_PLATE_NUMBER_LIST = "args_plate_number_list"

        /**
         * The list is stored in the arguments so initData can read it once the view exists, and
         * the callback is attached to the instance directly.
         */
        fun newInstance(plateNumberList: ArrayList<String>, onSelectPlateNumberCallback: () -> Unit): PlateNumberManageFragment {
            val fragment = PlateNumberManageFragment()
            val bundle = Bundle()
            bundle.putStringArrayList(ARGS_PLATE_NUMBER_LIST, plateNumberList)
            fragment.arguments = bundle
            fragment.onSelectPlateNumberCallback = onSelectPlateNumberCallback
            return fragment
        }
    }

    // Pressing back saves the list before leaving
    override fun getOnBackPressSupport(): Boolean {
        // Leaving depends on the save: pop() runs only in updatePlateNumbers's success branch, so
        // a failed save keeps the user here with a warning.
        updatePlateNumbers()
        return true
    }

    /**
     * This is set by the keyboard's search action and cleared by cancel or by emptying the search
     * text; while it is true, emailRv shows filterPlateNumbers() instead of plateNumbers.
     */
    private var isSearchMode = false
    private val plateNumbers = arrayListOf<ViewModel>()

    /**
     * Rows are matched by plate text, not position, so every row with that text is removed.
     * reindexPlates then makes each remaining index equal its position again, and only emailRv is
     * refreshed.
     */
    private val onDeletePlateNumber: (String) -> Unit = { plateNumber: String ->
        plateNumbers.removeAll { it.plateNumber == plateNumber }
        reindexPlates()
        requireView().findViewById<RecyclerView>(ViewIds.emailRv).adapter?.notifyDataSetChanged()
    }

    /**
     * Marks the tapped row as the only selected one and opens the input dialog prefilled with its
     * plate, or with empty text if the index is out of range.
     */
    private val onSelectPlateNumber: (Int) -> Unit = { index: Int ->
        val currentIndex = index
        plateNumbers.forEachIndexed { index, viewModel ->
            viewModel.selected = index == currentIndex
        }
        val plateNumberText = plateNumbers.getOrNull(currentIndex)?.plateNumber ?: ""
        PlateNumInputDialog.Builder(requireActivity()).apply {
            setTitle(getString(R.string.confirm_the_license_plate_number))
            setOriginText(plateNumberText)
            setRememberPlate(false)
            setOnConfirm { _, plateNumberText ->
                if (plateNumberText.isNullOrEmpty()) {
                    ToastFacade.showWarning("请输入车牌号")
                    return@setOnConfirm
                }
                // The duplicate check covers all rows, so an edit cannot give two rows the same
                // plate.
                if (plateNumbers.any { it.plateNumber == plateNumberText }) {
                    ToastFacade.showWarning("该车牌号已添加")
                    return@setOnConfirm
                }
                // Every row is collapsed so that none stays expanded after the redraw.
                plateNumbers.forEach { it.expanded = false }
                // getOrNull means an out-of-range index changes nothing, but the list is still
                // redrawn.
                plateNumbers.getOrNull(currentIndex)?.plateNumber = plateNumberText
                requireView().findViewById<RecyclerView>(ViewIds.emailRv).adapter?.notifyDataSetChanged()
            }
        }.build().showSafely()
    }

    /**
     * Tapping a row saves the whole list with that plate moved to the front. On success the
     * selection callback fires and the screen closes.
     */
    private val onItemClick: (Int) -> Unit = { currentIndex: Int ->
        val plateNumberText = plateNumbers[currentIndex].plateNumber
        updatePlateNumbers(plateNumberText)
    }

    /**
     * The index is the item's list position; reindexPlates renews it after an add or delete.
     */
    private fun createPlateItem(plateNumber: String, index: Int) = ViewModel(
        plateNumber = plateNumber,
        selected = false,
        expanded = false,
        index = index,
        onDeleteView = onDeletePlateNumber,
        onSelectView = onSelectPlateNumber,
        onClick = onItemClick
    )

    /**
     * Each element is replaced by a data-class copy, so selected and expanded carry over and only
     * index changes. Example: after deleting B from [A0, B1, C2], this turns [A0, C2] into [A0,
     * C1]. Each step replaces an element in place rather than adding or removing one, so the list
     * size stays the same during the loop.
     */
    private fun reindexPlates() {
        plateNumbers.forEachIndexed { index, item -> plateNumbers[index] = item.copy(index = index) }
    }

    /**
     * This is a case-sensitive substring match against the current search text, and empty text
     * matches every row. The adapters call it from getItemCount and again for each bind, so their
     * positions line up only while the text stays unchanged between those calls.
     */
    private fun filterPlateNumbers(): List<ViewModel> {
        val filterList = arrayListOf<ViewModel>()
        plateNumbers.forEach {
            if (it.plateNumber.contains(requireView().findViewById<EditText>(ViewIds.searchEt).text.toString())) {
                filterList.add(it)
            }
        }
        return filterList
    }

    /**
     * With no plate given, the order is kept as it is. With a plate and more than one row, the
     * first occurrence is moved to the front: for [A, B, C] and "C" the string sent is "C,A,B". An
     * empty list sends an empty string.
     */
    private fun updatePlateNumbers(plateNumIdxText: String? = null) {
        val plateNumberList = plateNumbers.map { it.plateNumber }.toMutableList()
        if (!plateNumIdxText.isNullOrEmpty() && plateNumberList.size > 1) {//顶在第一个位置
            plateNumberList.remove(plateNumIdxText)
            plateNumberList.add(0, plateNumIdxText)
        }

        showLoadingDialog()

        // The task runs through MultiThreadManager bound to this fragment, and the result lambda
        // below handles both outcomes.
        MultiThreadManager.with(this@PlateNumberManageFragment).execute(
            UpdatePlateNumberTask.Params(
                daily_vehicel_list = plateNumberList.joinToString(",")
            ), UpdatePlateNumberTask::class.java
        ) {
            // The loading dialog is dismissed before either branch, so it never stays open after a
            // result.
            dismissLoadingDialog()
            if (it.toExtStatus() is ApiResult.Success) {
                // Only saves that come from picking a plate fire the callback. Saves from the back
                // key or the back arrow just close the screen.
                if (!plateNumIdxText.isNullOrEmpty()) {
                    onSelectPlateNumberCallback?.invoke()
                }
                pop()
            } else {
                // Falls back to a fixed message when the response carries no errmsg.
                val error = it.response?.errmsg ?: "更新车牌号异常"
                ToastFacade.showWarning(error)
            }
        }

    }

    /**
     * true hides the placeholder background and hint and shows the editable field and the cancel
     * button. false first clears the text, which runs the TextWatcher to end search mode and hide
     * searchRv. It then restores the placeholder and moves focus to searchTv. The placeholders are
     * made invisible rather than gone.
     */
    private fun setSearchVisible(visible: Boolean) {
        if (visible) {
            requireView().findViewById<View>(ViewIds.searchBgView).sf().invisible()
            requireView().findViewById<TextView>(ViewIds.searchTv).sf().invisible()
            requireView().findViewById<EditText>(ViewIds.searchEt).wrapEditText().visible()
            requireView().findViewById<TextView>(ViewIds.cancelSearchTv).sf().visible()
        } else {
            requireView().findViewById<EditText>(ViewIds.searchEt).setText("")
            requireView().findViewById<View>(ViewIds.searchBgView).sf().visible()
            requireView().findViewById<TextView>(ViewIds.searchTv).sf().visible()
            requireView().findViewById<TextView>(ViewIds.searchTv).requestFocus()
            requireView().findViewById<EditText>(ViewIds.searchEt).wrapEditText().gone()
            requireView().findViewById<TextView>(ViewIds.cancelSearchTv).sf().gone()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_plate_number_manage, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initView() {
        // The status-bar height, read in pixels, goes through px2dpApp before it is passed to
        // height().
        requireView().findViewById<View>(ViewIds.statusBarView).sf().height(
            px2dpApp(
                DeviceHelper.getStatusBarHeight(requireContext()).toFloat()
            ).toFloat()
        )

        requireView().findViewById<ImageView>(ViewIds.backIv).setOnClickListener {
            updatePlateNumbers()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        requireView().findViewById<TextView>(ViewIds.addTv).setOnClickListener { view ->
            if (plateNumbers.size >= 100) {
                ToastFacade.showWarning("最多允许维护100条")
            } else {
                activity?.let {
                    PlateNumInputDialog.Builder(it).apply {
                        setTitle(getString(R.string.confirm_the_license_plate_number))
                        setOriginText("")
                        setRememberPlate(false)
                        setOnConfirm { _, plateNumberText ->
                            if (plateNumberText.isNullOrEmpty()) {
                                ToastFacade.showWarning("请输入车牌号")
                                return@setOnConfirm
                            }
                            if (plateNumbers.any { it.plateNumber == plateNumberText }) {
                                ToastFacade.showWarning("该车牌号已添加")
                                return@setOnConfirm
                            }
                            plateNumbers.forEach { it.expanded = false }
                            // The new plate goes to the top with index 0, and reindexPlates shifts
                            // the others: [A0, B1] becomes [N0, A1, B2].
                            plateNumbers.add(0, createPlateItem(plateNumberText, 0))
                            reindexPlates()
                            requireView().findViewById<RecyclerView>(ViewIds.emailRv).adapter?.notifyDataSetChanged()

                        }
                    }.build().showSafely()
                }
            }
            UatuViewTrackingManager.trackViewOnClick(view)
        }
        // The keyboard's search action commits the query: suggestions are hidden and emailRv
        // switches to the filtered rows. Returning true consumes the action, and any other action
        // is passed on.
        requireView().findViewById<EditText>(ViewIds.searchEt).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                isSearchMode = true
                requireView().findViewById<RecyclerView>(ViewIds.searchRv).sf().gone()
                requireView().findViewById<RecyclerView>(ViewIds.emailRv).adapter?.notifyDataSetChanged()
                true
            } else false
        }
        requireView().findViewById<View>(ViewIds.searchBgView).setOnClickListener {
            setSearchVisible(true)
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // Leaves search mode and collapses the rows before redrawing. setSearchVisible(false) then
        // also clears the text.
        requireView().findViewById<TextView>(ViewIds.cancelSearchTv).setOnClickListener {
            isSearchMode = false
            plateNumbers.forEach {
                it.expanded = false
            }
            requireView().findViewById<RecyclerView>(ViewIds.emailRv).adapter?.notifyDataSetChanged()
            setSearchVisible(false)
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        requireView().findViewById<ImageView>(ViewIds.inputDeleteIv).setOnClickListener {
            requireView().findViewById<EditText>(ViewIds.searchEt).setText("")
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // The clear icon shows only while there is text. Emptying the text also ends search mode.
        // Any non-empty text shows searchRv again, even after a committed search hid it, and every
        // change redraws the suggestions.
        requireView().findViewById<EditText>(ViewIds.searchEt).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    requireView().findViewById<ImageView>(ViewIds.inputDeleteIv).wrapImageView().gone()
                } else {
                    requireView().findViewById<ImageView>(ViewIds.inputDeleteIv).wrapImageView().visible()
                }
                if (s.isNullOrEmpty()) {
                    isSearchMode = false
                    requireView().findViewById<RecyclerView>(ViewIds.emailRv).adapter?.notifyDataSetChanged()
                    requireView().findViewById<RecyclerView>(ViewIds.searchRv).sf().gone()
                } else {
                    requireView().findViewById<RecyclerView>(ViewIds.searchRv).sf().visible()
                }
                view?.findViewById<RecyclerView>(ViewIds.searchRv)?.adapter?.notifyDataSetChanged()
            }
        })
        // Each suggestion row gets its plate and the current search text. A tap saves the list
        // with that plate first and closes the screen; the click re-runs the filter using the text
        // present at tap time.
        requireView().findViewById<RecyclerView>(ViewIds.searchRv).let { rv ->
            rv.layoutManager = LinearLayoutManager(context)
            rv.adapter = object : RecyclerView.Adapter<BindingViewHolder<EmailFilterItemView>>() {
                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): BindingViewHolder<EmailFilterItemView> {
                    return BindingViewHolder(EmailFilterItemView(requireContext()).apply {
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT
                        )
                    })
                }

                override fun getItemCount(): Int = filterPlateNumbers().size

                override fun onBindViewHolder(holder: BindingViewHolder<EmailFilterItemView>, position: Int) {
                    holder.view.viewModel = EmailFilterItemView.ViewModel(
                        filterPlateNumbers()[position].plateNumber,
                        requireView().findViewById<EditText>(ViewIds.searchEt).text.toString()
                    )
                    holder.view.setOnClickListener {
                        updatePlateNumbers(filterPlateNumbers()[position].plateNumber)
                        UatuViewTrackingManager.trackViewOnClick(it)
                    }
                }
            }
        }
        // The row count and each bound row come from the same source, chosen by isSearchMode, so
        // both must read that flag in the same state.
        requireView().findViewById<RecyclerView>(ViewIds.emailRv).let { rv ->
            rv.layoutManager = LinearLayoutManager(context)
            rv.adapter = object : RecyclerView.Adapter<BindingViewHolder<PlateNumberItemView>>() {
                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): BindingViewHolder<PlateNumberItemView> {
                    return BindingViewHolder(PlateNumberItemView(requireContext()))
                }

                override fun getItemCount(): Int =
                    if (isSearchMode) filterPlateNumbers().size else plateNumbers.size

                override fun onBindViewHolder(holder: BindingViewHolder<PlateNumberItemView>, position: Int) {
                    holder.view.viewModel = if (isSearchMode) filterPlateNumbers()[position] else plateNumbers[position]
                }
            }
        }
        // Starts with the search field hidden, and this also clears any text in it.
        setSearchVisible(false)
    }

    private fun initData() {
        // A missing argument yields an empty list, and each row's index is its position in the
        // given list.
        val initList = arguments?.getStringArrayList(ARGS_PLATE_NUMBER_LIST) ?: arrayListOf<String>()
        plateNumbers.addAll(initList.mapIndexed { index, s -> createPlateItem(s, index) })
        requireView().findViewById<RecyclerView>(ViewIds.emailRv).adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }
}
