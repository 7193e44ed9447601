/*
 * Shows a bottom-aligned dialog with up to four wheel columns of PickerModel items and reports the
 * choice through a four-argument callback. The options are set on the nested Builder, which copies
 * them onto a new fragment in build. If the first item of the first data set is a
 * LinkedPickerModel, the columns are chained: each column lists the children of the item chosen in
 * the column before it, and turning a wheel reloads every column after it. Otherwise each data set
 * fills its own column, and the result is read from the wheel positions when OK is pressed.
 * showFragment and dismiss show and hide the same Dialog, and onStart uses isShowing to decide
 * which of the two to run again.
 */
package app.picker.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import app.picker.R
import app.picker.adapter.WheelAdapter
import app.picker.listener.OnWheelChangedListener
import app.picker.listener.OnWheelScrollListener
import com.evrario.lib.nxdesignx.pickerview.assist.dpToPx
import com.evrario.lib.nxdesignx.pickerview.assist.TextPickerModel
import com.evrario.lib.nxdesignx.pickerview.assist.WheelView
import com.evrario.uatu2.tracking.UatuViewTrackingManager

/**
 * T is the type of every item shown and every value passed back. In linked mode, items are cast to
 * LinkedPickerModel and their children are cast back to T, so the data must satisfy both types.
 */
public class PickerViewDialogFragment<T : PickerModel> : DialogFragment() {

    /**
     * 第一层级的 ... 选项。
     */
    private var adapterOne: WheelAdapter<T>? = null

    /**
     * 第二层级的 ... 选项。
     */
    private var adapterTwo: WheelAdapter<T>? = null

    /**
     * 第三层级的 ... 选项。
     */
    private var adapterThree: WheelAdapter<T>? = null

    /**
     * Adapter of the fourth column. Like the other three, it is replaced whenever its column is
     * reloaded, and the listeners read it through this field, so they always see the newest
     * adapter.
     */
    private var adapterFour: WheelAdapter<T>? = null
    /**
     * Tag under which showFragment adds this fragment and under which dismiss and showFragment
     * look it up. The random suffix makes the tag differ from one instance to the next, so two
     * pickers on one host do not find each other's fragment.
     */
    private val fragmentTag = "PickerViewDiaLogFragment" + Math.random()

    /**
     * Activity whose fragment manager showFragment and dismiss use. Only Builder.build sets it, so
     * a fragment created any other way has a null host, and dismiss then falls back to the
     * standard DialogFragment dismiss.
     */
    private var host: FragmentActivity? = null

    /**
     * showFragment sets this to true and dismiss sets it to false. onStart reads it to either show
     * the Dialog again or hide it.
     */
    private var isShowing = false

    private var title: CharSequence = ""
    private var wheelCount = 1
    /**
     * okColor and titleColor hold color resource ids, not color values. createDialog resolves them
     * with ContextCompat.getColor.
     */
    private var okColor = R.color.lib_picker_button_ok
    private var titleColor = R.color.lib_picker_default

    /**
     * defaultSelect and visibleItems are passed unchanged to every WheelAdapter that is built.
     * Both start from the same color resource id.
     */
    private var defaultSelect = R.color.lib_picker_default_select
    private var visibleItems = defaultSelect
    private var titleRounded = false
    private var iconButtons = false

    /**
     * When false, the cancel control of whichever button style is in use (text or icon) is hidden.
     */
    private var showCancelButton = true
    /**
     * Applied to all four wheels, whatever the value of wheelCount.
     */
    private var cyclic = false
    /**
     * Container height in dp. A value of 0 keeps the height from the layout; any other value is
     * converted to pixels in createDialog.
     */
    private var dimHeight: Float? = 0f
    /**
     * In unlinked mode, entry i supplies column i. In linked mode, only entry 0 is read, and the
     * other columns come from the children of the selected items.
     */
    private var dataSets: Array<out List<T>?> = arrayOf()

    /**
     * These views are bound in createDialog. Touching any of them before onCreateDialog has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var tvTitle: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvOk: TextView
    private lateinit var ivCancel: ImageView
    private lateinit var ivOk: ImageView
    private lateinit var viewContainerLl: LinearLayout

    /**
     * The layout always contains all four wheels. wheelCount only decides which of them are
     * visible and which receive adapters.
     */
    private lateinit var wvOne: WheelView
    private lateinit var wvTwo: WheelView
    private lateinit var wvThree: WheelView
    private lateinit var wvFour: WheelView

    /**
     * Current choice of each column in linked mode. The find methods set these during setup and
     * the wheel listeners update them. submitSelection reads them for the result, and the load
     * methods read them to fill the next column. Unlinked setup never sets them.
     */
    private var selectedOne: T? = null

    private var selectedTwo: T? = null

    private var selectedThree: T? = null

    private var selectedFour: T? = null

    /**
     * Set by createDialog to "Linked" or "UnLinked". submitSelection compares it with "Linked" to
     * choose between returning the tracked selections and reading the wheel positions. Any other
     * value takes the unlinked path.
     */
    private var linkage: String = ""

    /**
     * Lists that back the linked-mode adapters. The load methods clear and refill them in place
     * before a new WheelAdapter is built on top of them.
     */
    private val itemsOne = arrayListOf<T>()

    private val itemsTwo = arrayListOf<T>()

    private val itemsThree = arrayListOf<T>()


    private val itemsFour = arrayListOf<T>()

    /**
     * Receives one value per column. Columns beyond the count or without data receive null.
     */
    private var resultCallbackContext: ((T?, T?, T?, T?) -> Unit)? = null


    /**
     * Collects options and copies them onto a new fragment in build. Only the title options, the
     * wheel count, the data and the callback have setters; every other field keeps the default
     * written here.
     */
    class Builder<T : PickerModel>(private val bHostedActivity: FragmentActivity) {

        private var title: CharSequence = ""
        private var wheelCount = 1
        private var okColor = R.color.lib_picker_button_ok
        private var titleColor = R.color.lib_picker_default
        private var defaultSelect = R.color.lib_picker_default_select
        private var visibleItems = defaultSelect
        private var titleRounded = false
        private var iconButtons = false

        private var showCancelButton = true
        private var cyclic = false
        private var dimHeight: Float = 0f
        private var dataSets: Array<out List<T>?> = arrayOf()
        private var resultCallback: ((T?, T?, T?, T?) -> Unit)? = null

        /**
         * Sets the title and its styling in one call. Any argument that is left out resets
         * okColor, titleRounded or iconButtons to the default, even if an earlier call set it.
         */
        public fun setTitleOptions(
            title: CharSequence,
            okColor: Int = R.color.lib_picker_button_ok,
            titleRounded: Boolean = false,
            iconButtons: Boolean = false
        ): Builder<T> {
            this.title = title
            this.okColor = okColor
            this.titleRounded = titleRounded
            this.iconButtons = iconButtons
            return this
        }

        /**
         * Number of columns to show. 0 hides every wheel, and any value above 3 shows all four.
         */
        public fun setWheelCount(wheelCount: Int): Builder<T> {
            this.wheelCount = wheelCount
            return this
        }


        /**
         * Wraps each string in a TextPickerModel, passing whether it equals selection as the
         * second argument, and replaces dataSets with that single column. A null list stores one
         * null column. The cast to T is unchecked.
         */
        public fun setItemsWithSelection(list: List<String>?, selection: String?) : Builder<T>{
            val selectedData = list?.map { TextPickerModel(it, it == selection) as T }
            dataSets = arrayOf(selectedData)
            return this
        }

        /**
         * Each vararg list becomes one column, in the order given. The array is stored as it was
         * passed.
         */
        public fun setDataSets(vararg data: List<T>?):Builder<T>{
            this.dataSets = data
            return this
        }

        /**
         * The callback runs when OK is pressed, before the dialog is dismissed.
         */
        public fun setResultCallback(result:(T?, T?,T?,T?)->Unit):Builder<T>{
            resultCallback = result
            return this
        }


        /**
         * Copies every option, including the host activity that showFragment needs, onto a new
         * fragment. Nothing is shown until showFragment is called.
         */
        public fun build(): PickerViewDialogFragment<T> {
            val dialog = PickerViewDialogFragment<T>()
            dialog.title = title
            dialog.wheelCount = wheelCount
            dialog.okColor = okColor
            dialog.titleColor = titleColor
            dialog.defaultSelect = defaultSelect
            dialog.visibleItems = visibleItems
            dialog.titleRounded = titleRounded
            dialog.iconButtons = iconButtons
            dialog.showCancelButton = showCancelButton
            dialog.cyclic = cyclic
            dialog.dimHeight = dimHeight
            dialog.host = bHostedActivity
            dialog.dataSets = dataSets
            dialog.resultCallbackContext = resultCallback
            // The Dialog built in createDialog turns off cancelling and outside touches itself,
            // and handles Back through its own key listener.
            dialog.isCancelable = true

            return dialog
        }
    }

    /**
     * In linked mode it passes the tracked selections: a wheelCount of 1 to 3 fills the remaining
     * arguments with null, and any other count passes all four. In unlinked mode it reads each
     * column's item at its wheel position; for example, two data sets with their wheels at 2 and 0
     * give (dataSets[0][2], dataSets[1][0], null, null). Both modes dismiss afterwards.
     */
    private fun submitSelection() {
        if (this.linkage == "Linked") {
            when (wheelCount) {
                1 -> {
                    resultCallbackContext?.invoke(selectedOne, null, null, null)
                }

                2 -> {
                    resultCallbackContext?.invoke(selectedOne, selectedTwo, null, null)
                }

                3 -> {
                    resultCallbackContext?.invoke(selectedOne, selectedTwo, selectedThree, null)
                }

                else -> {
                    resultCallbackContext?.invoke(selectedOne, selectedTwo, selectedThree, selectedFour)
                }
            }
        } else {
            // A missing, null or empty data set gives null without reading its wheel.
            val st1 = if (dataSets.isNotEmpty() && !dataSets[0].isNullOrEmpty()) dataSets[0]?.get(wvOne.currentItem) else null
            val st2 = if (dataSets.size > 1 && !dataSets[1].isNullOrEmpty()) dataSets[1]?.get(wvTwo.currentItem) else null
            val st3 = if (dataSets.size > 2 && !dataSets[2].isNullOrEmpty()) dataSets[2]?.get(wvThree.currentItem) else null
            val st4 = if (dataSets.size > 3 && !dataSets[3].isNullOrEmpty()) dataSets[3]?.get(wvFour.currentItem) else null

            resultCallbackContext?.invoke(st1, st2, st3, st4)
        }
        dismiss()
    }

    /**
     * Returns the first child of selectedThree whose isSelected is true, or else its first child.
     * It returns null when selectedThree is null, when it has no children, or when getChild
     * returns null, because != false is true for both true and null.
     */
    private fun findSelectedFour(): T? {
        if ((selectedThree as LinkedPickerModel?)?.getChild()?.isEmpty() != false) {
            return null
        }

        (selectedThree as LinkedPickerModel?)?.getChild()?.forEach {
            if (it.isSelected) {
                return it as T
            }
        }
        return (selectedThree as LinkedPickerModel?)?.getChild()?.get(0) as T?
    }

    /**
     * Returns the first item in the first data set whose isSelected is true, or else the first
     * item. createDialog only reaches linked setup when that list exists and is not empty.
     */
    private fun findSelectedOne(): T? {
        dataSets.get(0)?.forEach {
            if (it.isSelected) {
                return it
            }
        }
        return dataSets.get(0)?.get(0)
    }

    /**
     * Same rule as findSelectedFour, applied one level up to selectedTwo's children. It must run
     * after selectedTwo has been set.
     */
    private fun findSelectedThree(): T? {
        if ((selectedTwo as LinkedPickerModel?)?.getChild()?.isEmpty() != false) {
            return null
        }

        (selectedTwo as LinkedPickerModel?)?.getChild()?.forEach {
            if (it.isSelected) {
                return it as T
            }
        }
        return (selectedTwo as LinkedPickerModel?)?.getChild()?.get(0) as T?
    }

    /**
     * Same rule, applied to selectedOne's children. It must run after selectedOne has been set.
     */
    private fun findSelectedTwo(): T? {
        if ((selectedOne as LinkedPickerModel?)?.getChild()?.isEmpty() != false) {
            return null
        }

        (selectedOne as LinkedPickerModel?)?.getChild()?.forEach {
            if (it.isSelected) {
                return it as T
            }
        }
        return (selectedOne as LinkedPickerModel?)?.getChild()?.get(0) as T?
    }

    /**
     * Finds selectedOne by indexOf, which uses equals. selectedOne comes from this same list, so
     * it is found; the fallback to 0 only covers a null list.
     */
    private fun indexOfSelectedOne() = dataSets.get(0)?.indexOf(selectedOne) ?: 0

    /**
     * Index of the first item whose isSelected is true, or 0 if there is none. Unlinked setup uses
     * it both as the adapter's highlighted index and as the starting wheel position.
     */
    private fun indexOfFirstSelectedOne(): Int {
        dataSets.get(0)?.forEachIndexed { index, pickerModel ->
            if (pickerModel.isSelected) {
                return index
            }
        }
        return 0
    }

    /**
     * Same search over the second data set.
     */
    private fun indexOfFirstSelectedTwo(): Int {
        dataSets.get(1)?.forEachIndexed { index, pickerModel ->
            if (pickerModel.isSelected) {
                return index
            }
        }
        return 0
    }

    /**
     * Same search over the third data set.
     */
    private fun indexOfFirstSelectedThree(): Int {
        dataSets.get(2)?.forEachIndexed { index, pickerModel ->
            if (pickerModel.isSelected) {
                return index
            }
        }
        return 0
    }

    /**
     * Position of selectedTwo among selectedOne's children. For example, children [x, y, z] with
     * selectedTwo = y give 1. It returns 0 when selectedTwo is null or when selectedOne has no
     * child list.
     */
    private fun indexOfTwoInOne() = (selectedTwo as LinkedPickerModel?)?.let { (selectedOne as LinkedPickerModel?)?.getChild()?.indexOf(it) } ?: 0

    /**
     * Position of selectedThree among selectedTwo's children, following the same rules.
     */
    private fun indexOfThreeInTwo() = (selectedThree as LinkedPickerModel?)?.let { (selectedTwo as LinkedPickerModel?)?.getChild()?.indexOf(it) } ?: 0

    /**
     * Position of selectedFour among selectedThree's children, following the same rules.
     */
    private fun indexOfFourInThree() = (selectedFour as LinkedPickerModel?)?.let { (selectedThree as LinkedPickerModel?)?.getChild()?.indexOf(it) } ?: 0

    /**
     * Same search as the other indexOfFirstSelected methods, over the fourth data set.
     */
    private fun indexOfFirstSelectedFour(): Int {
        dataSets[3]?.forEachIndexed { index, pickerModel ->
            if (pickerModel.isSelected) {
                return index
            }
        }
        return 0
    }

    /**
     * Refills itemsFour with selectedThree's children, cast to T. The list stays empty when
     * selectedThree is null or has no children, so selectedThree must already be current.
     */
    private fun loadFourItems() {
        itemsFour.clear()
        (selectedThree as LinkedPickerModel?)?.getChild()?.forEach {
            itemsFour.add(it as T)
        }
    }

    /**
     * Refills itemsThree from selectedTwo's children. selectedTwo must already be current.
     */
    private fun loadThreeItems() {
        itemsThree.clear()
        (selectedTwo as LinkedPickerModel?)?.getChild()?.forEach {
            itemsThree.add(it as T)
        }
    }

    /**
     * Refills itemsTwo from selectedOne's children. selectedOne must already be current.
     */
    private fun loadTwoItems() {
        itemsTwo.clear()
        (selectedOne as LinkedPickerModel?)?.getChild()?.forEach {
            itemsTwo.add(it as T)
        }
    }

    /**
     * Copies the first data set into itemsOne, which becomes the list behind the first column in
     * linked mode.
     */
    private fun loadOneItems() {
        itemsOne.clear()
        dataSets.get(0)?.forEach {
            itemsOne.add(it)
        }
    }


    /**
     * Gives each column within wheelCount that has a data set its own adapter over that list, then
     * highlights and scrolls to the first selected item. No selection state is kept, because
     * submitSelection reads the wheel positions directly.
     */
    private fun setupUnlinkedWheels() {
        if (wheelCount > 0 && dataSets.isNotEmpty()) {
            adapterOne = WheelAdapter(context, dataSets.get(0), indexOfFirstSelectedOne(), defaultSelect, visibleItems)
            wvOne.setViewAdapter(adapterOne)
            wvOne.setCurrentItem(indexOfFirstSelectedOne())
        }

        if (wheelCount > 1 && dataSets.size > 1) {
            adapterTwo = WheelAdapter(context, dataSets.get(1), indexOfFirstSelectedTwo(), defaultSelect, visibleItems)
            wvTwo.setViewAdapter(adapterTwo)
            wvTwo.setCurrentItem(indexOfFirstSelectedTwo())

        }

        if (wheelCount > 2 && dataSets.size > 2) {
            adapterThree = WheelAdapter(context, dataSets.get(2), indexOfFirstSelectedThree(), defaultSelect, visibleItems)
            wvThree.setViewAdapter(adapterThree)
            wvThree.setCurrentItem(indexOfFirstSelectedThree())
        }

        if (wheelCount > 3 && dataSets.size > 3) {
            adapterFour = WheelAdapter(context, dataSets.get(3), indexOfFirstSelectedFour(), defaultSelect, visibleItems)
            wvFour.setViewAdapter(adapterFour)
            wvFour.setCurrentItem(indexOfFirstSelectedFour())
        }

        // Both the change event and the end of a scroll point the adapter's highlighted text at
        // the current item. getItemText is cast to String, so an item text of any other type
        // throws ClassCastException.
        if (wheelCount > 0 && dataSets.isNotEmpty()) {
            wvOne.addOnWheelChangedListener(object : OnWheelChangedListener {
                override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {
                    adapterOne?.setSelectedText(adapterOne?.getItemText(wheel.currentItem) as String)
                }
            })
            wvOne.addOnWheelScrollListener(object : OnWheelScrollListener {
                override fun onScrollingStarted(wheel: WheelView) {
                }

                override fun onScrollingFinished(wheel: WheelView) {
                    adapterOne?.setSelectedText(adapterOne?.getItemText(wheel.currentItem) as String)
                }
            })
        }
        // The second column follows the same highlighting rule, and only when a second data set
        // exists.
        if (wheelCount > 1 && dataSets.size > 1) {
            wvTwo.addOnWheelChangedListener(object : OnWheelChangedListener {
                override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {
                    adapterTwo?.setSelectedText(adapterTwo?.getItemText(wheel.currentItem) as String)
                }
            })

            wvTwo.addOnWheelScrollListener(object : OnWheelScrollListener {
                override fun onScrollingStarted(wheel: WheelView) {

                }

                override fun onScrollingFinished(wheel: WheelView) {
                    adapterTwo?.setSelectedText(adapterTwo?.getItemText(wheel.currentItem) as String)
                }

            })
        }

        // The third column follows the same highlighting rule, and only when a third data set
        // exists.
        if (wheelCount > 2 && dataSets.size > 2) {
            wvThree.addOnWheelChangedListener(object : OnWheelChangedListener {
                override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {
                    adapterThree?.setSelectedText(adapterThree?.getItemText(wheel.currentItem) as String)
                }
            })
            wvThree.addOnWheelScrollListener(object : OnWheelScrollListener {
                override fun onScrollingStarted(wheel: WheelView) {
                }

                override fun onScrollingFinished(wheel: WheelView) {
                    adapterThree?.setSelectedText(adapterThree?.getItemText(wheel.currentItem) as String)
                }
            })
        }

        // The fourth column follows the same highlighting rule, and only when a fourth data set
        // exists.
        if (wheelCount > 3 && dataSets.size > 3) {
            wvFour.addOnWheelChangedListener(object : OnWheelChangedListener {
                override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {
                    adapterFour?.setSelectedText(adapterFour?.getItemText(wheel.currentItem) as String)
                }
            })
            wvFour.addOnWheelScrollListener(object : OnWheelScrollListener {
                override fun onScrollingStarted(wheel: WheelView) {
                }

                override fun onScrollingFinished(wheel: WheelView) {
                    adapterFour?.setSelectedText(adapterFour?.getItemText(wheel.currentItem) as String)
                }
            })
        }
    }

    /**
     * 关联需要
     */
    private fun setupLinkedWheels() {

        // Setup runs column by column because each find method reads the selection of the column
        // before it, and each load method fills from that selection. For example: selectedOne is
        // found, its children are loaded into itemsTwo, selectedTwo is chosen from them, and so on
        // down the columns.
        if (wheelCount > 0) {
            selectedOne = findSelectedOne()
            loadOneItems()
            adapterOne = WheelAdapter(context, itemsOne, indexOfSelectedOne(), defaultSelect, visibleItems)
            wvOne.setViewAdapter(adapterOne)
            wvOne.setCurrentItem(indexOfSelectedOne())
        }
        if (wheelCount > 1) {
            selectedTwo = findSelectedTwo()
            loadTwoItems()
            adapterTwo = WheelAdapter(context, itemsTwo, indexOfTwoInOne(), defaultSelect, visibleItems)
            wvTwo.setViewAdapter(adapterTwo)
            wvTwo.setCurrentItem(indexOfTwoInOne())
        }

        if (wheelCount > 2) {
            selectedThree = findSelectedThree()
            loadThreeItems()
            adapterThree = WheelAdapter(context, itemsThree, indexOfThreeInTwo(), defaultSelect, visibleItems)
            wvThree.setViewAdapter(adapterThree)
            wvThree.setCurrentItem(indexOfThreeInTwo())
        }

        if (wheelCount > 3) {
            selectedFour = findSelectedFour()
            loadFourItems()
            adapterFour = WheelAdapter(context, itemsFour, indexOfFourInThree(), defaultSelect, visibleItems)
            wvFour.setViewAdapter(adapterFour)
            wvFour.setCurrentItem(indexOfFourInThree())
        }


        // Turning the first wheel resets every later column. Each one is reloaded from its new
        // parent's children, given a new adapter positioned at 0, and its selection is set to the
        // first child or to null. The order matters because loadThreeItems reads selectedTwo,
        // which is only updated in the block just before it.
        if (wheelCount > 0) {
            wvOne.addOnWheelChangedListener(object : OnWheelChangedListener {
                override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {
                    selectedOne = adapterOne?.items?.get(wheel.currentItem)
                    adapterOne?.setSelectedText(adapterOne?.getItemText(wheel.currentItem) as String)
                    if (wheelCount > 1) {
                        loadTwoItems()
                        adapterTwo = WheelAdapter(context, itemsTwo, 0, defaultSelect, visibleItems)
                        wvTwo.setViewAdapter(adapterTwo)
                        wvTwo.setCurrentItem(0)
                        selectedTwo = if ((selectedOne as LinkedPickerModel?)?.getChild()?.isEmpty() == false) {
                            (selectedOne as LinkedPickerModel?)?.getChild()?.get(0) as T?
                        } else {
                            null
                        }
                    }
                    if (wheelCount > 2) {
                        loadThreeItems()
                        adapterThree = WheelAdapter(context, itemsThree, 0, defaultSelect, visibleItems)
                        wvThree.setViewAdapter(adapterThree)
                        wvThree.setCurrentItem(0)
                        selectedThree = if ((selectedTwo as LinkedPickerModel?)?.getChild()?.isEmpty() == false) {
                            (selectedTwo as LinkedPickerModel?)?.getChild()?.get(0) as T?
                        } else {
                            null
                        }
                    }
                    if (wheelCount > 3) {
                        loadFourItems()
                        adapterFour = WheelAdapter(context, itemsFour, 0, defaultSelect, visibleItems)
                        wvFour.setViewAdapter(adapterFour)
                        wvFour.setCurrentItem(0)
                        selectedFour = if ((selectedThree as LinkedPickerModel?)?.getChild()?.isEmpty() == false) {
                            (selectedThree as LinkedPickerModel?)?.getChild()?.get(0) as T?
                        } else {
                            null
                        }
                    }
                }
            })
            wvOne.addOnWheelScrollListener(object : OnWheelScrollListener {
                override fun onScrollingStarted(wheel: WheelView) {
                }

                // When scrolling stops, the current item is confirmed as the selection. With no
                // items, selectedOne becomes null, so the first value passed to the callback is
                // null.
                override fun onScrollingFinished(wheel: WheelView) {
                    if (!itemsOne.isNullOrEmpty()) {
                        selectedOne = adapterOne?.items?.get(wheel.currentItem)
                        adapterOne?.setSelectedText(adapterOne?.getItemText(wheel.currentItem) as String)
                    } else {
                        selectedOne = null
                    }
                }
            })
        }



        // A change in the second column resets only columns three and four, using the same steps
        // as the first column's listener.
        if (wheelCount > 1) {
            wvTwo.addOnWheelChangedListener(object : OnWheelChangedListener {
                override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {
                    selectedTwo = adapterTwo?.items?.get(wheel.currentItem)
                    adapterTwo?.setSelectedText(adapterTwo?.getItemText(wheel.currentItem) as String)
                    if (wheelCount > 2) {
                        loadThreeItems()
                        adapterThree = WheelAdapter(context, itemsThree, 0, defaultSelect, visibleItems)
                        wvThree.setViewAdapter(adapterThree)
                        wvThree.setCurrentItem(0)
                        selectedThree = if ((selectedTwo as LinkedPickerModel?)?.getChild()?.isEmpty() == false) {
                            (selectedTwo as LinkedPickerModel?)?.getChild()?.get(0) as T?
                        } else {
                            null
                        }
                    }
                    if (wheelCount > 3) {
                        loadFourItems()
                        adapterFour = WheelAdapter(context, itemsFour, 0, defaultSelect, visibleItems)
                        wvFour.setViewAdapter(adapterFour)
                        wvFour.setCurrentItem(0)
                        selectedFour = if ((selectedThree as LinkedPickerModel?)?.getChild()?.isEmpty() == false) {
                            (selectedThree as LinkedPickerModel?)?.getChild()?.get(0) as T?
                        } else {
                            null
                        }
                    }

                }
            })

            wvTwo.addOnWheelScrollListener(object : OnWheelScrollListener {
                override fun onScrollingStarted(wheel: WheelView) {

                }

                // When scrolling stops, the current item is confirmed as the second selection.
                // With no items, selectedTwo becomes null.
                override fun onScrollingFinished(wheel: WheelView) {
                    if (!itemsTwo.isNullOrEmpty()) {
                        selectedTwo = adapterTwo?.items?.get(wheel.currentItem)
                        adapterTwo?.setSelectedText(adapterTwo?.getItemText(wheel.currentItem) as String)
                    } else {
                        selectedTwo = null
                    }
                }

            })
        }


        // A change in the third column reloads only the fourth column.
        if (wheelCount > 2) {
            wvThree.addOnWheelChangedListener(object : OnWheelChangedListener {
                override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {
                    selectedThree = adapterThree?.items?.get(wheel.currentItem)
                    adapterThree?.setSelectedText(adapterThree?.getItemText(wheel.currentItem) as String)
                    if (wheelCount > 3) {
                        loadFourItems()
                        adapterFour = WheelAdapter(context, itemsFour, 0, defaultSelect, visibleItems)
                        wvFour.setViewAdapter(adapterFour)
                        wvFour.setCurrentItem(0)
                        selectedFour = if ((selectedThree as LinkedPickerModel?)?.getChild()?.isEmpty() == false) {
                            (selectedThree as LinkedPickerModel?)?.getChild()?.get(0) as T?
                        } else {
                            null
                        }
                    }
                }
            })
            wvThree.addOnWheelScrollListener(object : OnWheelScrollListener {
                override fun onScrollingStarted(wheel: WheelView) {
                }

                override fun onScrollingFinished(wheel: WheelView) {
                    if (!itemsThree.isNullOrEmpty()) {
                        selectedThree = adapterThree?.items?.get(wheel.currentItem)
                        adapterThree?.setSelectedText(adapterThree?.getItemText(wheel.currentItem) as String)
                    } else {
                        selectedThree = null
                    }
                }
            })
        }

        // The last column has no children to reload; it only tracks its own selection and
        // highlight.
        if (wheelCount > 3) {
            wvFour.addOnWheelChangedListener(object : OnWheelChangedListener {
                override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {
                    selectedFour = adapterFour?.items?.get(wheel.currentItem)
                    adapterFour?.setSelectedText(adapterFour?.getItemText(wheel.currentItem) as String)
                }

            })
            wvFour.addOnWheelScrollListener(object : OnWheelScrollListener {

                override fun onScrollingStarted(wheel: WheelView) {

                }

                override fun onScrollingFinished(wheel: WheelView) {
                    if (!itemsFour.isNullOrEmpty()) {
                        selectedFour = adapterFour?.items?.get(wheel.currentItem)
                        adapterFour?.setSelectedText(adapterFour?.getItemText(wheel.currentItem) as String)
                    } else {
                        selectedFour = null
                    }
                }

            })
        }

    }

    /**
     * Inflates the layout, binds the views and applies the styling options. It then chooses linked
     * or unlinked setup and wraps the view in a Dialog that sits at the bottom of the screen at
     * full width. It is called from onCreateDialog, when the fragment is already attached, which
     * is what the !! calls on context and activity rely on.
     */
    fun createDialog(): Dialog {
        val view = View.inflate(activity, R.layout.layout_wheel, null)
        tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        tvCancel = view.findViewById<TextView>(R.id.tvCancel)
        ivCancel = view.findViewById(R.id.ivCancel)
        ivOk = view.findViewById(R.id.ivOk)
        tvOk = view.findViewById<TextView>(R.id.tvOk)
        viewContainerLl = view.findViewById<LinearLayout>(R.id.containerLl)
        wvOne = view.findViewById<WheelView>(R.id.wv_one)
        wvTwo = view.findViewById<WheelView>(R.id.wv_two)
        wvThree = view.findViewById<WheelView>(R.id.wv_three)
        wvFour = view.findViewById<WheelView>(R.id.wv_four)

        tvTitle.setText(title)
        // dimHeight is in dp. For example, 200 becomes dpToPx(context, 200) pixels for the
        // container height.
        if (dimHeight != 0f) {
            viewContainerLl.layoutParams = viewContainerLl.layoutParams.apply {
                height = context?.let { dpToPx(it, dimHeight ?: 0f) } ?: 0
            }
        }

        tvOk.setTextColor(ContextCompat.getColor(context!!, this.okColor))
        tvTitle.setTextColor(ContextCompat.getColor(context!!, this.titleColor))

        if (titleRounded) {
            viewContainerLl.background = ContextCompat.getDrawable(context!!, R.drawable.bg_pickview_title_radius)
        }
        // Only one pair of buttons is shown, either icons or text. The cancel control of that pair
        // is hidden when showCancelButton is false, while OK stays visible.
        if (iconButtons) {
            tvCancel.visibility = View.GONE
            tvOk.visibility = View.GONE
            ivCancel.visibility = View.VISIBLE
            ivOk.visibility = View.VISIBLE
            ivCancel.visibility = if (showCancelButton) View.VISIBLE else View.GONE
        } else {
            ivCancel.visibility = View.GONE
            ivOk.visibility = View.GONE
            tvCancel.visibility = View.VISIBLE
            tvOk.visibility = View.VISIBLE
            tvCancel.visibility = if (showCancelButton) View.VISIBLE else View.GONE
        }

        // Cancel only dismisses, so the callback is not invoked. OK goes through submitSelection,
        // which invokes the callback and then dismisses. Each click is also reported to the view
        // tracking manager after its action has run.
        tvCancel.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
                UatuViewTrackingManager.trackViewOnClick(v)
            }
        })
        ivCancel.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
                UatuViewTrackingManager.trackViewOnClick(v)
            }
        })
        tvOk.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                submitSelection()
                UatuViewTrackingManager.trackViewOnClick(v)
            }
        })
        ivOk.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                submitSelection()
                UatuViewTrackingManager.trackViewOnClick(v)
            }
        })


        wvOne.setCyclic(cyclic);
        wvTwo.setCyclic(cyclic);
        wvThree.setCyclic(cyclic);
        wvFour.setCyclic(cyclic);

        // Columns beyond wheelCount are set to GONE but remain bound, so the setup methods can
        // refer to all four wheels.
        when (wheelCount) {
            0 -> {
                wvOne.visibility = View.GONE;
                wvTwo.visibility = View.GONE;
                wvThree.visibility = View.GONE;
                wvFour.visibility = View.GONE;
            }
            1 -> {
                wvOne.visibility = View.VISIBLE;
                wvTwo.visibility = View.GONE;
                wvThree.visibility = View.GONE;
                wvFour.visibility = View.GONE;
            }
            2 -> {
                wvOne.visibility = View.VISIBLE;
                wvTwo.visibility = View.VISIBLE;
                wvThree.visibility = View.GONE;
                wvFour.visibility = View.GONE;
            }
            3 -> {
                wvOne.visibility = View.VISIBLE;
                wvTwo.visibility = View.VISIBLE;
                wvThree.visibility = View.VISIBLE;
                wvFour.visibility = View.GONE;
            }
            else  -> {
                wvOne.visibility = View.VISIBLE;
                wvTwo.visibility = View.VISIBLE;
                wvThree.visibility = View.VISIBLE;
                wvFour.visibility = View.VISIBLE;
            }
        }

        // 首项为 LinkedPickerModel 时按联动方式加载，否则各列独立加载
        if (dataSets.isNotEmpty()) {
            // A null or empty first column leads to unlinked setup. When dataSets itself is empty,
            // neither setup runs, and the wheels receive no adapters.
            if (!dataSets.get(0).isNullOrEmpty()) {
                if (dataSets.get(0)?.get(0) is LinkedPickerModel) {
                    linkage = "Linked"
                    setupLinkedWheels();
                } else {
                    linkage = "UnLinked"
                    setupUnlinkedWheels();
                }
            } else {
                linkage = "UnLinked"
                setupUnlinkedWheels();
            }
        }



        val dialog = Dialog(activity!!)
        dialog.setContentView(view!!);

        // Cancelling is turned off here, so outside touches do nothing. Back is routed by the key
        // listener below to this fragment's dismiss.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val window = dialog.getWindow();
        // The transparent window background lets the layout's own background and rounded corners
        // show. The style supplies the window animations.
        window?.setBackgroundDrawableResource(android.R.color.transparent);
        window?.setWindowAnimations(R.style.NXPickerViewStyle);

        val wlp = window?.getAttributes();

        // Anchors the window to the bottom and sets its width to the screen width in pixels.
        wlp?.gravity = Gravity.BOTTOM
        wlp?.width = resources.displayMetrics.widthPixels

        window?.setAttributes(wlp);

        // Handles Back only on ACTION_DOWN and consumes it. The matching ACTION_UP and all other
        // keys return false, so they go on to the default handling.
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener{
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_BACK -> {
                            dismiss()
                            return true
                        }
                        else -> return false
                    }
                } else {
                    return false
                }
            }
        });

        return dialog
    }

    /**
     * Without a host, it uses the standard DialogFragment dismiss. With a host, it finds this
     * fragment by tag and hides its Dialog while leaving the fragment attached, so showFragment
     * can later show the same Dialog again. isShowing is cleared in either case.
     */
    override fun dismiss() {
        if (host == null) super.dismiss()
        host?.supportFragmentManager?.findFragmentByTag(fragmentTag)?.let {
            (it as DialogFragment).dialog?.hide()
        }

        isShowing = false
    }

    /**
     * The first call adds this fragment under fragmentTag with an asynchronous commit, which leads
     * to onCreateDialog. Later calls find the fragment and show its existing Dialog. Without a
     * host or fragment manager, it does nothing. isShowing is set before the commit runs, so the
     * first onStart sees true.
     */
    public fun showFragment() {

        if (host?.supportFragmentManager == null) return
        var transaction: FragmentTransaction? = null
        val fragment = host?.supportFragmentManager?.findFragmentByTag(fragmentTag)
        transaction = host?.supportFragmentManager?.beginTransaction()
        if (fragment == null) {
            transaction?.add(this, fragmentTag)
            transaction?.commit()
        } else {
            (fragment as DialogFragment).dialog?.show()
        }
        isShowing = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs after DialogFragment's own onStart, which shows the Dialog. It then reapplies the state
     * recorded in isShowing: it hides the Dialog after a dismiss, and otherwise shows it again
     * through showFragment.
     */
    override fun onStart() {
        super.onStart()
        if (!isShowing) {
            dismiss()
        } else {
            showFragment()
        }
    }

}
