/*
 * Shows a full-width popup keyboard at the bottom of the screen for typing a vehicle plate, using
 * a 7-column grid whose KeyboardAdapter reports each key press through keyListener. Key presses
 * edit inputText through setInputText. setInputText notifies the value listener and swaps the keys
 * between a first-character set while the text is empty and a digit/letter set once anything is
 * typed. Each swap, and each showAtBottom, measures the popup and scrolls dialogParentView up so
 * dialogView's bottom stays above the keyboard. scrollOffset remembers that scroll so the next
 * adjustment and dismiss can undo it.
 */
package com.evrario.extmse.driver.handover.scan.handover

import com.evrario.extmse.driver.handover.plate.KeyboardAdapter
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.lib.common.util.deprecated.ContextUtils

class CarNumberInputPopWindow(private val mActivity: Activity, private val dialogParentView: View, private val dialogView: View, private var maxLength: Int) : PopupWindow(mActivity) {
	private val keyboardView: View
	private val recyclerView: RecyclerView
	private val cancelView: TextView
	/**
	 * Pixels dialogParentView is currently scrolled by this popup; zero means there is nothing to
	 * undo.
	 */
	private var scrollOffset = 0
	private val keyboardAdapter = KeyboardAdapter(mActivity)
	/**
	 * There are 31 characters, three blanks and DEL, 35 keys in all, which fill exactly five rows
	 * of the 7-column grid.
	 */
	private val provinceList = arrayListOf("京",
			"津",
			"冀",
			"晋",
			"蒙",
			"辽",
			"吉",
			"黑",
			"沪",
			"苏",
			"浙",
			"皖",
			"闽",
			"赣",
			"鲁",
			"豫",
			"鄂",
			"湘",
			"粤",
			"桂",
			"琼",
			"渝",
			"川",
			"贵",
			"云",
			"藏",
			"陕",
			"甘",
			"青",
			"宁",
			"新",
			"",
			"",
			"",
			"DEL")
	private val letterList = arrayListOf("1",
			"2",
			"3",
			"4",
			"5",
			"6",
			"7",
			"8",
			"9",
			"0",
			"",
			"",
			"",
			"",
			"A",
			"B",
			"C",
			"D",
			"E",
			"F",
			"G",
			"H",
			"J",
			"K",
			"L",
			"M",
			"N",
			"P",
			"Q",
			"R",
			"S",
			"T",
			"U",
			"V",
			"W",
			"X",
			"Y",
			"Z",
			"",
			"",
			"",
			"DEL")

	private var inputText: String = ""
	private var valueListener: ((String) -> Unit)? = null
	fun setValueListener(listener: ((String) -> Unit)?) {
		valueListener = listener
	}

	/**
	 * True while provinceList is loaded, so setInputText only resets keys and scroll when the text
	 * crosses between empty and non-empty.
	 */
	private var provinceKeyboardShown = false

	init {
		keyboardView = View.inflate(mActivity, R.layout.layout_car_number_input_view, null)

		recyclerView = keyboardView.findViewById(ViewIds.recycler_view_num_input)
		cancelView = keyboardView.findViewById(ViewIds.tv_cancel)
		isOutsideTouchable = false

		contentView = keyboardView
		setBackgroundDrawable(ColorDrawable())
		height = ViewGroup.LayoutParams.WRAP_CONTENT
		width = ViewGroup.LayoutParams.MATCH_PARENT
		recyclerView.adapter = keyboardAdapter
		recyclerView.layoutManager = GridLayoutManager(mActivity, 7)
		// A delete on empty text is ignored. Other keys are dropped once the text reaches
		// maxLength, so with maxLength 7 an eighth character never gets in.
		keyboardAdapter.keyListener = { key, isDelete ->
			if (isDelete) {
				if (inputText.isNotEmpty()) {
					setInputText(inputText.substring(0, inputText.length - 1))
				}
			} else if (inputText.length < maxLength) {
				setInputText(inputText + key)
			}
		}
		cancelView.setOnClickListener {
			dismiss()
		}
		// The flag is still false here, so this call forces the first-character keys to load
		// before the popup is shown.
		setInputText("")
	}

	private fun getDialogViewBottom(): Int {
		val location = IntArray(2)
		dialogView.getLocationOnScreen(location)
		return location[1] + dialogView.height
	}

	/**
	 * This only caps later key presses; text already longer than the new value is kept.
	 */
	fun setMaxLength(value: Int) {
		maxLength = value
	}

	fun getInputText(): String {
		return inputText
	}

	fun getMaxLength(): Int {
		return maxLength
	}


	// Scrolls the dialog up so that the keyboard does not cover it
	private fun adjustScrollForKeyboard() {
		dialogParentView.scrollBy(0, -scrollOffset)
		scrollOffset = 0
		// Measured again because the two key sets have different row counts, so the popup height
		// changes with each swap.
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
		val popViewTopHeight = ContextUtils.getScreenHeight(mActivity) - this.contentView.measuredHeight
		// Example: a screen height of 2000 and a popup height of 700 put the popup top at 1300. A
		// dialog bottom at 1500 then gives an offset of 200 plus dp2pxApp(30f). A bottom of 0 or
		// less skips the scroll.
		if (getDialogViewBottom() > 0 && popViewTopHeight < getDialogViewBottom()) {
			scrollOffset = getDialogViewBottom() - popViewTopHeight + dp2pxApp(30f)
			dialogParentView.scrollBy(0, scrollOffset)
		}
	}

	fun showAtBottom() {
		showAtLocation(dialogParentView, Gravity.BOTTOM, 0, 0)
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
		val popViewTopHeight = ContextUtils.getScreenHeight(mActivity) - this.contentView.measuredHeight
		if (getDialogViewBottom() > 0 && popViewTopHeight < getDialogViewBottom()) {
			scrollOffset = getDialogViewBottom() - popViewTopHeight + dp2pxApp(30f)
			dialogParentView.scrollBy(0, scrollOffset)
		}
	}

	// Shows the province keys while the text is empty, digits and letters after that
	fun setInputText(value: String) {
		inputText = value
		valueListener?.invoke(value)
		if (inputText.length >= 1) {
			if (provinceKeyboardShown) {
				keyboardAdapter.setData(letterList)
				adjustScrollForKeyboard()
			}
		} else {
			if (!provinceKeyboardShown) {
				keyboardAdapter.setData(provinceList)
				adjustScrollForKeyboard()
			}
		}
		// Set after the checks so they compare against the key set left by the previous call.
		provinceKeyboardShown = value.isEmpty()
	}

	override fun dismiss() {
		// Restores the dialog's position before closing, and zeroing the offset keeps a second
		// dismiss from scrolling again.
		dialogParentView.scrollBy(0, -scrollOffset)
		scrollOffset = 0
		super.dismiss()
	}
}
