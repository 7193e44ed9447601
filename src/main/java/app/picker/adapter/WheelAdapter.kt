package app.picker.adapter

import android.content.Context
import androidx.core.content.ContextCompat
import app.picker.dialog.PickerModel

/**
 * The items of one picker wheel. The item whose text was last set through [setSelectedText] is
 * drawn in [selectColor], the others in grey.
 */
class WheelAdapter<T : PickerModel>(
    private val context: Context?,
    val items: List<T>?,
    currentIndex: Int,
    private val selectColor: Int,
    val visibleItems: Int
) {
    private var selectedText: String? = items?.getOrNull(currentIndex)?.showText

    val itemsCount: Int get() = items?.size ?: 0

    fun getItemText(index: Int): CharSequence? = items?.getOrNull(index)?.showText

    fun setSelectedText(text: String) {
        selectedText = text
    }

    fun getTextColor(index: Int): Int = if (context != null && getItemText(index) == selectedText)
        ContextCompat.getColor(context, selectColor) else 0xFF9E9E9E.toInt()
}
