/*
 * Shows a code-entry dialog with a hidden EditText capped at N characters. Each character typed
 * into it fills one of N box TextViews in a MenuLayout, and when the Nth character arrives the
 * completion callback gets the dialog and the entered string. Builder gathers the title, length
 * type, callbacks and host activity, and build copies them into a new InputDialog. showIfNotShown
 * adds the dialog to the host's fragment manager under the class-name tag, and onCreateDialog
 * inflates and wires the views through createDialog before asking for the keyboard. Dismissing
 * clears host, so a dismissed instance cannot be shown again.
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
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evrario.lib.nxdesign.dialog.ButtonLayout
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesign.dialog.R
import com.evrario.lib_ui_view_menulayout.MenuLayout
import com.evrario.lib_ui_view_quickdel_edittext.QuickDelEditView
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class InputDialog : DialogFragment() {
    /**
     * Layout that createDialog inflates; every lateinit view below is looked up by id in it.
     */
    private val layoutResId = R.layout.lib_dialog_input_auto_confirm

    /**
     * 弹窗：窗口大小占屏幕的宽的比例
     */
    private val widthRatio: Double = 0.80

    private lateinit var titleView: TextView
    private lateinit var tipView: TextView
    /**
     * Only its input type is set, in onCreateDialog; the characters that fill the boxes come from
     * editText.
     */
    private lateinit var inputView: QuickDelEditView //单个输入框
    private lateinit var inputAreaLayout: RelativeLayout
    private lateinit var lengthInputLayout: RelativeLayout
    /**
     * Backing field whose text is mirrored into the boxes; its length filter equals the box count.
     */
    private lateinit var editText: EditText
    private lateinit var menuLayout: MenuLayout
    private lateinit var closeIcon: ImageView

    /**
     * Set by Builder.build and cleared on dismiss; showIfNotShown and dismissAllowingStateLoss do
     * nothing while it is null.
     */
    private var host: FragmentActivity? = null
    private var title: CharSequence? = ""
    /**
     * A color resource id, resolved to a color only inside showError.
     */
    private var tipColor: Int = R.color.lib_dialog_red
    /**
     * Its count sets both the number of boxes and the maximum text length.
     */
    private var lengthType: ButtonLayout = ButtonLayout.Standard
    private var inputType = InputType.TYPE_CLASS_TEXT
    private var completeAction: ((InputDialog, String) -> Unit)? = null
    /**
     * When null, the close icon stays hidden.
     */
    private var closeAction: ((InputDialog, String) -> Unit)? = null
    private var inputText: String? = null

    /**
     * 生成按键布局
     *
     * @param length 按键布局按钮数量
     */
    private fun setupMenu(length: Int) {
        // Old boxes are removed first because afterTextChanged indexes children 0 until length and
        // expects exactly that many.
        menuLayout.removeAllViews()
        menuLayout.setNumberPerLine(length)
        // Horizontal gap between boxes in dp, e.g. 5 boxes gives 13 dp; counts outside 3 to 6 get
        // no gap.
        val interval = when (length) {
            3, 4 -> 10f
            5 -> 13f
            6 -> 3f
            else -> 0f
        }

        menuLayout.setDeviderHorizontal(DialogHelper.dpToPx(interval))

        //每个字符一个显示框
        for (i in 0 until length) {
            val tv = TextView(activity)
            tv.layoutParams = ViewGroup.LayoutParams(DialogHelper.dpToPx(40f), DialogHelper.dpToPx(40f))
            tv.setBackgroundResource(R.drawable.lib_dialog_shape_rect_grey)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f)
            tv.paint.isFakeBoldText = true
            tv.setTextColor(activity!!.resources.getColor(R.color.lib_dialog_black))
            tv.gravity = Gravity.CENTER
            menuLayout.addView(tv)
        }
    }

    private fun hideTip() {
        // INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift when an
        // error appears.
        tipView.visibility = View.INVISIBLE
    }

    /**
     * 隐藏软键盘
     */
    fun hideSoftInput(view: View?) {
        // Does nothing if the view is null or has no context; the keyboard is hidden for the
        // view's window token.
        view?.run {
            context?.run {
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(windowToken, 0)
            }
        }
    }

    /**
     * Needs createDialog to have run, since tipView and editText are lateinit.
     */
    fun showError(tip: String) {
        tipView.visibility = View.VISIBLE
        tipView.text = tip
        tipView.setTextColor(context!!.resources.getColor(tipColor))
        (context!!.resources.getDrawable(R.drawable.lib_dialog_input_error_bg) as GradientDrawable).setStroke(
            DialogHelper.dpToPx(1f),
            context!!.resources.getColor(tipColor)
        )
        // Pattern: 0 ms delay, 300 ms on, 50 ms off, 300 ms on; -1 means the pattern does not
        // repeat.
        DialogHelper.getVibrator().vibrate(longArrayOf(0, 300, 50, 300), -1)
        // Clearing the text fires afterTextChanged with empty text, which empties every box but
        // leaves the tip visible, because hideTip runs only for non-empty text.
        if (lengthType.count <= 6) {
            editText.setText("")
        }
    }

    /**
     * Must run before any method that touches the lateinit views; onCreateDialog calls it.
     */
    fun createDialog(): Dialog {
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(layoutResId, null)
        titleView = view.findViewById(R.id.title)
        tipView = view.findViewById(R.id.tv_dialog_input_confirm_error)
        inputAreaLayout = view.findViewById(R.id.rl_input_area)
        inputView = view.findViewById(R.id.et_dialog_input)

        lengthInputLayout = view.findViewById(R.id.rl_length_input_area)
        editText = view.findViewById(R.id.et)
        menuLayout = view.findViewById(R.id.menulayout)

        closeIcon = view.findViewById(R.id.iv_dialog_input_close)

        val dialog = Dialog(activity, R.style.NXDialogStyle)

        dialog.setContentView(view)
        val dialogWindow: Window = dialog.window
        val windowManager = activity!!.windowManager
        val display = windowManager.defaultDisplay
        val lp: WindowManager.LayoutParams = dialogWindow.attributes
        // Dialog width is a fixed share of the display width, e.g. 1080 px × 0.80 = 864 px.
        lp.width = (display.width * widthRatio).toInt()
        dialogWindow.attributes = lp
        // Back press and outside taps do not close it; closing goes through closeAction or
        // dismiss.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        if (!title.isNullOrEmpty()) {
            // String titles are parsed as HTML; any other CharSequence, such as a Spanned, is
            // shown as is.
            titleView.text = if (title is String) Html.fromHtml((title as String)) else title
            titleView.visibility = View.VISIBLE
        } else {
            titleView.visibility = View.GONE
        }

        val length = lengthType.count
        // The error tip is centered for 3 to 6 boxes and start-aligned for any other count.
        tipView.gravity = if (length == 3 || length == 4 || length == 5 || length == 6) {
            Gravity.CENTER
        } else {
            Gravity.START
        }

        lengthInputLayout.visibility = View.VISIBLE
        setupMenu(length)
        // The filter keeps inputLength from ever exceeding the number of boxes.
        editText.filters = arrayOf(InputFilter.LengthFilter(length))
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isNotEmpty()) {
                    hideTip()
                }

                // Example with length 4 and text "12": boxes 0 and 1 show "1" and "2", boxes 2 and
                // 3 are cleared, and no callback fires.
                val inputLength = if (s?.isNotEmpty() == true) s.length else 0
                for (i in 0 until length) {
                    val child = menuLayout.getChildAt(i)
                    if (i < inputLength) {
                        (child as TextView).text = s!![i].toString()
                    } else {
                        (child as TextView).text = null
                    }
                }

                // Fires each time the text reaches full length, e.g. on the fourth digit of four;
                // if the callback calls showError, the field is cleared for a new attempt.
                if (inputLength == length) {
                    val text = "$s"
                    completeAction?.invoke(this@InputDialog, text)
                }
            }
        })

        editText.isLongClickable = false

        // The icon's visibility is decided once here, from closeAction at dialog creation; the
        // click passes the current text and does not dismiss by itself.
        when (closeAction) {
            null -> {
                closeIcon.visibility = View.GONE
            }
            else -> {
                closeIcon.visibility = View.VISIBLE
                closeIcon.setOnClickListener {
                    closeAction?.invoke(this@InputDialog, editText.text.toString())
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
            }
        }

        return dialog
    }

    /**
     * Routed through the state-loss variant so it can also be called after the host has saved its
     * state.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        // Only the instance registered under the class-name tag, or still pending to be added to the
        // host, is dismissed. Clearing host first turns any later dismiss or showIfNotShown on this
        // object into a no-op.
        val fm = host?.supportFragmentManager
        val taggedFragment = fm?.findFragmentByTag(this::class.java.name)
        host = null
        if (taggedFragment == this || (taggedFragment == null && fm != null && fragmentManager == fm)) {
            // The keyboard is hidden only if the views were inflated, because dismissal can happen
            // before onCreateDialog.
            if (::editText.isInitialized) {
                hideSoftInput(editText)
            }
            super.dismissAllowingStateLoss()
        }
    }

    /**
     * 如果还没显示，就显示
     */
    fun showIfNotShown() {
        // Returns when the dialog has already been dismissed or was never given a host.
        host?.supportFragmentManager ?: return
        // An instance already registered under the tag is not added a second time.
        if (host?.supportFragmentManager?.findFragmentByTag(this::class.java.name) != this) {
            // Skipped while the activity is finishing or its state is saved, because a committed
            // show transaction would throw at that point.
            val isActivityNormal = host?.isFinishing != true && host?.supportFragmentManager?.isStateSaved != true
            if (isActivityNormal) {
                show(host?.supportFragmentManager?.beginTransaction()!!, this::class.java.name)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A copy recreated by the system has none of the builder fields, so it is closed at once.
        if (savedInstanceState != null && host == null) {
            // Turning off showsDialog keeps onCreateDialog and createDialog from running with
            // empty fields.
            showsDialog = false
            super.dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = createDialog()
        // inputType stays at TYPE_CLASS_TEXT because Builder never sets it.
        inputView.setInputType(inputType)
        showSoftInput(editText)
        return dialog
    }

    fun showSoftInput(view: View?) {
        view?.run {
            context?.run {
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Focus comes first; the show call is posted 200 ms later on the view's queue,
                // after onCreateDialog has returned.
                view.requestFocus()
                view.postDelayed(object : Runnable {
                    override fun run() {
                        imm.showSoftInput(view, 0)
                    }
                }, 200)
            }
        }
    }

    /**
     * There are no setters for inputText or tipColor, so build passes their defaults. Showing is
     * up to the caller, through showIfNotShown on the built dialog.
     */
    class Builder(private val bActivity: FragmentActivity) {
        private var title: CharSequence? = ""
        private var tipColor: Int = R.color.lib_dialog_red
        private var lengthType: ButtonLayout = ButtonLayout.Standard
        private var completeAction: ((InputDialog, String) -> Unit)? = null
        private var closeAction: ((InputDialog, String) -> Unit)? = null
        private var inputText: String? = null

        /**
         * 设置按键布局类型
         *
         * @param lengthType  6键|5键|4键|3键
         */
        fun setLengthType(lengthType: ButtonLayout): Builder {
            this.lengthType = lengthType
            return this
        }

        /**
         * 设置 弹窗上方的标题
         *
         * @param title 标题
         */
        fun setTitle(title: CharSequence?): Builder {
            this.title = title
            return this
        }

        /**
         * 设置 输入完成的回调
         *
         * @param action 输入完成后的操作
         */
        fun setCompleteAction(action: (InputDialog, String) -> Unit): Builder {
            this.completeAction = action
            return this
        }

        /**
         * 设置 关闭dialog的回调
         *
         * @param closeAction 点击关闭按钮后的操作
         */
        fun setCloseAction(closeAction: ((InputDialog, String) -> Unit)?): Builder {
            this.closeAction = closeAction
            return this
        }

        /**
         * 创建
         */
        fun build(): InputDialog {
            // Each call creates a new instance; setting host here is what lets showIfNotShown add
            // it.
            val dialog = InputDialog()
            dialog.title = title
            dialog.lengthType = lengthType
            dialog.completeAction = completeAction
            dialog.inputText = inputText
            dialog.tipColor = tipColor
            dialog.closeAction = closeAction
            dialog.host = bActivity
            dialog.isCancelable = false //关闭返回键
            return dialog
        }
    }
}
