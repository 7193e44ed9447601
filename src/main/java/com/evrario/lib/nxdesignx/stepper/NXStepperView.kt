/*
 * Implements a numeric stepper that keeps an integer between a lower and an upper bound, with
 * minus and plus buttons that step it by one. The input-mode attribute, read once in init, decides
 * how the number can also be typed: inline in an EditText, through a tip dialog or popup window,
 * or not at all. Every change goes through setValue, which stores the value, optionally fires the
 * callback, mirrors the text into both the EditText and the TextView, and refreshes the buttons.
 * configure sets the range, the current value and the callback, and getInputValue validates
 * whatever is pending and reports Valid or Error.
 */
package com.evrario.lib.nxdesignx.stepper

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.util.Log
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import app.toast.ToastFacade
import com.evrario.extmse.driver.paging.setOnClickListenerEx
import com.evrario.lib.nxdesignx.R
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import com.evrario.lib.nxdesign.dialog.input.InputConfirmDialog

/**
 * 数字步进器
 *
 * app:lib_nxd_stepper_input_mode 输入模式: 0 输入框, 1 弹窗输入, 2 不可输入
 */
class NXStepperView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Read from the attribute in init only; values other than 0, 1 or 2 match no branch of the
     * when, so no input setup runs.
     */
    private var inputMode = INPUT_MODE_FOCUS
    private var minValue = 0
    /**
     * Becomes 999 at the end of init; until configure runs, the range is 0..999.
     */
    private var maxValue = 0
    /**
     * Can sit outside the range, because configure and getInputValue write it through setValue
     * with checkRange = false.
     */
    private var currentValue = 0
    /**
     * Fired by setValue only when notifyChange is true; configure keeps the stored one when its
     * argument is omitted.
     */
    private var onChange: ((stepper: NXStepperView?, value: Int) -> Unit)? = null

    init {
        // Must come before any findViewById, because every child view below comes from this
        // layout.
        inflate(context, R.layout.lib_nxdesignx_stepper_view_stepper, this)
        if (attrs != null) {
            val a = context.obtainStyledAttributes(
                attrs,
                R.styleable.NXStepperView,
                defStyleAttr,
                0
            )
            inputMode = a.getInt(
                R.styleable.NXStepperView_lib_nxd_stepper_input_mode,
                INPUT_MODE_FOCUS
            )
            a.recycle()
        }

        // A focusable container can take focus away from countEt; onKeyboardClosed relies on this
        // through requestFocus().
        isFocusable = true
        isFocusableInTouchMode = true
        findViewById<ImageView>(R.id.minusIv).setOnClickListener { decrease() }
        findViewById<ImageView>(R.id.plusIv).setOnClickListener { increase() }
        // In focus mode, setupFocusInput can still fall back to setupDialogInput, while inputMode
        // keeps the value 0.
        when (inputMode) {
            INPUT_MODE_FOCUS -> setupFocusInput()
            INPUT_MODE_DIALOG -> setupDialogInput()
            INPUT_MODE_NONE -> bindTextOnly()
        }

        isFocusable = true
        isFocusableInTouchMode = true

        maxValue = 999
    }

    /**
     * Result of getInputValue: Valid holds an in-range number, Error holds the raw text that
     * failed.
     */
    sealed class InputValue {
        class Valid(val value: Int) : InputValue()
        class Error(val errorInput: String) : InputValue()
    }

    /**
     * 对外方法
     *******************************************************************************************
     */
    companion object {
        /**
         * These three values match the numbers accepted by app:lib_nxd_stepper_input_mode.
         */
        private const val INPUT_MODE_FOCUS = 0

        private const val INPUT_MODE_DIALOG = 1

        private const val INPUT_MODE_NONE = 2
    }

    /**
     *
     * @param min Int min
     * @param max Int max
     * @param current Int current
     * @param onChange Function2<NXStepperView?, Int, Unit>? onChange
     */
    fun configure(
        min: Int = this.minValue,
        max: Int = this.maxValue,
        current: Int,
        onChange: ((stepper: NXStepperView?, value: Int) -> Unit)? = this.onChange
    ) {
        // The width is the larger digit count of max and current, all filled with nines. For
        // example, max = 150 and current = 7 give 3 digits, so size = 1000 and the text is "999".
        val fixSizeTv = findViewById<TextView>(R.id.fixSizeTv)
        // 按最大位数填充9
        var size = 1
        (1..max.toString().length.coerceAtLeast(current.toString().length)).forEach {
            size *= 10
        }
        fixSizeTv.text = (size - 1).toString()

        // Both bounds are floored at 0, and a min above max collapses onto max. For example, min =
        // 10 and max = 5 give a range of 5..5, while min = -3 and max = 5 give 0..5.
        minValue = if (min > max) max.coerceAtLeast(0) else min.coerceAtLeast(0)
        maxValue = max.coerceAtLeast(0)
        currentValue = current

        this.onChange = onChange

        // The initial value is neither clamped nor reported to the callback, but updateButtons
        // still disables the plus or minus button that would cross a bound.
        setValue(current, checkRange = false, notifyChange = false)
    }

    /**
     * 获取输入值
     *
     * @return InputValue
     */
    fun getInputValue(): InputValue {
        // Closes any open input dialog or popup before reading, so neither is left showing.
        dialog?.dismissAllowingStateLoss()
        if (popWindow.isShowing) {
            popWindow.dismiss()
        }
        // Text typed into a focused countEt is only committed when focus is lost, so it is parsed
        // here directly. A valid number is committed, and the callback fires only if it differs
        // from currentValue. Invalid text is returned unchanged as Error.
        if (findViewById<EditText>(R.id.countEt)?.hasFocus() == true) {
            val currentInput = checkCurrentInput()
            return if (currentInput.first) {
                if (currentValue != currentInput.second) {
                    setValue(currentInput.second, checkRange = false)
                }
                InputValue.Valid(currentInput.second)
            } else {
                InputValue.Error(findViewById<EditText>(R.id.countEt)!!.text.toString())
            }
        } else {
            // With nothing pending, the stored value is checked instead; it can be out of range
            // because configure does not clamp it.
            val currentInput = checkCurrentInput(currentValue)
            return if (currentInput.first) {
                InputValue.Valid(currentInput.second)
            } else {
                InputValue.Error(currentValue.toString())
            }
        }
    }

    /**
     * 内部方法
     *******************************************************************************************
     */

    // 仅显示文本，不可输入
    private fun bindTextOnly() {
        // No click listener is attached in this mode, so only the two buttons can change the
        // value.
        findViewById<EditText>(R.id.countEt)!!.visibility = View.GONE
        findViewById<TextView>(R.id.countTv)!!.visibility = View.VISIBLE
    }

    private fun increase() {
        // hideKeyboard clears countEt focus first; in focus mode the focus-loss listener then
        // commits typed text, so the step is applied to that committed value.
        hideKeyboard()
        setValue(currentValue + 1)
    }

    private fun decrease() {
        hideKeyboard()
        setValue(currentValue - 1)
    }

    private fun hideKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(windowToken, 0)
        findViewById<EditText>(R.id.countEt)?.clearFocus()
    }

    private fun updateButtons() {
        // For example, with min = 0, max = 5 and current = 5, plus is disabled and minus stays
        // enabled.
        findViewById<ImageView>(R.id.plusIv)!!.isEnabled = currentValue < maxValue
        findViewById<ImageView>(R.id.minusIv)!!.isEnabled = currentValue > minValue
    }

    private fun setValue(value: Int, checkRange: Boolean = true, notifyChange: Boolean = true) {
        // An out-of-range value with checkRange on is ignored silently, but the buttons are still
        // refreshed.
        if (!checkRange || (value <= maxValue && minValue <= value)) {
            currentValue = value
            Log.e("NXStepperView", "onChange : $value")
            if (notifyChange) {
                // The callback runs before the texts are rewritten.
                onChange?.invoke(this, value)
            }
            // Both views are written in every mode so that checkCurrentInput can read whichever
            // one the mode uses.
            findViewById<EditText>(R.id.countEt)!!.setText(value.toString())
            findViewById<TextView>(R.id.countTv)!!.text = value.toString()
        }

        updateButtons()
    }

    // (是否在有效范围内， 值)
    private fun checkCurrentInput(
        input: Int? = null,
    ): Pair<Boolean, Int> {
        // An explicit input wins; otherwise the text is read from countTv in dialog or none mode,
        // and from countEt otherwise.
        val currentInput =
            input ?: if (inputMode == INPUT_MODE_DIALOG || inputMode == INPUT_MODE_NONE) {
                findViewById<TextView>(R.id.countTv)!!.text.toString().toIntOrNull()
            } else {
                findViewById<EditText>(R.id.countEt)!!.text.toString().toIntOrNull()
            }
        Log.e("NXStepperView", "checkCurrentInput, $currentInput")
        // The second element is the value when it is in range, or the bound to clamp to. For
        // example, with a range of 1..10: non-numeric text gives (false, 1), 15 gives (false, 10),
        // 0 gives (false, 1), and 4 gives (true, 4).
        if (currentInput == null) {
            return false to this.minValue
        } else {
            if (currentInput < this.minValue) {
                return false to this.minValue
            } else if (currentInput > this.maxValue) {
                return false to this.maxValue
            } else {
                return true to currentInput
            }
        }
    }


    /**
     * Created on the first focus gain, registered on every focus gain, and unregistered when the
     * keyboard closes.
     */
    private var listener: SoftKeyBoardListener? = null

    /**
     * Walks the ContextWrapper chain and returns null when no Activity wraps the context.
     */
    private fun findActivity(): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    private fun setupFocusInput() {
        val activity = findActivity() ?: run {
            setupDialogInput()
            return
        }

        val softMode = activity.window.attributes.softInputMode
        // Under adjustNothing the layout is not resized for the keyboard, so this case switches to
        // dialog input.
        val resize = softMode and WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST

        // adjustNothing 时改用弹窗输入
        if (resize == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
            setupDialogInput()
        } else {
            findViewById<TextView>(R.id.countTv)!!.visibility = View.GONE

            findViewById<EditText>(R.id.countEt)!!.visibility = View.VISIBLE

            findViewById<EditText>(R.id.countEt)!!.setOnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) {
                    val currentInput = checkCurrentInput()
                    // Commits the clamped value on focus loss. For example, with max = 10, typed
                    // 25 becomes 10, and non-numeric text becomes minValue.
                    setValue(currentInput.second)
                } else {
                    // 限制输入长度
                    findViewById<EditText>(R.id.countEt)!!.filters =
                        arrayOf(InputFilter.LengthFilter(maxValue.toString().length))
                    synchronized(this@NXStepperView) {
                        if (listener == null) {
                            listener =
                                SoftKeyBoardListener(
                                    activity,
                                    object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                                        override fun onKeyboardOpened(keyboardHeight: Int) {
                                        }

                                        override fun onKeyboardClosed(oldHeight: Int) {
                                            // Posted rather than run inline, this clears countEt
                                            // focus and moves focus to the container, which
                                            // triggers the commit in the focus listener.
                                            post {
                                                findViewById<EditText>(R.id.countEt)?.clearFocus()
                                                requestFocus()
                                            }
                                            listener?.unregister()
                                        }
                                    })
                        }
                        listener?.register()
                    }
                }
            }
        }
        // An editor action such as Done hides the keyboard and clears focus, which commits the
        // text. Returning false leaves the default handling in place.
        findViewById<EditText>(R.id.countEt)!!.setOnEditorActionListener { v, actionId, event ->
            hideKeyboard()
            return@setOnEditorActionListener false
        }
    }

    /**
     * Kept so that reopening, or getInputValue, can dismiss the previous dialog.
     */
    private var dialog: InputConfirmDialog? = null

    private fun setupDialogInput() {
        findViewById<EditText>(R.id.countEt)!!.visibility = View.GONE

        findViewById<TextView>(R.id.countTv)!!.visibility = View.VISIBLE
        val activity = findActivity()
        // A FragmentActivity gets the tip dialog and any other Activity gets the popup window.
        // With no Activity at all, no click listener is attached.
        if (activity is FragmentActivity) {
            findViewById<TextView>(R.id.countTv)!!
                .setOnClickListenerEx {
                    dialog?.dismissAllowingStateLoss()
                    val builder = NXDialog.createTipBuilder(activity)
                    builder.setTitle("请输入")
                    builder.setInputFilters(arrayOf(InputFilter.LengthFilter(maxValue.toString().length)))
                    builder.setInputType(InputType.TYPE_CLASS_NUMBER)
                    builder.addButton(DialogButton("取消", DialogButtonType.Cancel) { df, _ ->
                        df.dismissAllowingStateLoss()
                    })
                    // Non-numeric or out-of-range input shows a warning and leaves the dialog
                    // open. A valid number is set, notified and then the dialog is dismissed.
                    builder.addButton(DialogButton("确定", DialogButtonType.Confirm) { df, input ->
                        val value = input?.toIntOrNull()
                        if (value == null) {
                            ToastFacade.showWarning("请输入${this.minValue}~${this.maxValue}范围的数字")
                        } else {
                            val currentInput = checkCurrentInput(value)
                            if (!currentInput.first) {
                                ToastFacade.showWarning("请输入${this.minValue}~${this.maxValue}范围的数字")
                            } else {
                                this.setValue(currentInput.second)
                                df.dismissAllowingStateLoss()
                            }
                        }
                    })
                    dialog = builder.build()
                    dialog?.show()
                }
        } else if (findActivity() != null) {
            findViewById<TextView>(R.id.countTv)!!.setOnClickListenerEx {
                synchronized(this@NXStepperView) {
                    if (!popWindow.isShowing) {
                        popWindow.show(
                            findViewById<TextView>(R.id.countTv)!!,
                            currentValue.toString(),
                            maxValue.toString().length
                        )
                    }
                }
            }
        }
    }

    /**
     * 内部类/对象
     *******************************************************************************************
     */
    private val popWindow by lazy {
        // Created lazily on first use, which includes the isShowing check in getInputValue.
        // onInput copies each keystroke into countTv. The trailing lambda commits: non-numeric
        // text becomes minValue, and out-of-range input is clamped, so "25" with max = 10 sets 10.
        InputPopWindow(context, onInput = { text ->
            findViewById<TextView>(R.id.countTv).text = text
        }) {
            setValue(checkCurrentInput(it.toIntOrNull() ?: this.minValue).second)
        }
    }

    /**
     * 系统方法
     *******************************************************************************************
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Passes the enabled state on to the buttons and input views, which do not inherit it from
        // the parent.
        for (view in children) {
            view.isEnabled = enabled
        }
    }

}
