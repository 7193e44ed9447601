/*
 * An EditText that shows a half-size clear icon in its right compound-drawable slot only while the
 * clear button is enabled, the view has focus and it holds text. Text edits, focus changes and
 * setQuickDelEnable all call updateClearIcon, which re-checks those three conditions each time.
 * onTouchEvent treats a finger lifted over the icon strip as a clear.
 */
package com.evrario.lib_ui_view_quickdel_edittext

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/** An input field with a clear button at its end, shown while it has focus and text. */
class QuickDelEditView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.editTextStyle) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * setCompoundDrawables draws a drawable at the bounds it already has, so the bounds are set
     * here, at half the intrinsic size.
     */
    private val clearIcon = context.resources.getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null).also {
        it.setBounds(0, 0, it.intrinsicWidth / 2, it.intrinsicHeight / 2)
    }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = updateClearIcon()
        })
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateClearIcon()
    }

    private var quickDelEnable = true

    /** Turns the clear button off (or back on). */
    fun setQuickDelEnable(enable: Boolean) {
        quickDelEnable = enable
        updateClearIcon()
    }

    private fun updateClearIcon() {
        val show = quickDelEnable && hasFocus() && !text.isNullOrEmpty()
        val d = compoundDrawables
        // Only the right slot changes; the left, top and bottom drawables are passed back as they
        // are.
        setCompoundDrawables(d[0], d[1], if (show) clearIcon else null, d[3])
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The hit test uses only x: an ACTION_UP anywhere in the strip of the icon's width inside
        // the right padding clears the text, at any height. The slot is null while the icon is
        // hidden, so no touch is taken then.
        if (event.action == MotionEvent.ACTION_UP && compoundDrawables[2] != null &&
                event.x >= width - paddingRight - clearIcon.bounds.width()) {
            // Clearing fires afterTextChanged, which hides the icon because the text is now empty;
            // returning true keeps the release from reaching the default handling.
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
