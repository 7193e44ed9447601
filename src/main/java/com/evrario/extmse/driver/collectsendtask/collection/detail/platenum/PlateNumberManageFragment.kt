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
import com.evrario.extmse.driver.collectsendtask.collection.detail.platenum.PlateNumberItemView.PlateNumberItem
import com.evrario.extmse.driver.collectsendtask.collection.detail.platenum.task.UpdatePlateNumberTask
import com.evrario.extmse.driver.handover.scan.handover.PlateNumInputDialogFragment
import com.evrario.extmse.driver.usercenter.contract.ContractItemView
import com.evrario.extmse.driver.usercenter.contract.ContractItemView.ContractItemViewModel
import com.evrario.extmse.driver.utils.ActivityUtils
import com.evrario.lib.common.wrapper.editTextWrapper
import com.evrario.lib.common.wrapper.gone
import com.evrario.lib.common.wrapper.height
import com.evrario.lib.common.wrapper.imageViewWrapper
import com.evrario.lib.common.wrapper.invisible
import com.evrario.lib.common.wrapper.textViewWrapper
import com.evrario.lib.common.wrapper.viewWrapper
import com.evrario.lib.common.wrapper.visible
import com.evrario.lib.multithreading.MultiThreadManager
import kotlinx.android.synthetic.main.fragment_plate_number_manage.*
import app.toast.ToastFacade
import ui.kit.base.list.recycler.holder.TypedViewHolder

class PlateNumberManageFragment : BaseFragment() {

    private var searchConfirmed = false
    private val plateNumbers = arrayListOf<PlateNumberItem>()

    private var onSelectCallback: (() -> Unit)? = null
    /**
     * Deletion matches by plate value, not position. Plates are kept unique, so this removes at
     * most one item.
     */
    private val deleteCallback: (String) -> Unit = {
        plateNumbers.removeAll { plate -> plate.plateNumber == it }
        emailRv.adapter?.notifyDataSetChanged()
    }

    /**
     * it is an index into plateNumbers. Only that row is marked selected while its plate is being
     * edited.
     */
    private val editCallback: (Int) -> Unit = {
        plateNumbers.forEachIndexed { index, plateNumberItem ->
            plateNumberItem.selected = it == index
        }
        val plateNumber = plateNumbers.getOrNull(it)?.plateNumber.orEmpty()
        PlateNumInputDialogFragment.Builder(requireActivity()).apply {
            setTitle(getString(R.string.confirm_the_license_plate_number))
            setOriginText(plateNumber)
            setRememberPlate(false)
            setOnConfirm { _, text ->
                if (text.isNullOrEmpty()) {
                    ToastFacade.showInfo(getString(R.string.please_input_plate_numbers))
                } else if (plateNumbers.any { plate -> plate.plateNumber == text }) {
                    ToastFacade.showInfo("该车牌号已添加")
                } else {
                    plateNumbers.forEach { plate -> plate.checked = false }
                    plateNumbers.getOrNull(it)?.plateNumber = text
                    emailRv.adapter?.notifyDataSetChanged()
                }

            }
        }.build().showIfNotShown()
    }

    private val itemClickCallback: (Int) -> Unit = {
        val plateNUmber = plateNumbers[it].plateNumber
        uploadPlateNumbers(plateNUmber)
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
        // height() receives the status bar height converted from px to dp.
        statusBarView.viewWrapper().height(DensityUtils.px2dp(ActivityUtils.getStatusBarHeight(SfApplication.instance)))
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

            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    inputDeleteIv.imageViewWrapper().gone()
                } else {
                    inputDeleteIv.imageViewWrapper().visible()
                }
                // Clearing the query ends a confirmed search. The main list returns to all plates
                // and the suggestion list hides.
                if (s.isNullOrEmpty()) {
                    searchConfirmed = false
                    emailRv.adapter?.notifyDataSetChanged()
                    searchRv.viewWrapper().gone()
                } else {
                    searchRv.viewWrapper().visible()
                }
                // searchRv is null-checked because setText("") in setSearchMode(false) runs this
                // watcher while initView is still setting up.
                searchRv?.adapter?.notifyDataSetChanged()
            }
        })
        searchRv.layoutManager = LinearLayoutManager(context)
        searchRv.adapter = object : RecyclerView.Adapter<TypedViewHolder<ContractItemView>>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypedViewHolder<ContractItemView> {
                return TypedViewHolder(ContractItemView(requireContext()).apply {
                    layoutParams = RecyclerView.LayoutParams(-1, -2)
                })
            }

            override fun onBindViewHolder(holder: TypedViewHolder<ContractItemView>, position: Int) {
                val contractItemViewModel =
                    ContractItemViewModel(filterPlateNumbers()[position].plateNumber, searchEt.text.toString())
                holder.view.setViewModel(contractItemViewModel)
                holder.view.setOnClickListener {
                    uploadPlateNumbers(filterPlateNumbers()[position].plateNumber)
                }
            }

            override fun getItemCount(): Int {
                return filterPlateNumbers().size
            }
        }
        emailRv.layoutManager = LinearLayoutManager(context)
        emailRv.adapter = object : RecyclerView.Adapter<TypedViewHolder<PlateNumberItemView>>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypedViewHolder<PlateNumberItemView> {
                return TypedViewHolder(PlateNumberItemView(requireContext()))
            }

            override fun onBindViewHolder(holder: TypedViewHolder<PlateNumberItemView>, position: Int) {
                // The main list shows filtered plates only after the IME search action confirms
                // the query. While typing it keeps showing the full list.
                holder.view.setViewModel((if (searchConfirmed) filterPlateNumbers() else plateNumbers)[position])
            }

            override fun getItemCount(): Int {
                return (if (searchConfirmed) filterPlateNumbers() else plateNumbers).size
            }

        }
        // The screen starts out of search mode with an empty query.
        setSearchMode(false)
    }

    private fun initData() {
        val plateNumberList = arguments?.getStringArrayList(KEY_ARGS_PLATE_NUMBER_LIST) ?: arrayListOf()
        // Each item's index starts out equal to its position in the passed-in list.
        plateNumbers.addAll(plateNumberList.mapIndexed { index, value -> newPlateItem(value, index) })
        emailRv.adapter?.notifyDataSetChanged()
    }

    private fun newPlateItem(it: String, index: Int): PlateNumberItem {
        return PlateNumberItem(it, false, false, index, deleteCallback, editCallback, itemClickCallback)
    }

    /**
     * This is a substring match on the live query. An empty query matches every plate, so both
     * lists then show everything.
     */
    private fun filterPlateNumbers() = plateNumbers.filter { it.plateNumber.contains(searchEt.text.toString()) }

    /**
     * Each time this is called it starts a save of the current order as a side effect. The screen
     * only pops after the save succeeds.
     */
    override fun getOnBackPressSupport() = true.also { uploadPlateNumbers(null) }

    // The chosen plate number is moved to the front of the saved list.
    private fun uploadPlateNumbers(plateNumber: String?) {
        val list = plateNumbers.map { it.plateNumber }.toMutableList()
        // list.remove drops only the first match. Add and edit reject duplicates, so there is at
        // most one.
        if (!plateNumber.isNullOrEmpty() && list.size > 1) {
            list.remove(plateNumber)
            list.add(0, plateNumber)
        }
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(UpdatePlateNumberTask.Params(list.joinToString(separator = ",")),
                UpdatePlateNumberTask::class.java) {
                dismissLoadingDialog()
                val resultSuccess = it.extStatus() is ApiResult.Success
                if (resultSuccess) {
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
        // The list is capped at 100 plates before the input dialog can open.
        if (plateNumbers.size >= 100) {
            ToastFacade.showInfo("最多允许维护100条")
            return
        }
        // If the fragment is detached there is no activity, and nothing is shown.
        PlateNumInputDialogFragment.Builder(activity ?: return).apply {
            setTitle(getString(R.string.confirm_the_license_plate_number))
            setOriginText("")
            setRememberPlate(false)
            setOnConfirm { _, text ->
                if (text.isNullOrEmpty()) {
                    ToastFacade.showInfo(getString(R.string.please_input_plate_numbers))
                } else if (plateNumbers.any { plate -> plate.plateNumber == text }) {
                    ToastFacade.showInfo("该车牌号已添加")
                } else {
                    plateNumbers.forEach { plate -> plate.checked = false }
                    // New plates go to the front with index 0, matching where they appear in the
                    // list.
                    plateNumbers.add(0, newPlateItem(text, 0))
                    emailRv.adapter?.notifyDataSetChanged()
                }

            }
        }.build().showIfNotShown()
    }


    private fun onSearchEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                searchConfirmed = true
                searchRv.viewWrapper().gone()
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
        plateNumbers.forEach { plate -> plate.checked = false }
        emailRv.adapter?.notifyDataSetChanged()
        setSearchMode(false)
    }

    private fun setSearchMode(enable: Boolean) {
        if (enable) {
            searchBgView.viewWrapper().invisible()
            searchTv.textViewWrapper().invisible()
            searchEt.editTextWrapper().visible()
            cancelSearchTv.textViewWrapper().visible()
        } else {
            // Setting empty text triggers afterTextChanged, which resets searchConfirmed and hides
            // searchRv.
            searchEt.setText("")
            searchBgView.viewWrapper().visible()
            searchTv.textViewWrapper().visible()
            // Focus moves to searchTv so it does not stay on the hidden searchEt.
            searchTv.requestFocus()
            searchEt.editTextWrapper().gone()
            cancelSearchTv.textViewWrapper().gone()
        }
    }

    private fun onInputDeleteClick(v: View) {
        searchEt.setText("")
    }

    companion object {
        private const val KEY_ARGS_PLATE_NUMBER_LIST = "args_plate_number_list"

        fun newInstance(plateNumberList: ArrayList<String>, onSelectPlateNumberCallback: () -> Unit): PlateNumberManageFragment {
            val fragment = PlateNumberManageFragment()
            val args = Bundle()
            args.putStringArrayList(KEY_ARGS_PLATE_NUMBER_LIST, plateNumberList)
            fragment.arguments = args
            // The callback lives only on this instance. It is not part of the arguments Bundle.
            fragment.onSelectCallback = onSelectPlateNumberCallback
            return fragment
        }
    }

}
