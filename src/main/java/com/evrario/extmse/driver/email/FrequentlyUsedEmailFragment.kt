/*
 * Keeps an editable list of contact email addresses, lets the user search it, and saves the list
 * when leaving. emailItems is the one shared list: emailRv shows all of it, or only the entries
 * matching searchEt while inSearchMode is set, and searchRv shows live matches while text is
 * typed. Each item's callbacks change emailItems and then redraw emailRv. The list is loaded by a
 * CacheManager listener that is added in onViewCreated and removed in onDestroyView. The back icon
 * and back press both submit the comma-joined addresses through UpdateEmailTask, and the fragment
 * pops only when the task succeeds.
 */
package com.evrario.extmse.driver.email

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.extensions.*
import app.toast.ToastFacade
import app.ui.holder.BindingViewHolder

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.email.EmailItemView.ViewModel as EmailItemViewModel
import com.evrario.extmse.driver.usercenter.contract.task.UpdateEmailTask
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager

import kotlinx.android.synthetic.main.fragment_frequently_used_contract.*

class FrequentlyUsedEmailFragment : BaseFragment() {

    companion object Factory {

        fun createFragment(): FrequentlyUsedEmailFragment {

            return FrequentlyUsedEmailFragment()
        }
    }

    // When true, emailRv shows only the items matching the search text
    private var inSearchMode = false

    //所有邮箱地址
    private val emailItems = ArrayList<EmailItemViewModel>()


    // The index is a position in emailItems, not in the filtered list. After removal, reindexItems
    // shifts later items down: removing index 1 of three items turns the old index-2 item into
    // index 1.
    private val onItemRemoved: (Int) -> Unit = { index: Int ->
        emailItems.removeAt(index)
        reindexItems()

        emailRv.adapter?.notifyDataSetChanged()
    }

    // Marks only the item at index as editing. Focus then moves from inputEt to that item's
    // EditText and the soft keyboard is requested for it.
    private val onItemSelected: (EditText, Int) -> Unit = { emailEt: EditText, index: Int ->
        emailItems.forEachIndexed { i, item ->

            item.isEditing = i == index
        }

        inputEt.clearFocus()
        emailEt.apply {

            // The EditText is made focusable before requestFocus, because requestFocus does
            // nothing on a view that cannot take focus.
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }

        if (emailEt.text.isNotEmpty()) {

            emailEt.setSelection(emailEt.text.length)
        }

        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

        imm?.showSoftInput(emailEt, InputMethodManager.SHOW_IMPLICIT)

        emailRv.adapter?.notifyDataSetChanged()
    }

    // Clears both flags on every item; the Int? argument is ignored.
    private val onSelectionCleared: (Int?) -> Unit = { _: Int? ->

        emailItems.forEach {

            it.isHighLight = false
            it.isEditing = false
        }

        emailRv.adapter?.notifyDataSetChanged()
    }

    // A new item starts with neither highlight nor editing set, and every item shares the same
    // three callbacks.
    private fun createEmailItem(email: String, index: Int): EmailItemViewModel {

        return EmailItemViewModel(
            email,
            false,
            false,
            index,
            onItemRemoved,
            onItemSelected,
            onSelectionCleared
        )
    }

    // Rebuilds each item so its stored index matches its position in emailItems.
    private fun reindexItems() {

        for (i in emailItems.indices) {

            val old = emailItems[i]
            // A new object replaces the old one, so views still bound to the old model are out of
            // date until a notifyDataSetChanged, which each caller makes afterwards.
            emailItems[i] = createEmailItem(old.email, i).apply {

                isHighLight = old.isHighLight
                isEditing = old.isEditing
            }
        }
    }

    private fun filterItems(): List<EmailItemViewModel> {

        return emailItems.filter {

            it.email.contains(searchEt.text.toString())
        }
    }

    private fun setSearchVisible(search: Boolean) {

        if (search) {

            searchBgView.sf().invisible()
            searchTv.sf().invisible()

            searchEt.sf().visible()
            cancelSearchTv.sf().visible()
        } else {

            // Clearing the text fires the TextWatcher, which leaves search mode, redraws emailRv
            // and hides searchRv.
            searchEt.setText("")

            searchBgView.sf().visible()
            searchTv.sf().visible()
            searchTv.requestFocus()

            // gone, unlike invisible, frees the layout space these views took.
            searchEt.sf().gone()
            cancelSearchTv.sf().gone()
        }
    }

    private fun submitEmails() {

        showLoadingDialog()

        MultiThreadManager.with(this).execute(UpdateEmailTask.Params(emailItems.joinToString(",") { it.email }), UpdateEmailTask::class.java) { result ->

            dismissLoadingDialog()

            when (result.toExtStatus()) {

                is ApiResult.Success -> {

                    pop()
                }
                else -> {

                    // Falls back to a fixed message when either the response or its errmsg is
                    // null.
                    val errmsg = result.response?.errmsg ?: "更新邮箱异常"

                    ToastFacade.showWarning(errmsg)
                }
            }
        }
    }

    private fun initView() {

        // Sizes the spacer view to the device's status bar height.
        statusBarView.sf().height(DensityUtils.px2dpApp(DeviceHelper.getStatusBarHeight(SfApplication.instance).toFloat()).toFloat())

        backIv.setOnClickListener {

            submitEmails()

            UatuViewTrackingManager.trackViewOnClick(it)
        }

        addTv.setOnClickListener {

            if (inputEt.text.isBlank()) {

                ToastFacade.showWarning("请输入邮箱地址")

                UatuViewTrackingManager.trackViewOnClick(it)

                return@setOnClickListener
            }

            if (emailItems.any { item -> item.email == inputEt.text.toString() }) {

                ToastFacade.showWarning("该联系人邮箱地址已添加")
            } else {

                if (inputEt.text.matches(Regex("^[\\w\\.-]+@[a-zA-Z\\d-]+(\\.[a-zA-Z\\d-]+)*\\.[a-zA-Z\\d-]{2,}$"))) {

                    // Clears any highlight left by a search before the new entry is added.
                    emailItems.forEach { item ->

                        item.isHighLight = false
                    }

                    // The new address goes to the top, and reindexItems then moves every older
                    // item's index up by one.
                    emailItems.add(0, createEmailItem(inputEt.text.toString(), 0))
                    reindexItems()

                    inputEt.setText("")
                    emailRv.adapter?.notifyDataSetChanged()
                } else {

                    ToastFacade.showWarning("邮箱格式不符")
                }
            }

            UatuViewTrackingManager.trackViewOnClick(it)
        }

        searchEt.setOnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                // Pressing the keyboard's search action applies the filter to emailRv itself and
                // hides the suggestion list.
                inSearchMode = true

                searchRv.sf().gone()

                emailRv.adapter?.notifyDataSetChanged()

                return@setOnEditorActionListener true
            }

            return@setOnEditorActionListener false
        }

        searchBgView.setOnClickListener {

            setSearchVisible(true)

            UatuViewTrackingManager.trackViewOnClick(it)
        }

        cancelSearchTv.setOnClickListener {

            // Search mode is left before setSearchVisible clears the text, and the TextWatcher
            // then sees empty input and repeats the same reset.
            inSearchMode = false

            emailItems.forEach { item -> item.isHighLight = false }

            emailRv.adapter?.notifyDataSetChanged()

            setSearchVisible(false)

            UatuViewTrackingManager.trackViewOnClick(it)
        }

        inputDeleteIv.setOnClickListener {

            searchEt.setText("")

            UatuViewTrackingManager.trackViewOnClick(it)
        }

        searchEt.addTextChangedListener(object : TextWatcher {
            // Non-empty text shows the clear icon and the suggestions. Empty text hides both and
            // makes emailRv show the full list again.
            override fun afterTextChanged(s: Editable?) {

                val isEmpty = s.isNullOrEmpty()

                if (isEmpty) {

                    inputDeleteIv.sf().gone()
                } else {

                    inputDeleteIv.sf().visible()
                }

                if (isEmpty) {

                    inSearchMode = false

                    emailRv.adapter?.notifyDataSetChanged()

                    searchRv.sf().gone()
                } else {

                    searchRv.sf().visible()
                }

                searchRv?.adapter?.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

        searchRv.run {

            layoutManager = LinearLayoutManager(this@FrequentlyUsedEmailFragment.context)

            adapter = object : RecyclerView.Adapter<BindingViewHolder<EmailFilterItemView>>() {
                override fun onBindViewHolder(holder: BindingViewHolder<EmailFilterItemView>, position: Int) {

                    holder.view.viewModel = EmailFilterItemView.ViewModel(
                        filterItems()[position].email,
                        searchEt.text.toString()
                    )

                    // position is captured at bind time, but filterItems is evaluated again at
                    // click time. Every entry whose email equals the chosen suggestion is
                    // highlighted, and all other highlights are cleared.
                    holder.view.setOnClickListener { clicked ->

                        emailItems.forEach { it.isHighLight = it.email == filterItems()[position].email }

                        emailRv.adapter?.notifyDataSetChanged()

                        searchRv.sf().gone()

                        UatuViewTrackingManager.trackViewOnClick(clicked)
                    }
                }

                override fun getItemCount(): Int {

                    return filterItems().size
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<EmailFilterItemView> {

                    return BindingViewHolder(EmailFilterItemView(requireContext()).apply {

                        // Each suggestion row is as wide as the list and as tall as its content.
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT
                        )
                    })
                }

            }
        }

        emailRv.run {

            layoutManager = LinearLayoutManager(this@FrequentlyUsedEmailFragment.context)

            adapter = object : RecyclerView.Adapter<BindingViewHolder<EmailItemView>>() {
                override fun onBindViewHolder(holder: BindingViewHolder<EmailItemView>, position: Int) {

                    // position indexes the filtered list or the full list depending on
                    // inSearchMode, and getItemCount must read the same flag or the position can
                    // go out of range.
                    holder.view.viewModel =
                        if (inSearchMode) filterItems()[position] else emailItems[position]
                }

                override fun getItemCount(): Int {

                    return if (inSearchMode) filterItems().size else emailItems.size
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<EmailItemView> {

                    return BindingViewHolder(EmailItemView(requireContext()))
                }
            }
        }

        setSearchVisible(false)
    }

    // Going back saves the email list first
    override fun getOnBackPressSupport(): Boolean {

        // Leaving waits for the task result: pop runs only on success, and on failure the warning
        // toast is shown and the screen stays open.
        submitEmails()

        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_frequently_used_contract, container, false)
    }

    override fun onDestroyView() {

        super.onDestroyView()

        // The listener is removed here so CacheManager stops calling into views that have been
        // destroyed.
        cacheListener?.let { CacheManager.removeListener(it) }
    }

    private var cacheListener: CacheManager.CacheListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        initView()

        // Registered after initView so that emailRv already has its adapter when the listener is
        // first called.
        CacheManager.addListener(object : CacheManager.CacheListener { override fun onUserInfoChanged() {

            CacheManager.userInfo?.contactEmailList?.let {

                // Each call of the listener replaces emailItems with the cached addresses, indexed
                // in cache order.
                emailItems.clear()
                emailItems.addAll(it.mapIndexed { index, s ->

                    createEmailItem(s, index)
                })
            }

            // emailRv is redrawn even when the cache has no contact list, and in that case
            // emailItems is left unchanged.
            emailRv.adapter?.notifyDataSetChanged()
        } }.also { cacheListener = it })
    }
}
