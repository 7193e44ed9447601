/*
 * Pop-up keyboard for typing a vehicle plate into value, shown at the bottom of the parent view.
 * It starts with the province characters. Once one character is typed it switches to digits and
 * letters, and it switches back when the value is emptied again. Every change to value is passed
 * to valueListener. While shown, it scrolls the parent view up so the dialog view stays above the
 * keyboard, and dismiss scrolls it back by the same amount.
 */
package com.evrario.extmse.driver.handover.plate

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.lib.common.util.deprecated.ScreenUtils
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class PlateKeyboard(mActivity: Activity, dialogParentView: View, dialogView: View, maxLength: Int) : PopupWindow(mActivity) {

    var valueListener: ((String) -> Unit)? = null
    private val activity: Activity = mActivity
    private val parentView: View = dialogParentView
    private val dialogView: View = dialogView
    private val rootView = View.inflate(mActivity, R.layout.layout_car_number_input_view, null)
    private val numberRecycler = rootView.findViewById<RecyclerView>(ViewIds.recycler_view_num_input)
    private val cancelButton = rootView.findViewById<TextView>(ViewIds.tv_cancel)
    private val keyboardAdapter = KeyboardAdapter(activity)

    /**
     * Limits key input only; assigning value directly is not checked against it. Example: with
     * maxLength 7 and seven characters typed, further keys are ignored but DEL still works.
     */
    var maxLength: Int = maxLength

    /**
     * 31 characters plus three blanks and DEL make 35 entries, five full rows of seven, so DEL
     * ends the last row.
     */
    private val provinceKeys = arrayListOf(
            "京", "津", "冀", "晋", "蒙",
            "辽", "吉", "黑",
            "沪",
            "苏", "浙", "皖", "闽", "赣", "鲁",
            "豫", "鄂", "湘",
            "粤", "桂", "琼",
            "渝", "川", "贵", "云", "藏",
            "陕", "甘", "青", "宁", "新",
            "", "", "", "DEL"
    )

    private val letterKeys = arrayListOf(
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "0",
            "", "", "", "", "A", "B", "C", "D", "E", "F",
            "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z", "", "",
            "", "DEL")

    var value: String = ""
        set(value) {
            field = value
            valueListener?.invoke(value)
            // The key set is swapped only when the value crosses between empty and non-empty, as
            // tracked by empty; typing a second character keeps the letter keys without reloading
            // them.
            if (value.length < 1) {
                if (!empty) {
                    keyboardAdapter.setData(provinceKeys)
                    scrollToFitScreen()
                }
            } else {
                if (empty) {
                    keyboardAdapter.setData(letterKeys)
                    scrollToFitScreen()
                }
            }
            empty = value.length < 1
        }

    /**
     * Starts false so the value = "" in init counts as a change to empty and loads the province
     * keys.
     */
    private var empty = false

    init {
        isOutsideTouchable = false
        contentView = rootView
        setBackgroundDrawable(ColorDrawable())
        height = LinearLayout.LayoutParams.WRAP_CONTENT
        width = LinearLayout.LayoutParams.MATCH_PARENT
        numberRecycler.adapter = keyboardAdapter
        numberRecycler.layoutManager = GridLayoutManager(activity, 7)
        // Delete drops the last character and does nothing on an empty value; other keys append
        // only while the length is below maxLength.
        keyboardAdapter.keyListener = { title: String, isDelete: Boolean ->
            if (isDelete) {
                if (value.isNotEmpty()) {
                    value = value.substring(0, value.length - 1)
                }
            } else {
                if (value.length < maxLength) {
                    value = "$value$title"
                }
            }
        }
        cancelButton.setOnClickListener {
            dismiss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // Runs the setter once so the first key set is loaded; valueListener is still null here,
        // so this initial empty value is not reported.
        value = ""
    }

    private fun getDialogBottom(): Int {
        val screenLocation = IntArray(2) { 0 }
        dialogView.getLocationOnScreen(screenLocation)
        // A bottom of 0 or less makes both callers skip scrolling.
        return screenLocation[1] + dialogView.height
    }

    private var scrollOffset = 0

    // Scrolls the parent so the dialog stays above the keyboard
    private fun scrollToFitScreen() {
        // Undoes the previous scroll before measuring, so offsets never stack when the key set
        // changes height.
        parentView.scrollBy(0, -scrollOffset)
        scrollOffset = 0
        // Measured unconstrained to get the keyboard height. Example: a 2000 px screen and a 600
        // px keyboard give a top of 1400; a dialog bottom of 1500 scrolls the parent by 100 px
        // plus 30 dp.
        contentView.measure(0, 0)
        val screenHeight = ScreenUtils.getScreenHeight(activity)
        val keyboardTop = screenHeight - contentView.measuredHeight
        if (getDialogBottom() > 0 && keyboardTop < getDialogBottom()) {
            scrollOffset = getDialogBottom() - keyboardTop + dp2pxApp(30f)
            parentView.scrollBy(0, scrollOffset)
        }
    }

    fun show() {
        // Same fit check as scrollToFitScreen but without undoing first, so it relies on
        // scrollOffset being 0 when shown.
        showAtLocation(parentView, Gravity.BOTTOM, 0, 0)
        contentView.measure(0, 0)
        val screenHeight = ScreenUtils.getScreenHeight(activity)
        val keyboardTop = screenHeight - contentView.measuredHeight
        if (getDialogBottom() > 0 && keyboardTop < getDialogBottom()) {
            scrollOffset = getDialogBottom() - keyboardTop + dp2pxApp(30f)
            parentView.scrollBy(0, scrollOffset)
        }
    }

    override fun dismiss() {
        // Reverses the scroll made while shown and clears it, so a later show starts from the
        // unscrolled parent.
        parentView.scrollBy(0, -scrollOffset)
        scrollOffset = 0
        super.dismiss()
    }
}
