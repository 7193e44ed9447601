/*
 * Shows a modal dialog fragment with an optional title, an optional scrollable message, a text
 * field and a row of buttons that hand the field's current text to their delegates. A builder
 * copies its settings into the private fields of a fresh instance. showDialogSafely then adds that
 * instance under the class name as its tag. onCreateDialog inflates the chosen layout through
 * createDialog, applies the input type and raises the keyboard. showError marks the field red
 * until the next edit clears it through hideError, and dismissal removes the fragment only when
 * the same tag still resolves to this instance.
 */
package com.evrario.lib.nxdesign.dialog.input

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.evrario.lib.nxdesign.dialog.BaseDialogBuilder
import com.evrario.lib.nxdesign.dialog.ButtonInputWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesign.dialog.R
import com.evrario.lib_ui_view_menulayout.MenuLayout
import com.evrario.lib_ui_view_quickdel_edittext.QuickDelEditView
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class InputConfirmDialog : DialogFragment() {
    /**
     * Fraction of the display width given to the window; a 1080 px display yields 1080 * 0.76 =
     * 820.8, truncated to 820 px.
     */
    private val widthRatio = 0.76
    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var titleView: TextView? = null
    private var messageView: TextView? = null
    private var errorView: TextView? = null
    private var inputView: QuickDelEditView? = null
    private var inputLayout: RelativeLayout? = null
    private var menuLayout: MenuLayout? = null
    private var closeButton: ImageView? = null
    private var hint: String? = null
    /**
     * Builders overwrite this to choose the layout with or without a title area; createDialog
     * inflates whichever one is set.
     */
    private var layoutRes = R.layout.lib_dialog_withtitle_input_confirm
    private var callback: ((dialog: InputConfirmDialog, text: String) -> Unit)? = null
    /**
     * Set only by a builder and cleared on dismissal; it supplies the fragment manager, and a null
     * value after state restore marks a copy the system recreated.
     */
    private var fragmentActivity: FragmentActivity? = null
    private var filters: Array<InputFilter>? = null
    private var inputText: String? = null
    /**
     * Filled when a builder builds and cleared on every dismiss call; the list order is the order
     * in which buttons are added to the menu layout.
     */
    private var buttons: ArrayList<ButtonInputWrapper> = ArrayList()//按钮
    /**
     * Holds a color resource id, not a color value; showError resolves it through the resources on
     * each call.
     */
    private var errorColor: Int = R.color.lib_dialog_red

    /**
     * The background depends on position and size: the first button gets the left drawable, the
     * last gets the right one and all others get the middle one. A single button has position 0
     * and size 1, so the first branch wins and it gets the left drawable.
     */
    private fun createButton(buttonInputWrapper: ButtonInputWrapper, position: Int, size: Int): TextView {
        val item = TextView(activity)
        if (buttonInputWrapper.btnStatus is ButtonStatus.Default) {
            item.paint.isFakeBoldText = true
        }
        item.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        item.setBackgroundDrawable(when {
            position == 0 -> activity!!.resources.getDrawable(R.drawable.lib_dialog_left_btn)
            position == size - 1 -> activity!!.resources.getDrawable(R.drawable.lib_dialog_right_btn)
            else -> activity!!.resources.getDrawable(R.drawable.lib_dialog_middle_btn)
        })
        item.gravity = Gravity.CENTER
        item.text = buttonInputWrapper.name
        item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        // btnStatus.color is a resource id, and a disabled status keeps taps from reaching the
        // listener attached in createDialog.
        item.setTextColor(activity!!.resources.getColor(buttonInputWrapper.btnStatus.color))
        item.isClickable = true
        item.isEnabled = buttonInputWrapper.btnStatus.isEnabled
        return item
    }

    /**
     * Returns at once on a null view or context; otherwise the view takes focus now and the
     * keyboard request is posted to the view to run 200 ms later. onCreateDialog calls this before
     * it returns the dialog.
     */
    fun showSoftInput(view: View?) {
        view ?: return
        val context = view.context ?: return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        view.requestFocus()
        view.postDelayed({
            imm.showSoftInput(view, 0)
        }, 200)
    }

    /**
     * Uses the view's window token; dismissAllowingStateLoss calls this before removing the
     * fragment so the keyboard does not stay up.
     */
    fun hideSoftInput(view: View?) {
        view ?: return
        val context = view.context ?: return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Does nothing while the fragment has no context. Otherwise it shows the tip in errorColor,
     * swaps the input frame to the error background and vibrates; the text watcher in createDialog
     * calls hideError on the next edit.
     */
    fun showError(tip: String) {
        context?.let {
            errorView?.visibility = View.VISIBLE
            errorView?.text = tip
            errorView?.setTextColor(it.resources.getColor(errorColor))
            val gd = it.resources.getDrawable(R.drawable.lib_dialog_input_error_bg) as GradientDrawable
            val width = DialogHelper.dpToPx(1f)
            gd.setStroke(width, context!!.resources.getColor(errorColor))
            // In the platform Vibrator pattern format this waits 0 ms, vibrates 300 ms, pauses 50
            // ms and vibrates 300 ms, and -1 plays it once.
            DialogHelper.getVibrator().vibrate(longArrayOf(0, 300, 50, 300), -1)
            inputLayout?.setBackgroundResource(R.drawable.lib_dialog_input_error_bg)
        }
    }

    private fun hideError() {
        // INVISIBLE rather than GONE keeps the error line's space, so the layout does not jump
        // when the error appears or clears.
        errorView?.visibility = View.INVISIBLE
        inputLayout?.setBackgroundResource(R.drawable.lib_dialog_input_bg)
    }

    /**
     * Needs an attached activity because activity is force-unwrapped. Views that the chosen layout
     * does not contain stay null, and the safe calls below skip them.
     */
    fun createDialog(): Dialog {
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(layoutRes, null)
        messageView = view.findViewById(R.id.content)
        errorView = view.findViewById(R.id.tv_dialog_input_confirm_error)
        inputView = view.findViewById(R.id.et_dialog_input_confirm)
        inputLayout = view.findViewById(R.id.rl_dialog_input_confirm)
        messageView?.movementMethod = ScrollingMovementMethod()
        menuLayout = view.findViewById(R.id.menulayout)
        closeButton = view.findViewById(R.id.iv_dialog_input_close)
        val dialog = Dialog(activity, R.style.NXDialogStyle)
        val list = buttons
        menuLayout?.removeAllViews()
        // All buttons are placed on one line, so three buttons share a single row.
        menuLayout?.setNumberPerLine(list.size)
        var i = 0
        for (btn in list) {
            val item = createButton(btn, i, list.size)
            item.setOnClickListener {
                // A button with a delegate leaves closing to that delegate. A button without one
                // closes the Dialog object directly, which does not pass through this fragment's
                // dismiss override.
                val callback = btn.btnClickDelegate
                if (callback != null) {
                    callback(this@InputConfirmDialog, inputView?.text.toString())
                }else {
                    dialog.dismiss()
                }
                //雷达打点
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            menuLayout?.addView(item)
            i++
        }

        // The field's filters are replaced only when a builder supplied an array.
        filters?.let {
            inputView?.filters = it
        }

        // The local copy allows a smart cast; the title view is looked up only for a non-empty
        // title, so otherwise titleView stays null.
        val customTitle = title
        if (!customTitle.isNullOrEmpty()) {
            titleView = view.findViewById(R.id.title)
            // String titles are parsed as HTML so markup is rendered, while other CharSequence
            // types such as spanned text are used as given.
            if (customTitle is String) {
                titleView?.text = Html.fromHtml(customTitle)
            } else {
                titleView?.text = customTitle
            }
        }

        // A null or empty message sets the view to GONE so it takes no space.
        if (!TextUtils.isEmpty(message)) {
            messageView?.let {
                if (message is String) {
                    it.text = Html.fromHtml(message as String)
                } else {
                    it.text = message
                }
                it.setVisibility(View.VISIBLE)
            }
        } else {
            messageView?.visibility = View.GONE
        }
        inputView?.setTextCursorDrawable(DialogHelper.getAccentColor())
        inputView?.hint = hint

        // Prefilled text is set before the watcher below is attached, so it does not trigger
        // hideError.
        inputText?.let {
            inputView?.setText(it)
        }

        // The close button appears only when callback is set, and a tap calls it with the current
        // text without dismissing on its own.
        callback?.let { onClose ->
            closeButton?.visibility = View.VISIBLE
            closeButton?.setOnClickListener {
                onClose(this@InputConfirmDialog, inputView?.text.toString())

                //雷达打点
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }

        inputView?.addTextChangedListener(object : TextWatcher {
            // Each edit clears any shown error, puts the cursor at the end and keeps focus; after
            // typing "abc" the selection is 3.
            override fun afterTextChanged(s: Editable?) {
                hideError()
                inputView?.setSelection(s?.length ?: 0)
                inputView?.requestFocus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        dialog.setContentView(view)
        val windowManager = activity!!.windowManager
        val display = windowManager.defaultDisplay
        val lp = dialog.window!!.attributes
        // Set after setContentView; only the width changes, taken from the default display width
        // times widthRatio.
        lp.width = (display.width * widthRatio).toInt() //设置宽度
        dialog.window!!.attributes = lp

        // Back presses and outside touches are both ignored, so only buttons, the close callback
        // or dismiss close it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Every fragment dismiss goes through the state-loss variant, so dismissing after the activity
     * has saved its state does not throw.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        // The lookup must come before fragmentActivity is cleared on the next line, or it would
        // always find nothing.
        val fragment = fragmentActivity?.supportFragmentManager?.findFragmentByTag(InputConfirmDialog::class.java.getName())
        fragmentActivity = null
        buttons.clear()
        // fragmentActivity and buttons are cleared even when another instance holds the tag. Only
        // the registered instance hides the keyboard and is removed, and a repeated call finds no
        // manager and does nothing more.
        if (fragment === this) {
            //dismiss之前先消失键盘
            hideSoftInput(inputView)
            super.dismissAllowingStateLoss()
        }
    }

    /**
     * Skips showing when there is no fragment manager, when this instance already holds the tag or
     * when the activity is finishing. It also skips after state is saved, because the transaction
     * commit would throw then.
     */
    fun showDialogSafely() {
        if (fragmentActivity?.supportFragmentManager == null) return
        //检测已经有dialog了
        val fragment = fragmentActivity?.supportFragmentManager?.findFragmentByTag(InputConfirmDialog::class.java.getName())
        // Only this same instance blocks showing; a different instance registered under the tag
        // does not.
        if (fragment === this || fragmentActivity?.isFinishing == true) return
        if (fragmentActivity?.supportFragmentManager?.isStateSaved() != true) {
            show(fragmentActivity?.supportFragmentManager?.beginTransaction()!!, InputConfirmDialog::class.java.getName())
        }
    }

    fun show() = showDialogSafely()

    /**
     * Applied in onCreateDialog after createDialog; only FragmentBuilder sets it, so the other
     * builders leave TYPE_CLASS_TEXT.
     */
    private var inputType = InputType.TYPE_CLASS_TEXT
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A copy recreated by the system has none of the builder fields, so it is closed at once.
        if (savedInstanceState != null && fragmentActivity == null) {
            // Turning showsDialog off keeps the restored copy from building a dialog before it is
            // removed.
            showsDialog = false
            super.dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // createDialog must run first so that inputView exists when the input type and keyboard
        // request are applied.
        val dialog = createDialog()
        inputView?.inputType = inputType
        showSoftInput(inputView)
        return dialog
    }

    /**
     * Shared contract for NoTitleBuilder and TitleBuilder; each override returns its own builder
     * so calls can be chained.
     */
    abstract class AbstractBuilder {
        /**
         * 添加按钮(各个dialog类型都必须有此样式配置, 在build()执行时按钮会自动复制, 重复调用build()则按钮配置会丢失)
         */
        abstract fun addButton(buttonInputWrapper: ButtonInputWrapper): AbstractBuilder

        /**
         * 添加文字提示
         */
        abstract fun setMessage(message: CharSequence): AbstractBuilder

        /**
         * 添加 hint
         */
        abstract fun setHint(hint: String): AbstractBuilder

        /**
         * 创建：一旦创建 InputConfirmDialog 对象会重新生成，且按钮配置会被重置
         */
        abstract fun build(): InputConfirmDialog
    }

    /**
     * Only message, hint and buttons have setters here; filters, inputText, callback and
     * errorColor keep their defaults.
     */
    class NoTitleBuilder(private val bActivity: FragmentActivity) : AbstractBuilder() {
        private val layoutRes = R.layout.lib_dialog_withouttitle_input_confirm
        private var message: CharSequence? = null
        private var hint: String? = null
        private var inputText: String? = null
        private var filters: Array<InputFilter>? = null

        private var callback: ((dialog: InputConfirmDialog, text: String) -> Unit)? = null
        private var buttons: ArrayList<ButtonInputWrapper> = ArrayList()
        private var errorColor: Int = R.color.lib_dialog_red

        override fun addButton(buttonInputWrapper: ButtonInputWrapper): NoTitleBuilder {
            buttons.add(buttonInputWrapper)
            return this
        }

        override fun setMessage(message: CharSequence): NoTitleBuilder {
            this.message = message
            return this
        }

        override fun setHint(hint: String): NoTitleBuilder {
            this.hint = hint
            return this
        }

        override fun build(): InputConfirmDialog {
            val dialog = InputConfirmDialog()
            dialog.hint = hint
            dialog.errorColor = errorColor
            dialog.message = message
            dialog.filters = filters
            dialog.layoutRes = layoutRes
            dialog.callback = callback
            dialog.fragmentActivity = bActivity
            dialog.buttons.addAll(buttons)
            // Buttons are copied and then cleared, so a second build gets no buttons while message
            // and hint carry over.
            buttons.clear()
            dialog.isCancelable = false
            dialog.inputText = inputText
            return dialog
        }
    }

    /**
     * The title is fixed at construction; the overrides return AbstractBuilder, so chained calls
     * only reach the abstract methods.
     */
    class TitleBuilder(private val bActivity: FragmentActivity, private val bTitle: CharSequence) : AbstractBuilder() {
        private val layoutRes = R.layout.lib_dialog_withtitle_input_confirm
        private var message: CharSequence? = null
        private var hint: String? = null
        private var inputText: String? = null
        private var filters: Array<InputFilter>? = null

        private var callback: ((dialog: InputConfirmDialog, text: String) -> Unit)? = null
        private var buttons: ArrayList<ButtonInputWrapper> = ArrayList()
        private var errorColor: Int = R.color.lib_dialog_red

        override fun addButton(buttonInputWrapper: ButtonInputWrapper): AbstractBuilder {
            buttons.add(buttonInputWrapper)
            return this
        }

        override fun setMessage(message: CharSequence): AbstractBuilder {
            this.message = message
            return this
        }

        override fun setHint(hint: String): AbstractBuilder {
            this.hint = hint
            return this
        }

        override fun build(): InputConfirmDialog {
            val dialog = InputConfirmDialog()
            dialog.hint = hint
            dialog.errorColor = errorColor
            // bTitle may be empty; in that case createDialog skips the title view even though the
            // titled layout is used.
            dialog.title = bTitle
            dialog.filters = filters
            dialog.message = message
            dialog.layoutRes = layoutRes
            dialog.callback = callback
            dialog.fragmentActivity = bActivity
            dialog.buttons.addAll(buttons)
            buttons.clear()
            dialog.isCancelable = false
            dialog.inputText = inputText
            return dialog
        }
    }

    /**
     * This is the only builder that sets inputType and filters, and it picks the layout from the
     * title.
     */
    class FragmentBuilder(private val fragmentActivity: FragmentActivity) : BaseDialogBuilder() {
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        private var hint: String? = null
        private var inputText: String? = null
        private var filters: Array<InputFilter>? = null

        private var callback: ((dialog: InputConfirmDialog, text: String) -> Unit)? = null
        private var buttons: ArrayList<ButtonInputWrapper> = ArrayList()
        private var errorColor: Int = R.color.lib_dialog_red
        private var inputType = InputType.TYPE_CLASS_TEXT
        private var layoutRes = R.layout.lib_dialog_withtitle_input_confirm
        /**
         * apply returns this builder so that calls can chain.
         */
        fun setInputType(inputType: Int) = apply {
            this.inputType = inputType
        }
        fun setInputFilters(filters: Array<InputFilter>) = apply { this.filters = filters }
        /**
         * 添加按钮(各个dialog类型都必须有此样式配置, 在build()执行时按钮会自动复制, 重复调用build()则按钮配置会丢失)
         */
        fun addButton(buttonInputWrapper: ButtonInputWrapper): FragmentBuilder {
            buttons.add(buttonInputWrapper)
            return this
        }

        /**
         * 添加文字提示
         */
        fun setMessage(message: CharSequence): FragmentBuilder {
            this.message = message
            return this
        }

        /**
         * 添加 hint
         */
        fun setHint(hint: String): FragmentBuilder {
            this.hint = hint
            return this
        }

        fun setTitle(title: String): FragmentBuilder {
            this.title = title
            return this
        }

        /**
         * 创建：一旦创建 InputConfirmDialog 对象会重新生成，且按钮配置会被重置
         */
        override fun build(): InputConfirmDialog {
            // A null or empty title picks the untitled layout; for example, setTitle("") yields
            // that layout and createDialog leaves titleView unset.
            layoutRes = if (title.isNullOrEmpty()) {
                R.layout.lib_dialog_withouttitle_input_confirm
            } else {
                R.layout.lib_dialog_withtitle_input_confirm
            }
            val dialog = InputConfirmDialog()
            dialog.hint = hint
            dialog.errorColor = errorColor
            dialog.title = title
            dialog.filters = filters
            dialog.message = message
            dialog.layoutRes = layoutRes
            dialog.callback = callback
            dialog.fragmentActivity = fragmentActivity
            dialog.buttons.addAll(buttons)
            // As in the other builders, clearing here means a later build from the same builder
            // has no buttons.
            buttons.clear()
            dialog.isCancelable = false
            dialog.inputText = inputText
            dialog.inputType = inputType
            return dialog
        }
    }
}
