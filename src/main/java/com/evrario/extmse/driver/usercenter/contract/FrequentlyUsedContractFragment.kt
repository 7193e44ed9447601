/*
 * Lets the user keep a list of contact email addresses: the list is loaded from UserInfoManager
 * after the view is created, and it is sent back through UpdateEmailTask when the user leaves. One
 * list, emailItems, feeds two RecyclerViews. emailRv shows the whole list, or only the matches
 * once a search is submitted. searchRv is a dropdown of live matches shown while the user types.
 * Every handler changes emailItems and then calls notifyDataSetChanged, so each adapter rebuilds
 * its rows from that list on the next bind. Each row carries its own index for its callbacks, so
 * indexes are rebuilt after every insert or delete.
 */
package com.evrario.extmse.driver.usercenter.contract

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
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.gone
import app.extensions.height
import app.extensions.invisible
import app.extensions.sf
import app.extensions.visible
import app.toast.ToastFacade
import app.ui.holder.BindingViewHolder
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.email.EmailFilterItemView
import com.evrario.extmse.driver.email.EmailItemView
import com.evrario.extmse.driver.manager.UserInfoManager
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.usercenter.contract.task.UpdateEmailTask
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.lib.multithreading.MultiThreadManager

class FrequentlyUsedContractFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_frequently_used_contract, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Runs after the user info refresh, then appends each saved address with its position in
        // the saved list as its index.
        UserInfoManager.updateUserInfo {
            UserInfoManager.getUserInfo()?.contactEmailList?.let { emailList ->
                emailItems.addAll(emailList.mapIndexed { index, s -> newEmailItem(s, index) })
            }
            view?.findViewById<RecyclerView>(ViewIds.emailRv)?.adapter?.notifyDataSetChanged()
        }
    }

    companion object Factory {
        fun create() = FrequentlyUsedContractFragment()
    }

    /**
     * Wires every control on the screen and both adapters. Every lookup goes through
     * requireView(), so this only works once the view exists, which is why it is called from
     * onViewCreated.
     */
    private fun initView() {
        requireView().findViewById<View>(ViewIds.statusBarView).apply {
            // The spacer's height is the system status bar height, converted from pixels by
            // DensityUtils.px2dpApp before it is applied.
            sf().height(
                DensityUtils.px2dpApp(DeviceHelper.getStatusBarHeight(SfApplication.instance).toFloat()).toFloat()
            )
        }
        requireView().findViewById<ImageView>(ViewIds.backIv).apply {
            // The back arrow saves instead of just closing; the screen closes only when the save
            // succeeds.
            setOnClickListener { updateEmailInfo() }
        }

        requireView().findViewById<TextView>(ViewIds.addTv).apply {
            setOnClickListener {
                // Three checks run in order, and each one stops the add with a warning: blank
                // input, an exact and case-sensitive duplicate of an existing entry, and then the
                // format check.
                if (requireView().findViewById<EditText>(ViewIds.inputEt).text.isBlank()) {
                    ToastFacade.showWarning(getString(R.string.please_input_email_address))
                    return@setOnClickListener
                }

                if (emailItems.any { it.email == requireView().findViewById<EditText>(ViewIds.inputEt).text.toString() }) {
                    ToastFacade.showWarning("该联系人邮箱地址已添加")
                    return@setOnClickListener
                }

                // The pattern needs word characters, dots or hyphens before "@", then one or more
                // hyphen-or-alphanumeric labels separated by dots, and a final label of at least
                // two characters, with nothing before or after.
                if (!Regex("^[\\w\\.-]+@[a-zA-Z\\d-]+(\\.[a-zA-Z\\d-]+)*\\.[a-zA-Z\\d-]{2,}$").matches(
                        requireView().findViewById<EditText>(ViewIds.inputEt).text
                    )
                ) {
                    ToastFacade.showWarning("邮箱格式不符")
                    return@setOnClickListener
                }

                // The new address goes first, and any highlight left over from a search is cleared
                // so that only fresh state shows.
                emailItems.forEach { it.isHighLight = false }
                emailItems.add(
                    0,
                    newEmailItem(
                        requireView().findViewById<EditText>(ViewIds.inputEt).text.toString(),
                        0
                    )
                )
                // The insert shifts every old entry down by one position, so indexes are rebuilt.
                // For example, [a0, b1] plus c becomes [c0, a1, b2].
                reindexEmailItems()
                requireView().findViewById<EditText>(ViewIds.inputEt).setText("")
                requireView().findViewById<RecyclerView>(ViewIds.emailRv).adapter?.notifyDataSetChanged()
            }
        }

        requireView().findViewById<EditText>(ViewIds.searchEt).apply {
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Submitting switches emailRv to the filtered list and hides the dropdown. The
                    // filter itself is recomputed from the current search text on every bind.
                    searchSubmitted = true
                    requireView().findViewById<RecyclerView>(ViewIds.searchRv).sf().invisible()
                    requireView().findViewById<RecyclerView>(ViewIds.emailRv).adapter?.notifyDataSetChanged()
                    true
                } else {
                    false
                }
            }
        }


        requireView().findViewById<View>(ViewIds.searchBgView).apply {
            setOnClickListener {
                // Tapping the search placeholder only swaps the visible controls; filtering begins
                // once text is typed.
                setSearchMode(true)
            }
        }

        requireView().findViewById<TextView>(ViewIds.cancelSearchTv).apply {
            setOnClickListener {
                // Leaves search completely: clears the filter flag and any highlight, then resets
                // the controls, which also empties the search text.
                searchSubmitted = false
                emailItems.forEach { it.isHighLight = false }
                requireView().findViewById<RecyclerView>(ViewIds.emailRv).adapter?.notifyDataSetChanged()
                setSearchMode(false)
            }
        }

        requireView().findViewById<ImageView>(ViewIds.inputDeleteIv).apply {
            setOnClickListener {
                requireView().findViewById<EditText>(ViewIds.searchEt).setText("")
            }
        }


        requireView().findViewById<EditText>(ViewIds.searchEt).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // An empty search text turns off any submitted filter, so clearing the field,
                    // through the delete icon or through setSearchMode(false), always brings back
                    // the full list.
                    if (s.isNullOrEmpty()) {
                        requireView().findViewById<ImageView>(ViewIds.inputDeleteIv).sf().invisible()
                    } else {
                        requireView().findViewById<ImageView>(ViewIds.inputDeleteIv).sf().visible()
                    }
                    if (s.isNullOrEmpty()) {
                        searchSubmitted = false
                        requireView().findViewById<RecyclerView>(ViewIds.emailRv).adapter?.notifyDataSetChanged()
                        requireView().findViewById<RecyclerView>(ViewIds.searchRv).sf().invisible()
                    } else {
                        requireView().findViewById<RecyclerView>(ViewIds.searchRv).sf().visible()
                    }
                    // The dropdown is refreshed on every change because its count and rows come
                    // from filterEmails() against the new text.
                    requireView().findViewById<RecyclerView>(ViewIds.searchRv)?.adapter?.notifyDataSetChanged()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
        }

        requireView().findViewById<RecyclerView>(ViewIds.searchRv).apply {
            layoutManager = LinearLayoutManager(this@FrequentlyUsedContractFragment.context)
            adapter = object : RecyclerView.Adapter<BindingViewHolder<EmailFilterItemView>>() {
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

                override fun onBindViewHolder(
                    holder: BindingViewHolder<EmailFilterItemView>,
                    position: Int
                ) {
                    holder.view.let {
                        // Each dropdown row gets the matched address together with the current
                        // query text.
                        it.viewModel = EmailFilterItemView.ViewModel(
                            filterEmails()[position].email,
                            requireView().findViewById<EditText>(ViewIds.searchEt).text.toString()
                        )
                        it.setOnClickListener {
                            // Picking a match highlights every full-list entry with the same
                            // address and clears all others, then hides the dropdown.
                            emailItems.forEach {
                                it.isHighLight = it.email == filterEmails()[position].email
                            }
                            requireView().findViewById<RecyclerView>(ViewIds.emailRv).adapter?.notifyDataSetChanged()
                            requireView().findViewById<RecyclerView>(ViewIds.searchRv).sf().invisible()
                        }
                    }
                }

                override fun getItemCount(): Int {
                    return filterEmails().size
                }
            }
        }


        requireView().findViewById<RecyclerView>(ViewIds.emailRv).apply {
            layoutManager = LinearLayoutManager(this@FrequentlyUsedContractFragment.context)
            adapter = object : RecyclerView.Adapter<BindingViewHolder<EmailItemView>>() {
                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): BindingViewHolder<EmailItemView> {
                    return BindingViewHolder(
                        EmailItemView(requireContext())
                    )
                }

                override fun onBindViewHolder(holder: BindingViewHolder<EmailItemView>, position: Int) {
                    holder.view.let {
                        // While a search is submitted, position refers to the filtered list, not
                        // to emailItems. getItemCount below must agree with this choice.
                        it.viewModel = if (searchSubmitted) {
                            filterEmails()[position]
                        } else {
                            emailItems[position]
                        }
                    }
                }

                override fun getItemCount(): Int {
                    return if (searchSubmitted) {
                        filterEmails().size
                    } else {
                        emailItems.size
                    }
                }
            }
        }
        // Starts outside search mode. This comes after both adapters are set, so the text reset it
        // triggers refreshes real adapters.
        setSearchMode(false)
    }

    // Set by the search action: the email list then shows only the matching entries
    private var searchSubmitted = false

    /**
     * The only source of the contact entries. Its order is the display order and the order in
     * which the addresses are saved, newest first.
     */
    private val emailItems = ArrayList<EmailItemView.ViewModel>()

    /**
     * Every entry shares the same three callbacks. Its index is what those callbacks receive as
     * the row position, so it must match the entry's place in emailItems.
     */
    private fun newEmailItem(email: String, index: Int) = EmailItemView.ViewModel(
        email,
        false,
        false,
        index,
        onDeleteCallback,
        onEditCallback,
        onCancelCallback
    )

    /**
     * Builds a new view model for every entry so that each index equals its list position, and
     * copies over the highlight and editing flags. Without this, a delete after an insert would
     * remove the wrong entry.
     */
    private fun reindexEmailItems() {
        val reindexed = emailItems.mapIndexed { index, item ->
            newEmailItem(item.email, index).also {
                it.isHighLight = item.isHighLight
                it.isEditing = item.isEditing
            }
        }
        emailItems.clear()
        emailItems.addAll(reindexed)
    }

    /**
     * A plain substring match that is case-sensitive. An empty query matches every entry, so the
     * whole list comes back.
     */
    private fun filterEmails() =
        emailItems.filter { it.email.contains(requireView().findViewById<EditText>(ViewIds.searchEt).text.toString()) }


    /**
     * Deleting [a0, b1, c2] at 0 leaves [b1, c2], and reindexing then turns it into [b0, c1].
     */
    private val onDeleteCallback: (Int) -> Unit = { position: Int ->
        emailItems.removeAt(position)
        reindexEmailItems()
        requireView().findViewById<RecyclerView>(ViewIds.emailRv).adapter?.notifyDataSetChanged()
    }

    /**
     * Only the tapped row is marked as editing. Focus moves from the add field to that row's
     * EditText, with the cursor at the end, and the soft keyboard is then requested for it.
     */
    private val onEditCallback: (EditText, Int) -> Unit = { emailEt: EditText, position: Int ->
        emailItems.forEachIndexed { index, item ->
            item.isEditing = position == index
        }
        requireView().findViewById<EditText>(ViewIds.inputEt).clearFocus()
        emailEt.apply {
            // Both focusable flags are set before requestFocus, so the field can take focus when
            // touched as well.
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            if (text.isNotEmpty()) {
                setSelection(text.length)
            }
        }

        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(emailEt, InputMethodManager.SHOW_IMPLICIT)
        requireView().findViewById<RecyclerView>(ViewIds.emailRv).adapter?.notifyDataSetChanged()
    }

    /**
     * The position passed in is ignored: cancel resets highlight and editing on every entry.
     */
    private val onCancelCallback: (Int?) -> Unit = { _ ->
        emailItems.forEach {
            it.isHighLight = false
            it.isEditing = false
        }
        requireView().findViewById<RecyclerView>(ViewIds.emailRv).adapter?.notifyDataSetChanged()
    }

    /**
     * Sends all addresses as one comma-joined string in list order; an empty list sends an empty
     * string. The loading dialog is dismissed before the result is checked, whatever the outcome.
     */
    private fun updateEmailInfo() {
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(
                UpdateEmailTask.Params(emailItems.joinToString(",") { it.email }),
                UpdateEmailTask::class.java
            ) { task ->
                dismissLoadingDialog()
                // Only a success closes the screen. On any other result the user stays here with
                // their edits, and the server's errmsg is shown when the response carries one, or
                // else a fixed message.
                when (task.extStatus()) {
                    is ApiResult.Success -> {
                        pop()
                    }
                    else -> {
                        ToastFacade.showWarning((task.response as MotherResultModel<Any>?)?.errmsg
                            ?: "更新邮箱异常")
                    }
                }
            }
    }

    /**
     * Toggles between the placeholder bar and the live search field.
     */
    private fun setSearchMode(searchMode: Boolean) {
        if (searchMode) {
            requireView().findViewById<View>(ViewIds.searchBgView).apply {
                // The placeholder views are removed from layout in search mode, while the search
                // field and cancel text are only made invisible when they are hidden, so they keep
                // their space.
                this.sf().gone()
            }
            requireView().findViewById<TextView>(ViewIds.searchTv).apply {
                this.sf().gone()
            }
            requireView().findViewById<EditText>(ViewIds.searchEt).apply {
                this.sf().visible()
            }
            requireView().findViewById<TextView>(ViewIds.cancelSearchTv).apply {
                this.sf().visible()
            }
        } else {
            // The text is cleared first, so the text watcher resets the filter and hides the
            // dropdown before the controls are swapped back.
            requireView().findViewById<EditText>(ViewIds.searchEt).setText("")
            requireView().findViewById<View>(ViewIds.searchBgView).apply {
                this.sf().visible()
            }

            requireView().findViewById<TextView>(ViewIds.searchTv).apply {
                this.sf().visible()
                // Focus moves to the placeholder text so that it leaves the now-hidden search
                // field.
                requestFocus()
            }

            requireView().findViewById<EditText>(ViewIds.searchEt).apply {
                this.sf().invisible()
            }

            requireView().findViewById<TextView>(ViewIds.cancelSearchTv).apply {
                this.sf().invisible()
            }
        }
    }

    // Saves the email list before leaving; the back press is always handled here
    override fun getOnBackPressSupport() = true.also {
        // The save runs each time this method is called, before true is returned. The screen is
        // then closed only by the save's success callback.
        updateEmailInfo()
    }
}
