/*
 * Shows an editable list of plate numbers and saves it. The list starts from the fragment
 * arguments, and dialogs let the user add and edit entries while the list items handle delete.
 * Both RecyclerViews read the same `plateNumbers` list. `searchEt` and `searchConfirmed` decide
 * whether the main list shows everything or only the matches. Leaving the screen, or picking a
 * plate, sends the whole list as one comma-joined string through `UpdatePlateNumberTask`. The
 * fragment pops only when that call succeeds.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.platenum

import com.evrario.extmse.driver.util.dp2pxApp
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.collectsendtask.collection.detail.plate.PlateNumberItemView
import com.evrario.extmse.driver.collectsendtask.collection.detail.platenum.task.UpdatePlateNumberTask
import com.evrario.extmse.driver.handover.plate.PlateNumInputDialog
import com.evrario.extmse.driver.email.EmailFilterItemView
import com.evrario.extmse.driver.utils.ActivityUtils
import app.extensions.gone
import app.extensions.height
import app.extensions.invisible
import app.extensions.sf
import app.extensions.visible
import app.extensions.wrapEditText
import app.extensions.wrapImageView
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.lib.multithreading.MultiThreadManager
import kotlinx.android.synthetic.main.fragment_plate_number_manage.*
import app.toast.ToastFacade
import app.ui.holder.BindingViewHolder

class PlateNumberManageFragment : BaseFragment() {

    /**
     * True after the keyboard search action, when `emailRv` shows only the filtered plates. It is
     * cleared when the search text becomes empty or the search is cancelled.
     */
    private var searchConfirmed = false
    /**
     * The only data source for both adapters. Each item's index should match its position, and
     * `reindexPlates` restores that after inserts and deletes.
     */
    private val plateNumbers = arrayListOf<PlateNumberItemView.ViewModel>()

    /**
     * Set only by `newInstance`. It runs after a successful upload, and only when a specific plate
     * was chosen.
     */
    private var onSelectCallback: (() -> Unit)? = null
    /**
     * Removes every entry equal to the given plate, then rebuilds the indexes. For example,
     * deleting B from [A(0), B(1), C(2)] leaves [A(0), C(1)].
     */
    private val deleteCallback: (String) -> Unit = {
        plateNumbers.removeAll { plate -> plate.plateNumber == it }
        reindexPlates()
        emailRv.adapter?.notifyDataSetChanged()
    }

    /**
     * The argument is a position in `plateNumbers`. Only the item at that position is marked
     * selected, and the dialog opens prefilled with its plate, or empty if the position is out of
     * range.
     */
    private val editCallback: (Int) -> Unit = {
        plateNumbers.forEachIndexed { index, plateNumberItem ->
            plateNumberItem.selected = it == index
        }
        val plateNumber = plateNumbers.getOrNull(it)?.plateNumber.orEmpty()
        PlateNumInputDialog.Builder(requireActivity()).apply {
            setTitle(getString(R.string.confirm_the_license_plate_number))
            setOriginText(plateNumber)
            setRememberPlate(false)
            // Empty text is rejected, and so is any text equal to an existing plate. Because of
            // that, confirming the original text unchanged also shows the already-added toast.
            setOnConfirm { _, text ->
                if (text.isNullOrEmpty()) {
                    ToastFacade.showInfo(getString(R.string.please_input_plate_numbers))
                } else if (plateNumbers.any { plate -> plate.plateNumber == text }) {
                    ToastFacade.showInfo("该车牌号已添加")
                } else {
                    plateNumbers.forEach { plate -> plate.expanded = false }
                    // The edit replaces the plate in place and keeps the item's index, so no
                    // reindex is needed. `getOrNull` skips a position that no longer exists.
                    plateNumbers.getOrNull(it)?.plateNumber = text
                    emailRv.adapter?.notifyDataSetChanged()
                }

            }
        }.build().showSafely()
    }

    /**
     * Looks up the position in the full list, not the filtered one. The upload then puts that
     * plate first and closes the screen on success.
     */
    private val itemClickCallback: (Int) -> Unit = {
        val plateNumber = plateNumbers[it].plateNumber
        uploadPlateNumbers(plateNumber)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_plate_number_manage, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        // Sizes the spacer view to the system status bar height, converted from px to dp.
        statusBarView.sf().height(px2dpApp(ActivityUtils.getStatusBarHeight(SfApplication.instance).toFloat()).toFloat())
        backIv.setOnClickListener(::onBackClick)
        addTv.setOnClickListener(::onAddClick)
        searchEt.setOnEditorActionListener(::onSearchEditorAction)
        searchBgView.setOnClickListener(::onSearchBackgroundClick)
        cancelSearchTv.setOnClickListener(::onCancelSearchClick)
        inputDeleteIv.setOnClickListener(::onInputDeleteClick)
        searchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Shows the clear icon only while there is text. Emptying the text also ends a
            // confirmed search and hides the suggestions; otherwise the suggestion list is shown
            // and refreshed for the new query.
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    inputDeleteIv.wrapImageView().gone()
                } else {
                    inputDeleteIv.wrapImageView().visible()
                }
                if (s.isNullOrEmpty()) {
                    searchConfirmed = false
                    emailRv.adapter?.notifyDataSetChanged()
                    searchRv.sf().gone()
                } else {
                    searchRv.sf().visible()
                }
                searchRv?.adapter?.notifyDataSetChanged()
            }
        })
        searchRv.layoutManager = LinearLayoutManager(context)
        // The suggestion adapter recomputes `filterPlateNumbers()` for every count and bind. That
        // way it always matches the current text without keeping its own copy.
        searchRv.adapter = object : RecyclerView.Adapter<BindingViewHolder<EmailFilterItemView>>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<EmailFilterItemView> {
                return BindingViewHolder(EmailFilterItemView(requireContext()).apply {
                    layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                })
            }

            override fun onBindViewHolder(holder: BindingViewHolder<EmailFilterItemView>, position: Int) {
                val contractItemViewModel =
                    EmailFilterItemView.ViewModel(filterPlateNumbers()[position].plateNumber, searchEt.text.toString())
                holder.view.viewModel = contractItemViewModel
                // `position` is captured at bind time, but the filter runs again at click time.
                // The tapped suggestion is uploaded as the chosen plate.
                holder.view.setOnClickListener {
                    uploadPlateNumbers(filterPlateNumbers()[position].plateNumber)
                }
            }

            override fun getItemCount(): Int {
                return filterPlateNumbers().size
            }
        }
        emailRv.layoutManager = LinearLayoutManager(context)
        // Switches between the filtered list and the full list according to `searchConfirmed`, in
        // both the count and the bind.
        emailRv.adapter = object : RecyclerView.Adapter<BindingViewHolder<PlateNumberItemView>>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<PlateNumberItemView> {
                return BindingViewHolder(PlateNumberItemView(requireContext()))
            }

            override fun onBindViewHolder(holder: BindingViewHolder<PlateNumberItemView>, position: Int) {
                holder.view.viewModel = (if (searchConfirmed) filterPlateNumbers() else plateNumbers)[position]
            }

            override fun getItemCount(): Int {
                return (if (searchConfirmed) filterPlateNumbers() else plateNumbers).size
            }

        }
        // Starts outside search mode, which also clears the search field.
        setSearchMode(false)
    }

    private fun initData() {
        // Missing arguments give an empty list. Each string becomes an item whose index is its
        // position.
        val plateNumberList = arguments?.getStringArrayList(KEY_ARGS_PLATE_NUMBER_LIST) ?: arrayListOf()
        plateNumbers.addAll(plateNumberList.mapIndexed { index, value -> newPlateItem(value, index) })
        emailRv.adapter?.notifyDataSetChanged()
    }

    /**
     * Builds fresh view models rather than updating the old ones. As a result, every `expanded`
     * and `selected` flag is reset to false.
     */
    private fun reindexPlates() {
        val values = plateNumbers.map { it.plateNumber }
        plateNumbers.clear()
        plateNumbers.addAll(values.mapIndexed { index, value -> newPlateItem(value, index) })
    }

    private fun newPlateItem(plateNumber: String, index: Int): PlateNumberItemView.ViewModel {
        return PlateNumberItemView.ViewModel(plateNumber, false, false, index, deleteCallback, editCallback, itemClickCallback)
    }

    /**
     * A plain, case-sensitive substring match. Empty search text matches every plate.
     */
    private fun filterPlateNumbers() = plateNumbers.filter { it.plateNumber.contains(searchEt.text.toString()) }

    /**
     * Consumes the back press and starts an upload with no chosen plate. The screen closes only if
     * the upload succeeds.
     */
    override fun getOnBackPressSupport() = true.also { uploadPlateNumbers(null) }

    // The chosen plate number is moved to the front of the saved list.
    private fun uploadPlateNumbers(plateNumber: String?) {
        // Moves the chosen plate to the front. For example, [A, B, C] with C chosen becomes
        // "C,A,B". With a null plate or a single entry, the order is kept.
        val list = plateNumbers.map { it.plateNumber }.toMutableList()
        if (!plateNumber.isNullOrEmpty() && list.size > 1) {
            list.remove(plateNumber)
            list.add(0, plateNumber)
        }
        // The loading dialog stays up until the task callback runs. On failure the fragment stays
        // open and shows the server `errmsg`, or a fixed fallback message.
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(UpdatePlateNumberTask.Params(list.joinToString(separator = ",")),
                UpdatePlateNumberTask::class.java) {
                dismissLoadingDialog()
                val resultSuccess = it.extStatus() is ApiResult.Success
                if (resultSuccess) {
                    // A back press passes null, so the select callback fires only when a plate was
                    // actually picked.
                    if (!plateNumber.isNullOrEmpty()) {
                        onSelectCallback?.invoke()
                    }
                    pop()
                } else {
                    val errorMsg = it.response?.errmsg ?: "更新车牌号异常"
                    ToastFacade.showInfo(errorMsg)
                }
            }
    }

    private fun onBackClick(v: View) {
        uploadPlateNumbers(null)
    }

    private fun onAddClick(v: View) {
        // No more than 100 plates can be kept; at the limit the add dialog does not open.
        if (plateNumbers.size >= 100) {
            ToastFacade.showInfo("最多允许维护100条")
            return
        }
        // Returns without a dialog when the fragment is not attached to an activity.
        PlateNumInputDialog.Builder(activity ?: return).apply {
            setTitle(getString(R.string.confirm_the_license_plate_number))
            setOriginText("")
            setRememberPlate(false)
            setOnConfirm { _, text ->
                if (text.isNullOrEmpty()) {
                    ToastFacade.showInfo(getString(R.string.please_input_plate_numbers))
                } else if (plateNumbers.any { plate -> plate.plateNumber == text }) {
                    ToastFacade.showInfo("该车牌号已添加")
                } else {
                    plateNumbers.forEach { plate -> plate.expanded = false }
                    // New plates go to the front, and the reindex shifts the rest. For example,
                    // [A(0), B(1)] plus C becomes [C(0), A(1), B(2)].
                    plateNumbers.add(0, newPlateItem(text, 0))
                    reindexPlates()
                    emailRv.adapter?.notifyDataSetChanged()
                }

            }
        }.build().showSafely()
    }


    /**
     * Only the keyboard search action confirms the filter and hides the suggestions. Returning
     * false for any other action leaves it to the default handling.
     */
    private fun onSearchEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                searchConfirmed = true
                searchRv.sf().gone()
                emailRv.adapter?.notifyDataSetChanged()
                true
            }
            else -> false
        }
    }

    private fun onSearchBackgroundClick(v: View) {
        setSearchMode(true)
    }

    private fun onCancelSearchClick(v: View) {
        searchConfirmed = false
        // Collapses every expanded item before the full list is shown again.
        plateNumbers.forEach { plate -> plate.expanded = false }
        emailRv.adapter?.notifyDataSetChanged()
        setSearchMode(false)
    }

    /**
     * Enabling swaps the placeholder and background for the edit field and the cancel button.
     * Disabling first clears the text, which through the watcher hides the suggestions, and then
     * moves focus to `searchTv`.
     */
    private fun setSearchMode(enable: Boolean) {
        if (enable) {
            searchBgView.sf().invisible()
            searchTv.sf().invisible()
            searchEt.wrapEditText().visible()
            cancelSearchTv.sf().visible()
        } else {
            searchEt.setText("")
            searchBgView.sf().visible()
            searchTv.sf().visible()
            searchTv.requestFocus()
            searchEt.wrapEditText().gone()
            cancelSearchTv.sf().gone()
        }
    }

    private fun onInputDeleteClick(v: View) {
        // Clearing the text fires the watcher, which ends any confirmed search.
        searchEt.setText("")
    }

    companion object {
        private const val KEY_ARGS_PLATE_NUMBER_LIST = "args_plate_number_list"

        /**
         * The plate list travels in the arguments bundle. The callback is stored directly on the
         * new instance.
         */
        fun newInstance(plateNumberList: ArrayList<String>, onSelectPlateNumberCallback: () -> Unit): PlateNumberManageFragment {
            val fragment = PlateNumberManageFragment()
            val args = Bundle()
            args.putStringArrayList(KEY_ARGS_PLATE_NUMBER_LIST, plateNumberList)
            fragment.arguments = args
            fragment.onSelectCallback = onSelectPlateNumberCallback
            return fragment
        }
    }

}
